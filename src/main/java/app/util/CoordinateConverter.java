/*
 * Converts between projected grid coordinates and geographic degrees. parseTwd97 and toCoordinate
 * run the inverse transverse Mercator with the BESSEL-named ellipsoid values, then pass the result
 * to toGeodetic. toGeodetic goes through earth-centred XYZ with a shift of translations, rotations
 * and scale, then converts back to latitude and longitude; the callers return integer
 * microdegrees. twd97ToWgs84 and wgs84ToTwd97 form a GRS80 inverse and forward pair on central
 * meridian 121° with false easting 250000 and no datum step. inverseProjection and meridianArc
 * hold the series shared by both paths.
 */
package app.util;

import com.tortafen.jni.Coordinate;
import com.tortafen.model.map.Twd97;
import com.tortafen.model.map.Wgs84;

/**
 * 座標轉換程式。
 */
public abstract class CoordinateConverter {

    /**
     * These statics are not final, and every method reads them, so changing one changes every
     * conversion.
     */
    static double SIN_22_5 = 0.3826834323650898;
    static double PI = 3.141592653589793;
    static double HALF_PI = 1.5707963267948966;
    static double DEG_TO_RAD = .017453292519943295;
    static double RAD_TO_DEG = 57.29577951308232;
    static double SCALE_FACTOR = 1.0026;
    static double BESSEL_RADIUS = 6378160;
    static double BESSEL_ECC_SQUARED = .00669454185458;
    static double BESSEL_ECC2_PRIME = .00673966079586;
    static double DATUM_DX = -752.32;
    static double DATUM_DY = -361.32;
    static double DATUM_DZ = -180.51;
    static double ROT_X = -1.17E-006D;
    static double ROT_Y = 1.84E-006D;
    static double ROT_Z = 9.8E-007D;
    static double SCALE_PPM = 2.329E-005D;
    static double GRS80_A = 6378137;
    static double GRS80_B = 6356752.3141;
    static double GRS80_E2 = 0.0066943800229;
    static double GRS80_E2_PRIME = .00673949677556;
    static double UTM_K0 = 0.9999;

    /**
     * Converts a grid code of 9 to 11 characters into a coordinate.
     *
     * @param grid the grid code
     * @return the coordinate, or null if the code is not valid
     */
    static Coordinate parseTwd97(String grid) {
        // A 10-character code also passes this check; parseGridCode then ignores its last
        // character, because only length 11 reads positions 9 and 10.
        int len = grid.length();
        if (len < 9 || len > 11)
            return null;

        LatLonPoint latlon = parseGridCode(grid.toCharArray());
        if (latlon != null) {
            // Scaling by 1E6 and casting truncates toward zero, so 25.0333339 degrees becomes
            // 25033333. Coordinate takes longitude first.
            int lat = (int) (latlon.lat * 1E6);
            int lon = (int) (latlon.lon * 1E6);
            return new Coordinate(lon, lat);
        }
        return null;
    }

