/* Stand-in for the native map and route engine's ROUTE_ITEM (kr.co.citus.engine.struct), which can't be had: a plain
   holder with the fields the app reads and writes. */
package kr.co.citus.engine.struct;

public class ROUTE_ITEM {
    public int idx;
    public int part_idx;
    public int road_id;
    public int dist_from_start;
    public int group_count;
    public String next_road_name = "";
    public int image_id;
    public int xpos;
    public int ypos;
}
