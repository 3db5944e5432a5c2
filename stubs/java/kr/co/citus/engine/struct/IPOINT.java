/* Stand-in for the native map and route engine's IPOINT (kr.co.citus.engine.struct), which can't be had: a plain
   holder with the fields the app reads and writes. */
package kr.co.citus.engine.struct;

public class IPOINT {
    public int x, y;

    public IPOINT() {
    }

    public IPOINT(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
