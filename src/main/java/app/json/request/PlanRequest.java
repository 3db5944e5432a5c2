/*
 * Builds trip-plan requests whose input_datas content depends on mode. Mode 2 writes one plan
 * object from the positional planIds fields, plus an optional points list of Attraction stops
 * added by writePoints. Modes 1, 3 and 4 write one planid object per id, and mode 0 or any other
 * mode leaves the array empty. The three-argument constructor starts with an empty points list, so
 * its mode-2 bodies carry no points key.
 */
package app.json.request;

import com.tortafen.model.Attraction;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONStringer;

public class PlanRequest extends BaseRequest {
    int mode;
    String[] planIds;
    /**
     * Raw list of Attraction objects, read only by writePoints.
     */
    ArrayList points;

    public PlanRequest(String inCode, int inMode, String[] strValues){
        inputCode = inCode;
        mode = inMode;
        planIds = strValues;
        points = new ArrayList();
    }

    public PlanRequest(String inCode, int inMode, String[] strValues, ArrayList points) {
        super();
        this.inputCode = inCode;
        this.mode = inMode;
        this.planIds = strValues;
        this.points = points;
    }

    @Override
    public String buildJson() {
        JSONStringer jsonStringer = null;

        try {
            jsonStringer = new JSONStringer();
            jsonStringer.object();
            jsonStringer.key("input_code").value(this.inputCode);
            jsonStringer.key("input_datas");
            jsonStringer.array();

            // Mode 0 adds no data object, giving input_datas: [].
            if (mode == 0) {

            } else if (mode == 2) {
                writePlanInfo(jsonStringer);
            } else if (mode == 1 || mode == 3 || mode == 4) {
                writePlanIds(jsonStringer);
            }

            jsonStringer.endArray();
            jsonStringer.endObject();

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jsonStringer.toString();
    }

    /**
     * Writes one object per planIds element in array order, e.g. {"a", "b"} gives
     * [{"planid":"a"},{"planid":"b"}]. An empty array writes nothing.
     */
    public void writePlanIds(JSONStringer jSONStringer) {
        try {
            for (String str : this.planIds) {
                jSONStringer.object();
                jSONStringer.key("planid").value(str);
                jSONStringer.endObject();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a points key to whichever object is currently open, so it must run between object() and
     * endObject(). It writes nothing when points is null or empty. Every element must be an
     * Attraction, the plan's stop.
     */
    public void writePoints(JSONStringer jSONStringer) {

        if (this.points != null && this.points.size() > 0) {
            try {
                jSONStringer.key("points");
                jSONStringer.array();



                for (int i = 0; i < this.points.size(); i++) {

                    jSONStringer.object();

                    // Attraction fields are mapped to wire keys; phone goes out as tel, photo as
                    // memo and poiId as uk.
                    jSONStringer.key("name").value(((Attraction) this.points.get(i)).name);
                    jSONStringer.key("lat").value(((Attraction) this.points.get(i)).lat);
                    jSONStringer.key("lon").value(((Attraction) this.points.get(i)).lon);
                    jSONStringer.key("tel").value(((Attraction) this.points.get(i)).phone);
                    jSONStringer.key("address").value(((Attraction) this.points.get(i)).address);
                    jSONStringer.key("day").value(((Attraction) this.points.get(i)).day);
                    jSONStringer.key("order").value(((Attraction) this.points.get(i)).order);
                    jSONStringer.key("memo").value(((Attraction) this.points.get(i)).photo);
                    jSONStringer.key("uk").value(((Attraction) this.points.get(i)).poiId);

                    jSONStringer.endObject();
                }
                jSONStringer.endArray();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mode 2 layout: planIds must hold at least five entries, in the order id, name, memo, status,
     * days.
     */
    public void writePlanInfo(JSONStringer jSONStringer) {
        try {
            jSONStringer.object();
            jSONStringer.key("planid").value(this.planIds[0]);
            jSONStringer.key("planname").value(this.planIds[1]);
            jSONStringer.key("planmemo").value(this.planIds[2]);
            // Integer.valueOf throws NumberFormatException on non-numeric text. That is not a
            // JSONException, so it escapes buildJson.
            jSONStringer.key("status").value(Integer.valueOf(this.planIds[3]));
            jSONStringer.key("days").value(Integer.valueOf(this.planIds[4]));

            // Points are added inside the still-open plan object, as writePoints requires.
            writePoints(jSONStringer);

            jSONStringer.endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
