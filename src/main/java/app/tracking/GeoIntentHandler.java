/*
 * Turns an incoming intent into one static destination, either a WGS84 point or an address string,
 * and also holds an engine search result set by callers. handleIntent takes the address from the
 * share subject when both subject and text extras exist. Otherwise it reads a geo:0,0?q= data URI,
 * and handleGeoUri tries a coordinate pair before falling back to address lookup. Each path writes
 * only one of point or address, so reset must run before a new intent to keep older values out.
 */
package app.tracking;

import kotlin.Pair;

import app.util.AddressParser;

import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;

import com.tortafen.model.GeoPoint;

import java.net.URLDecoder;

import kr.co.citus.engine.struct.NDB_RESULT;

public abstract class GeoIntentHandler {

    public static enum GeoType {
        GEO_ADDRESS, GEO_WGS84
    }

    static GeoPoint point;
    static String address;
    static NDB_RESULT result;

    public static void reset(){
        address=null;
        result=null;
        point = null;
    }

    public static NDB_RESULT getResult(){
        return result;
    }

    public static GeoType getType() {

        // A point wins over an address when both are set; null means neither is set.
        if (point!=null) {
            return GeoType.GEO_WGS84;
        }

        if (address != null) {
            return GeoType.GEO_ADDRESS;
        }

        return null;
    }

    public static String getAddress() {
        return address;
    }

    public static GeoPoint getPoint() {
        return point;
    }

    public static boolean isEmpty() {
        return (address == null && point == null);
    }

    static boolean isViewAction(Intent source) {
        if (source == null)
            return false;

        String action = source.getAction();
        return (action != null && action.equals(Intent.ACTION_VIEW));
    }

    /**
     * Both subject and text must be present, though only the subject is used afterwards; a null
     * intent is not checked here.
     */
    static boolean hasShareExtras(Intent source) {
        BaseBundle extras = source.getExtras();
        if (extras == null)
            return false;

        String title = extras.getString(Intent.EXTRA_SUBJECT);
        String dist = extras.getString(Intent.EXTRA_TEXT);

        return (title != null && dist != null);
    }

    public static String resolveAddress(Context context, String addressString) {
        // Null or empty text returns null without calling the parser.
        return (addressString == null || addressString.length() == 0) ?
                null
                : AddressParser.resolveAddress(context, addressString);
    }

    public static GeoPoint parsePoint(String input) {

        // Needs a comma: "1.5,2.5" gives lat 1.5 and lon 2.5, parts after the second are ignored,
        // and a non-numeric part prints the error and returns null.
        if (input == null || input.length() == 0 || !input.contains(","))
            return null;

        GeoPoint point = null;
        String[] arr = input.split(",");
        try {
            double lat = Double.parseDouble(arr[0]);
            double lon = Double.parseDouble(arr[1]);

            point = new GeoPoint(lat, lon);

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return point;
    }

    static void setAddressFromSubject(Context context, Intent intent) {
        // getExtras is non-null here because handleIntent only calls this method after
        // hasShareExtras returns true.
        String subject = intent.getExtras().getString(Intent.EXTRA_SUBJECT);
        address = AddressParser.resolveAddress(context, subject);
    }

    public static void handleGeoUri(Context context, String geoUriStr) {

        if (geoUriStr == null)
            return;

        try {
            // Every occurrence of the prefix is removed before URL decoding, so %2C turns into a
            // comma that parsePoint can split on.
            String shareString = URLDecoder.decode(geoUriStr.replace("geo:0,0?q=", ""));

            // 解析字串取得wgs84座標
            ButtonFeedback buttonFeedback = new ButtonFeedback();
            Pair latlngPair = buttonFeedback.parse(shareString);

            if (latlngPair != null) {
                point = new GeoPoint((Double) latlngPair.getFirst(), (Double) latlngPair.getSecond());
            } else {
                GeoPoint parsed = GeoIntentHandler.parsePoint(shareString);
                if (parsed == null) {
                    address = GeoIntentHandler.resolveAddress(context, shareString);
                } else {
                    point = parsed;
                }
            }

        } catch (Exception e) {
            // Any exception clears both values, which leaves the handler empty.
            address = null;
            point = null;
            e.printStackTrace();
        }
    }

    public static void setResult(NDB_RESULT result) {
        GeoIntentHandler.result = result;
    }

    public static void handleIntent(Context activity, Intent intent) {

        if (intent == null)
            return;

        GeoIntentHandler.isViewAction(intent);

        if (GeoIntentHandler.hasShareExtras(intent))
            setAddressFromSubject(activity, intent);
        else {

            String geoUri = intent.getDataString();
            if (geoUri == null || !geoUri.contains("geo:0,0?q=")) {
                return;
            }

            handleGeoUri(activity, geoUri);
        }
    }
}