    static LatLonPoint parseGridCode(char[] grid) {
        for (int i = 0; i < grid.length; i++) {
            // Positions 0, 5 and 6 must be capital letters, and every other position must be a
            // digit; anything else returns null.
            if (i == 0 || i == 5 || i == 6) {
                if (!(grid[i] >= 'A' && grid[i] <= 'Z'))
                    return null;
            } else {
                if (!(grid[i] >= '0' && grid[i] <= '9'))
                    return null;
            }
        }

        String str = String.valueOf(grid);

        char nat[] = {
                (char) 0
        };
        nat[0] = grid[0];
        str.substring(1, 3).toCharArray();
        str.substring(3, 5).toCharArray();
        // Characters 1 and 2 give n, and characters 3 and 4 give kwt_RoadId.
        int n = Integer.parseInt(str.substring(1, 3));
        int kwt_RoadId = Integer.parseInt(str.substring(3, 5));
        // Subtracting 65 ('A') maps 'A'..'Z' to 0..25; the check below keeps only 'A'..'H' (0..7)
        // for both letters.
        int Ns = grid[5] - 65;
        int kwt_RoadNo = grid[6] - 65;

        if (Ns > 7 || kwt_RoadNo > 7)
            return null;

        int kwt_RoadNo1 = Integer.parseInt(String.valueOf(grid[7]));
        int kwt_RoadId1 = Integer.parseInt(String.valueOf(grid[8]));
        int kwt_RoadNo2 = 0;
        int kwt_RoadId2 = 0;
        if (grid.length >= 11) {
            kwt_RoadNo2 = Integer.parseInt(String.valueOf(grid[9]));
            kwt_RoadId2 = Integer.parseInt(String.valueOf(grid[10]));
        }
        int k = 0;
        int l = 0;

        // The first letter picks a base easting k in this switch and a base northing l in the next
        // one.
        switch (nat[0]) {
            case 65: // 'A'
            case 68: // 'D'
            case 71: // 'G'
            case 75: // 'K'
            case 78: // 'N'
            case 81: // 'Q'
            case 84: // 'T'
            case 86: // 'V'
                k = 170000;
                break;

            case 67: // 'C'
            case 70: // 'F'
                k = 330000;
                break;

            case 74: // 'J'
            case 77: // 'M'
            case 80: // 'P'
                k = 90000;
                break;

            case 66: // 'B'
            case 69: // 'E'
            case 72: // 'H'
            case 76: // 'L'
            case 79: // 'O'
            case 82: // 'R'
            case 85: // 'U'
            case 87: // 'W'
                k = 250000;
                break;
        }
        switch (nat[0]) {
            case 65: // 'A'
            case 66: // 'B'
            case 67: // 'C'
                l = 2750000;
                break;

            case 68: // 'D'
            case 69: // 'E'
            case 70: // 'F'
                l = 2700000;
                break;

            case 71: // 'G'
            case 72: // 'H'
                l = 2650000;
                break;

            case 74: // 'J'
            case 75: // 'K'
            case 76: // 'L'
                l = 2600000;
                break;

            case 77: // 'M'
            case 78: // 'N'
            case 79: // 'O'
                l = 2550000;
                break;

            case 80: // 'P'
            case 81: // 'Q'
            case 82: // 'R'
                l = 2500000;
                break;

            case 84: // 'T'
            case 85: // 'U'
                l = 2450000;
                break;

            case 86: // 'V'
            case 87: // 'W'
                l = 2400000;
                break;
        }

        // Worked example for "A0102BC34": k=170000, l=2750000, n=1, kwt_RoadId=2, Ns=1,
        // kwt_RoadNo=2, kwt_RoadNo1=3, kwt_RoadId1=4. That gives northings 2750000+1000+200+40 =
        // 2751240 and eastings 170000+800+100+30-250000 = -79070.
        double northings = l + kwt_RoadId * 500 + kwt_RoadNo * 100 + kwt_RoadId1
                * 10 + kwt_RoadId2;
        // Subtracting 250000 here makes eastings relative to the central meridian, which is what
        // inverseProjection expects as x.
        double eastings = k + n * 800 + Ns * 100 + kwt_RoadNo1 * 10 + kwt_RoadNo2
                - 250000;

        // Origin latitude 0 and central meridian 121°. The result is in degrees, with lon before
        // lat in the constructor.
        LatLonPoint latlong = inverseProjection(BESSEL_RADIUS, BESSEL_ECC_SQUARED,
                BESSEL_ECC2_PRIME, 0, 121d, UTM_K0, eastings, northings);
        // toGeodetic takes longitude first, matching LatLonPoint's field order.
        latlong = toGeodetic(latlong.lon, latlong.lat, 0);

        return latlong;
    }

