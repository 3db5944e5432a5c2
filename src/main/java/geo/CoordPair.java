package geo;

/**
 * A longitude and latitude pair in degrees.
 */
public class CoordPair {
    public double lon;
    public double lat;
}
