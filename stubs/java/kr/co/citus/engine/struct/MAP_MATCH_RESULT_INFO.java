/* Stand-in for the native map and route engine's MAP_MATCH_RESULT_INFO (kr.co.citus.engine.struct), which can't be had: a plain
   holder with the fields the app reads and writes. */
package kr.co.citus.engine.struct;

public class MAP_MATCH_RESULT_INFO {
    public int is_match;
    public int x, y;
    public int gps_x, gps_y;
    public int kwt_roadId;
    public int link_dir;
    public int speed;
    public String roadName = "";
}
