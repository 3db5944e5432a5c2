package com.tortafen.model.map

import androidx.annotation.Keep

/**
 * Represents a geographical coordinate in the WGS84 reference system.
 *
 * Annotated with [Keep] to prevent the class and its constructor from being removed or renamed
 * during R8/ProGuard code optimization.
 *
 * @property lat The latitude coordinate.
 * @property lon The longitude coordinate.
 */
@Keep
data class Wgs84(
    val lat: Double,
    val lon: Double
)
