@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.units

import androidx.compose.ui.unit.Velocity

/**
 * Compose's [Velocity] as app.timing.TimedSource (Java) names it: Velocity is a value class whose
 * JVM members Java can't spell, so this hands out its packed value and boxes one.
 */
class Vector2 private constructor() {
    companion object {
        fun zero(): Long = Velocity.Zero.packedValue

        @JvmStatic
        fun box(packedValue: Long): Any = Velocity(packedValue)
    }
}
