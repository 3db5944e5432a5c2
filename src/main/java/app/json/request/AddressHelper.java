/*
 * Serializes the stored home and office favorite places into a nested "Address" JSON object for
 * upload, and applies a server reply back into settings. On the way out, buildAddressJson reads
 * both places from SettingsStore and writeAddress emits each one, deriving Lat/Lon from the map
 * coordinates and splitting the admin area into city and town. On the way in, parseAddressResponse
 * takes the first array element and hands Home and Company to saveAddress, which rebuilds a
 * FavoritePlace and stores it through SettingsStore. In both directions Home is paired with type 1
 * and Company with type 0.
 */
package app.json.request;

import app.util.SettingsStore;

import android.content.Context;
import android.graphics.Point;

import com.tortafen.model.GeoPoint;
import com.tortafen.navi.jni.CitusApi;
import app.settings.SearchFacade;

import app.favorite.FavoritePlace;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public abstract class AddressHelper {

	/**
	 * Produces {"Address":{"Home":{...},"Company":{...}}}; on a JSON error the stack trace is
	 * printed and the stringer's text so far is returned.
	 */
	public static String buildAddressJson(Context context) {
		FavoritePlace[] places = new FavoritePlace[] { SettingsStore.getHomeLocation(context), SettingsStore.getOfficeLocation(context) };

		JSONStringer js = new JSONStringer();

		try {
			js.object();
			js.key("Address");
			{
				js.object();
				js.key("Home");
				writeAddress(js, places[0], 1);
				js.key("Company");
				writeAddress(js, places[1], 0);
			}
			js.endObject();
			js.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return js.toString();
	}

	/**
	 * Reads back the raw string that showNotice stores through SettingsStore.
	 */
	public static String getCurrentLocation(Context context) {
		return SettingsStore.getUploadHomeAndOfficeRawData(context);
	}

	/**
	 * The caller must already have written the key for this object. When place.type is 1 this also
	 * overwrites place.adminArea, so the caller's object changes.
	 */
	public static void writeAddress(JSONStringer js, FavoritePlace place, int type) {
		GeoPoint geoCorrdinate = CitusApi.PROJ_MaptoWGS84(place.citusX, place.citusY);

		// A zero in either map coordinate means no position, so Lat/Lon are sent as 0.0 instead of
		// the projection of that point.
		if (place.citusX == 0 || place.citusY == 0) {
			geoCorrdinate.setX(0.0);
			geoCorrdinate.setY(0.0);
		}

		try {

			js.object();
			js.key("type").value(place.type);// 地址類型
			js.key("name").value(place.name);// 地點名稱
			js.key("citusX").value(place.citusX);// Citus地址 (X)
			js.key("citusY").value(place.citusY);// Citus地址 (Y)
			js.key("roadId").value(place.roadId);// RoadID
			// GeoPoint X carries latitude and Y longitude here, matching saveAddress, which reads
			// Lat into X and Lon into Y.
			js.key("Lat").value(geoCorrdinate.getX());
			js.key("Lon").value(geoCorrdinate.getY());

			// The admin area is refreshed before getCity and getTown run, so both see the new
			// value.
			if (place.type == 1) {
				place.adminArea = SearchFacade.AdminAreas.adminNameOf(geoCorrdinate);
			}

			// 地址資訊 (部份地址)
			js.key("city").value(getCity(place));
			js.key("town").value(getTown(place));
			// 地址資訊 (詳細資料)
			js.key("addr").value(getDetailAddress(place));

			js.endObject();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * adminArea must split into exactly two parts, for example "A,B" gives "A", while "A" or
	 * "A,B,C" gives "".
	 */
	private static String getCity(FavoritePlace place) {
		String value = "";
		if (place != null) {
			if (place.adminArea != null) {
				String[] posArray = place.adminArea.split(",");
				if (posArray.length == 2) {
					value = posArray[0];
				}
			}
		}
		return value;
	}

	private static String getTown(FavoritePlace place) {
		String value = "";
		if (place != null) {
			if (place.adminArea != null) {
				String[] posArray = place.adminArea.split(",");
				if (posArray.length == 2) {
					value = posArray[1];
				}
			}
		}
		return value;
	}

	/**
	 * Removes every occurrence of city and town and every comma, for example address "AB,C" with
	 * adminArea "A,B" gives "C". When city and town are empty, only the commas go. saveAddress
	 * reverses this by prefixing city and town.
	 */
	private static String getDetailAddress(FavoritePlace place) {
		String detailaddress = "";
		if (place != null) {
			if (place.address != null) {
				String city = getCity(place);
				String town = getTown(place);
				detailaddress = place.address.replace(city, "").replace(town, "").replace(",", "");
			}
		}
		return detailaddress;
	}

	/**
	 * Returns true as soon as the first element has an "Address" object, even if it holds neither
	 * Home nor Company. Returns false on hasError, on a null array, or on a JSON error, which
	 * includes an empty array because getJSONObject(0) throws.
	 */
	public static boolean parseAddressResponse(Context context, JSONArray input_datas, boolean hasError) {
		if (hasError) {
			return false;
		}

		try {
			if (input_datas != null) {
				if (input_datas.getJSONObject(0) != null) {
					JSONObject inputArticle = input_datas.getJSONObject(0);

					if (!inputArticle.isNull("Address")) {
						JSONObject Address = inputArticle.getJSONObject("Address");
						if (!Address.isNull("Home")) {
							saveAddress(context, Address.getJSONObject("Home"), 1);
						}

						if (!Address.isNull("Company")) {
							saveAddress(context, Address.getJSONObject("Company"), 0);
						}

						return true;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Type 0 stores the office and type 1 stores home, and any other type parses but stores
	 * nothing. Fields that are missing or null keep FavoritePlace's defaults.
	 */
	public static void saveAddress(Context context, JSONObject address, int type) {

		FavoritePlace place = new FavoritePlace();
		GeoPoint geoPoint = new GeoPoint(0.0, 0.0);
		try {
			if (!address.isNull("type")) {
				place.type = address.getInt("type");
			}
			if (!address.isNull("name")) {
				place.name = address.getString("name");
			}
			if (!address.isNull("citusX")) {
				place.citusX = address.getInt("citusX");
			}
			if (!address.isNull("citusY")) {
				place.citusY = address.getInt("citusY");
			}
			if (!address.isNull("roadId")) {
				place.roadId = address.getInt("roadId");
			}
			if (!address.isNull("Lat")) {
				geoPoint.setX(address.getDouble("Lat"));
			}
			if (!address.isNull("Lon")) {
				geoPoint.setY(address.getDouble("Lon"));
			}

			String city = "";
			String town = "";
			if (!address.isNull("city")) {
				city = address.getString("city");
			}
			if (!address.isNull("town")) {
				town = address.getString("town");
			}
			if (!address.isNull("addr")) {
				// Rebuilds the full address, for example city "A", town "B", addr "C" gives "ABC".
				// Without "addr" the address stays unset.
				place.address = city + town + address.getString("addr");
			}

			// Missing map coordinates are derived from the WGS84 position
			if (place.citusX == 0 || place.citusY == 0) {
				// Converts only when both Lat and Lon are nonzero; the converter takes longitude
				// first, and a converted place is forced to type 1.
				if (geoPoint.getX() != 0 && geoPoint.getY() != 0) {
					Point citusPoint = CitusApi.convertWgs84LonLatToMap(geoPoint.getY(), geoPoint.getX());
					place.citusX = citusPoint.x;
					place.citusY = citusPoint.y;
					place.type = 1;
				}

			}

			// The admin area comes from the received Lat/Lon, which stays (0, 0) when both are
			// absent.
			place.adminArea = SearchFacade.AdminAreas.adminNameOf(geoPoint);

			switch (type) {
			case 0:
				SettingsStore.setOfficeLocation(context, place.type, place.address, place.name, place.adminArea, place.citusX, place.citusY, place.roadId);
				break;
			case 1:
				SettingsStore.setHomeLocation(context, place.type, place.address, place.name, place.adminArea, place.citusX, place.citusY, place.roadId);
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void showNotice(Context context, String rawData) {
		SettingsStore.setUploadHomeAndOfficeRawData(context, rawData);
	}

}