    /**
     * x is an easting that still includes the 250000 offset, which is removed in the call below; y
     * is passed unchanged.
     */
    static Coordinate toCoordinate(int x, int y) {
        LatLonPoint latlong = inverseProjection(BESSEL_RADIUS, BESSEL_ECC_SQUARED,
                BESSEL_ECC2_PRIME, 0, 121d, UTM_K0, x - 250000, y);
        latlong = toGeodetic(latlong.lon, latlong.lat, 0);

        Coordinate coord = new Coordinate((int) (latlong.lon * 1E6),
                (int) (latlong.lat * 1E6));

        return coord;
    }

    /**
     * TWD97 grid (TM2 zone 121, false easting 250000, on GRS80) to WGS84 degrees; GRS80 and WGS84
     * differ by well under a millimetre, so no datum shift is applied.
     */
    public static Wgs84 twd97ToWgs84(Twd97 point) {
        LatLonPoint latlon = inverseProjection(GRS80_A, GRS80_E2, GRS80_E2_PRIME, 0, 121d, UTM_K0,
                point.getX() - 250000, point.getY());
        // Wgs84 is built latitude first, the reverse of Coordinate's order.
        return new Wgs84(latlon.lat, latlon.lon);
    }

    /**
     * The forward transverse Mercator projection of twd97ToWgs84's grid; x and y are truncated to
     * whole metres.
     */
    public static Twd97 wgs84ToTwd97(Wgs84 point) {
        double phi = point.getLat() * DEG_TO_RAD;
        // a is the longitude offset from 121° in radians times cos(phi). On the central meridian a
        // is 0, so x comes out as exactly 250000.
        double a = (point.getLon() - 121d) * DEG_TO_RAD * Math.cos(phi);
        double n = GRS80_A / Math.sqrt(1 - GRS80_E2 * Math.pow(Math.sin(phi), 2));
        double t = Math.pow(Math.tan(phi), 2);
        double c = GRS80_E2_PRIME * Math.pow(Math.cos(phi), 2);
        double x = UTM_K0 * n * (a + (1 - t + c) * Math.pow(a, 3) / 6
                + (5 - 18 * t + t * t + 72 * c - 58 * GRS80_E2_PRIME) * Math.pow(a, 5) / 120) + 250000;
        // At the equator phi is 0, so meridianArc returns 0 and tan(phi) is 0, giving y = 0.
        double y = UTM_K0 * (meridianArc(phi, GRS80_A, GRS80_E2) + n * Math.tan(phi) * (a * a / 2
                + (5 - t + 9 * c + 4 * c * c) * Math.pow(a, 4) / 24
                + (61 - 58 * t + t * t + 600 * c - 330 * GRS80_E2_PRIME) * Math.pow(a, 6) / 720));
        // The casts truncate toward zero, dropping any fraction of a metre.
        return new Twd97((int) x, (int) y);
    }

