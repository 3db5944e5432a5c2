/*
 * Holds the section id, road number, road id and road name read from a JSON object, as used for a
 * Node's other-road info. A null object leaves every field unset. A missing key stops parsing at
 * that field, leaving the later ones null or 0.
 */
package app.route.data;

import org.json.JSONException;
import org.json.JSONObject;

public class RoadSection
{
	String sectionId;

	String roadNum;

	int roadId;

	String roadName;

	public RoadSection(JSONObject data)
	{
		parse(data);

	}

	private void parse(JSONObject data)
	{
		if (data == null)
			return;
		try
		{
			sectionId = data.getString("SectionID");
			roadNum = data.getString("RoadNum");
			roadId = data.getInt("Roadid");
			roadName = data.getString("RoadName");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	public int getRoadId()
	{
		return roadId;
	}

	public String getRoadName()
	{
		return roadName;
	}

	public String getRoadNum()
	{
		return roadNum;
	}

	public String getSectionId()
	{
		return sectionId;
	}
}
