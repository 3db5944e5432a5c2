/* Stand-in for the native map and route engine's ICON_INFO (kr.co.citus.engine.struct), which can't be had: a plain
   holder with the fields the app reads and writes. */
package kr.co.citus.engine.struct;

public class ICON_INFO {
    public int width, height;
}
