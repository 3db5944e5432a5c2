package app.colorspace

import androidx.compose.ui.graphics.Color

/**
 * Compose's [Color] as ui.text.ColorKt (Java) calls it: Color is a value class whose members
 * have JVM names Java can't spell, so these two pass the packed colour through to them.
 */
object ShareInfo {
    @JvmStatic
    fun getAlpha(color: Long): Float = Color(color.toULong()).alpha

    /**
     * Color.copy with Kotlin's default-argument mask: bit 1 keeps the alpha, 2 the red, 4 the
     * green and 8 the blue of [color]; the marker must be null.
     */
    @JvmStatic
    fun copyWithDefaults(color: Long, alpha: Float, red: Float, green: Float, blue: Float, mask: Int, marker: Any?): Long {
        val c = Color(color.toULong())
        return c.copy(
            alpha = if (mask and 1 != 0) c.alpha else alpha,
            red = if (mask and 2 != 0) c.red else red,
            green = if (mask and 4 != 0) c.green else green,
            blue = if (mask and 8 != 0) c.blue else blue
        ).value.toLong()
    }
}
