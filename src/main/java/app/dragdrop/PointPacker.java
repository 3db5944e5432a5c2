package app.dragdrop;

import app.geometry.PointEncoder;

/**
 * Packs the x and y of an event into a single long.
 */
public final class PointPacker {
    /**
     * The y bits are masked so a negative y cannot fill the x half.
     */
    public static final long packPoint(Node point) {
        return PointEncoder.encode((long) Float.floatToRawIntBits(point.getDragEvent().getX())<< 32 | Float.floatToRawIntBits(point.getDragEvent().getY()) & 4294967295L);
    }
}
