package app.adconfig;

import com.tortafen.model.BaseResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The GetNaviKingAD answer: the ads the server runs now, each with its id and time window.
 * entries is assigned only by parsingData (see BaseResult), so it has no initializer.
 */
public class AdConfig extends BaseResult {

    private List<AdWindow> entries;

    public AdConfig(String rawData) {
        super(rawData);
    }

    @Override
    public void parsingData(JSONArray jsonOutput) {
        entries = new ArrayList<>();
        if (jsonOutput == null) return;
        for (int i = 0; i < jsonOutput.length(); i++) {
            JSONObject item = jsonOutput.optJSONObject(i);
            if (item == null) continue;
            entries.add(new AdWindow(item.optInt("id"), item.optLong("start_time"), item.optLong("end_time")));
        }
    }

    public List<AdWindow> getEntries() {
        return entries;
    }
}
