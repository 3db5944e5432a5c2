package com.tortafen.model.map

import app.util.CoordinateConverter
import androidx.annotation.Keep

/**
 * Converts a [Wgs84] coordinate to its equivalent [Twd97] format.
 *
 * This extension function utilizes the [CoordinateConverter] utility to perform the coordinate system
 * transformation.
 *
 * @return The calculated [Twd97] coordinates (x, y).
 */
@Keep
fun Wgs84.toTwd97(): Twd97 {
    // Twd97 holds Int x and y, so any fractional part of the result is lost.
    return CoordinateConverter.wgs84ToTwd97(this)
}

/**
 * Converts a [Twd97] coordinate to its equivalent [Wgs84] (Latitude, Longitude) format.
 *
 * This extension function provides a convenient way to perform the inverse coordinate transformation.
 *
 * @return A [Wgs84] object containing the transformed latitude and longitude.
 */
@Keep
fun Twd97.toWgs84(): Wgs84 {
    // Because Twd97 is whole numbers, converting back may not reproduce the exact starting Wgs84.
    return CoordinateConverter.twd97ToWgs84(this)
}
