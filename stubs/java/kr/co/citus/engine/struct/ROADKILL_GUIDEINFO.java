/* Stand-in for the native map and route engine's ROADKILL_GUIDEINFO (kr.co.citus.engine.struct), which can't be had: a plain
   holder with the fields the app reads and writes. */
package kr.co.citus.engine.struct;

public class ROADKILL_GUIDEINFO {
    public int ID;
    public int type;
}
