/* Stand-in for the native map and route engine's NDB_POI_BODY_INFO (kr.co.citus.engine.struct), which can't be had: a plain
   holder with the fields the app reads and writes. */
package kr.co.citus.engine.struct;

public class NDB_POI_BODY_INFO {
    public String name1 = "", name2 = "";
    public int kind_idx = -1, brd_idx = -1, admin_idx = -1;
    public String address = "", tel = "", ubcode = "";
    public int roadid_and_se;
}
