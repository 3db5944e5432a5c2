/* Stand-in for the native map and route engine's BOUND_BOX (kr.co.citus.engine.struct), which can't be had: a plain
   holder with the fields the app reads and writes. */
package kr.co.citus.engine.struct;

public class BOUND_BOX {
    public int xmin, ymin, xmax, ymax;

    public BOUND_BOX() {
    }

    public BOUND_BOX(int xmin, int ymin, int xmax, int ymax) {
        this.xmin = xmin;
        this.ymin = ymin;
        this.xmax = xmax;
        this.ymax = ymax;
    }
}
