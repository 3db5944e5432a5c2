/*
 * Base for drawing operations tied to a startOffset and endOffset range; subclasses draw onto a
 * Canvas.
 */
package graphics.draw;

import android.graphics.Canvas;

public abstract class DrawOp {
    public final int startOffset;
    public final int endOffset;

    public DrawOp(int startOffset, int endOffset) {
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    public abstract void draw(Canvas canvas);
}
