package app.dragdrop;

import androidx.compose.ui.draganddrop.DragAndDropEvent;
import androidx.compose.ui.draganddrop.DragAndDrop_androidKt;

/**
 * Packs the x and y of an event into a single long.
 */
public final class PointPacker {
    /**
     * The y bits are masked so a negative y cannot fill the x half.
     */
    public static final long packPoint(DragAndDropEvent point) {
        return (long) Float.floatToRawIntBits(DragAndDrop_androidKt.toAndroidDragEvent(point).getX())<< 32 | Float.floatToRawIntBits(DragAndDrop_androidKt.toAndroidDragEvent(point).getY()) & 4294967295L;
    }
}
