/* Stand-in for the native map and route engine's WrapDouble (kr.co.citus.engine.wrap), which can't be had: a plain
   holder with the fields the app reads and writes. */
package kr.co.citus.engine.wrap;

public class WrapDouble {
    public double value;

    public WrapDouble() {
    }

    public WrapDouble(double value) {
        this.value = value;
    }
}
