/*
 * Extends the engine's guidance record with route extras: an accident section, a CMS link, an
 * event point, a camera list and a TMC speed. from() copies the engine record's fields into a new
 * instance marked not valid. The setters and addCamera then attach extras, and reset() clears them
 * so the instance can be filled again. toString prints the base fields plus only the extras that
 * are present.
 */
package nav.guide;

import traffic.CctvInfo;
import traffic.RouteLink;
import traffic.RoutePoint;
import traffic.RouteSection;
import traffic.TmcInfo;

import java.util.ArrayList;

import kr.co.citus.engine.struct.RG_GUIDE_INFO;

public class RawGuideInfo extends RG_GUIDE_INFO {

    private RouteSection accInfo;
    private RouteLink cmsInfo;
    private RoutePoint eventInfo;
    public ArrayList cameraList;
    public boolean valid;
    public int part;
    /**
     * -1 means no TMC speed has been set; reset() restores it.
     */
    private int tmcSpeed = -1;
    public TmcInfo tmcInfo;

    /**
     * Copies each listed base field one by one from the engine record; valid starts false, part
     * stays 0 and every extra starts empty.
     */
    public static RawGuideInfo from(RG_GUIDE_INFO info) {
        RawGuideInfo g = new RawGuideInfo();
        g.targDist = info.targDist;
        g.targIdx = info.targIdx;
        g.snd_dist = info.snd_dist;
        g.snd_dir_code = info.snd_dir_code;
        g.snd_info_code = info.snd_info_code;
        g.iRoadType = info.iRoadType;
        g.cpDirName = info.cpDirName;
        g.rname = info.rname;
        g.cname = info.cname;
        g.img_idx = info.img_idx;
        g.disItem = info.disItem;
        g.targX = info.targX;
        g.targY = info.targY;
        g.nodeX = info.nodeX;
        g.nodeY = info.nodeY;
        g.kwt_RoadId = info.kwt_RoadId;
        g.kwt_rclass = info.kwt_rclass;
        g.kwt_kind = info.kwt_kind;
        g.kwt_RoadSpeed = info.kwt_RoadSpeed;
        g.kwt_RoadNo = info.kwt_RoadNo;
        g.map_idx = info.map_idx;
        g.link_idx = info.link_idx;
        g.se = info.se;
        g.length = info.length;
        g.kwt_state = info.kwt_state;
        g.kwt_zlevel = info.kwt_zlevel;
        g.valid = false;
        return g;
    }

    public void setAccInfo(RouteSection accInfo) {
        this.accInfo = accInfo;
    }

    /**
     * Creates the list on the first call even when the camera is null, so a null argument can
     * leave an empty non-null list behind; hasCameras() still reports false for it.
     */
    public void addCamera(CctvInfo cameraInfo) {
        if (cameraList == null) {
            cameraList = new ArrayList();
        }
        if (cameraInfo != null) {
            cameraList.add(cameraInfo);
        }
    }

    public void setCmsInfo(RouteLink cmsInfo) {
        this.cmsInfo = cmsInfo;
    }

    public void setEventInfo(RoutePoint eventInfo) {
        this.eventInfo = eventInfo;
    }

    public void reset() {
        cmsInfo = null;
        accInfo = null;
        eventInfo = null;
        tmcInfo = null;
        tmcSpeed = -1;
        // An empty list is left in place; only a non-empty one is cleared and dropped.
        if (hasCameras()) {
            cameraList.clear();
            cameraList = null;
        }
    }

    public ArrayList getCameraList() {
        return cameraList;
    }

    public RoutePoint getEventInfo() {
        return eventInfo;
    }

    /**
     * Returns kwt_RoadNo only when kwt_kind is at most 2, otherwise 0.
     */
    public int getRoadNo() {
        if (this.kwt_kind <= 2) {
            return this.kwt_RoadNo;
        } else {
            return 0;
        }
    }

    public int getTmcSpeed() {
        return tmcSpeed;
    }

    public boolean hasCameras() {
        return cameraList != null && cameraList.size() > 0;
    }

    /**
     * Only the speed is taken from the argument; a null argument leaves the previous speed
     * unchanged.
     */
    public void setTmcInfo(TmcInfo tmcInfo) {
        if (tmcInfo != null) {
            this.tmcSpeed = tmcInfo.getSpeed();
        }
    }

    @Override
    public String toString() {
        String cmsStr = cmsInfo != null ? ",Cms:" + cmsInfo.getId() : "";
        String accStr = accInfo != null ? ",Acc:" + accInfo.getId() : "";
        String eventStr = eventInfo != null ? ",Event:" + eventInfo.getId() : "";
        // Shows the first camera's id followed by the list size, e.g. ",CameraId:7(3)" for three
        // cameras.
        String cameraStr = hasCameras() ? ",CameraId:"
                + ((CctvInfo) getCameraList().get(0)).getId() + "(" + getCameraList().size() + ")" : "";
        return "RawList:" + rname + "," + cpDirName + ",Dist:" + targDist + ",Id:" + kwt_RoadId
                + ",TarIdx:" + targIdx + ",Part:" + part + ",TmcSpeed:" + getTmcSpeed() + cameraStr
                + eventStr + accStr + cmsStr;
    }
}
