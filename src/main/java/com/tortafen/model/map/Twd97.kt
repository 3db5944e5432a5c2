package com.tortafen.model.map

import androidx.annotation.Keep

/**
 * Represents a coordinate in the Taiwan Datum 97 (TWD97) coordinate system.
 *
 * Annotated with [Keep] to prevent the class and its constructor from being removed or renamed
 * during R8/ProGuard code optimization.
 *
 * @property x The X-coordinate.
 * @property y The Y-coordinate.
 */
@Keep
data class Twd97(
    val x: Int,
    val y: Int
)
