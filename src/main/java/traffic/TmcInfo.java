package traffic;

import org.json.JSONObject;

/**
 * The traffic speed the GetRoadInfo answer gives for one road, in km/h (-1 when unknown).
 */
public class TmcInfo {

    private final int speed;

    public TmcInfo(JSONObject json) {
        speed = json.optInt("speed", -1);
    }

    public int getSpeed() {
        return speed;
    }
}
