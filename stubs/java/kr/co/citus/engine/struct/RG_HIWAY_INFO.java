/* Stand-in for the native map and route engine's RG_HIWAY_INFO (kr.co.citus.engine.struct), which can't be had: a plain
   holder with the fields the app reads and writes. */
package kr.co.citus.engine.struct;

public class RG_HIWAY_INFO {
    public int partIdx;
    public int distFromStart;
    public String szText = "";
    public int group_count;
    public int kind;
    public char state;
    public boolean onRoute;

    public boolean isOnRoute() {
        return onRoute;
    }
}
