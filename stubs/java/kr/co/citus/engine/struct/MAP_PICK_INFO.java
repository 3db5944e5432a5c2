/* Stand-in for the native map and route engine's MAP_PICK_INFO (kr.co.citus.engine.struct), which can't be had: a plain
   holder with the fields the app reads and writes. */
package kr.co.citus.engine.struct;

public class MAP_PICK_INFO {
    public int info_type;
    public int map_x, map_y;
    public int map_idx, link_idx;
    public double lat, lon;
    public int poi_idx;
    public String name = "";

    public void init() {
        info_type = 0;
        map_x = map_y = 0;
        map_idx = link_idx = 0;
        lat = lon = 0;
        poi_idx = -1;
        name = "";
    }
}