    /**
     * Inverse transverse Mercator. It adds y/k0 to the meridian arc of lat0, turns that into the
     * rectifying angle mu, and expands it into the footpoint latitude phi1 with a series in e1. It
     * then applies series in d = x/(n1*k0) for longitude and latitude. x must already have the
     * false easting removed, and the result is in degrees.
     */
    static LatLonPoint inverseProjection(double a, double e2, double ed2,
                                         double lat0, double lon0, double k0, double x, double y) {
        lat0 *= DEG_TO_RAD;
        lon0 *= DEG_TO_RAD;
        // With lat0 = 0, meridianArc returns 0, so the arc is just y/k0.
        double m0 = meridianArc(lat0, a, e2);
        double meridianArc = m0 + (y / k0);

        double e12 = Math.sqrt(1 - e2);
        double e1 = (1 - e12) / (1 + e12);

        double mu = meridianArc
                / (a * (1 - e2 / 4 - 3 * e2 * e2 / 64 - 5 * e2 * e2
                * e2 / 256));
        double phi1 = mu + (3.0 * e1 / 2 - 27.0
                * Math.pow(e1, 3) / 32)
                * Math.sin(2 * mu)
                + (21.0 * e1 * e1 / 16 - 55.0 * Math.pow(e1, 4) / 32)
                * Math.sin(4 * mu) + (151 * Math.pow(e1, 3) / 96)
                * Math.sin(6 * mu) + 1097 * Math.pow(e1, 4)
                / 512 * Math.sin(8 * mu);

        double c1 = ed2 * Math.pow(Math.cos(phi1), 2);
        double t1 = Math.pow(Math.tan(phi1), 2);
        double n1 = a
                / Math.sqrt(1 - e2 * Math.pow(Math.sin(phi1), 2));
        double r1 = a * (1 - e2)
                / Math.pow(1 - e2 * Math.pow(Math.sin(phi1), 2), 1.5);
        double d = x / (n1 * k0);

        double la = d - (1 + 2 * t1 + c1) * (Math.pow(d, 3) / 6);
        double lb = (5 - 2 * c1 + 28 * t1 - 3 * c1 * c1 + 8 * ed2
                + 24 * t1 * t1)
                * (Math.pow(d, 5) / 120);
        // Longitude is the central meridian plus the series divided by cos(phi1), converted to
        // degrees.
        double lon = (lon0 + (la + lb) / Math.cos(phi1)) * RAD_TO_DEG;

        la = d * d / 2;
        lb = (5 + 3 * t1 + 10 * c1 - 4 * c1 * c1 - 9 * ed2)
                * (Math.pow(d, 4) / 24);
        double lc = (61 + 90 * t1 + 298 * c1 + 45 * t1 * t1
                - 252 * ed2 - 3 * c1 * c1)
                * (Math.pow(d, 6) / 72);

        // The latitude correction uses the ratio of the prime-vertical radius n1 to the meridian
        // radius r1 at the footpoint.
        double lat = phi1 - (n1 * Math.tan(phi1) / r1) * (la - lb + lc);
        lat *= RAD_TO_DEG;

        return new LatLonPoint(lon, lat);
    }

    /**
     * Meridian arc length from the equator to phi (in radians) as a series in e2. The phi == 0
     * shortcut gives the same 0 the series would, since every sine term vanishes there.
     */
    static double meridianArc(double phi, double a, double e2) {
        if (phi == 0) {
            return 0;
        }

        double m;

        m = a
                * ((1 - e2 / 4 - 3 * e2 * e2 / 64 - 5 * e2 * e2 * e2 / 256) * phi - (3
                * e2 / 8 + 3 * e2 * e2 / 32 + 45 * e2 * e2 * e2 / 1024)
                * Math.sin(2 * phi) + (15 * e2 * e2 / 256 + 45 * e2 * e2
                * e2 / 1024)
                * Math.sin(4 * phi) - (35
                * e2 * e2 * e2 / 3072)
                * Math.sin(6 * phi));

        return m;
    }

