/* Stand-in for the native map and route engine's NDB_RESULT (kr.co.citus.engine.struct), which can't be had: a plain
   holder with the fields the app reads and writes. */
package kr.co.citus.engine.struct;

public class NDB_RESULT {
    public int db_type;
    public int x, y;
    public String name1 = "", name2 = "";
    public int name1_len;
    public int distance;
    public short angle;
    public int body_idx = -1;
    public int brd_code;
    public int roadid_and_se;
    public int admin_idx = -1;
    public int admin1_idx = -1, admin2_idx = -1, admin3_idx = -1;
    public String admin1 = "", admin2 = "", admin3 = "";
    public int group_idx = -1, group_count;
    public int ch_seq;
    public int fuzzy_mode;
    public int addr_search_info0, addr_search_info1, addr_search_info3;
}
