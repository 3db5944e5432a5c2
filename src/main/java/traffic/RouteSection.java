package traffic;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * An accident the GetRoadInfo answer reports on a road, known by its id.
 */
public class RouteSection implements Parcelable {

    private final String id;

    public RouteSection(JSONObject json) {
        id = json.optString("id");
    }

    protected RouteSection(Parcel in) {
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

    public static final Creator<RouteSection> CREATOR = new Creator<RouteSection>() {
        @Override
        public RouteSection createFromParcel(Parcel in) {
            return new RouteSection(in);
        }

        @Override
        public RouteSection[] newArray(int size) {
            return new RouteSection[size];
        }
    };
}
