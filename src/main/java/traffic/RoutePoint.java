package traffic;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.tortafen.api.utility.UtilityApi;

import org.json.JSONObject;

/**
 * A traffic event the GetRoadInfo answer reports on a road (roadwork, an accident, a closure):
 * title, subtitle and text, the road, a position in degrees (0 when unknown) and the name of the
 * drawable that shows it.
 */
public class RoutePoint implements Parcelable, RouteElement {

    private final String id;
    private final int roadId;
    private final String title;
    private final String subtitle;
    private final String text;
    private final String icon;
    private final double latitude;
    private final double longitude;

    public RoutePoint(JSONObject json) {
        id = json.optString("id");
        roadId = json.optInt("RoadID");
        title = json.optString("title");
        subtitle = json.optString("subtitle");
        text = json.optString("text");
        icon = json.optString("icon");
        latitude = json.optDouble("Lat", 0);
        longitude = json.optDouble("Lon", 0);
    }

    protected RoutePoint(Parcel in) {
        id = in.readString();
        roadId = in.readInt();
        title = in.readString();
        subtitle = in.readString();
        text = in.readString();
        icon = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    public String getId() {
        return id;
    }

    public int getRoadId() {
        return roadId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getText() {
        return text;
    }

    /**
     * 0 when the answer names no drawable or one the app does not have.
     */
    public int getIconRes(Context context) {
        return icon.isEmpty() ? 0 : UtilityApi.ResourceIds.getDrawableId(context, icon);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(roadId);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(text);
        dest.writeString(icon);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RoutePoint> CREATOR = new Creator<RoutePoint>() {
        @Override
        public RoutePoint createFromParcel(Parcel in) {
            return new RoutePoint(in);
        }

        @Override
        public RoutePoint[] newArray(int size) {
            return new RoutePoint[size];
        }
    };
}
