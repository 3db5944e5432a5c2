/* Stand-in for the native map and route engine's WrapInt (kr.co.citus.engine.wrap), which can't be had: a plain
   holder with the fields the app reads and writes. */
package kr.co.citus.engine.wrap;

public class WrapInt {
    public int value;

    public WrapInt() {
    }

    public WrapInt(int value) {
        this.value = value;
    }
}
