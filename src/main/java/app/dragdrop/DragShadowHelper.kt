package app.dragdrop

import android.graphics.Canvas
import android.graphics.Point
import android.view.View
import M0.d_2
import M0.t_2
import Y.F_2
import Y.f0_2
import java.lang.Float.intBitsToFloat

class DragShadowHelper(
    private val density: d_2,
    // Packed width (high 32 bits) and height (low 32 bits) as float bits
    private val size: Long,
    private val drawBlock: a0.a_2.() -> Unit
) : View.DragShadowBuilder() {

    override fun onDrawShadow(canvas: Canvas) {
        // Create a temporary DrawScope to draw the shadow content
        val drawScope = a0.a_2()
        val scopeDensity = density
        val scopeSize = size
        val scopeDirection = t_2.Ltr
        val scopeCanvas: f0_2 = F_2.b(canvas)

        val drawBlock = drawBlock

        // Save previous draw parameters
        val savedDrawScopeParams = drawScope.E()
        val previousDensity = savedDrawScopeParams.a()
        val previousDirection = savedDrawScopeParams.b()
        val previousCanvas = savedDrawScopeParams.c()
        val previousSize = savedDrawScopeParams.d()

        drawScope.E().j(scopeDensity)
        drawScope.E().k(scopeDirection)
        drawScope.E().i(scopeCanvas)
        drawScope.E().l(scopeSize)

        // Start canvas drawing
        scopeCanvas.e()

        // drawBlock must stay between the e() and p() calls on scopeCanvas.
        drawBlock.invoke(drawScope)

        // End canvas drawing
        scopeCanvas.p()

        // Restore canvas
        drawScope.E().j(previousDensity)
        drawScope.E().k(previousDirection)
        drawScope.E().i(previousCanvas)
        drawScope.E().l(previousSize)
    }

    override fun onProvideShadowMetrics(outShadowSize: Point, outShadowTouchPoint: Point) {
        // Provide shadow metrics based on the provided size
        val newWidth = density.Q0(density.r0(intBitsToFloat((size shr 32).toInt())))
        // toInt() keeps the low 32 bits, which hold the height.
        val newHeight = density.Q0(density.r0(intBitsToFloat((size and (-0x1)).toInt())))

        // Provide new bounds to the shadow
        outShadowSize.set(newWidth, newHeight)
        // Center the touch point in the middle of the newly scaled shadow
        outShadowTouchPoint.set(outShadowSize.x / 2, outShadowSize.y / 2)
    }


}
