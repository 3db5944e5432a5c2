/*
 * Holds guidance values set by one of two constructors: the mode-and-distance form also fixes
 * level at 5 and index at 2, while the type form sets index to 0 and leaves the other fields at 0.
 */
package nav.guide;

public class GuideValues {
    int mode;
    int index;
    int level;

    int type;
    int distance;

    public GuideValues(int mode, int distance) {
        this.mode = mode;
        this.distance = distance;
        this.level = 5;
        this.index = 2;
    }

    public GuideValues(int type) {
        this.type = type;
        this.index = 0;
    }

    public int getMode() {
        return index;
    }

    public int getLevel() {
        return level;
    }

    public int getType() {
        return type;
    }

    public int getIndex() {
        return mode;
    }

    public int getDistance() {
        return distance;
    }
}
