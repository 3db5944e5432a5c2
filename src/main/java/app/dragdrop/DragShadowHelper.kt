@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.dragdrop

import android.graphics.Canvas
import android.graphics.Point
import android.view.View
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas as ComposeCanvas
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import java.lang.Float.intBitsToFloat

class DragShadowHelper(
    private val density: Density,
    // Packed width (high 32 bits) and height (low 32 bits) as float bits
    private val size: Long,
    private val drawBlock: CanvasDrawScope.() -> Unit
) : View.DragShadowBuilder() {

    override fun onDrawShadow(canvas: Canvas) {
        // Create a temporary DrawScope to draw the shadow content
        val drawScope = CanvasDrawScope()
        val scopeDensity = density
        val scopeSize = size
        val scopeDirection = LayoutDirection.Ltr
        val scopeCanvas: ComposeCanvas = ComposeCanvas(canvas)

        val drawBlock = drawBlock

        // Save previous draw parameters
        val savedDrawScopeParams = drawScope.drawParams
        val previousDensity = savedDrawScopeParams.density
        val previousDirection = savedDrawScopeParams.layoutDirection
        val previousCanvas = savedDrawScopeParams.canvas
        val previousSize = savedDrawScopeParams.size

        drawScope.drawParams.density = scopeDensity
        drawScope.drawParams.layoutDirection = scopeDirection
        drawScope.drawParams.canvas = scopeCanvas
        drawScope.drawParams.size = Size(scopeSize)

        // Start canvas drawing
        scopeCanvas.save()

        // drawBlock must stay between the save() and restore() calls on scopeCanvas.
        drawBlock.invoke(drawScope)

        // End canvas drawing
        scopeCanvas.restore()

        // Restore canvas
        drawScope.drawParams.density = previousDensity
        drawScope.drawParams.layoutDirection = previousDirection
        drawScope.drawParams.canvas = previousCanvas
        drawScope.drawParams.size = previousSize
    }

    override fun onProvideShadowMetrics(outShadowSize: Point, outShadowTouchPoint: Point) {
        // Provide shadow metrics based on the provided size
        val newWidth = with(density) { intBitsToFloat((size shr 32).toInt()).toDp().roundToPx() }
        // toInt() keeps the low 32 bits, which hold the height.
        val newHeight = with(density) { intBitsToFloat((size and (-0x1)).toInt()).toDp().roundToPx() }

        // Provide new bounds to the shadow
        outShadowSize.set(newWidth, newHeight)
        // Center the touch point in the middle of the newly scaled shadow
        outShadowTouchPoint.set(outShadowSize.x / 2, outShadowSize.y / 2)
    }


}
