/* Stand-in for the native map and route engine's RG_GUIDE_INFO (kr.co.citus.engine.struct), which can't be had: a plain
   holder with the fields the app reads and writes. */
package kr.co.citus.engine.struct;

public class RG_GUIDE_INFO {
    public int targIdx;
    public int targDist;
    public int targX, targY;
    public int nodeX, nodeY;
    public int snd_dist;
    public int snd_dir_code, snd_info_code;
    public int iRoadType;
    public String cpDirName = "", rname = "", cname = "";
    public int img_idx;
    public int disItem;
    public int kwt_RoadId, kwt_rclass, kwt_kind, kwt_RoadSpeed, kwt_RoadNo, kwt_state, kwt_zlevel;
    public int map_idx, link_idx;
    public int se;
    public int length;
}
