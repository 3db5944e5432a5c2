/*
 * Collects device, network and version details and serializes them as an update-check request. The
 * static create factory reads the values from UtilityApi, AppUtils and DebugUtil, fills fixed
 * version placeholders, and passes them to the constructor. buildJson then emits one of two shapes
 * chosen by kind: kind 3 sends only OSType and VR_Ver, and any other kind nests the full device
 * record under a NaviKingUpdate array. setTestVersion only changes the output if it is called
 * before buildJson.
 */
package app.json.request;

import android.content.Context;

import com.tortafen.api.utility.UtilityApi;

import util.AppUtils;
import app.util.DebugUtil;

import org.json.JSONException;
import org.json.JSONStringer;

public class CheckUpdateRequest extends BaseRequest {
    String mobile;
    String hardwareId;
    String ip;
    String mcc;
    String mnc;
    String programVersion;
    String mapVersion;
    String busVersion;
    String routingVersion;
    String vrVersion;
    String spoiVersion;
    int spoiNew;
    boolean manualUpdate;
    boolean testVersion = false;
    String checkNewCpInfo;

    /**
     * Always 1 after construction. The full shape writes it twice, as OSType and as OS_Type.
     */
    int osType;
    /**
     * Chooses the JSON shape in buildJson: 3 gives the short form and any other value gives the
     * full form.
     */
    private int kind;
    
    /**
     * Stores every argument as given. testVersion keeps its false default until setTestVersion is
     * called.
     */
    public CheckUpdateRequest(int kind, String mobile, final String hardwareId, String ip, String mcc, String mnc, String programVersion, String mapVersion, String busVersion, String routingVersion, String vrVersion, String spoiVersion, String checkNewCpInfo, final int spoiNew, boolean manualUpdate) {
        this.kind = kind;
        this.osType = 1;
        this.mobile = mobile;
        this.hardwareId = hardwareId;
        this.ip = ip;
        this.mcc = mcc;
        this.mnc = mnc;
        this.programVersion = programVersion;
        this.mapVersion = mapVersion;
        this.busVersion = busVersion;
        this.routingVersion = routingVersion;
        this.vrVersion = vrVersion;
        this.spoiVersion = spoiVersion;
        this.checkNewCpInfo = checkNewCpInfo;
        this.spoiNew = spoiNew;
        this.manualUpdate = manualUpdate;
    }

    /**
     * Reads the device details at call time. queryUpdateFlag becomes manualUpdate, and the numeric
     * country and network codes are turned into strings with String.valueOf.
     */
    public static CheckUpdateRequest create(Context context, int kind, String checkNewCpInfo, boolean queryUpdateFlag) {

				String mobile = UtilityApi.getMobileNumber();
				String hardwareId = UtilityApi.getDeviceId(context);
				String ip = UtilityApi.getMobileIpAddress();
				String mcc = String.valueOf(UtilityApi.getMobileCountryCode(context));
				String mnc = String.valueOf(UtilityApi.getMobileNetworkCode(context));
				String programVersion = UtilityApi.PackageInfoUtil.getVersionName(context);
				String mapVersion;
				// The map version is the cached date from AppUtils, or a fixed string when
				// DebugUtil.useTestDate is set. useDemoDate is checked last, so it overrides both.
				String date = AppUtils.getCachedDate(context);
				if (DebugUtil.useTestDate) date = "20151212";
				mapVersion = date;
				if (DebugUtil.useDemoDate) mapVersion = "20000101";

        // This factory always sends bus, routing and VR versions as "0" and the SPOI version as an
        // empty string. Other values can only come through the constructor.
        String busVersion = "0";
        String routingVersion = "0";
        String vrVersion = "0";
        String spoiVersion = "";
        int spoiNew = 0;
        return new CheckUpdateRequest(kind, mobile, hardwareId, ip, mcc, mnc, programVersion, mapVersion, busVersion, routingVersion, vrVersion, spoiVersion, checkNewCpInfo, spoiNew, queryUpdateFlag);
    }

    @Override
    public String buildJson() {
        // Kind 3 returns early with just OSType and VR_Ver, and every other field is ignored for
        // it.
        if (this.kind == 3) {
            try {
                JSONStringer jSONStringer = new JSONStringer();
                jSONStringer.object();
                jSONStringer.key("input_code").value(this.inputCode);
                jSONStringer.key("input_datas");
                jSONStringer.array();
                jSONStringer.object();
                jSONStringer.key("OSType").value(this.osType);
                jSONStringer.key("VR_Ver").value(this.vrVersion);
                jSONStringer.endObject();
                jSONStringer.endArray();
                jSONStringer.endObject();
                return jSONStringer.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        try {
            JSONStringer jSONStringer2 = new JSONStringer();
            jSONStringer2.object();
            jSONStringer2.key("input_code").value(this.inputCode);
            jSONStringer2.key("input_datas");
            jSONStringer2.array();
            jSONStringer2.object();
            // In the full shape, the top-level flags sit beside a NaviKingUpdate array that holds
            // a single object with the device record.
            jSONStringer2.key("IsTestVersion").value(this.testVersion);
            jSONStringer2.key("OSType").value(this.osType);
            jSONStringer2.key("CheckNewCPInfo").value(this.checkNewCpInfo);
            jSONStringer2.key("NaviKingUpdate");
            jSONStringer2.array();
            jSONStringer2.object();
            jSONStringer2.key("OS_Type").value(this.osType);
            jSONStringer2.key("Mobile").value(this.mobile);
            jSONStringer2.key("HardwareID").value(this.hardwareId);
            jSONStringer2.key("IP").value(this.ip);
            jSONStringer2.key("MCC").value(this.mcc);
            jSONStringer2.key("MNC").value(this.mnc);
            // MSIN is always sent as an empty string.
            jSONStringer2.key("MSIN").value("");
            jSONStringer2.key("ProgramVersion").value(this.programVersion);
            jSONStringer2.key("MapVersion").value(this.mapVersion);
            jSONStringer2.key("BusVersion").value(this.busVersion);
            jSONStringer2.key("RoutingVersion").value(this.routingVersion);
            // VR_Ver is written here only when AppUtils.isValidString accepts it, whereas the
            // kind-3 branch writes it unconditionally.
            if (AppUtils.isValidString(this.vrVersion)) {
                jSONStringer2.key("VR_Ver").value(this.vrVersion);
            }
            jSONStringer2.key("SPOI_Ver").value(this.spoiVersion);
            jSONStringer2.key("SPOI_New").value(this.spoiNew);
            jSONStringer2.key("ManualUpdate").value(this.manualUpdate);
            // The five closing calls must mirror the openings in reverse: device record,
            // NaviKingUpdate, data entry, input_datas, then the envelope. A mismatch makes
            // JSONStringer throw, and the method then returns null.
            jSONStringer2.endObject();
            jSONStringer2.endArray();
            jSONStringer2.endObject();
            jSONStringer2.endArray();
            jSONStringer2.endObject();
            return jSONStringer2.toString();
        } catch (JSONException e2) {
            e2.printStackTrace();
            return null;
        }
    }
    
    /**
     * Affects only IsTestVersion in the full shape.
     */
    public void setTestVersion(boolean isTest) {
    	this.testVersion = isTest;
    }
}
