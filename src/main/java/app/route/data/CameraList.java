/*
 * Turns a JSON array of camera records into a list of Camera objects. BaseResult is built with a
 * URL, and the overridden parsingData fills the list. Each array element is read with
 * optInt/optString, so a missing key gives 0 or an empty string. Latitude and longitude strings
 * are converted through AppUtils.parseFloatOrZero.
 */
package app.route.data;

import util.AppUtils;

import com.tortafen.model.BaseResult;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraList extends BaseResult
{
	public class Camera
	{

		int id;
		String name;
		float lat, lon;
		String url, image, type, recordTime;

		public Camera(JSONObject jObj)
		{
			this.id = jObj.optInt("Camera_ID");
			this.name = jObj.optString("Camera_Name");
			this.lat = AppUtils.parseFloatOrZero(jObj.optString("Lat"));
			this.lon = AppUtils.parseFloatOrZero(jObj.optString("Lon"));
			this.url = jObj.optString("DC_Url");
			this.image = jObj.optString("DC_Image");
			this.type = jObj.optString("DC_Type");
			this.recordTime = jObj.optString("DC_RecordTime");
		}

		public int getId()
		{
			return id;
		}

		public String getName()
		{
			return name;
		}

		public String getUrl()
		{
			return url;
		}
	}

	ArrayList cameras;

	public CameraList(String url)
	{
		super(url);
	}

	public ArrayList getCameras()
	{
		return cameras;
	}

	@Override
	public void parsingData(JSONArray jsonarray)
	{
		// The list is replaced on every call, so getCameras returns null until parsingData has
		// run. An element that is not an object makes getJSONObject throw; it is logged and
		// skipped, so the list can be shorter than the array.
		cameras = new ArrayList();

		int size = jsonarray.length();

		for (int i = 0; i < size; ++i)
		{
			try
			{
				JSONObject jObj = jsonarray.getJSONObject(i);
				Camera camera = new Camera(jObj);
				cameras.add(camera);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
}
