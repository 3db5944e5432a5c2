package location;

import app.util.GpsNmeaParser;
import app.util.SettingsStore;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.RemoteException;

import com.tortafen.model.GeoPoint;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.service.EngineTimer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one app-wide location pipeline: system listeners and an optional NMEA listener feed
 * handleLocation, which filters each fix by the selected LocationSource, passes it to the
 * navigation engine, centres the car on the first fix and records GPS-type fixes as the current
 * location.
 */
public class CurrentLocation implements GpsStatus.NmeaListener {

    /**
     * Set only by initialize, so getInstance returns null until initialize has run.
     */
    private static CurrentLocation instance = null;
    /**
     * The manager and the thread are static and are created only while locationManager is null, so
     * later constructions reuse the listeners registered by the first one.
     */
    private static LocationManager locationManager;
    private static HandlerThread locationThread;

    /**
     * While true, the next accepted fix moves the car; centerOnFirstFix clears it so only one fix
     * does this until it is set true again.
     */
    public static boolean initialFix = true;

    /**
     * Written only by acceptLocation, so it holds only "gps" or "nmea" fixes that match the active
     * source, never network fixes.
     */
    private static Location currentLocation;

    public enum LocationSource {
        SYSTEM, NMEA, BLUETOOTH
    }

    /**
     * Shared by all instances and read by isSourceProvider; in any mode other than NMEA, "gps" is
     * the accepted GPS-type provider.
     */
    private static LocationSource source = LocationSource.SYSTEM;

    public static boolean autoFollow = true;

    /**
     * Holds the last accepted fix whose provider is exactly "gps"; in NMEA mode such fixes are
     * rejected, so it keeps its old value.
     */
    private Location gpsLocation;
    /**
     * Updated before the acceptance check, so it reflects the last fix received, even one that is
     * then rejected.
     */
    private boolean mockLocation = false;

