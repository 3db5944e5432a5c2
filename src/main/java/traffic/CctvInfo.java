package traffic;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A traffic camera the GetRoadInfo answer lists on a road: its id and name, the road's id and
 * name, its position in degrees (0 when unknown) and its distance in metres from the road's start
 * (-1 when unknown). The speed is the road's traffic speed, set once the route's traffic is known
 * (-1 until then).
 */
public class CctvInfo implements Parcelable {

    private final int id;
    private final String name;
    private final int roadId;
    private final String roadName;
    private final double latitude;
    private final double longitude;
    private final int distance;
    private int speed;

    public CctvInfo(JSONObject json) {
        id = json.optInt("Camera_ID", -1);
        name = json.optString("Camera_Name");
        roadId = json.optInt("RoadID");
        roadName = json.optString("RoadName");
        latitude = json.optDouble("Lat", 0);
        longitude = json.optDouble("Lon", 0);
        distance = json.optInt("distance", -1);
        speed = -1;
    }

    protected CctvInfo(Parcel in) {
        id = in.readInt();
        name = in.readString();
        roadId = in.readInt();
        roadName = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        distance = in.readInt();
        speed = in.readInt();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getRoadId() {
        return roadId;
    }

    public String getRoadName() {
        return roadName;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getDistance() {
        return distance;
    }

    public int getSpeed() {
        return speed;
    }

    public void setTmcSpeed(int speed) {
        this.speed = speed;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeInt(roadId);
        dest.writeString(roadName);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeInt(distance);
        dest.writeInt(speed);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CctvInfo> CREATOR = new Creator<CctvInfo>() {
        @Override
        public CctvInfo createFromParcel(Parcel in) {
            return new CctvInfo(in);
        }

        @Override
        public CctvInfo[] newArray(int size) {
            return new CctvInfo[size];
        }
    };
}
