@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.geometry

import androidx.compose.ui.geometry.Offset

/**
 * Compose's [Offset] as app.timing.TimedSource (Java) names it: Offset is a value class whose JVM
 * members Java can't spell, so this hands out its packed value.
 */
class Point2 private constructor() {
    companion object {
        fun zero(): Long = Offset.Zero.packedValue
    }
}
