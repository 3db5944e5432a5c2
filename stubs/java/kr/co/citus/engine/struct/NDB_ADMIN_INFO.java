/* Stand-in for the native map and route engine's NDB_ADMIN_INFO (kr.co.citus.engine.struct), which can't be had: a plain
   holder with the fields the app reads and writes. */
package kr.co.citus.engine.struct;

public class NDB_ADMIN_INFO {
    public int admin_idx = -1;
    public int admin1_idx = -1, admin2_idx = -1, admin3_idx = -1;
    public String admin1_name = "", admin2_name = "", admin3_name = "";
}
