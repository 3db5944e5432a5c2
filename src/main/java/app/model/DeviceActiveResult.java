package app.model;

import com.tortafen.model.BaseResult;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The answer to CheckMemberDeviceActiveState: the member licence and voice keys with their check
 * times. Fields are assigned only by parsingData (see BaseResult), so they have no initializers.
 */
public class DeviceActiveResult extends BaseResult {

    private String license;
    private String voiceKey;
    private int statusCode;
    private long checkTime;
    private long nextCheckTime;

    public DeviceActiveResult(String rawData) {
        super(rawData);
    }

    @Override
    public void parsingData(JSONArray jsonOutput) {
        if (jsonOutput == null || jsonOutput.length() == 0) return;
        JSONObject item = jsonOutput.optJSONObject(0);
        if (item == null) return;
        license = item.optString("license", "");
        voiceKey = item.optString("voice_key", "");
        statusCode = item.optInt("status_code", 0);
        checkTime = item.optLong("check_time", 0L);
        nextCheckTime = item.optLong("next_check_time", 0L);
    }

    public String getLicense() {
        return license;
    }

    public String getVoiceKey() {
        return voiceKey;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public long getCheckTime() {
        return checkTime;
    }

    public long getNextCheckTime() {
        return nextCheckTime;
    }
}
