/* Stand-in for the native map and route engine's NDB_KIND_INFO (kr.co.citus.engine.struct), which can't be had: a plain
   holder with the fields the app reads and writes. */
package kr.co.citus.engine.struct;

public class NDB_KIND_INFO {
    public int kind_code;
    public int kind2_idx = -1, kind3_idx = -1;
    public String kind1_name = "", kind2_name = "", kind3_name = "";
}
