package app.roadinfo;

import android.content.Context;

import camera.CameraMarker;

import com.tortafen.model.BaseResult;
import com.tortafen.model.CameraPlusResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import traffic.CctvInfo;
import traffic.RouteLink;
import traffic.RoutePoint;
import traffic.RouteSection;
import traffic.TmcInfo;

/**
 * The GetRoadInfo answer for the roads of a route: each road's traffic speed ("GetRoadInfo"), the
 * cameras on them ("Cameras"), accidents ("Acc"), message-sign notes ("Note") and traffic events
 * ("Event"), each entry naming its road by RoadID. The maps are keyed by road id; the camera maps
 * by camera id, and the alert map holds the cameras on congested roads (level 2 and up).
 * Fields are assigned only by parsingData (see BaseResult), so they have no initializers.
 */
public class RoadInfoResult extends BaseResult {

    private static final int CONGESTED = 2;

    private HashMap<Integer, TmcInfo> tcMap;
    private ArrayList<CctvInfo> cameras;
    private HashMap<Integer, RouteSection> accidents;
    private HashMap<Integer, RouteLink> notes;
    private HashMap<Integer, RoutePoint> events;
    private HashMap<Integer, CameraMarker> markers;
    private ArrayList<ArrayList<CameraMarker>> routeList;
    private HashMap<String, CctvInfo> cameraMap;
    private HashMap<String, CctvInfo> alertMap;

    public RoadInfoResult(String rawData) {
        super(rawData);
    }

    /**
     * The update times the request sends: now, to the second.
     */
    public static String getDateString(Context context) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static String getRangeEndDate(Context context) {
        return getDateString(context);
    }

    @Override
    public void parsingData(JSONArray jsonOutput) {
        tcMap = new HashMap<>();
        cameras = new ArrayList<>();
        accidents = new HashMap<>();
        notes = new HashMap<>();
        events = new HashMap<>();
        markers = new HashMap<>();
        routeList = new ArrayList<>();
        cameraMap = new HashMap<>();
        alertMap = new HashMap<>();
        JSONObject data = jsonOutput == null ? null : jsonOutput.optJSONObject(0);
        if (data == null) return;

        HashMap<Integer, Integer> levels = new HashMap<>();
        JSONArray roads = optArray(data, "GetRoadInfo");
        for (int i = 0; i < roads.length(); i++) {
            JSONObject road = roads.optJSONObject(i);
            if (road == null) continue;
            tcMap.put(road.optInt("RoadID"), new TmcInfo(road));
            levels.put(road.optInt("RoadID"), road.optInt("level"));
        }

        LinkedHashMap<Integer, ArrayList<CameraMarker>> byRoad = new LinkedHashMap<>();
        JSONArray cams = optArray(data, "Cameras");
        for (int i = 0; i < cams.length(); i++) {
            JSONObject cam = cams.optJSONObject(i);
            if (cam == null) continue;
            CctvInfo info = new CctvInfo(cam);
            CameraMarker marker = new CameraMarker(info);
            cameras.add(info);
            markers.put(info.getId(), marker);
            cameraMap.put(String.valueOf(info.getId()), info);
            Integer level = levels.get(info.getRoadId());
            if (level != null && level >= CONGESTED) alertMap.put(String.valueOf(info.getId()), info);
            ArrayList<CameraMarker> onRoad = byRoad.get(info.getRoadId());
            if (onRoad == null) {
                onRoad = new ArrayList<>();
                byRoad.put(info.getRoadId(), onRoad);
            }
            onRoad.add(marker);
        }
        routeList.addAll(byRoad.values());

        JSONArray acc = optArray(data, "Acc");
        for (int i = 0; i < acc.length(); i++) {
            JSONObject item = acc.optJSONObject(i);
            if (item != null) accidents.put(item.optInt("RoadID"), new RouteSection(item));
        }
        JSONArray note = optArray(data, "Note");
        for (int i = 0; i < note.length(); i++) {
            JSONObject item = note.optJSONObject(i);
            if (item != null) notes.put(item.optInt("RoadID"), new RouteLink(item));
        }
        JSONArray event = optArray(data, "Event");
        for (int i = 0; i < event.length(); i++) {
            JSONObject item = event.optJSONObject(i);
            if (item != null) events.put(Math.abs(item.optInt("RoadID")), new RoutePoint(item));
        }
    }

    private static JSONArray optArray(JSONObject data, String key) {
        JSONArray array = data.optJSONArray(key);
        return array == null ? new JSONArray() : array;
    }

    public HashMap<Integer, TmcInfo> getTcMap() {
        return tcMap;
    }

    public ArrayList<CctvInfo> getEventList() {
        return cameras;
    }

    public HashMap<Integer, RouteSection> getWifiMap() {
        return accidents;
    }

    public HashMap<Integer, RouteLink> getSpeedMap() {
        return notes;
    }

    public HashMap<Integer, RoutePoint> getIcMap() {
        return events;
    }

    public HashMap<Integer, CameraMarker> getMarkers() {
        return markers;
    }

    public ArrayList<ArrayList<CameraMarker>> getRouteList() {
        return routeList;
    }

    public HashMap<String, CctvInfo> getCameraMap() {
        return cameraMap;
    }

    public HashMap<String, CctvInfo> getAlertMap() {
        return alertMap;
    }

    /**
     * Camera details are not part of this answer (GetCameraPlusJSON gives them one camera at a
     * time), so the map is empty.
     */
    public HashMap<String, CameraPlusResult> getDetailMap() {
        return new HashMap<>();
    }
}
