/*
 * Builds a data-sync request carrying a version, the last server sync time, a delete list and an
 * update list. The constructor clears all flags, and the setters then raise merge, require-all,
 * server-remove-all or reply-old-version. buildJson calls writeSync, which turns those flags into
 * an optional flag object, so the setters only matter if they run before buildJson.
 */
package app.json.request;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONStringer;

public class SyncRequest extends BaseRequest {

	JSONArray deleteList;
	/**
	 * JSON array text, parsed only when writeSync runs.
	 */
	String updateJson;
	boolean requireAll = false;
	boolean serverRemoveAll = false;
	boolean merge = false;
	long lastSyncUtc;
	int version;
	boolean replyOldVersion = false;
	
	public SyncRequest(String strInputCode, int syncVersion, long lastUtcTime, JSONArray ukList, String updateList)
	{
		inputCode = strInputCode;
		version = syncVersion;
		lastSyncUtc = lastUtcTime;
		deleteList = ukList;
		updateJson = updateList;
		requireAll = false;
		serverRemoveAll = false;
		merge = false;
		replyOldVersion = false;
	}

	private void writeSync(JSONStringer jSONStringer) {
		try {
			jSONStringer.object();
			jSONStringer.key("version");
			jSONStringer.value(this.version);

			// The flag object is written only when merge, requireAll or serverRemoveAll is set.
			// replyOldVersion on its own never reaches the output, and both setters that raise it
			// also raise merge or requireAll.
			if (this.merge || this.requireAll || this.serverRemoveAll) {
				jSONStringer.key("flag");
				jSONStringer.object();

				if (this.replyOldVersion) {
					jSONStringer.key("reply_old_version");
					jSONStringer.value(true);
				}
				if (this.merge) {
					jSONStringer.key("merge");
					jSONStringer.value(true);
				}
				if (this.requireAll) {
					jSONStringer.key("require_all");
					jSONStringer.value(true);
				}
				if (this.serverRemoveAll) {
					jSONStringer.key("server_remove_all");
					jSONStringer.value(true);
				}
				jSONStringer.endObject();
			}
			jSONStringer.key("server_last_sync_utc");
			jSONStringer.value(this.lastSyncUtc);
			jSONStringer.key("delete");
			jSONStringer.value(this.deleteList);
			jSONStringer.key("update");
			// If updateJson is not JSON array text, the parse throws while the object is still
			// open. The catch only prints, and buildJson's endArray then fails on the unclosed
			// object, so the result is null.
			JSONArray jSONArray = new JSONArray(this.updateJson);
			jSONStringer.value(jSONArray);
			jSONStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String buildJson() {
		try {
			JSONStringer jSONStringer = new JSONStringer();
			jSONStringer.object();
			jSONStringer.key("input_code").value(this.inputCode);
			jSONStringer.key("input_datas");
			jSONStringer.array();
			writeSync(jSONStringer);
			jSONStringer.endArray();
			jSONStringer.endObject();
			return jSONStringer.toString();
		} catch (JSONException jSONException) {
			jSONException.printStackTrace();
		}catch (OutOfMemoryError outOfMemoryError) {
			outOfMemoryError.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(outOfMemoryError);
		}
		return null;
	}
	
    public void setMerge() {
    	merge = true;
    } 
    
    public void setReplyOldVersionAndMerge() {
    	replyOldVersion = true;
    	merge = true;
    } 
    
    public void setRequireAll() {
    	requireAll = true;
    }
    
    public void setReplyOldAndRequireAll() {
    	replyOldVersion = true;
    	requireAll = true;
    }

	public void setServerRemoveAll() {
		serverRemoveAll = true;
	}


	
}