    private final LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            handleLocation(location);
        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    };

    private final LocationListener networkListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // GPS 位置由 gpsListener 處理
            if (location != null && location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
                return;
            }

            handleLocation(location);
        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }
    };

    /**
     * The stored index is used as an enum ordinal (0 SYSTEM, 1 NMEA, 2 BLUETOOTH); an index
     * outside 0..2 throws. The local source shadows the static field, which changes only if the
     * constructor enters NMEA mode.
     */
    public static void initialize(Context context) {
        if (instance != null) {
            return;
        }

        int index = SettingsStore.SystemLocationPrefs.getSystemLocationIndex(context);

        LocationSource source = LocationSource.values()[index];
        instance = new CurrentLocation(context, source);
    }

    private void registerNmeaListener() {

        try {
            // Looked up by reflection at run time. Any failure is printed and source falls back
            // to SYSTEM.
            Method addNmeaMethod = LocationManager.class.getMethod("addNmeaListener", GpsStatus.NmeaListener.class);
            addNmeaMethod.invoke(locationManager, this);
        } catch (IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
            e.printStackTrace();
            source = LocationSource.SYSTEM;
        }catch (NullPointerException e) {
            e.printStackTrace();
            source = LocationSource.SYSTEM;
        }
    }

    /**
     * Used by findLastKnownLocation to rank and filter enabled providers; bearing is required,
     * while altitude and speed are not.
     */
    private static Criteria createCriteria() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setCostAllowed(false);

        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(true);
        criteria.setSpeedRequired(false);

        return criteria;
    }

    /**
     * hasLocationPermission returns true when permission is missing, so without permission nothing
     * is set up and locationManager stays null, which turns restartUpdates and
     * removeLocationUpdates into no-ops.
     */
    public CurrentLocation(Context context) {
        if (hasLocationPermission(context)) {
            return;
        }

        if (locationManager == null) {
            locationThread = new HandlerThread("LocationThread");
            // The thread is started before requestUpdates so its looper exists when the listeners
            // are registered on it.
            locationThread.start();
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            requestUpdates(locationManager);
        }

        // Runs on every construction that has permission, placing the car at the last known
        // position before any live fix arrives.
        updateCarPosition(context);
    }


    public CurrentLocation(Context context, LocationSource source_) {
        // The delegated constructor runs first, so the system listeners exist before NMEA mode is
        // entered; startNmeaMode checks permission again.
        this(context);

        if (source_ == LocationSource.NMEA) {
            startNmeaMode(context);
        }
    }

    /**
     * Fallback order: last known system location, then the saved lat/lon through
     * GeoPoint.currentOrDefault, and (0.0, 0.0) only if a NullPointerException interrupts the
     * lookup.
     */
    public static GeoPoint getLastPosition(Context context) {
        GeoPoint geoPoint = new GeoPoint(0.0, 0.0);

        try {
            Location location = findLastKnownLocation(context);

            if (location == null) {
                geoPoint = GeoPoint.currentOrDefault(
                        SettingsStore.getLastLocationLat(context),
                        SettingsStore.getLastLocationLon(context) );
            } else {
                geoPoint = new GeoPoint(location.getLatitude(), location.getLongitude());
            }
        }catch (NullPointerException e) {
            e.printStackTrace();
        }

        return geoPoint;
    }

    /**
     * Tries the best enabled provider for createCriteria first, then walks every enabled matching
     * provider and returns the first non-null last-known fix; returns null without permission or
     * when no provider has one.
     */
    public static Location findLastKnownLocation(Context context) {
        /*
         *没有权限时直接return
         */
        if (hasLocationPermission(context)) {
            return null;
        }

        Location location = null;

        try {
            Criteria criteria = createCriteria();
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            String provider = manager.getBestProvider(criteria, true);

            // When no best provider exists, location stays null and the loop below is used.
            if ( provider != null ) {
                location = manager.getLastKnownLocation(provider);
            }

            // if provider is disable, use the last known location.
            if (location == null) {
                List<String> providers = manager.getProviders(criteria, true);
                if (providers != null) {
                    for (String p: providers) {
                        location = manager.getLastKnownLocation(p);

                        if (location != null) {
                            break;
                        }
                    }
                }
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return location;
    }

    public static Location getCurrentLocation() {
        return currentLocation;
    }

    public static CurrentLocation getInstance() {
        return instance;
    }

    /**
     * The engine service counts as active while EngineTimer still has a positive remaining count.
     */
    public static boolean isServiceActive() {
        return EngineTimer.getRemainingCount() > 0;
    }

    /**
     * Exact match only: "gps" and "nmea" are GPS-type, while "network" or "fused" return false.
     */
    public static boolean isGpsProvider(String provider) {
        if (provider == null) return false;

        if (provider.equals(LocationManager.GPS_PROVIDER) ||
                provider.equals("nmea")) {
            return true;
        }

        return false;
    }

    private void updateMockFlag(Location location) {
        // From Android 12 (API S) isMock is used; older versions use isFromMockProvider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mockLocation = location.isMock();
        } else {
            mockLocation = location.isFromMockProvider();
        }
    }

    /**
     * @param context 判斷是否有權限
     * @return true 沒有權限，false 有權限
     * try catch 避免空指標
     */
    private static boolean hasLocationPermission(Context context) {
        try {
            return androidx.core.content.PermissionChecker.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED;
        } catch (NullPointerException e) {
            e.getMessage();
            return true;
        }
    }

    /**
     * Steps run in a fixed order: record the mock flag, drop fixes from the inactive GPS-type
     * source, remember raw "gps" fixes, send the fix to the engine, centre on the first fix, then
     * store it as current if it is GPS-type.
     */
    private void handleLocation(Location location) {
        if (location == null) {
            return;
        }

        updateMockFlag(location);

        if (!isAcceptedLocation(location)) {
            return;
        }

        String provider = location.getProvider();

        if (provider != null && provider.equals(LocationManager.GPS_PROVIDER)) {
            gpsLocation = location;
        }

        // Network fixes also reach the engine here, although acceptLocation later refuses to store
        // them as current.
        EngineApi.GPS_Android_SetInfo(location);

        centerOnFirstFix(location);

        acceptLocation(location);
    }

    /**
     * Re-registers both listeners with the same listener objects, which replaces their earlier
     * requests, then re-enters NMEA mode if the saved setting asks for it; it does nothing before
     * initialize or without a manager.
     */
    public static void restartUpdates(Context context) {

        if (instance == null) {
            return;
        }

        if (locationManager == null) {
            return;
        }

        instance.requestUpdates(locationManager);

        int index = SettingsStore.SystemLocationPrefs.getSystemLocationIndex(context);

        LocationSource source = LocationSource.values()[index];

        if (source == LocationSource.NMEA) {
            instance.startNmeaMode(context);
        }
    }

    /**
     * Failures are only printed; the source is switched back by stopNmeaMode, not here.
     */
    private void unregisterNmeaListener(Context context) {
        try {
            Method removeNmeaMethod = LocationManager.class.getMethod("removeNmeaListener", GpsStatus.NmeaListener.class);
            removeNmeaMethod.invoke(locationManager, this);
        } catch ( IllegalAccessException e ) {
            e.printStackTrace();
        } catch ( NoSuchMethodException e ) {
            e.printStackTrace();
        } catch ( InvocationTargetException e ) {
            e.printStackTrace();
        } catch ( NullPointerException e ) {
            e.printStackTrace();
        } catch ( SecurityException e ) {
            e.printStackTrace();
        }

    }

    /**
     * Example: in SYSTEM mode a "gps" fix is stored, a "network" fix returns here, and an "nmea"
     * fix never arrives because isAcceptedLocation has already rejected it.
     */
    private void acceptLocation(Location location) {
        if (!isInternalLocation(location.getProvider())) {
            return;
        }

        currentLocation = location;
    }

    /**
     * Unlike setCarPosition, this skips a converted point with a zero x or y and always recentres
     * the view, ignoring autoFollow.
     */
    public void updateCarPosition(Context context) {
        Location location = findLastKnownLocation(context);

        if (location == null) return;

        try {
            double lat = location.getLatitude();
            double lon = location.getLongitude();

            // The converter takes longitude first, so the order is swapped from lat/lon here.
            Point carPoint = CitusApi.convertWgs84LonLatToMap(lon, lat);

            if (carPoint == null || carPoint.x == 0 || carPoint.y == 0) {
                return;
            }

            EngineApi.SYS_SetCarPos(carPoint.x, carPoint.y);
            EngineApi.SYS_SetCarPos_ForSearch(carPoint.x, carPoint.y);

            EngineApi.UI_GoCurrent();

        }catch ( Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * No zero check is done here; the view recentres only while autoFollow is true.
     */
    void setCarPosition(double lat, double lon) {
        try {
            Point carPoint = CitusApi.convertWgs84LonLatToMap(lon, lat);

            EngineApi.SYS_SetCarPos(carPoint.x, carPoint.y);
            EngineApi.SYS_SetCarPos_ForSearch(carPoint.x, carPoint.y);

            if (autoFollow) {
                EngineApi.UI_GoCurrent();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fixes arrive from both the location thread and NMEA callbacks, so the check and clear of
     * initialFix are synchronized to let only one fix through per reset.
     */
    synchronized void centerOnFirstFix(Location location) {

        if (initialFix) {
            initialFix = false;
            setCarPosition(location.getLatitude(), location.getLongitude());
        }
    }

    /**
     * Prefix match on a provider already known to be GPS-type: NMEA mode accepts "nmea", every
     * other mode accepts "gps". A null provider would throw, so callers check isGpsProvider first.
     */
    public boolean isSourceProvider(String provider) {
        if (source == LocationSource.NMEA) {
            return provider.startsWith("nmea");
        } else {
            return provider.startsWith("gps");
        }
    }

    /**
     * Example in NMEA mode: "gps" is rejected, "nmea" is accepted, and "network" is accepted
     * because only GPS-type providers are filtered by source.
     */
    boolean isAcceptedLocation(Location location) {
        String provider = location.getProvider();

        if (isGpsProvider(provider)) {
            return isSourceProvider(provider);
        }

        return true;
    }

    boolean isInternalLocation(String provider) {
        return isGpsProvider(provider) && isSourceProvider(provider);
    }

    public Location getGpsLocation() {
        return gpsLocation;
    }

    public void disableAutoFollow() {
        autoFollow = false;
    }

    public boolean isMockLocation() {
        return mockLocation;
    }

    /**
     * Sentences are ignored unless the source is NMEA, which covers callbacks that arrive after
     * the source has been switched back.
     */
    @Override
    public void onNmeaReceived(long timestamp, String nmea) {

        if (source != LocationSource.NMEA) {
            return;
        }

        ArrayList<String> list = new ArrayList<>();
        list.add(nmea);

        String[] nmeas = list.toArray(new String[0]);
        // The provider is set to "nmea" so that isGpsProvider and isSourceProvider treat the
        // parsed fix as the NMEA source.
        final Location location = GpsNmeaParser.parseNmea(timestamp, nmeas, "nmea");

        // The parsed location is used only when the parser reports its current state as valid.
        if (GpsNmeaParser.isValid()) {
            handleLocation(location);
        }
    }

    public void setGpsInactive() {
        EngineApi.setGpsNotActive();
    }

    /**
     * Only the two system listeners are removed; the NMEA listener is removed by stopNmeaMode.
     */
    public void removeLocationUpdates(Context context) {

        if (locationManager == null) {
            return;
        }

        try {
            locationManager.removeUpdates(gpsListener);
            locationManager.removeUpdates(networkListener);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * GPS is requested every 1 s with no minimum distance; every other provider every 30 s and 100
     * m, all delivered on the location thread's looper.
     */
    void requestUpdates(LocationManager lm) {

        List<String> providers = lm.getAllProviders();

        for (String provider : providers) {

            if (provider == null) {
                continue;
            }

            if ( provider.equals(LocationManager.GPS_PROVIDER) ) {
                lm.requestLocationUpdates(provider, 1000, 0.0f, gpsListener, locationThread.getLooper());
            } else {
                lm.requestLocationUpdates(provider, 1000 * 30, 100f, networkListener, locationThread.getLooper());
            }
        }
    }

    public void startNmeaMode(Context context) {
        // 沒有權限直接return
        if (hasLocationPermission(context)) {
            return;
        }

        // The source is set before registration so that a failed registration can reset it to
        // SYSTEM.
        source = LocationSource.NMEA;
        registerNmeaListener();
        GpsNmeaParser.resetSatellites();
    }

    public void stopNmeaMode(Context context) {
        // The listener is removed only if NMEA mode was active; the source is reset to SYSTEM and
        // the parser's satellite list is cleared in every case.
        if (source == LocationSource.NMEA) {
            unregisterNmeaListener(context);
        }

        source = LocationSource.SYSTEM;
        List<?> satellites = GpsNmeaParser.satellites;
        if (satellites != null) {
            satellites.clear();
        }
    }
}
