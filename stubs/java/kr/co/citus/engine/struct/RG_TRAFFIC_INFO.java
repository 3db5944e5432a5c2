/* Stand-in for the native map and route engine's RG_TRAFFIC_INFO (kr.co.citus.engine.struct), which can't be had: a plain
   holder with the fields the app reads and writes. */
package kr.co.citus.engine.struct;

public class RG_TRAFFIC_INFO {
    public int r_idx;
    public int tf_speed;
    public int tf_combine_info;
}
