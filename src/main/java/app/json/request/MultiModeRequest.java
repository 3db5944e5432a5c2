/*
 * Builds one of several small request bodies chosen by mode, each a single object in input_datas
 * filled from the values array. buildJson dispatches to a writer: 1 sends login credentials, 2 an
 * IP with a device id, 3 a phone id with a device id, 4 a device id, 7 a hardware id with a
 * version, and 8 or 9 a hardware id. Any other mode leaves input_datas empty. Each writer reads
 * values by position and handles its own JSONException.
 */
package app.json.request;

import org.json.JSONException;
import org.json.JSONStringer;

public class MultiModeRequest extends BaseRequest{
    /**
     * Positional arguments for the chosen mode. Index 0 is always read, and index 1 too for modes
     * 1, 2, 3 and 7. A shorter array throws ArrayIndexOutOfBoundsException, which is not caught
     * here.
     */
    String[] values;
    int mode;

    public MultiModeRequest(String inCode, int inMode, String[] strValues){
        inputCode = inCode;
        mode = inMode;
        values = strValues;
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

            // A mode not listed below, e.g. 0, 5 or 6, writes no data object.
            if (mode == 4) {
                writeDeviceId(jsonStringer);
            } else if (mode == 1) {
                writeLogin(jsonStringer);
            } else if (mode == 2) {
                writeIpDevice(jsonStringer);
            } else if(mode == 3) {
                writePhoneDevice(jsonStringer);
            } else if(mode == 8 || mode == 9) {
                writeHardwareId(jsonStringer);
            } else if(mode == 7) {
                writeHardwareVersion(jsonStringer);
            }

            jsonStringer.endArray();
            jsonStringer.endObject();

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jsonStringer.toString();
    }

    public void writeDeviceId(JSONStringer jSONStringer) {
        try {
            jSONStringer.object();
            jSONStringer.key("str_DeviceID").value(this.values[0]);
            jSONStringer.endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * values[0] goes out as Username and values[1] as Password.
     */
    public void writeLogin(JSONStringer jSONStringer) {
        try {
            jSONStringer.object();
            jSONStringer.key("Username").value(this.values[0]);
            jSONStringer.key("Password").value(this.values[1]);
            jSONStringer.endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * int_PhoneID is written as the string in values[0]; it is not converted to a number.
     */
    public void writePhoneDevice(JSONStringer jSONStringer) {
        try {
            jSONStringer.object();
            jSONStringer.key("int_PhoneID").value(this.values[0]);
            jSONStringer.key("str_DeviceID").value(this.values[1]);
            jSONStringer.endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void writeIpDevice(JSONStringer jSONStringer) {
        try {
            jSONStringer.object();
            jSONStringer.key("str_IP").value(this.values[0]);
            jSONStringer.key("str_DeviceID").value(this.values[1]);
            jSONStringer.endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by modes 8 and 9, so those two modes produce identical bodies apart from inputCode.
     */
    public void writeHardwareId(JSONStringer jSONStringer) {
        try {
            jSONStringer.object();
            jSONStringer.key("HardwareID").value(this.values[0]);
            jSONStringer.endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mode 7 form: the same HardwareID key as writeHardwareId, plus Version taken from values[1].
     */
    public void writeHardwareVersion(JSONStringer jSONStringer) {
        try {
            jSONStringer.object();
            jSONStringer.key("HardwareID").value(this.values[0]);
            jSONStringer.key("Version").value(this.values[1]);
            jSONStringer.endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
