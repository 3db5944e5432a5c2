/* Stand-in for the native map and route engine's SIGNPOST_GUIDEINFO (kr.co.citus.engine.struct), which can't be had: a plain
   holder with the fields the app reads and writes. */
package kr.co.citus.engine.struct;

public class SIGNPOST_GUIDEINFO {
    public String info = "";
    public int turn_type;
    public float remain_dist;
    public boolean is_active;
}
