package painter

import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.LayoutDirection

/**
 * Base class for objects that can draw themselves into an [DrawScope] scope.
 * Alpha and [ColorFilter] are either applied by the implementation or, when it declines,
 * through a cached layer paint.
 */
abstract class Painter {

    /**
     * Rendering properties that can be configured to influence
     * the appearance of the content of the [Painter].
     */
    private var usingLayer = false
    private var alpha: Float = 1.0f
    private var colorFilter: ColorFilter? = null
    private var layerPaint: Paint? = null
    private var layoutDirection = LayoutDirection.Ltr

    /**
     * Intrinsic width and height of the drawable content
     */
    abstract val intrinsicSize: Size

    /**
     * Called to configure the transparency to use for the content
     * in [Painter].
     *
     * @return true if the properties have been applied, false otherwise
     */
    protected abstract fun applyAlpha(alpha: Float): Boolean

    /**
     * Configures the [ColorFilter] to use for the content in [Painter]
     *
     * @return true if the properties have been applied, false otherwise
     */
    protected abstract fun applyColorFilter(colorFilter: ColorFilter?): Boolean

    /**
     * Called when the layout direction of the [Painter] changes. Subclasses can override
     * this method to react to RTL adjustments. The returned value is not used by [Painter].
     *
     * @param layoutDirection Indicates the direction of layout, most often triggered by RTL
     */
    protected open fun applyLayoutDirection(layoutDirection: LayoutDirection): Boolean = false

    /**
     * Implementations of [Painter] should implement this method to provide the contents of
     * their content.
     */
    protected abstract fun DrawScope.onDraw()

    /**
     * Sets the transparency to use to render the contents of the [Painter].
     *
     * @param [alpha] Opacity to be applied to the contents rendered by this [Painter]
     */
    private fun updateAlpha(alpha: Float) {
        if (this.alpha != alpha) {
            // Pre allocate a paint object only if we have a need for an alpha layer
            // This avoids allocations for layers that may not be used in some implementations
            if (!applyAlpha(alpha)) {
                // Full opacity needs no layer, and an existing paint is reset rather than dropped.
                if (alpha == 1.0f) {
                    layerPaint?.alpha = alpha
                    usingLayer = false
                } else {
                    ensureLayerPaint().alpha = alpha
                    usingLayer = true
                }
            }
            // The value is stored even when the subclass applied it, so repeated calls with the
            // same value do nothing.
            this.alpha = alpha
        }
    }

    /**
     * Returns the cached layer paint that holds the alpha and [ColorFilter] applied by
     * this [Painter], creating it on first use.
     */
    private fun ensureLayerPaint(): Paint =
        layerPaint ?: Paint().also { layerPaint = it }

    /**
     * Sets [ColorFilter] to use to render the contents of the [Painter]
     */
    private fun updateColorFilter(colorFilter: ColorFilter?) {
        // The equality check skips subclass calls when the filter is unchanged.
        if (this.colorFilter != colorFilter) {
            // Cache the ColorFilter only if we have a need for an alpha layer
            // This avoids allocations for layers that may not be used in some implementations
            if (!applyColorFilter(colorFilter)) {
                // A null filter turns the layer off, and an existing paint has its filter cleared.
                if (colorFilter == null) {
                    layerPaint?.colorFilter = null
                    usingLayer = false
                } else {
                    ensureLayerPaint().colorFilter = colorFilter
                    usingLayer = true
                }
            }
            this.colorFilter = colorFilter
        }
    }

    private fun updateLayoutDirection(layoutDirection: LayoutDirection) {
        if (this.layoutDirection != layoutDirection) {
            // The subclass result is ignored, and the new direction is always stored.
            applyLayoutDirection(layoutDirection)
            this.layoutDirection = layoutDirection
        }
    }

    private val drawLambda: DrawScope.() -> Unit = { onDraw() }

    /**
     * Draws the content of this [Painter] at the given [size] with the given [alpha] and
     * [colorFilter]. The transform of the receiver is adjusted for the duration of the
     * call and restored afterwards.
     */
    fun DrawScope.draw(size: Size, alpha: Float, colorFilter: ColorFilter?) {
        // State is updated before the size checks, so it stays current even when nothing is drawn.
        updateAlpha(alpha)
        updateColorFilter(colorFilter)
        updateLayoutDirection(layoutDirection)
        // Example: a 100x80 scope drawn at 60x50 gives 40x30. The finally block passes the same
        // values negated.
        val localWidth = this.size.width - size.width
        val localHeight = this.size.height - size.height
        this.drawContext.transform.inset(0f, 0f, localWidth, localHeight)
        // The finally block reverses the inset even when drawing throws.
        try {
            // Internal implementations may use an alpha layer. For this reason try to only invoke
            // save layer if the alpha is meant to apply rather than unconditionally invoke it
            if (alpha > 0.0f && size.width > 0.0f && size.height > 0.0f) {
                if (usingLayer) {
                    // The layer covers only the requested size, starting at the origin.
                    val bounds = Rect(Offset.Zero, Size(size.width, size.height))
                    val nativeCanvas = drawContext.canvas
                    val paint = ensureLayerPaint()
                    // restore runs in finally, so save and restore stay paired even if onDraw
                    // throws.
                    try {
                        nativeCanvas.saveLayer(bounds, paint)
                        onDraw()
                    } finally {
                        nativeCanvas.restore()
                    }
                } else {
                    onDraw()
                }
            }
        } finally {
            // Undo the transform applied before drawing
            drawContext.transform.inset(-0f, -0f, -localWidth, -localHeight)
        }
    }
}
