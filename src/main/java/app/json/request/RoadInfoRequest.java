/*
 * Requests road information for a set of road ids, sent as one comma-joined string together with
 * three last-update timestamps for notes, accidents and events. A null constructor argument keeps
 * that field's default timestamp. The body nests a GetRoadInfo array holding a single object
 * inside the lone input_datas entry.
 */
package app.json.request;

import org.json.JSONException;
import org.json.JSONStringer;

public class RoadInfoRequest extends BaseRequest {

    public int[] roadIds;
    public String noteUdt = "2014-01-01 01:01:01";
    public String accUdt = "2014-01-01 01:01:01";
    public String eventUdt = "2014-01-01 01:01:01";

    public RoadInfoRequest(int[] roadIds, String noteUdt, String accUdt, String eventUdt) {
        this.roadIds = roadIds;
        if(noteUdt != null) {
            this.noteUdt = noteUdt;
        }
        if(accUdt != null) {
            this.accUdt = accUdt;
        }
        if(eventUdt != null) {
            this.eventUdt = eventUdt;
        }
    }

    /**
     * Joins ids with commas and no trailing comma, e.g. {12, 7, 30} gives "12,7,30". An empty
     * array gives an empty string, and roadIds must not be null.
     */
    private String joinRoadIds(){
        String roadIdsStr = "";
        for(int i=0;i<roadIds.length;i++){
            if(i != roadIds.length - 1) {
                roadIdsStr += roadIds[i] + ",";
            } else {
                roadIdsStr += roadIds[i];
            }
        }

        return roadIdsStr;
    }

    @Override
    public String buildJson() {
        JSONStringer jsonStringer = null;

        try {
            jsonStringer = new JSONStringer();
            jsonStringer.object();

            jsonStringer.key("input_code").value(inputCode);
            jsonStringer.key("input_datas");
            jsonStringer.array();

            // Nesting is envelope, input_datas array, one object, GetRoadInfo array, one object.
            // Each level is closed in reverse order below.
            jsonStringer.object();
            jsonStringer.key("GetRoadInfo");
            jsonStringer.array();

            jsonStringer.object();
            jsonStringer.key("RoadID").value(joinRoadIds());
            jsonStringer.key("Note_UDT").value(noteUdt);
            jsonStringer.key("Event_UDT").value(eventUdt);
            jsonStringer.key("Acc_UDT").value(accUdt);
            jsonStringer.endObject();

            jsonStringer.endArray();
            jsonStringer.endObject();
            jsonStringer.endArray();

            jsonStringer.endObject();

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jsonStringer.toString();
    }
}
