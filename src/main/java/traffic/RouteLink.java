package traffic;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A message-sign note the GetRoadInfo answer reports on a road, known by its id.
 */
public class RouteLink implements Parcelable {

    private final String id;

    public RouteLink(JSONObject json) {
        id = json.optString("id");
    }

    protected RouteLink(Parcel in) {
        id = in.readString();
    }

    public String getId() {
        return id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RouteLink> CREATOR = new Creator<RouteLink>() {
        @Override
        public RouteLink createFromParcel(Parcel in) {
            return new RouteLink(in);
        }

        @Override
        public RouteLink[] newArray(int size) {
            return new RouteLink[size];
        }
    };
}
