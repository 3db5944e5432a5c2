package painter

import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.toSize

/**
 * [Painter] implementation that renders a region of a [ImageBitmap] scaled to fill
 * the current size of the drawing scope.
 *
 * @param image The [ImageBitmap] to draw.
 * @param srcOffset offset within the source image to start drawing from, defaults to
 * [IntOffset.Zero]
 * @param srcSize Size within the source [ImageBitmap] to draw from, defaults to the
 * width and height of the [image].
 */
class BitmapPainter(
    private val image: ImageBitmap,
    private val srcOffset: IntOffset = IntOffset.Zero,
    private val srcSize: IntSize = IntSize(image.width, image.height)
) : Painter() {

    private var alpha2: Float = 1.0f
    private var colorFilter2: ColorFilter? = null

    private var filterQuality: FilterQuality = DrawScope.DefaultFilterQuality

    // Validated source region, also reported as the intrinsic size
    private val dstSize: IntSize = validateSize(srcOffset, srcSize)

    private fun validateSize(srcOffset: IntOffset, srcSize: IntSize): IntSize {
        // A failed check throws IllegalArgumentException. The offset must be non-negative, and the
        // size must lie between 0 and the image's own width and height, each checked separately.
        require(
            srcOffset.x >= 0 &&
                srcOffset.y >= 0 &&
                srcSize.width >= 0 &&
                srcSize.height >= 0 &&
                srcSize.width <= image.width &&
                srcSize.height <= image.height
        )
        return srcSize
    }

    /**
     * Returning true keeps Painter from creating a layer. The value is passed to drawImage
     * instead.
     */
    override fun applyAlpha(alpha: Float): Boolean {
        alpha2 = alpha
        return true
    }

    /**
     * As with alpha, the filter goes to drawImage and never to a layer.
     */
    override fun applyColorFilter(colorFilter: ColorFilter?): Boolean {
        colorFilter2 = colorFilter
        return true
    }

    /**
     * Alpha and filter are left out, so painters that differ only in those are equal. hashCode
     * uses the same four fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BitmapPainter) return false
        if (image != other.image) return false
        if (srcOffset != other.srcOffset) return false
        if (srcSize != other.srcSize) return false
        if (filterQuality != other.filterQuality) return false
        return true
    }

    /**
     * This reports the source region size, not the full image size.
     */
    override val intrinsicSize: Size
        get() = dstSize.toSize()

    override fun hashCode(): Int {
        var result = image.hashCode()
        result = 31 * result + srcOffset.hashCode()
        result = 31 * result + srcSize.hashCode()
        result = 31 * result + filterQuality.hashCode()
        return result
    }

    override fun DrawScope.onDraw() {
        // The destination is the scope size rounded, e.g. 99.5x40.4 becomes 100x40.
        drawImage(
            image,
            srcOffset,
            srcSize,
            dstSize = IntSize(Math.round(size.width), Math.round(size.height)),
            alpha = alpha2,
            colorFilter = colorFilter2,
            filterQuality = filterQuality
        )
    }

    override fun toString(): String {
        return "BitmapPainter(image=$image, srcOffset=$srcOffset, srcSize=$srcSize" +
            ", filterQuality=$filterQuality)"
    }
}
