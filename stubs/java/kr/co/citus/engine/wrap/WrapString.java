/* Stand-in for the native map and route engine's WrapString (kr.co.citus.engine.wrap), which can't be had: a plain
   holder with the fields the app reads and writes. */
package kr.co.citus.engine.wrap;

public class WrapString {
    public String value;

    public WrapString() {
    }

    public WrapString(String value) {
        this.value = value;
    }
}