    static LatLonPoint toGeodetic(double lon, double lat, double alt) {
        lon *= DEG_TO_RAD;
        lat *= DEG_TO_RAD;
        alt *= DEG_TO_RAD;
        // Latitudes just beyond the poles are clamped to the poles
        if (lat < -HALF_PI && lat > -1.001 * HALF_PI) {
            lat = -HALF_PI;
        } else if (lat > HALF_PI && lat < 1.001 * HALF_PI) {
            lat = HALF_PI;
        } else if ((lat < -HALF_PI) || (lat > HALF_PI)) {
            // Latitude out of range
            new LatLonPoint(lon * RAD_TO_DEG, lat * RAD_TO_DEG, alt);
        }
        // Longitudes above PI wrap by one full turn, so 200° becomes -160°.
        if (lon > PI) {
            lon -= (2 * PI);
        }

        double sinlat = Math.sin(lat);
        double coslat = Math.cos(lat);
        double sinlon = Math.sin(lon);
        double coslon = Math.cos(lon);
        // r is the prime-vertical radius, which turns the point into earth-centred x1, y1, z1.
        double r = BESSEL_RADIUS / Math
                .sqrt(1 - BESSEL_ECC_SQUARED * sinlat * sinlat);
        double x1 = (r + alt) * coslat * coslon;
        double y1 = (r + alt) * coslat * sinlon;
        double z1 = (r * (1 - BESSEL_ECC_SQUARED) + alt) * sinlat;

        double tmpX = x1 + DATUM_DX + SCALE_PPM
                * (x1 + ROT_Z * y1 - ROT_Y * z1);
        double tmpY = y1 + DATUM_DY + SCALE_PPM
                * (-ROT_Z * x1 + y1 + ROT_X * z1);
        double tmpZ = z1 + DATUM_DZ + SCALE_PPM
                * (ROT_Y * x1 - ROT_X * y1 + z1);

        // convert X Y Z coordinates to latitude, longitude & Height above ellipsoid
        double tmpLon;
        double p;
        boolean flag;
        // When x and y are both 0 the point lies on the polar axis. flag then marks that latitude
        // is set directly to plus or minus HALF_PI instead of computed below.
        if (tmpX != 0) {
            flag = false;
            tmpLon = Math.atan2(tmpY, tmpX);
        } else {
            if (tmpY > 0) {
                tmpLon = HALF_PI;
                flag = false;
            } else if (tmpY < 0) {
                tmpLon = -HALF_PI;
                flag = false;
            } else {
                flag = true;
                tmpLon = 0;
                if (tmpZ > 0) {
                    lat = HALF_PI;
                } else if (tmpZ < 0) {
                    lat = -HALF_PI;
                } else {
                    lat = HALF_PI;
                    new LatLonPoint(RAD_TO_DEG * 0, RAD_TO_DEG * lat, -GRS80_B);
                }
            } //if-else
        }

        double pSquared = tmpX * tmpX + tmpY * tmpY;
        p = Math.sqrt(pSquared);
        // A single correction step from an approximate angle gives sine s and cosine c of the
        // latitude, with no iteration.
        double tmpZ2 = SCALE_FACTOR * tmpZ;
        double r2 = Math.sqrt(tmpZ2 * tmpZ2 + pSquared);

        double s = tmpZ2 / r2;
        double c = p / r2;
        double s3 = s * s * s;
        double tmpZ3 = tmpZ + GRS80_B * GRS80_E2_PRIME * s3;
        double p2 = p - GRS80_A * GRS80_E2 * c * c * c;
        double r3 = Math.sqrt(tmpZ3 * tmpZ3 + p2 * p2);
        s = tmpZ3 / r3;
        c = p2 / r3;
        r = GRS80_A / Math.sqrt(1 - GRS80_E2 * s * s);
        double tmpHeight;

        // The cosine is compared with sin 22.5°. Within 67.5° of the equator, height comes from
        // p/c; nearer the poles it comes from z/s, which avoids dividing by a small cosine.
        if (c >= SIN_22_5) {
            tmpHeight = (p / c) - r;
        } else if (c <= -SIN_22_5) {
            tmpHeight = (p / -c) - r;
        } else {
            tmpHeight = (tmpZ / s) + r * (GRS80_E2 - 1D);

        }

        // If flag is set, the pole latitude chosen above is kept.
        double tmpLat = lat;
        if (!flag) {
            tmpLat = Math.atan(s / c);
        }

        return new LatLonPoint(RAD_TO_DEG * tmpLon, RAD_TO_DEG * tmpLat, tmpHeight);
    }

    /**
     * Both constructors take longitude before latitude; the two-argument form leaves height at 0.
     */
    static class LatLonPoint {

        double lat;
        double lon;
        double height;

        public LatLonPoint(double lon, double lat) {
            super();
            this.lat = lat;
            this.lon = lon;
        }

        public LatLonPoint(double lon, double lat, double height) {
            super();
            this.lat = lat;
            this.lon = lon;
            this.height = height;
        }
    }

}
