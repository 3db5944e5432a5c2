package app.network;

/**
 * The device's last location as the network-info collection keeps it (the LocationInfo table):
 * latitude and longitude in degrees, accuracy in metres and speed in km/h.
 */
public class CellLocation2 {
    public int id;
    public double lat;
    public double lon;
    public float accuracy;
    public float speed;

    public CellLocation2(double lat, double lon, float accuracy, float speed) {
        this.lat = lat;
        this.lon = lon;
        this.accuracy = accuracy;
        this.speed = speed;
    }
}
