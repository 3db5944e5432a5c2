/* Stand-in for the native map and route engine's WrapLong (kr.co.citus.engine.wrap), which can't be had: a plain
   holder with the fields the app reads and writes. */
package kr.co.citus.engine.wrap;

public class WrapLong {
    public long value;

    public WrapLong() {
    }

    public WrapLong(long value) {
        this.value = value;
    }
}
