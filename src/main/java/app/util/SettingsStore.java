/*
 * Stores and reads the app's settings, account details, purchase flags and cached server data in
 * Android SharedPreferences, through static getters and setters grouped into nested abstract
 * holder classes. The values are spread over several preference files: the default preferences
 * (kept in the static preferences field and written through one shared editor), a main named
 * settings file, a registration file, an authorization file, a database-update file and several
 * single-key dialog files. Methods that use the static field or shared editor directly need
 * getDefaultPreferences or initDefaultPreferences to have run first. Methods that take a Context
 * open their file on every call. Most setters commit synchronously and a few use apply. Purchase
 * states are stored as a version string and count as set only while that string equals the current
 * value from HamiVersionReader.
 */
package app.util;

import util.AppUtils;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.billing.util.Base64;
import com.tortafen.model.AccountInfo;
import com.tortafen.model.UpdateResult;
import com.tortafen.model.UserProfile;

import app.ad.AdIdentifier;
import app.exception.HamiVersionException;
import app.favorite.FavoritePlace;
import app.license.HamiVersionReader;
import app.res2.ResourceIds2;
import app.settings.NaviSettings;
import location.CurrentLocation;
import map.vehicle.VehicleCode;

import java.nio.ByteBuffer;
import java.util.Calendar;

/**
 * Declared abstract and holding only static members, so it serves as a namespace and is not
 * instantiated; the nested holder classes follow the same pattern.
 */
public abstract class SettingsStore
{
	/**
	 * Prefix joined to every key that WebCachePrefs reads or writes. It is neither final nor
	 * private, so reassigning it makes entries cached under the old prefix unreachable by key.
	 */
	static String cachePrefix = "WebCachePOI_";
	/**
	 * Default shared preferences, null until getDefaultPreferences or initDefaultPreferences runs.
	 * Every getter that reads this field directly, such as isShowLandMark, throws a
	 * NullPointerException if it is called before one of those has run.
	 */
	public static SharedPreferences preferences;
	/**
	 * One editor shared by the setters that take no Context. Each of them commits at once, so no
	 * change is left pending in it between calls. Like preferences, it stays null until one of the
	 * two init methods runs.
	 */
	private static SharedPreferences.Editor editor;
	/**
	 * Fallback for isFirstTimeUse when its keys were never written. Because it is a mutable public
	 * field that is read on every call, changing it changes what both first-use flags report until
	 * they are stored.
	 */
	public static boolean defaultFirstTimeUse = true;
    /**
     * Fallback for SearchInputPrefs.isSearchInputSystem when that key is absent. It is read on
     * each call, so reassigning it changes the reported default at once.
     */
    public static boolean defaultSearchInputSystem = false;

    /**
     * Reads the static default preferences directly, so it needs prior initialization; a key that
     * was never stored reads false.
     */
    public static boolean isUseGoogleAsrDialog(){
        return preferences.getBoolean("isUseGoogleAsrDialog", false);
    }

    public static void setUseGoogleAsrDialog(boolean sth){
        // Writes through the shared editor and commits synchronously on the calling thread. commit
        // returns whether the write reached disk, and that result is dropped here.
        editor.putBoolean("isUseGoogleAsrDialog", sth).commit();
    }

    /**
     * Sets preference - boolean
     * @param prefName preference name
     * @param value 		preference value
     */
    public static void setBooleanPreference(String prefName, boolean value) {
        // Same effect as saveBooleanPreference: both put the value on the shared editor and commit
        // at once. This needs the editor to be initialized first, while the matching getter
        // initializes on demand through getDefaultPreferences.
        editor.putBoolean(prefName, value).commit();
    }

    /**
     * Sets preference - boolean
     * @param prefName preference name
     * @param value 		preference value
     */
    public static void saveBooleanPreference(String prefName, boolean value) {
        // Identical to setBooleanPreference; either name writes the same key in the default
        // preferences and commits synchronously.
        editor.putBoolean(prefName, value).commit();
    }

    /**
     * Gets preference - boolean
     * @param context
     * @param prefName preference name
     * @return boolean
     */
    public static boolean getBooleanPreference(Context context, String prefName) {
        // Goes through getDefaultPreferences, so it works even on first use and creates the shared
        // preferences and editor as a side effect. A key that was never stored reads false.
        return getDefaultPreferences(context).getBoolean(prefName, false);
    }

    /**
     * Sets preference - int
     * @param prefName preference name
     * @param value 		preference value
     */
    public static void setIntPreference(String prefName, int value) {
        // Needs the shared editor to exist. The value lands in the default preferences, where
        // getIntPreference reads it back with a fallback of 0.
        editor.putInt(prefName, value).commit();
    }

    /**
     * Gets preference - integer
     * @param context
     * @param prefName preference name
     * @return preference value
     */
    public static int getIntPreference(Context context, String prefName) {
        // An absent key reads 0, so callers cannot tell a stored 0 from a value that was never
        // set.
        return getDefaultPreferences(context).getInt(prefName, 0);
    }

    /**
     * Gets preference - string
     * @param context
     * @param prefName preference name
     * @return preference value
     */
    public static String getStringPreference(Context context, String prefName) {
        SharedPreferences prefs = getDefaultPreferences(context);
        // When the key is absent, the fallback is the localized string resource
        // ResourceIds2.strNameNull rather than null, so callers compare against that resource text
        // to detect an unset value.
        return prefs.getString(prefName, context.getString(ResourceIds2.strNameNull));
    }

    /**
     * Sets preference - string
     * @param prefName preference name
     * @param value 		preference value
     */
    public static void setPreferenceString(String prefName, String value) {
        // Pairs with getStringPreference. Passing null to putString removes the key, and the
        // getter then returns the resource fallback again.
        editor.putString(prefName, value).commit();
    }

    /**
     * Gets the default shared preferences, creating them and the shared editor on first use.
     * @param context
     */
    public static SharedPreferences getDefaultPreferences(Context context) {
        // Lazy initialization: only the first call creates the preferences and the editor; later
        // calls return the cached object regardless of which context they pass.
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // The editor is created together with the preferences and stays bound to that object
            // for the rest of the process, so every context-free setter shares it.
            editor = preferences.edit();
        }
        return preferences;
    }

    public static void initDefaultPreferences(Context context) {
        // Unlike getDefaultPreferences, this always replaces the shared editor with a fresh one,
        // even when preferences already existed. Any puts left uncommitted on the old editor would
        // be dropped, but every setter commits at once.
        preferences = getDefaultPreferences(context);
        editor = preferences.edit();
    }

    public static void setMediaPlayerTypeSwitch(Context context, boolean value) {
        // Uses its own new editor from getDefaultPreferences instead of the shared one, so this
        // setter works before initDefaultPreferences has been called.
        getDefaultPreferences(context).edit().putBoolean("androidMediaPlayerTypeSwitch", value).commit();
    }

    public static boolean isMediaPlayerTypeSwitch(Context context) {
        // An absent key reads true here, the opposite of most boolean flags in the default
        // preferences, which fall back to false.
        return getDefaultPreferences(context).getBoolean("androidMediaPlayerTypeSwitch", true);
    }

    /**
     * Sets road land mark
     * @param value
     */
    public static void setShowLandMark(boolean value) {
        // This and the following show toggles write through the shared editor and read the static
        // preferences directly, so each pair requires prior initialization. The second argument of
        // each getter is the value reported while the user has never changed that toggle.
        editor.putBoolean("showLandMark", value).commit();
    }

    /**
     * Gets the road land mark
     * @return boolean true - show road land mark
     */
    public static boolean isShowLandMark() {
        return preferences.getBoolean("showLandMark", true);
    }

    /**
     * Sets showCityModel
     * @param value
     */
    public static void setShowCityModel(boolean value) {
        // The stored key is spelled "showCitymodel" with a lowercase m. Getter and setter must
        // keep that exact spelling, or values already on the device stop being read.
        editor.putBoolean("showCitymodel", value).commit();
    }

    /**
     * Gets showCityModel
     * @return boolean true - show showCityModel
     */
    public static boolean isShowCityModel() {
        return preferences.getBoolean("showCitymodel", true);
    }

    /**
     * Sets showCameraFixedView2
     * @param value
     */
    public static void setShowCameraFixedView2(boolean value) {
        editor.putBoolean("showCameraFixedView2", value).commit();
    }

    /**
     * Gets showCameraFixedView2
     * @return boolean true - show showCameraFixedView2
     */
    public static boolean isShowCameraFixedView2() {
        return preferences.getBoolean("showCameraFixedView2", true);
    }

    /**
     * Sets showCameraRedLightfailingView
     * @param value
     */
    public static void setShowCameraRedLightFailingView(boolean value) {
        // The key is spelled "showCameraRedLightfailingView" with a lowercase f. Both accessors
        // use it, so renaming it in only one of them would orphan the stored value.
        editor.putBoolean("showCameraRedLightfailingView", value).commit();
    }

    /**
     * Gets showCameraRedLightfailingView
     * @return boolean true - show showCameraRedLightfailingView
     */
    public static boolean isShowCameraRedLightFailingView() {
        return preferences.getBoolean("showCameraRedLightfailingView", true);
    }

    /**
     * Sets showCameraMobileView
     * @param value
     */
    public static void setShowCameraMobileView(boolean value) {
        editor.putBoolean("showCameraMobileView", value).commit();
    }

    /**
     * Gets showCameraMobileView
     * @return boolean true - show showCameraMobileView
     */
    public static boolean isShowCameraMobileView() {
        // Unlike the other camera toggles, this one reads false when the user never changed it, so
        // that view is hidden by default.
        return preferences.getBoolean("showCameraMobileView", false);
    }

    /**
     * Sets showCameraSectionView
     * @param value
     */
    public static void setShowCameraSectionView(boolean value) {
        editor.putBoolean("showCameraSectionView", value).commit();
    }

    /**
     * Gets showCameraSectionView
     * @return boolean true - show showCameraSectionView
     */
    public static boolean isShowCameraSectionView() {
        return preferences.getBoolean("showCameraSectionView", true);
    }

    /**
     * Sets showCameraDistanceView
     * @param value
     */
    public static void setShowCameraDistanceView(boolean value) {
        editor.putBoolean("showCameraDistanceView", value).commit();
    }

    /**
     * Gets showCameraDistanceView
     * @return boolean true - show showCameraDistanceView
     */
    public static boolean isShowCameraDistanceView() {
        return preferences.getBoolean("showCameraDistanceView", true);
    }

    /**
     * Sets FirstTimeUse of the POI search or the address search
     */
    public static void setFirstTimeUse(Context context, boolean POISearch, boolean value) {
        // Uses the main named settings file instead of the default preferences. The local editor
        // shadows the static field, so the shared editor is left untouched.
        SharedPreferences prefs = getSettingsPreferences(context, "NaviKing2_Settings");
        SharedPreferences.Editor editor = prefs.edit();
        // The POISearch flag picks between two independent keys. For example, setFirstTimeUse(ctx,
        // true, false) changes only the POI search flag, and the address search flag keeps its own
        // value.
        if (POISearch) {
            // The key is spelled with "Poil". isFirstTimeUse reads the same spelling, so both must
            // change together.
            editor.putBoolean("FirstTimeUsePoilSearch", value);
        } else {
            editor.putBoolean("FirstTimeUseAddressSearch", value);
        }
        editor.commit();
    }

    /**
     * Gets FirstTimeUse of the POI search or the address search
     */
    public static boolean isFirstTimeUse(Context context, boolean POISearch) {
        SharedPreferences prefs = getSettingsPreferences(context, "NaviKing2_Settings");
        // Both branches fall back to defaultFirstTimeUse, so until written each search type
        // reports that field's current value, which is true when the class loads.
        return POISearch ? prefs.getBoolean("FirstTimeUsePoilSearch", defaultFirstTimeUse) : prefs.getBoolean(
                "FirstTimeUseAddressSearch", defaultFirstTimeUse);
    }

    /**
     * Gets showCCTVView
     * @return boolean true - show showCCTVView
     */
    public static boolean isShowCctvView() {
        // The getters from here through isRoadKill have no setter among these methods. Each reads
        // the static preferences, needs prior initialization, and returns true unless its key is
        // written by other code using the same key string.
        return preferences.getBoolean("showCCTVView", true);
    }

    /**
     * Gets show route traffic
     * @return boolean true - show ShowRouteTraffic
     */
    public static boolean isShowRouteTraffic() {
        return preferences.getBoolean("showRouteTraffic", true);
    }

    /**
     * Gets showTMCView
     * @return boolean true - show showTMCView
     */
    public static boolean isShowTmcView() {
        return preferences.getBoolean("showTMCView", true);
    }

    /**
     * Gets showNationalBuildingView
     * @return boolean true - show showNationalBuildingView
     */
    public static boolean isShowNationalBuildingView() {
        return preferences.getBoolean("showNationalBuildingView", true);
    }

    /**
     * Gets roadKill
     * @return boolean true - show roadKill
     */
    public static boolean isRoadKill() {
        return preferences.getBoolean("roadKill", true);
    }

    /**
     * Sets isSetOtherMediaVolumeLow
     * @param value
     */
    public static void setOtherMediaVolumeLow(boolean value) {
        // The stored key begins with "set" although it holds the flag itself. The getter below
        // reads the same string and falls back to true.
        editor.putBoolean("setOtherMediaVolumeLow", value).commit();
    }

    /**
     * Gets isSetOtherMediaVolumeLow
     * @return boolean true - isSetOtherMediaVolumeLow
     */
    public static boolean isSetOtherMediaVolumeLow() {
        return preferences.getBoolean("setOtherMediaVolumeLow", true);
    }

    /**
     * Gets the destinationLineView
     * @return boolean true - display the destination line
     */
    public static boolean isShowDestinationLineView() {
        // Read-only here like the group above; it reads the static preferences and returns true
        // until the key is stored.
        return preferences.getBoolean("destinationLineView", true);
    }

    /**
     * Sets displayEducation
     * @param value
     */
    public static void setDisplayEducation(boolean value) {
        // The POI category toggles from here through setDisplayTravel each store one boolean in
        // the default preferences through the shared editor. Each reads true when never set, so
        // every category is shown by default.
        editor.putBoolean("displayEducation", value).commit();
    }

    /**
     * Gets displayEducation
     * @return boolean true - show displayEducation
     */
    public static boolean isDisplayEducation() {
        return preferences.getBoolean("displayEducation", true);
    }

    /**
     * Sets displayFinance
     * @param value
     */
    public static void setDisplayFinance(boolean value) {
        editor.putBoolean("displayFinance", value).commit();
    }

    /**
     * Gets displayFinance
     * @return boolean true - show displayFinance
     */
    public static boolean isDisplayFinance() {
        return preferences.getBoolean("displayFinance", true);
    }

    /**
     * Sets displayFood
     * @param value
     */
    public static void setDisplayFood(boolean value) {
        editor.putBoolean("displayFood", value).commit();
    }

    /**
     * Gets displayFood
     * @return boolean true - show displayFood
     */
    public static boolean isDisplayFood() {
        return preferences.getBoolean("displayFood", true);
    }

    /**
     * Sets displayGasStation
     * @param value
     */
    public static void setDisplayGasStation(boolean value) {
        editor.putBoolean("displayGasStation", value).commit();
    }

    /**
     * Gets displayGasStation
     * @return boolean true - show displayGasStation
     */
    public static boolean isDisplayGasStation() {
        return preferences.getBoolean("displayGasStation", true);
    }

    /**
     * Sets setDisplayGovernment
     * @param value
     */
    public static void setDisplayGovernment(boolean value) {
        editor.putBoolean("displayGovernment", value).commit();
    }

    /**
     * Gets setDisplayGovernment
     * @return boolean true - show setDisplayGovernment
     */
    public static boolean isDisplayGovernment() {
        return preferences.getBoolean("displayGovernment", true);
    }

    /**
     * Sets setDisplayMedicalService
     * @param value
     */
    public static void setDisplayMedicalService(boolean value) {
        editor.putBoolean("displayMedicalService", value).commit();
    }

    /**
     * Gets setDisplayMedicalService
     * @return boolean true - show setDisplayMedicalService
     */
    public static boolean isDisplayMedicalService() {
        return preferences.getBoolean("displayMedicalService", true);
    }

    /**
     * Sets setDisplayOtherCarService
     * @param value
     */
    public static void setDisplayOtherCarService(boolean value) {
        editor.putBoolean("displayOtherCarService", value).commit();
    }

    /**
     * Gets the setDisplayOtherCarService
     * @return boolean true - show setDisplayOtherCarService
     */
    public static boolean isDisplayOtherCarService() {
        return preferences.getBoolean("displayOtherCarService", true);
    }

    /**
     * Sets setDisplayOthers
     * @param value
     */
    public static void setDisplayOthers(boolean value) {
        editor.putBoolean("displayOthers", value).commit();
    }

    /**
     * Gets setDisplayOthers
     * @return boolean true - show setDisplayOthers
     */
    public static boolean isDisplayOthers() {
        return preferences.getBoolean("displayOthers", true);
    }

    /**
     * Sets setDisplayParking
     * @param value
     */
    public static void setDisplayParking(boolean value) {
        editor.putBoolean("displayParking", value).commit();
    }

    /**
     * Gets setDisplayParking
     * @return boolean true - show setDisplayParking
     */
    public static boolean isDisplayParking() {
        return preferences.getBoolean("displayParking", true);
    }

    /**
     * Sets setDisplayTransit
     * @param value
     */
    public static void setDisplayTransit(boolean value) {
        editor.putBoolean("displayTransit", value).commit();
    }

    /**
     * Gets setDisplayTransit
     * @return boolean true - show setDisplayTransit
     */
    public static boolean isDisplayTransit() {
        return preferences.getBoolean("displayTransit", true);
    }

    /**
     * Sets setDisplayShopping
     * @param value
     */
    public static void setDisplayShopping(boolean value) {
        editor.putBoolean("displayShopping", value).commit();
    }

    /**
     * Gets setDisplayShopping
     * @return boolean true - show setDisplayShopping
     */
    public static boolean isDisplayShopping() {
        return preferences.getBoolean("displayShopping", true);
    }

    /**
     * Sets setDisplayTravel
     * @param value
     */
    public static void setDisplayTravel(boolean value) {
        editor.putBoolean("displayTravel", value).commit();
    }

    /**
     * Gets setDisplayTravel
     * @return boolean true - show setDisplayTravel
     */
    public static boolean isDisplayTravel() {
        return preferences.getBoolean("displayTravel", true);
    }

    /**
     * Gets showComplexRoadView
     * @return boolean true - show showComplexRoadView
     */
    public static boolean isShowComplexRoadView() {
        // Together with isShowComplexSimView, these read-only toggles need the static preferences
        // initialized and return true until their keys are stored.
        return preferences.getBoolean("showComplexRoadView", true);
    }

    /**
     * Gets showComplexSimView
     * @return boolean true - show showComplexSimView
     */
    public static boolean isShowComplexSimView() {
        return preferences.getBoolean("showComplexSimView", true);
    }

    /**
     * Gets NaviColorType
     * @param context
     * @return int type
     */
    public static int getNaviColorType(Context context) {
        // Goes through getDefaultPreferences, so it initializes on demand; an absent key reads 2.
        // The setter below writes through the shared editor, so it still needs prior
        // initialization.
        return getDefaultPreferences(context).getInt("naviColorType", 2);
    }

    /**
     * Sets NaviColorType
     * @param mode type
     */
    public static void setNaviColorType(int mode) {
        editor.putInt("naviColorType", mode).commit();
    }

    public static boolean isIgnoreNotificationAlert(Context context) {
        // Reads false until setIgnoreNotificationAlert runs. No method here writes false back;
        // only removing the key from the default preferences would restore the default.
        return getDefaultPreferences(context).getBoolean("ignoreNotificationAlert", false);
    }

    public static void setIgnoreNotificationAlert(Context context) {
        // Always stores true, whatever the caller wants, and commits through a fresh editor rather
        // than the shared one.
        getDefaultPreferences(context).edit().putBoolean("ignoreNotificationAlert", true).commit();
    }

    /**
     * Gets GPS recording parameters
     * @param context
     * @return true/false
     */
    public static boolean isRecordGpsLog(Context context) {
        // Opens the main settings file directly with mode 0, which is Context.MODE_PRIVATE. This
        // is the same file that getSettingsPreferences returns for that name. An absent key reads
        // true, so logging is on by default.
        return context.getSharedPreferences("NaviKing2_Settings", 0).getBoolean("recordGpsLog", true);
    }

    /**
     * Sets GPS to record parameters
     * @param context
     * @param value  true/false
     */
    public static void setRecordGpsLog(Context context, boolean value) {
        // Same file and key as isRecordGpsLog, written synchronously with commit.
        context.getSharedPreferences("NaviKing2_Settings", 0).edit()
                .putBoolean("recordGpsLog", value).commit();
    }

    public static boolean isBackgroundReceiveGpsSignal(Context context) {
        // Falls back to true, so background reception stays enabled until the setter stores false;
        // same settings file as the GPS log flag.
        return context.getSharedPreferences("NaviKing2_Settings", 0).getBoolean(
                "androidBackgroundReceiveGpsSignal", true);
    }

    public static void setBackgroundReceiveGpsSignal(Context context, boolean value) {
        context.getSharedPreferences("NaviKing2_Settings", 0).edit()
                .putBoolean("androidBackgroundReceiveGpsSignal", value).commit();
    }

    public static boolean isNaviTripAttractionsTeachingPage(Context context) {
        SharedPreferences prefs = getSettingsPreferences(context, "NaviKing2_Settings");
        // Reads false until the setter below stores a value in the same file and key.
        return prefs.getBoolean("NaviTripAttractionsTeachingPage", false);

    }

    public static void setNaviTripAttractionsTeachingPage(Context context, boolean value) {
        SharedPreferences prefs = getSettingsPreferences(context, "NaviKing2_Settings");
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("NaviTripAttractionsTeachingPage", value);
        editor.commit();
    }

    public static int getNaviTripInfoPanelMode(Context context) {
        SharedPreferences prefs = getSettingsPreferences(context, "NaviKing2_Settings");
        // Panel mode integer, 0 when never stored. Nothing here limits its range, so any int
        // round-trips unchanged.
        return prefs.getInt("NaviTripInfoPanelMode", 0);

    }

    public static void setNaviTripInfoPanelMode(Context context, int value) {
        SharedPreferences prefs = getSettingsPreferences(context, "NaviKing2_Settings");
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("NaviTripInfoPanelMode", value);
        editor.commit();
    }

    public static boolean isBluetoothReceiver(Context context) {
        SharedPreferences prefs = getSettingsPreferences(context, "NaviKing2_Settings");
        // Reads false until setBluetoothReceiver stores a value.
        return prefs.getBoolean("setBluetoothReceiver", false);
    }

    public static void setBluetoothReceiver(Context context, boolean value) {
        SharedPreferences prefs = getSettingsPreferences(context, "NaviKing2_Settings");
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("setBluetoothReceiver", value);
        editor.commit();
    }

    public static int getShowRoadLimitRingType()
    {
        // Reads the key "showRoadLimitRingType" from the static preferences and returns 2 when it
        // is absent; it needs prior initialization.
        return preferences.getInt("showRoadLimitRingType", 2);
    }

    public static void setShowRoadLimitRuleRingType(int value) {
        // Writes "showRoadLimitRuleRingType" through the shared editor;
        // getShowRoadLimitRuleRingType reads it back with a fallback of 2.
        editor.putInt("showRoadLimitRuleRingType", value).commit();
    }

    public static int getShowRoadLimitRuleRingType() {
        return preferences.getInt("showRoadLimitRuleRingType", 2);
    }

    /**
     * Takes a boxed Boolean, which putBoolean unboxes, so check must not be null or a
     * NullPointerException is thrown.
     */
    public static void setMapUpdateCheck(Context context, Boolean check) {
        SharedPreferences prefs = getSettingsPreferences(context, "NaviKing2_Settings");
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("MapUpdateCheck", check);
        editor.commit();
    }

    /**
     * Returns a boxed Boolean that is never null, because getBoolean yields a primitive. It falls
     * back to true, so map update checks run until they are turned off.
     */
    public static Boolean getMapUpdateCheck(Context context) {
        SharedPreferences prefs = getSettingsPreferences(context, "NaviKing2_Settings");
        return prefs.getBoolean("MapUpdateCheck", true);
    }

    /**
     * Despite the parameter name, any string may be stored under "VersionUpdateSearch". The getter
     * returns null when nothing was stored, so callers must handle null.
     */
    public static void setVersionUpdateSearch(Context context, String POISearch) {
        SharedPreferences prefs = getSettingsPreferences(context, "NaviKing2_Settings");
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("VersionUpdateSearch", POISearch);
        editor.commit();
    }

    public static String getVersionUpdateSearch(Context context) {
        SharedPreferences prefs = getSettingsPreferences(context, "NaviKing2_Settings");
        return prefs.getString("VersionUpdateSearch", null);
    }

    /**
     * Sort type as an int; the getter returns 0 when none was chosen.
     */
    public static void setFavSortType(Context context, int type) {
        SharedPreferences prefs = getSettingsPreferences(context, "NaviKing2_Settings");
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("FavSortType", type);
        editor.commit();
    }

    public static int getFavSortType(Context context) {
        SharedPreferences prefs = getSettingsPreferences(context, "NaviKing2_Settings");
        return prefs.getInt("FavSortType", 0);
    }

    /**
     * Stored as an int rather than a boolean; getFirstUseFav returns 0 when it was never written.
     */
    public static void setFirstUseFav(Context context, int Fav) {
        SharedPreferences prefs = getSettingsPreferences(context, "NaviKing2_Settings");
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("FirstUseFav", Fav);
        editor.commit();
    }

    public static int getFirstUseFav(Context context) {
        SharedPreferences prefs = getSettingsPreferences(context, "NaviKing2_Settings");
        return prefs.getInt("FirstUseFav", 0);
    }

    /**
     * The value is stored under "FirstUsePoleIDv2". The getter reads the same key and returns true
     * until it is written.
     */
    public static void setFirstUsePoleId(Context context,boolean FirstUse) {
        SharedPreferences prefs = getSettingsPreferences(context, "NaviKing2_Settings");
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("FirstUsePoleIDv2", FirstUse);
        editor.commit();
    }

    public static boolean isFirstUsePoleId(Context context) {
        SharedPreferences prefs = getSettingsPreferences(context, "NaviKing2_Settings");
        return prefs.getBoolean("FirstUsePoleIDv2", true);
    }

    //The GPS
    public static double getLastLocationLat(Context context) {
      // Reads the registration-data file, not the settings file, and the coordinate is kept there
      // as a string.
      SharedPreferences pref =
             getSettingsPreferences(context, "RegistrationData");
      // When no location was ever saved, the fixed fallback string is parsed instead.
      String lat = pref.getString("preflastlocationlat", "25.02696");
      double tmpLocationLat = 0;
      try{
    	  // Example: a stored "24.5" yields 24.5. A stored "abc" throws NumberFormatException,
    	  // which is logged and turned into 0.0.
    	  tmpLocationLat = Double.valueOf(lat);   
      }catch(NumberFormatException e){
    	  e.printStackTrace();
    	  // On a parse error the result is 0.0, not the fallback coordinate used for an absent
    	  // key, so a corrupt value and a stored 0 look the same to callers.
    	  tmpLocationLat = (double) 0;
      }
     return tmpLocationLat;
    }

    //The GPS
   public static double getLastLocationLon(Context context) {
       SharedPreferences pref =
               getSettingsPreferences(context, "RegistrationData");
       // Same scheme as the latitude: string storage, a fixed fallback string when absent, and 0.0
       // when the stored text cannot be parsed.
       String lon = pref.getString("preflastlocationlon", "121.52252");
       double tmpLocationLon = 0;
      try{
    	 tmpLocationLon = Double.valueOf(lon);
      }catch(NumberFormatException e){
          e.printStackTrace();
          tmpLocationLon = (double) 0;
      }
    	  
       return tmpLocationLon;
   }
	public static SharedPreferences getSettingsPreferences(Context context, String preferenceName) {
		// Mode 0 equals Context.MODE_PRIVATE, so the file is private to the app. Most nested
		// classes reach their files through this helper or through an equivalent direct
		// getSharedPreferences call.
		return context.getSharedPreferences(preferenceName, 0);
	}

	public static SharedPreferences getSettingsPreferencesMode4(Context context, String preferenceName) {
		// MODE_MULTI_PROCESS makes the framework reload the file from disk on this call if another
		// process changed it. It is used here for the scratch card data, the selected download
		// type and the engine bind flag.
		return context.getSharedPreferences(preferenceName, Context.MODE_MULTI_PROCESS);
	}

	/**
	 * Whether the VR has been purchased
	 * @param context
	 * @return  true / false
	 */
	public static boolean isPurchaseVrBought(Context context) {
    	SharedPreferences prefs = getSettingsPreferences(context, "RegistrationData");
    	// Reads the purchase flag from the registration-data file. No method in this class writes
    	// it, and it reads false until it is set.
    	return prefs.getBoolean("purchasevrhavebuy", false);
	}

	/**
	 * The boxed Boolean is unboxed by putBoolean, so value must not be null.
	 */
	public static void setFirstUseVrHelp(Context context, Boolean value) {
		SharedPreferences prefs = getSettingsPreferences(context, "NaviKing2_Settings");
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("firstusevrhelp", value);
		editor.commit();
	}

	public static boolean isFirstUseVrHelp(Context context) {
		SharedPreferences prefs = getSettingsPreferences(context, "NaviKing2_Settings");
		// Reads false until setFirstUseVrHelp stores true.
		return prefs.getBoolean("firstusevrhelp", false);

	}

	/**
	 * Set whether the VR introduction is shown
	 */
	public static void setShowVrIntroduce(Context context, Boolean value) {
		// The boxed Boolean is unboxed by putBoolean, so value must not be null.
		SharedPreferences prefs = getSettingsPreferences(context, "NaviKing2_Settings");
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("showvrintroduce", value);
		editor.commit();
	}

	public static boolean isShowVrIntroduce(Context context) {
		SharedPreferences prefs = getSettingsPreferences(context, "NaviKing2_Settings");
		// Reads true, so the introduction is shown until setShowVrIntroduce stores false.
		return prefs.getBoolean("showvrintroduce", true);

	}

	/**
	 * Key strings shared by the setter and getter pairs below. Their exact spellings are the
	 * stored keys, so changing any spelling would make values already saved unreadable.
	 */
	static String keyShowRegisterMemberFirstTime = "ShowRegisterMemeberWhenFirstTimeUse";
	static String keyShowRegisterMemberOnStart = "ShowRegisterMemberWhenStratAppEverytime";
	/**
	 * Only a prefix: the app version is appended on each call, giving one stored checkbox state
	 * per app version.
	 */
	static String keySelectedCheckboxInRegisterMember = "SelectedCheckbokInRegisterMemberEveryteimV";
	static String keyRecoverySettingsValuesSuccess = "recovery_settings_valuse_success";
	static String keyRecoveryHomeAndOfficeSuccess = "recovery_home_and_office_success";

	/**
	 * Whether the register member dialog is shown on first use
	 */
	public static void setShowRegisterMemberFirstTime(Context context, boolean value) {
		SharedPreferences prefs = getSettingsPreferences(context, "NaviKing2_Settings");
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(keyShowRegisterMemberFirstTime, value);
		editor.commit();
	}
	public static boolean isShowRegisterMemberOnFirstUse(Context context) {
		SharedPreferences prefs = getSettingsPreferences(context, "NaviKing2_Settings");
		// Reads true, so the dialog is offered on first use until the setter stores false.
		return prefs.getBoolean(keyShowRegisterMemberFirstTime, true);
	}

	public static void setShowRegisterMemberOnStart(Context context, boolean value) {
		SharedPreferences.Editor editor = getSettingsPreferences(context, "NaviKing2_Settings").edit();
		editor.putBoolean(keyShowRegisterMemberOnStart, value);
		editor.commit();
	}

	public static boolean isShowRegisterMemberOnStart(Context context) {
		// Reads true until setShowRegisterMemberOnStart stores false.
		return getSettingsPreferences(context, "NaviKing2_Settings").getBoolean(keyShowRegisterMemberOnStart, true);
	}

	/**
	 * The checkbox state is stored per app version.
	 */
	public static void setSelectedCheckboxInRegisterMember(Context context, boolean value) {
		// Example: if getAppVersion returns "5.2", the key is the prefix followed by "5.2". After
		// an upgrade the getter finds no value under the new key and returns false again.
		String key = keySelectedCheckboxInRegisterMember + AppUtils.getAppVersion(context);
		SharedPreferences.Editor editor = getSettingsPreferences(context, "NaviKing2_Settings").edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static boolean isSelectedCheckboxInRegisterMember(Context context) {
		String key = keySelectedCheckboxInRegisterMember + AppUtils.getAppVersion(context);
		// Must build the key exactly as the setter does; an unseen version reads false.
		return getSettingsPreferences(context, "NaviKing2_Settings").getBoolean(key, false);
	}

	public static void setRecoverySettingsValuesSuccess(Context context, boolean value) {
		SharedPreferences.Editor editor = getSettingsPreferences(context, "NaviKing2_Settings").edit();
		editor.putBoolean(keyRecoverySettingsValuesSuccess, value);
		editor.commit();
	}

	public static boolean isRecoverySettingsValuesSuccess(Context context) {
		// An absent key reads true, so recovery counts as succeeded until
		// setRecoverySettingsValuesSuccess(false) is stored.
		return getSettingsPreferences(context, "NaviKing2_Settings").getBoolean(keyRecoverySettingsValuesSuccess, true);
	}

	public static boolean hasRecoveredSettingsValues(Context context) {
		// Reads the same key with the same default as isRecoverySettingsValuesSuccess, so the two
		// methods always return the same value.
		return getSettingsPreferences(context, "NaviKing2_Settings").getBoolean(keyRecoverySettingsValuesSuccess, true);
	}

	public static void setRecoveryHomeAndOfficeSuccess(Context context, boolean value) {
		SharedPreferences.Editor editor = getSettingsPreferences(context, "NaviKing2_Settings").edit();
		editor.putBoolean(keyRecoveryHomeAndOfficeSuccess, value);
		editor.commit();
	}

	public static boolean isRecoveryHomeAndOfficeSuccess(Context context) {
		// Like the settings flag, a missing key reads as true.
		return getSettingsPreferences(context, "NaviKing2_Settings").getBoolean(keyRecoveryHomeAndOfficeSuccess, true);
	}

	public static void clearSettings(Context context) {
		SharedPreferences.Editor editor = getSettingsPreferences(context, "NaviKing2_Settings").edit();
		// Clears every key in the main settings file only, including the user info, the restart
		// flag, the terms agreement, web cache entries and home and office places stored there.
		// The default preferences, the registration files, the authorization file, the
		// database-update file and the single-key dialog files keep their values.
		editor.clear();
		editor.commit();
	}

	public static String getLocationSearchSelTag(Context context) {
		// Falls back to the tag string "tab_wgs84deg" when no tab was ever chosen.
		return getSettingsPreferences(context, "NaviKing2_Settings").getString("LocationSearchSelTag", "tab_wgs84deg");
	}

	public static void setLocationSearchSelTag(Context context, String tag) {
		SharedPreferences.Editor editor = getSettingsPreferences(context, "NaviKing2_Settings").edit();
		editor.putString("LocationSearchSelTag", tag);
		editor.commit();
	}

	public static String getPhoneSearchKey(Context context) {
		// Returns an empty string when no key was saved.
		return getSettingsPreferences(context, "NaviKing2_Settings").getString("SetPhoneSearchKey", "");
	}

	public static void setPhoneSearchKey(Context context, String key) {
		SharedPreferences.Editor editor = getSettingsPreferences(context, "NaviKing2_Settings").edit();
		editor.putString("SetPhoneSearchKey", key);
		editor.commit();
	}

	public static String getTtsModelId(Context context) {
		// Reads the default preferences through getDefaultPreferences and falls back to a fixed
		// identifier string when unset. No setter for it is in this class.
		return getDefaultPreferences(context).getString("ttsModelId", "A0E4F1D2-3B5C-4A7F-8D6C-9E5A0B1D3E7F");
	}

	public static String getDownloadApkPath(Context context) {
		// Returns null when no path was stored. The key spelling "PREF_DOWNLAOD_APK_PATH" is the
		// stored key and must be kept as it is.
		return getSettingsPreferences(context, "NaviKing2_Settings").getString("PREF_DOWNLAOD_APK_PATH", null);
	}

	public abstract static class CrackCheckPrefs {

		public static void setNeedCheckCrackOnce(Context ctx, boolean sth, String name) {
			SharedPreferences prefs = getSettingsPreferences(ctx, "NaviKing2_Settings");
			SharedPreferences.Editor editor = prefs.edit();
			// The caller's name is joined to the key with no separator. For example, name "map"
			// stores the flag under "mapneed_check_crack_once".
			editor.putBoolean(name + "need_check_crack_once", sth);
			editor.commit();
		}
	}

	public abstract static class MapDownloadPrefs {
		/**
		 * Left at Java's default of 0.
		 */
		public static int defaultZero;
		/**
		 * Returned by getSelectedDownloadSdcard when no card index was stored.
		 */
		public static int noSdcardSelected = -1;
		/**
		 * Left at Java's default of 0.
		 */
		public static int defaultTypeZero;
		public static int defaultDownloadType = 1;

		public static boolean isDownloadingMapDb(Context ctx) {
			SharedPreferences prefs = getSettingsPreferences(ctx, "NaviKing2_Settings");
			// Reads false until setDownloadingMapDb stores true.
			return prefs.getBoolean("isDownloadingMapDB", false);
		}

		public static void setDownloadingMapDb(Context ctx, boolean isDownloading) {
			SharedPreferences prefs = getSettingsPreferences(ctx, "NaviKing2_Settings");
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("isDownloadingMapDB", isDownloading);
			editor.commit();
		}

		public static void setUseCdnFallback(Context ctx, boolean bool) {
			SharedPreferences prefs = getSettingsPreferences(ctx, "NaviKing2_Settings");
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("use_cdn_fallback", bool);
			editor.commit();
		}

		/**
		 * Removes the key entirely instead of storing false, so a later reader gets whatever
		 * default it passes to getBoolean.
		 */
		public static void clearCdnFallback(Context ctx) {
			SharedPreferences prefs = getSettingsPreferences(ctx, "NaviKing2_Settings");
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove("use_cdn_fallback");
			editor.commit();
		}

		public static void setSelectedDownloadType(Context ctx, int type) {
			// Unlike the other setters in this group, this one goes through the multi-process
			// helper, though it writes the same main settings file.
			SharedPreferences prefs = getSettingsPreferencesMode4(ctx, "NaviKing2_Settings");
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("selected_download_type", type);
			editor.commit();
		}

		public static void setSelectedDownloadSdcard(Context ctx, int sdcardNum) {
			SharedPreferences prefs = getSettingsPreferences(ctx, "NaviKing2_Settings");
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("selected_download_sdcard", sdcardNum);
			editor.commit();
		}

		public static int getSelectedDownloadSdcard(Context ctx) {
			SharedPreferences prefs = getSettingsPreferences(ctx, "NaviKing2_Settings");
			// Returns -1 (noSdcardSelected) when no card was chosen. The default is read from that
			// field on each call, so reassigning the field changes it.
			return prefs.getInt("selected_download_sdcard", noSdcardSelected);
		}

	}
	
	/**
	 * Combines two in-memory flags, which last only as long as the process, with one persisted
	 * flag in the main settings file that survives restarts.
	 */
	public abstract static class ServiceRestartState {
		private static volatile boolean restartStarted;
		/**
		 * Volatile so that a write on one thread is seen by others. markRestartPending sets it,
		 * and consumeRestartPending returns and clears it.
		 */
		private static volatile boolean restartPending;

		public static void resetRestartState(Context context) {
			// Clears both in-memory flags, then calls checkRestartPending only for its side effect
			// of clearing the persisted flag; the returned value is discarded.
			restartStarted = false;
			restartPending = false;
			checkRestartPending(context);
		}

		public static void markRestartPending() {
			restartPending = true;
		}

		public static void saveRestartPending(Context context) {
			SharedPreferences prefs = context.getSharedPreferences(
					"NaviKing2_Settings", 0);
			// Persists true so a later start of the process can learn that a restart was
			// requested. Only checkRestartPending clears it again.
			prefs.edit().putBoolean("key_restart_pending", true).commit();
		}

		/** Returns whether a restart was pending and clears the stored flag. */
		public static boolean checkRestartPending(Context context) {
			SharedPreferences prefs = context.getSharedPreferences(
					"NaviKing2_Settings", 0);
			// Example: after saveRestartPending, the first call returns true and writes false. A
			// second call returns false and writes nothing.
			boolean pendingRestart = prefs.getBoolean("key_restart_pending", false);
			if (pendingRestart) {
				prefs.edit().putBoolean("key_restart_pending", false).commit();
			}
			return pendingRestart;
		}

		public static boolean consumeRestartPending() {
			// Returns the in-memory flag and resets it, so each mark is reported by at most one
			// consume call.
			boolean pending = restartPending;
			restartPending = false;
			return pending;
		}
	}


	public abstract static class UserInfoPrefs {
		public static void setDeleteFavJsonArray(Context context, String value) {
			SharedPreferences pres = context.getSharedPreferences("NaviKing2_Settings", 0);
			SharedPreferences.Editor editor = pres.edit();
			// The JSON text is stored as given, without validation. "[]" is the empty-array value
			// used both by the getter's default and by the clear methods.
			editor.putString("cacheDeleteFavJSONArray", value).commit();
		}

		public static void clearDeleteFavJson(Context context)
		{
			// Resets the value to "[]", the same value getDeleteFavJsonArray returns when the key
			// is absent, so cleared and never-set read alike.
			setDeleteFavJsonArray(context, "[]");
		}

		public static String getDeleteFavJsonArray(Context context) {
			SharedPreferences pres = context.getSharedPreferences("NaviKing2_Settings", 0);
			String deletFavJsonArray = pres.getString("cacheDeleteFavJSONArray", "[]");
			return deletFavJsonArray;
		}


		public static String getUserUid(Context context) {
			SharedPreferences prefs = context.getSharedPreferences("NaviKing2_Settings", 0);
			String cache_user_uid = "";
			// Returns an empty string when no uid was stored; the initial assignment above is
			// always overwritten.
			cache_user_uid = prefs.getString("userinfo_Uid", "");
			return cache_user_uid;
		}

		public static void setUserUid(Context context, String userUid) {
			SharedPreferences pres = context.getSharedPreferences("NaviKing2_Settings", 0);
			SharedPreferences.Editor editor = pres.edit();
			editor.putString("userinfo_Uid", userUid).commit();
		}

		public static void setUserImage(Context context, String image) {
			SharedPreferences pres = context.getSharedPreferences("NaviKing2_Settings", 0);
			SharedPreferences.Editor editor = pres.edit();
			editor.putString("cache_user_image", image).commit();
		}

		public static String getUserImage(Context context) {
			SharedPreferences pres = context.getSharedPreferences("NaviKing2_Settings", 0);
			String image = pres.getString("cache_user_image", "");
			return image;
		}

		public static void setUserName(Context context, String userName) {
			SharedPreferences pres = context.getSharedPreferences("NaviKing2_Settings", 0);
			SharedPreferences.Editor editor = pres.edit();
			editor.putString("cache_user_name", userName).commit();
		}

		public static String getUserName(Context context) {
			SharedPreferences pres = context.getSharedPreferences("NaviKing2_Settings", 0);
			String userName = pres.getString("cache_user_name", "");
			return userName;
		}

		public static void setUserScore(Context context, int userScore) {
			SharedPreferences pres = context.getSharedPreferences("NaviKing2_Settings", 0);
			SharedPreferences.Editor editor = pres.edit();
			// The key is "cache_user_score2"; getUserScore reads it back with a fallback of -1.
			editor.putInt("cache_user_score2", userScore).commit();
		}

		public static int getUserScore(Context context) {
			SharedPreferences pres = context.getSharedPreferences("NaviKing2_Settings", 0);
			// Returns -1 when never stored, the same value clearAllUserInfo writes, so callers can
			// treat -1 as no score.
			int userScore = pres.getInt("cache_user_score2", -1);
			return userScore;
		}

		public static void setUserInfoLastUpdated(Context context, String time) {
			SharedPreferences pres = context.getSharedPreferences("NaviKing2_Settings", 0);
			SharedPreferences.Editor editor = pres.edit();
			editor.putString("userinfo_last_updated", time).commit();
		}

		public static String getUserInfoLastUpdated(Context context) {
			SharedPreferences prefs = context.getSharedPreferences("NaviKing2_Settings", 0);
			String cache_last_updated = "";
			try {
				// getString throws ClassCastException if the key holds a value of another type.
				// That exception is caught and logged, and the empty string is returned.
				cache_last_updated = prefs.getString("userinfo_last_updated", "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return cache_last_updated;
		}

		public static void setUserInfoData(Context context, String userInfoData) {
			SharedPreferences pres = context.getSharedPreferences("NaviKing2_Settings", 0);
			SharedPreferences.Editor editor = pres.edit();
			// Raw user info text with no getter in this class. clearAllUserInfo blanks it with an
			// empty string.
			editor.putString("userinfo_data", userInfoData).commit();
		}

		public static void setUserPhone(Context context, String userPhone) {
			SharedPreferences pres = context.getSharedPreferences("NaviKing2_Settings", 0);
			SharedPreferences.Editor editor = pres.edit();
			editor.putString("user_phone", userPhone).commit();
		}

		public static String getUserPhone(Context context) {
			SharedPreferences prefs = context.getSharedPreferences("NaviKing2_Settings", 0);
			return prefs.getString("user_phone", "");
		}

		public static void setPassword(Context context, String password) {
			SharedPreferences pres = context.getSharedPreferences("NaviKing2_Settings", 0);
			SharedPreferences.Editor editor = pres.edit();
			// Stored as given in the private main settings file under the key "getpass";
			// getPassword returns an empty string when it is absent.
			editor.putString("getpass", password).commit();
		}

		public static void clearPassword(Context context) {
			// Stores the empty string instead of removing the key, so getPassword returns "" in
			// both cases.
			setPassword(context, "");
		}

		public static String getPassword(Context context) {
			SharedPreferences prefs = context.getSharedPreferences("NaviKing2_Settings", 0);
			String password = prefs.getString("getpass", "");
			return password;
		}

		public static Boolean isShowLoginFbRemind(Context context) {
			SharedPreferences prefs = context.getSharedPreferences("NaviKing2_Settings", 0);
			// Returns a boxed Boolean that is never null and falls back to true, so the reminder
			// shows until turned off.
			return prefs.getBoolean("is_Show_login_fb_remind", true);
		}

		public static void setShowLoginFbRemind(Context context, Boolean isShowRemind) {
			SharedPreferences pres = context.getSharedPreferences("NaviKing2_Settings", 0);
			// The boxed argument is unboxed by putBoolean, so it must not be null.
			pres.edit().putBoolean("is_Show_login_fb_remind", isShowRemind).commit();
		}

		public static void setSendNewsletters(Context context, String value) {
			SharedPreferences pres = context.getSharedPreferences("NaviKing2_Settings", 0);
			// Stored as a string, not a boolean. No getter for it is in this class.
			pres.edit().putString("send_newsletters", value).commit();
		}

		/**Caches the Facebook member information.*/
		public static void setFacebookMember(Context context, String id, String name, String sex,
				String email, String birthday, String imageUrl) {
			SharedPreferences prefs = context.getSharedPreferences("NaviKing2_Settings", 0);
			SharedPreferences.Editor editor = prefs.edit();
			// All six fields are put on one editor and committed together, so a reader never sees
			// a half-updated member. A null argument removes its key, which the getter then reads
			// as an empty string.
			editor.putString("facebook_id", id);
			editor.putString("facebook_name", name);
			editor.putString("facebook_sex", sex);
			editor.putString("facebook_email", email);
			editor.putString("facebook_imageurl", imageUrl);
			editor.putString("facebook_birthday", birthday);
			editor.commit();
		}
		
		public static UserProfile getFacebookMember(Context context) {
			SharedPreferences prefs = context.getSharedPreferences("NaviKing2_Settings", 0);
			String id = prefs.getString("facebook_id", "");
			String imageurl = prefs.getString("facebook_imageurl", "");
			String name = prefs.getString("facebook_name", "");
			String sex = prefs.getString("facebook_sex", "");
			String email = prefs.getString("facebook_email", "");
			String birthday = prefs.getString("facebook_birthday", "");
			// The UserProfile constructor takes the image URL second, so the argument order here
			// differs from the setter's parameter order. Any absent field becomes an empty string.
			UserProfile localmember = new UserProfile(id, imageurl, name, sex, email, birthday);
			return localmember;
		}

		/**Caches the localking member information; the phone is stored under the email key.*/
		public static void setLocalKingMember(Context context, String id, String password,
				String name, String email, String sex, String phone) {
			SharedPreferences prefs = context.getSharedPreferences("NaviKing2_Settings", 0);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("localking_member_id", id);
			editor.putString("localking_member_name", name);
			editor.putString("localking_member_password", password);
			editor.putString("localking_member_email", email);
			editor.putString("localking_member_sex", sex);
			editor.putString("localking_member_email", phone);
			editor.commit();
		}

		public static void setLocalKingMemberBasic(Context context, String id, String password) {
			// Fills the other four fields with empty strings, erasing any cached name, email, sex
			// and phone.
			setLocalKingMember(context, id, password, "", "", "", "");
		}
		
		public static AccountInfo getLocalKingMember(Context context) {
			SharedPreferences prefs = context.getSharedPreferences("NaviKing2_Settings", 0);
			String id = prefs.getString("localking_member_id", "");
			String name = prefs.getString("localking_member_name", "");
			String password = prefs.getString("localking_member_password", "");
			String email = prefs.getString("localking_member_email", "");
			String sex = prefs.getString("localking_member_sex", "");
			String phone = prefs.getString("localking_member_email", "");
			// Built from six stored strings in the constructor order id, name, password, email,
			// sex, phone; any absent key becomes an empty string.
			AccountInfo localmember = new AccountInfo(id, name, password, email, sex, phone);
			return localmember;
		}
		
		/**
		 * Whether to display the automatic logout alert dialog.
		 * @param context
		 */
		public static void enableLogoutDialog(Context context) {
			SharedPreferences prefs = context.getSharedPreferences("NaviKing2_Settings", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			// apply writes to disk asynchronously, unlike most setters here. The in-memory value
			// changes at once, so an immediate isShowLogoutDialog call already sees true.
			editor.putBoolean("showDialogIfautomaticLogout", true).apply();
		}
		public static void disableLogoutDialog(Context context) {
			SharedPreferences prefs = context.getSharedPreferences("NaviKing2_Settings", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			// Mirror of enableLogoutDialog that stores false, also with an asynchronous apply.
			editor.putBoolean("showDialogIfautomaticLogout", false).apply();
		}
		public static boolean isShowLogoutDialog(Context context) {
			SharedPreferences prefs = context.getSharedPreferences("NaviKing2_Settings", Context.MODE_PRIVATE);
			// Falls back to false, so the dialog shows only after enableLogoutDialog has stored
			// true.
			boolean showLogoutDialog = prefs.getBoolean("showDialogIfautomaticLogout", false);
			return showLogoutDialog;
		}
		
		/**
		 * Clear all caches of user information.
		 * @param context
		 */
		public static void clearAllUserInfo(Context context) {
			// Each call below commits separately, nine writes in all, so an interruption part way
			// leaves some fields cleared and others not. Each value written equals the matching
			// getter's default, so cleared fields read as if never set.
			UserInfoPrefs.clearPassword(context);
			UserInfoPrefs.setFacebookMember(context, "", "", "", "", "", "");
			UserInfoPrefs.setLocalKingMember(context, "", "", "", "", "", "");
			UserInfoPrefs.setUserInfoData(context, "");
			UserInfoPrefs.setUserName(context, "");
			UserInfoPrefs.setUserInfoLastUpdated(context, "");
			// -1 is the same value getUserScore returns for an absent key.
			UserInfoPrefs.setUserScore(context, -1);
			UserInfoPrefs.setUserUid(context, "");
			UserInfoPrefs.setDeleteFavJsonArray(context, "[]");
		}
		
	}

    public abstract static class RegisterPrefs {
        public static void setRegisterExpiredTime(Context context, String RegisterExpiredTimeValue) {

            // Writes the same key as RegisterTimePrefs.setExpiredTime, so either setter updates
            // the value that both getters return.
            SharedPreferences prefs = getSettingsPreferences( context, "NaviKing2_Register");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("RegisterExpiredTime", RegisterExpiredTimeValue);
            editor.commit();
        }

        /**
         * Three independent flags in the registration file, each written with its own commit. No
         * getters for them are in this class.
         */
        public static abstract class RemainDayPrefs {
            public static void setRemainLessThan10Day(Context context, boolean Remain){
                SharedPreferences prefsRemainDay = getSettingsPreferences(context,
                        "NaviKing2_Register");
                SharedPreferences.Editor editorRemainDay = prefsRemainDay.edit();
                editorRemainDay.putBoolean("RemainDayLessThan10Day", Remain);
                editorRemainDay.commit();
            }
            public static void setRemainLessThan20Day(Context context, boolean Remain){
                SharedPreferences prefsRemainDay = getSettingsPreferences(context,
                        "NaviKing2_Register");
                SharedPreferences.Editor editorRemainDay = prefsRemainDay.edit();
                editorRemainDay.putBoolean("RemainDayLessThan20Day", Remain);
                editorRemainDay.commit();
            }

            public static void setRemainLessThan30Day(Context context, boolean Remain){
                SharedPreferences prefsRemainDay = getSettingsPreferences(context,
                        "NaviKing2_Register");
                SharedPreferences.Editor editorRemainDay = prefsRemainDay.edit();
                editorRemainDay.putBoolean("RemainDayLessThan30Day", Remain);
                editorRemainDay.commit();
            }
        }

        public static void setRegisterServerTime(Context context, String RegisterServerTimeValue){
            SharedPreferences prefs = getSettingsPreferences(context, "NaviKing2_Register");
            SharedPreferences.Editor editor = prefs.edit();
            // Same key as RegisterTimePrefs.setServerTime; the later write wins.
            editor.putString("RegisterServerTime",RegisterServerTimeValue);
            editor.commit();
        }

        public static void setRegisterAuthKey(Context context,String RegisterAuthKeyValue ) {
            SharedPreferences prefs = getSettingsPreferences(
                    context,
                    "NaviKing2_Register");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("RegisterAuthKey", RegisterAuthKeyValue);
            editor.commit();
        }

        public static void setRegisterPhoneNumber(Context context, String RegisterPhoneNumberValue) {
            SharedPreferences prefs = getSettingsPreferences(
                    context,
                    "NaviKing2_Register");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("RegisterPhoneNumber", RegisterPhoneNumberValue);
            editor.commit();
        }

        public static void setRegisterStatus(Context context, String status) {
            SharedPreferences prefs = getSettingsPreferences(context, "NaviKing2_Register");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("RegisterStatus", status);
            editor.commit();
        }

        public static void setComeFromWhere(Context context, int ComeFromWhere) {
            // A separate file, named the same as its only key, holds this int.
            SharedPreferences prefs = getSettingsPreferences(context,"RegisterComeFromWhere");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("RegisterComeFromWhere", ComeFromWhere);
            editor.commit();
        }

        public static abstract class RegisterTimePrefs {
            /**
             * RegisterTimePrefs reads and writes the same keys as getRegisterExpiredTime,
             * getRegisterServerTime and their setters, with the same empty-string default.
             */
            public static String getExpiredTime(Context context) {
                SharedPreferences pref = getSettingsPreferences(context, "NaviKing2_Register");
                return pref.getString("RegisterExpiredTime", "");
            }

            public static String getServerTime(Context context) {
                SharedPreferences pref = getSettingsPreferences(context, "NaviKing2_Register");
                return pref.getString("RegisterServerTime", "");
            }
            public static void setExpiredTime(Context context, String time) {
                SharedPreferences prefs = getSettingsPreferences(context, "NaviKing2_Register");
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("RegisterExpiredTime", time);
                editor.commit();
            }

            public static void setServerTime(Context context, String time) {
                SharedPreferences prefs = getSettingsPreferences(context, "NaviKing2_Register");
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("RegisterServerTime", time);
                editor.commit();
            }
        }

        public static String getRegisterExpiredTime(Context context){
            SharedPreferences pref =
                    getSettingsPreferences(context, "NaviKing2_Register");
            return pref.getString("RegisterExpiredTime", "");
        }

        public static String getRegisterServerTime(Context context){
            SharedPreferences pref =
                    getSettingsPreferences(context, "NaviKing2_Register");
            return pref.getString("RegisterServerTime", "");
        }

        public static String getRegisterPhoneNumber(Context context){
            SharedPreferences pref =
                    getSettingsPreferences(context, "NaviKing2_Register");
            return pref.getString("RegisterPhoneNumber", "");
        }

        public static int getComeFromWhere(Context context) {
            SharedPreferences prefs = getSettingsPreferences(context, "RegisterComeFromWhere");
            // Returns 9 when no value was ever stored.
            return prefs.getInt("RegisterComeFromWhere", 9);
        }

        public static void clearRegisterData(Context context) {
            // Five separate commits set each registration string to empty, which reads the same as
            // the getters' defaults. The ComeFromWhere file and the RemainDay flags are not
            // touched.
            setRegisterStatus(context,"");
            setRegisterPhoneNumber(context, "");
            setRegisterAuthKey(context, "");
            setRegisterServerTime(context, "");
            setRegisterExpiredTime(context, "");
        }
    }

    public abstract static class ScratchCardPrefs {
    	
    	public static void setScratchCard(Context context, String scratchCardSeriesNumber ,String scratchCardActiveCode ) {
             // Scratch card values live in the registration-data file, opened in multi-process
             // mode so that values written by another process are reloaded.
             SharedPreferences prefs = getSettingsPreferencesMode4(context, "RegistrationData");
             SharedPreferences.Editor editor = prefs.edit();
             // Both strings are put on the same editor and committed together, so the serial
             // number and the code always change as a pair.
             editor.putString("scratchCardSeriesNumber",scratchCardSeriesNumber)
                    .putString("scratchCardActiveCode",scratchCardActiveCode).commit();
             editor.commit();
         }
    	
    	public static String getScratchCardSeriesNumber(Context context) {
            SharedPreferences prefs = getSettingsPreferencesMode4(context, "RegistrationData");
            // The multi-process read picks up a value committed by another process; an empty
            // string is returned when none is stored.
            return prefs.getString("scratchCardSeriesNumber","");
        }
    	public static String getScratchCardActiveCode(Context context) {
            SharedPreferences prefs = getSettingsPreferencesMode4(context, "RegistrationData");
            return prefs.getString("scratchCardActiveCode","");
        }

    	public static String getAuthNumber(Context context) {
			// These three getters read the registration-data file in ordinary private mode and
			// return empty strings when the keys are absent.
			return getSettingsPreferences(context, "RegistrationData").getString("strAuthNumber","");
    	}

		public static String getImei(Context context) {
			return getSettingsPreferences(context, "RegistrationData").getString("strIMEI","");
		}

		public static String getVerifyNumber(Context context) {
			return getSettingsPreferences(context, "RegistrationData").getString("strVerifyNumber","");
		}
    	
    }

    /**Download map elapsed time and reconnect count.*/
    public abstract static class DownloadRetryPrefs {
        public static long getDownloadMapElapsedTime(Context context) {
            // Elapsed time as a long, 0 when unset; the unit is whatever the caller stored.
            return getSettingsPreferences(context, "NaviKing2_Settings").getLong("DownloadMapElapsedTime", 0L);
        }

        public static void setDownloadMapElapsedTime(Context context, long time) {
            SharedPreferences prefs = getSettingsPreferences(context, "NaviKing2_Settings");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("DownloadMapElapsedTime", time);
            editor.commit();
        }

        public static int getReconnectCount(Context context) {
            // Returns 0 when no reconnect count was stored; the setter below writes any int given.
            return getSettingsPreferences(context, "NaviKing2_Settings").getInt("ReconnectCount", 0);
        }

        public static void setReconnectCount(Context context, int count) {
            SharedPreferences prefs = getSettingsPreferences(context, "NaviKing2_Settings");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("ReconnectCount", count);
            editor.commit();
        }
    }

    public abstract static class GoogleProLicensePrefs {
        public static boolean isCheckOnceWhileStart(Context ctx) {
            SharedPreferences prefs = ctx.getSharedPreferences("NaviKing2_Settings", 0);
            // Falls back to true, so the check runs on start until setCheckOnceWhileStart(false)
            // is stored.
            return prefs.getBoolean("checkGoogleProLicenseOnceWhileStartApp", true);
        }

        public static void setCheckOnceWhileStart(Context ctx, boolean need) {
            SharedPreferences prefs = ctx.getSharedPreferences("NaviKing2_Settings", 0);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("checkGoogleProLicenseOnceWhileStartApp", need);
            editor.commit();
        }
    }

    public abstract static class Cht4gPrefs {
        public static boolean isCht4gPassStatus(Context ctx) {
            SharedPreferences prefs = ctx.getSharedPreferences("NaviKing2_Settings", 0);
            // Read-only flag in the main settings file; it reads false until the key is written.
            return prefs.getBoolean("cht_4g_pass_status", false);
        }
    }

    /**
     * Read-only flag for a permission verification still owed at start; it defaults to false.
     */
    public abstract static class PermissionPrefs {
        public static boolean isVerifyPending(Context ctx) {
            SharedPreferences prefs = ctx.getSharedPreferences("NaviKing2_Settings", 0);
            return prefs.getBoolean("permission_verify_pending", false);
        }
    }

    public abstract static class MemberLicensePrefs {

        public static boolean isAutoCheckMemberLicense(Context context) {
            SharedPreferences prefs = context.getSharedPreferences("NaviKing2_Settings", 0);
            // Falls back to true, so automatic checking is on until the setter stores false.
            return prefs.getBoolean("needAutoCheckMemberLicense", true);
        }

        public static void setAutoCheckMemberLicense(Context context, boolean need) {
            SharedPreferences prefs = context.getSharedPreferences("NaviKing2_Settings", 0);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("needAutoCheckMemberLicense", need);
            editor.commit();
        }

        public static long getMemberCheckTime(Context ctx) {
            // Reads the encoded string from the authorization file. An absent key hands
            // AppUtils.decodeLong an empty string, and what that returns is up to decodeLong.
            return AppUtils.decodeLong(ctx.getSharedPreferences("Auth_common_settings", 0).getString("MemberCheckTime", ""));
        }

        public static void setMemberCheckTime(Context ctx, long time) {
            SharedPreferences prefs = ctx.getSharedPreferences("Auth_common_settings", 0);

            // Converts the long to an 8-byte array
            ByteBuffer buffer = ByteBuffer.allocate(8);
            // ByteBuffer writes big-endian by default. For example, time 258 becomes the bytes
            // 0,0,0,0,0,0,1,2, which Base64 turns into text so that it fits a string preference.
            byte[] value = buffer.putLong(time).array();
            // Stored as text in the authorization file. The getter decodes it with
            // AppUtils.decodeLong, so both sides must agree on the byte order and the encoding.
            prefs.edit().putString("MemberCheckTime", Base64.encode(value)).commit();
			
        }

        public static boolean isCheckMemberLicenseOnce(Context context) {
            SharedPreferences prefs = context.getSharedPreferences("NaviKing2_Settings", 0);
            // Falls back to true until setCheckMemberLicenseOnce stores another value.
            return prefs.getBoolean("needCheckMemberLicenseOnce", true);
        }

        public static void setCheckMemberLicenseOnce(Context context, boolean need) {
            SharedPreferences prefs = context.getSharedPreferences("NaviKing2_Settings", 0);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("needCheckMemberLicenseOnce", need);
            editor.commit();
        }

        public static long getMemberNextCheckTime(Context ctx) {
            // Same encoded-string scheme as MemberCheckTime, read back with AppUtils.decodeLong
            // from the authorization file.
            return AppUtils.decodeLong(ctx.getSharedPreferences("Auth_common_settings", 0).getString("MemberNextCheckTime", ""));
        }

        public static void setMemberNextCheckTime(Context ctx, long time) {
            SharedPreferences prefs = ctx.getSharedPreferences("Auth_common_settings", 0);
            // Encoding here goes through AppUtils.encodeLong, while setMemberCheckTime builds the
            // bytes inline with ByteBuffer and Base64.
            String value = AppUtils.encodeLong(time);
            prefs.edit().putString("MemberNextCheckTime", value).commit();
        }

        public static boolean isMemberSuccess(Context ctx) {
            // Delegates to PurchaseStatusStore, so the flag is true only while its stored value
            // equals the current version string.
            return PurchaseStatusStore.hasStatus(ctx, "MemberSuccess");
        }

        public static void markMemberSuccess(Context ctx) {
            PurchaseStatusStore.markStatus(ctx, "MemberSuccess");
        }

        public static void clearMemberSuccess(Context ctx) {
            PurchaseStatusStore.clearStatus(ctx, "MemberSuccess");
        }

        public static boolean isMemberSuccessVoice(Context ctx) {
            SharedPreferences prefs = ctx.getSharedPreferences("Auth_common_settings", 0);
            // A plain boolean in the authorization file, false by default. Unlike MemberSuccess,
            // it is not tied to the version comparison.
            return prefs.getBoolean("MemberSuccessVoice", false);
        }

        public static void setMemberSuccessVoice(Context ctx) {
            SharedPreferences prefs = ctx.getSharedPreferences("Auth_common_settings", 0);
            prefs.edit().putBoolean("MemberSuccessVoice", true).commit();
        }

        public static void clearMemberSuccessVoice(Context ctx) {
            SharedPreferences prefs = ctx.getSharedPreferences("Auth_common_settings", 0);
            prefs.edit().putBoolean("MemberSuccessVoice", false).commit();
        }
    }

    public abstract static class GoogleStdQpPurchase {
        /**
         * Key under which PurchaseStatusStore keeps the version string in the authorization file.
         */
        private static final String GOOGLE_STDQP_SUCCESS = "GoogleStdQpSuccess";

        public static boolean  isGoogleStdQpState(Context context) {
            return  PurchaseStatusStore.hasStatus(context, GOOGLE_STDQP_SUCCESS);

        }

        public static void markGoogleStdQpState(Context ctx) {
            PurchaseStatusStore.markStatus(ctx, GOOGLE_STDQP_SUCCESS);
        }

        public static void clearGoogleStdQpState(Context ctx) {
            PurchaseStatusStore.clearStatus(ctx, GOOGLE_STDQP_SUCCESS);
        }
    }

    public abstract static class GoogleStdMatsuPurchase {
        public static void clearGoogleStdMatsuState(Context ctx) {
            PurchaseStatusStore.clearStatus(ctx, "GoogleStdMatsuSuccess");
        }

        public static boolean isGoogleStdMatsuState(Context ctx) {
            return PurchaseStatusStore.hasStatus(ctx, "GoogleStdMatsuSuccess");
        }

        public static String getGoogleStdMatsuValue(Context ctx) {
            // Reads the registration file, a different file from the one where PurchaseStatusStore
            // keeps the status under the same key name, so this string and the status flag are
            // independent.
            return getSettingsPreferences(ctx, "NaviKing2_Register").getString("GoogleStdMatsuSuccess", "");
        }

        public static String getGoogleStdMatsuRecord(Context ctx) {
            // Same file and key as getGoogleStdMatsuValue, so the two getters always return the
            // same string.
            return getSettingsPreferences(ctx, "NaviKing2_Register").getString("GoogleStdMatsuSuccess", "");
        }

        public static void markGoogleStdMatsuState(Context ctx) {
            PurchaseStatusStore.markStatus(ctx, "GoogleStdMatsuSuccess");
        }

        public static void setGoogleStdMatsuValue(Context ctx, String str) {
            SharedPreferences.Editor editor = getSettingsPreferences(ctx, "NaviKing2_Register").edit();
            // setGoogleStdMatsuValue and setGoogleStdMatsuRecord write the same key, so whichever
            // runs later determines the stored string.
            editor.putString("GoogleStdMatsuSuccess", str);
            editor.commit();
        }

        public static void setGoogleStdMatsuRecord(Context ctx, String str) {
            SharedPreferences.Editor editor = getSettingsPreferences(ctx, "NaviKing2_Register").edit();
            editor.putString("GoogleStdMatsuSuccess", str);
            editor.commit();
        }
    }

    public abstract static class GooglePurchaseStore {
        /**
         * Key under which PurchaseStatusStore keeps the version string for this state.
         */
        private static final String GOOGLE_PRO_SUCCESS = "GooglePro";

        public static boolean isGoogleProState(Context ctx) {
            return PurchaseStatusStore.hasStatus(ctx, GOOGLE_PRO_SUCCESS);
        }

        public static void markGoogleProState(Context ctx) {
            PurchaseStatusStore.markStatus(ctx, GOOGLE_PRO_SUCCESS);
        }

        public static void clearGoogleProState(Context ctx) {
            PurchaseStatusStore.clearStatus(ctx, GOOGLE_PRO_SUCCESS);
        }
    }

    public abstract static class VrBeepPrefs {
        public static int getVrBeepSoundType(Context ctx) {
            SharedPreferences prefs = getSettingsPreferences(ctx, "NaviKing2_Settings");
            // Returns 0 when no beep sound type was chosen; the setter stores any int.
            return prefs.getInt("vr_beep_sound_type", 0);
        }

        public static void setVrBeepSoundType(Context ctx, int beepType) {
            SharedPreferences prefs = getSettingsPreferences(ctx, "NaviKing2_Settings");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("vr_beep_sound_type", beepType);
            editor.commit();
        }
    }

    public abstract static class FavoritePrefs {
        public static String getCurrentPlanId(Context ctx)
        {
            SharedPreferences prefs = ctx.getSharedPreferences("NaviKing2_Settings", 0);
            // An empty string means no plan is being edited or created; setCurrentPlanId replaces
            // the value with one synchronous commit.
            return prefs.getString("trip_get_current_edit_or_create_plan_id", "");
        }

        public static void setCurrentPlanId(Context ctx, String planId)
        {
            ctx.getSharedPreferences("NaviKing2_Settings", 0).edit().putString("trip_get_current_edit_or_create_plan_id", planId).commit();
        }


        public static String getOriginalRawPlanDetail(Context ctx)
        {
            SharedPreferences prefs = ctx.getSharedPreferences("NaviKing2_Settings", 0);
            // The raw plan detail text is stored as given; an empty string is returned when none
            // was saved.
            return prefs.getString("trip_get_current_edit_original_raw_plan_detail", "");
        }


        public static void setOriginalRawPlanDetail(Context ctx, String rawPlanDetail)
        {
            ctx.getSharedPreferences("NaviKing2_Settings", 0).edit().putString("trip_get_current_edit_original_raw_plan_detail", rawPlanDetail).commit();
        }


        public static int getSelectedPageIndex(Context ctx)
        {
            // Returns page index 0 when none was stored.
            return ctx.getSharedPreferences("NaviKing2_Settings", 0).getInt("trip_current_selected_page_index", 0);
        }


        public static void setSelectedPageIndex(Context ctx, int index)
        {
            ctx.getSharedPreferences("NaviKing2_Settings", 0).edit().putInt("trip_current_selected_page_index", index).commit();
        }

        public static String getMemberRedownloadPlanId(Context ctx) {
            return ctx.getSharedPreferences("NaviKing2_Settings", 0).getString("trip_member_redownload_planId", "");
        }

        public static void setMemberRedownloadPlanId(Context ctx, String planId) {
            ctx.getSharedPreferences("NaviKing2_Settings", 0).edit().putString("trip_member_redownload_planId", planId).commit();
        }

        public static String getMemberNeedUploadPlanId(Context ctx) {
            return ctx.getSharedPreferences("NaviKing2_Settings", 0).getString("trip_member_need_upload_planId", "");
        }

        public static void setMemberNeedUploadPlanId(Context ctx, String planId) {
            ctx.getSharedPreferences("NaviKing2_Settings", 0).edit().putString("trip_member_need_upload_planId", planId).commit();
        }

        public static String getSuggestRedownloadPlanId(Context ctx) {
            return ctx.getSharedPreferences("NaviKing2_Settings", 0).getString("trip_suggest_redownload_planId", "");
        }

        public static void setSuggestRedownloadPlanId(Context ctx, String planId) {
            ctx.getSharedPreferences("NaviKing2_Settings", 0).edit().putString("trip_suggest_redownload_planId", planId).commit();
        }


        public static boolean hasGetServerSuggestList(Context ctx)
        {
            // Reads false until setHasGetServerSuggestList stores true.
            return ctx.getSharedPreferences("NaviKing2_Settings", 0).getBoolean("trip_has_get_server_suggest_list", false);
        }

        public static void setHasGetServerSuggestList(Context ctx, boolean has)
        {
            ctx.getSharedPreferences("NaviKing2_Settings", 0).edit().putBoolean("trip_has_get_server_suggest_list", has).commit();
        }


        public static void setHasSyncMemberTripOnce(Context ctx, boolean has) {
            // Only a setter exists here; the flag is written with a synchronous commit.
            ctx.getSharedPreferences("NaviKing2_Settings", 0).edit().putBoolean("trip_has_sync_member_trip_once", has).commit();
        }

        public static void setPreviewsCurrentPlanId(Context ctx, String planId) {
            ctx.getSharedPreferences("NaviKing2_Settings", 0).edit().putString("trip_previews_current_plan_id", planId).commit();
        }

        public static String getPreviewsCurrentPlanId(Context ctx) {
            return ctx.getSharedPreferences("NaviKing2_Settings", 0).getString("trip_previews_current_plan_id", "");
        }
    }

    public static abstract class AdExpirationPrefs {

        /** Builds the per-ad key from the prefix and the ad identifier. */
        private static String buildKey(String preFixKey, AdIdentifier adid) {
            // Example: the prefix "adActivityStartPrefix" and an ad id of "7" give
            // "adActivityStartPrefix7". The three prefixes keep start time, expiry and voice flag
            // separate for each ad; adid must not be null.
            return preFixKey + adid.getId();
        }
        
        /**
         * Default expiry time: 2017-03-31 of the current time of day, plus 8 hours.
         * @return
         */
        private static long getDefaultAdExpiredTime() {
        	// Calendar.getInstance holds the current moment in the default time zone. set changes
        	// only year, month and day, so the current time of day is kept.
        	Calendar cll = Calendar.getInstance();
        	// Calendar months are zero-based, so the 2 here selects the third month.
        	cll.set(2017,2,31);
    		// Example: called at 14:05, the result is the fixed day at 22:05; called at 20:00,
    		// adding 8 hours rolls over to the next day at 04:00. The default therefore varies
    		// with the time of day of the call.
    		cll.add(Calendar.HOUR, 8);
        	return cll.getTimeInMillis();
        }


        public static void setVoicePreFixWord(Context ctx, AdIdentifier adid, boolean startTime) {
            SharedPreferences prefs = ctx.getSharedPreferences("NaviKing2_Settings", 0);
            // apply writes asynchronously. The boolean parameter is the on or off flag for the
            // voice prefix word that isVoicePreFixWordEnabled reads.
            prefs.edit().putBoolean(buildKey("adActivityVoicePreFixWord", adid), startTime).apply();
        }

        public static void setAdExpiredTime(Context ctx, AdIdentifier adid, long expireTime) {
            SharedPreferences prefs = ctx.getSharedPreferences("NaviKing2_Settings", 0);
            // Stored per ad with apply; getAdExpiredTime reads it back with a computed default.
            prefs.edit().putLong(buildKey("adActivityExpiredPrefix", adid), expireTime).apply();
        }

        public static void setAdStartTime(Context ctx, AdIdentifier adid, long startTime) {
            SharedPreferences prefs = ctx.getSharedPreferences("NaviKing2_Settings", 0);
            prefs.edit().putLong(buildKey("adActivityStartPrefix", adid), startTime).apply();
        }

        public static long getAdStartTime(Context ctx, AdIdentifier adid, long defaultValue) {
            SharedPreferences prefs = ctx.getSharedPreferences("NaviKing2_Settings", 0);
            // The caller supplies the fallback here, unlike getAdExpiredTime, which computes its
            // own.
            return prefs.getLong(buildKey("adActivityStartPrefix", adid), defaultValue);
        }
        
        public static long getAdExpiredTime(Context ctx, AdIdentifier adid) {
            SharedPreferences prefs = ctx.getSharedPreferences("NaviKing2_Settings", 0);
            // The fallback is computed on every call, so with no stored expiry two calls at
            // different times of day can return different values.
            return prefs.getLong(buildKey("adActivityExpiredPrefix", adid), getDefaultAdExpiredTime());
        }

        /**
         * Whether the voice prefix word of the ad activity is enabled. Defaults to true.
         * @param ctx
         * @param adid
         * @return
         */
        public static boolean isVoicePreFixWordEnabled(Context ctx, AdIdentifier adid) {
            SharedPreferences prefs = ctx.getSharedPreferences("NaviKing2_Settings", 0);
            // Reads the key that setVoicePreFixWord writes for the same ad id.
            return prefs.getBoolean(buildKey("adActivityVoicePreFixWord", adid), true);
        }


    }

    public abstract static class TmcPrefs {
        public static long getTmcUpdateTime(Context ctx) {
            SharedPreferences prefs = getSettingsPreferences(ctx, "NaviKing2_Settings");
            // Returns 0 when no update time was stored; no setter for it is in this class.
            return prefs.getLong("TMC_UPDATE_TIME", 0L);
        }
    }

    public abstract static class WebCachePrefs {
        public static String getWebCache(Context context, String key) {
            // Example: key "poi42" is looked up as "WebCachePOI_poi42". null is returned when
            // nothing is cached under it.
            String cacheKey = cachePrefix + key;
            return getSettingsPreferences(context, "NaviKing2_Settings").getString(cacheKey, null);
        }

        public static void setWebCache(Context context, String key, String value) {
            // Must build the key as getWebCache does. These entries sit in the main settings file,
            // so clearSettings removes them.
            String cacheKey = cachePrefix + key;
            SharedPreferences.Editor editor = getSettingsPreferences(context, "NaviKing2_Settings").edit();
            editor.putString(cacheKey, value);
            editor.commit();
        }
    }

    public abstract static class CityFilterPrefs {
        public static void setCityFilter(
                Context context,
                String filterValueTime,
                int filterIdxTime) {
            SharedPreferences pres = context.getSharedPreferences(
                    "NaviKing2_Settings",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pres.edit();
            // The city name and index are written in one commit, so they stay consistent with each
            // other.
            editor.putString("cityFilterCityName", filterValueTime);
            editor.putInt("cityFilterCityIdx", filterIdxTime);
            editor.commit();
        }

        /**
         * Gets the city name of the last filter
         * @param context
         * @return cityFilter 
         */
        public static String getCityFilterCityName(Context context) {
            SharedPreferences pres = context.getSharedPreferences(
                    "NaviKing2_Settings",
                    Context.MODE_PRIVATE);
            String cityFilter = "";
            // Falls back to the localized resource ResourceIds2.cityFilterDefaultName when no
            // filter was saved; the initial empty string is always replaced.
            cityFilter = pres.getString("cityFilterCityName", context
                    .getString(ResourceIds2.cityFilterDefaultName));
            return cityFilter;
        }

        /**
         * Gets the city idx of the last filter, -1 if none
         * @param context
         * @return int
         */
        public static int getCityFilterCityIdx(Context context) {
            SharedPreferences pres = context.getSharedPreferences(
                    "NaviKing2_Settings",
                    Context.MODE_PRIVATE);
            int idx = 0;
            // Returns -1 when no index was stored; the initial 0 is always overwritten.
            idx = pres.getInt("cityFilterCityIdx", -1);
            return idx;
        }

        public static void setUploadInvalidCityTown(Context context, String cityTown) {
            SharedPreferences pres = context.getSharedPreferences("NaviKing2_Settings", 0);
            SharedPreferences.Editor editor = pres.edit();
            editor.putString("uploadInvalidAddressCityTown", cityTown);
            editor.commit();
        }

        public static String getUploadInvalidCityTown(Context context) {
            SharedPreferences pres = context.getSharedPreferences("NaviKing2_Settings", 0);
            // Falls back to the same resource string as the city filter name when no value was
            // uploaded.
            return pres.getString("uploadInvalidAddressCityTown", context.getString(ResourceIds2.cityFilterDefaultName));
        }
    }

    public abstract static class DbUpdatePrefs {
        public static void setNewMapData(Context context, boolean hasNewMapData) {
            // These flags live in their own database-update file, so clearSettings on the main
            // file does not reset them.
            SharedPreferences pres = context.getSharedPreferences("NaviKing2_DBUpdate", 0);
            SharedPreferences.Editor editor = pres.edit();
            editor.putBoolean("hasNewMapData", hasNewMapData);
            editor.commit();
        }

        public static boolean hasNewMapData(Context context) {
            SharedPreferences pres = context.getSharedPreferences("NaviKing2_DBUpdate", 0);
            // Reads false until setNewMapData stores true.
            return pres.getBoolean("hasNewMapData", false);
        }

        public static void setNewVrData(Context context, boolean hasNewVrData) {
            SharedPreferences pres = context.getSharedPreferences("NaviKing2_DBUpdate", 0);
            SharedPreferences.Editor editor = pres.edit();
            editor.putBoolean("hasNewVRData", hasNewVrData);
            editor.commit();
        }

        public static boolean hasNewVrData(Context context) {
            SharedPreferences pres = context.getSharedPreferences("NaviKing2_DBUpdate", 0);
            // Reads false until setNewVrData stores true.
            return pres.getBoolean("hasNewVRData", false);
        }

    }

    public abstract static class KmptCachePrefs {
        public static String getRoadInfoCache(Context context) {
            // Passes null as the default, so callers get null rather than an empty string when
            // nothing is cached.
            return getRoadInfoCacheOrDefault(context, null);
        }

        public static void setRoadInfoCache(Context context, String value) {
            SharedPreferences pres =
                    context.getSharedPreferences("NaviKing2_Settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pres.edit();
            editor.putString("KmptCacheForRoadInfo", value);
            editor.commit();
        }

        public static String getRoadInfoCacheOrDefault(Context context, String def) {
            SharedPreferences pres =
                    context.getSharedPreferences("NaviKing2_Settings", Context.MODE_PRIVATE);
            // Returns def when the key is absent, so callers choose their own fallback.
            return pres.getString("KmptCacheForRoadInfo", def);
        }

        public static String getCityRoadInfoCache(Context context) {
            // Like getRoadInfoCache, this passes null so an empty cache reads null.
            return getCityRoadInfoCacheOrDefault(context, null);
        }

        public static void setCityRoadInfoCache(Context context, String value) {
            SharedPreferences pres =
                    context.getSharedPreferences("NaviKing2_Settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pres.edit();
            editor.putString("KmptCacheForCityRoadInfo", value);
            editor.commit();
        }

        public static String getCityRoadInfoCacheOrDefault(Context context, String def) {
            SharedPreferences pres =
                    context.getSharedPreferences("NaviKing2_Settings", Context.MODE_PRIVATE);
            return pres.getString("KmptCacheForCityRoadInfo", def);
        }

        public static String getRouteListCache(Context context, int type) {
            SharedPreferences pres =
                    context.getSharedPreferences("NaviKing2_Settings", Context.MODE_PRIVATE);
            // Example: type 3 gives "pref_kmpt_cache_route_list_id_3". Each type has its own
            // entry, and null is returned when it is absent.
            String key = "pref_kmpt_cache_route_list_id_" + String.valueOf(type);
            return pres.getString(key, null);
        }

        public static void setRouteListCache(Context context, int type, String value) {
            SharedPreferences pres =
                    context.getSharedPreferences("NaviKing2_Settings", Context.MODE_PRIVATE);
            String key = "pref_kmpt_cache_route_list_id_" + String.valueOf(type);
            SharedPreferences.Editor editor = pres.edit();
            editor.putString(key, value);
            editor.commit();
        }

        public static String getUrbanRoadListCache(Context context, int type) {
            SharedPreferences pres =
                    context.getSharedPreferences("NaviKing2_Settings", Context.MODE_PRIVATE);
            // Same scheme with a different prefix, so the route list and urban road caches for the
            // same type never collide.
            String key = "pref_kmpt_cache_urbanroad_list_id_" + String.valueOf(type);
            return pres.getString(key, null);
        }

        public static void setUrbanRoadListCache(Context context, int type, String value) {
            SharedPreferences pres =
                    context.getSharedPreferences("NaviKing2_Settings", Context.MODE_PRIVATE);
            String key = "pref_kmpt_cache_urbanroad_list_id_" + String.valueOf(type);
            SharedPreferences.Editor editor = pres.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    public abstract static class OilPricePrefs {
        public static void setOilPriceData(Context context, String newPrice) {
            SharedPreferences prefs = getSettingsPreferences(context, "NaviKing2_Settings");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("oil_price_data", newPrice);
            editor.commit();
        }

        public static String getOilPriceData(Context context) {
            SharedPreferences prefs = getSettingsPreferences(context, "NaviKing2_Settings");
            // Returns an empty string when no oil price data was saved.
            return prefs.getString("oil_price_data", "");
        }

        public static void setOilPriceLastUpdated(Context context, long lastUpdatedTime) {
            SharedPreferences prefs = getSettingsPreferences(context, "NaviKing2_Settings");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("oil_price_data_last_updated", lastUpdatedTime);
            editor.commit();
        }

        public static long getOilPriceLastUpdated(Context context) {
            SharedPreferences prefs = getSettingsPreferences(context, "NaviKing2_Settings");
            // Returns -1 as the never-updated marker; any stored value is returned as it is.
            return prefs.getLong("oil_price_data_last_updated", -1L);
        }
    }

    public static abstract class GuideVolumePrefs {
        public static int getNaviGuideVolume(Context context) {
            SharedPreferences pres =
                    context.getSharedPreferences("NaviKing2_Settings", Context.MODE_PRIVATE);
            // The volume is not range-checked here; any int stored by the setter is returned.
            return pres.getInt("navi_guide_volume", 10);  // default volume is 10

        }

        public static void setNaviGuideVolume(Context context, int value) {
            SharedPreferences pref =
                    context.getSharedPreferences("NaviKing2_Settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("navi_guide_volume", value);
            // apply writes asynchronously, but the in-memory value is updated at once for later
            // reads.
            editor.apply();
        }
    }

    public abstract static class MovingDbPrefs {
        public static boolean isIgnoreMovingDb(Context context) {
            SharedPreferences pref = getSettingsPreferences(context, "NaviKing2_Settings");
            // Falls back to false. The setter only ever writes true, so once set the flag stays
            // until clearSettings runs.
            return pref.getBoolean("android11_ignore_moving_db", false);
        }

        public static void setIgnoreMovingDb(Context context) {
            SharedPreferences prefs = getSettingsPreferences(context, "NaviKing2_Settings");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("android11_ignore_moving_db", true);
            editor.commit();
        }

    }

	public abstract static class PoutmPrefs {
		public static String getPoutmTm(Context context) {
			// Returns null when savePoutm was never called.
			return getSettingsPreferences(context,
					"NaviKing2_Settings").getString("poutmTm", null);
		}

		public static String getPoutmUriTm(Context context) {
			return getSettingsPreferences(context,
					"NaviKing2_Settings").getString("poutmUriTm",
					null);
		}

		public static void savePoutm(Context context, String tm, String uriTm) {
			SharedPreferences.Editor editor = getSettingsPreferences(context,
					"NaviKing2_Settings").edit();
			// Both values are committed together, so the two getters always see a matching pair.
			editor.putString("poutmTm", tm);
			editor.putString("poutmUriTm", uriTm);
			editor.commit();
		}
	}

    /**
     * A status counts as set when the stored value equals the current hami version.
     */
    public abstract static class PurchaseStatusStore {
        /**
         * Marking stores the current version string under key in the authorization file; hasStatus
         * later compares it with a fresh read.
         */
        static void markStatus(Context context, String key) {
            saveHamiVersion(context, key);
        }

        static boolean hasStatus(Context context, String key) {
            return matchesHamiVersion(context, key);
        }

        static void clearStatus(Context context, String key) {
            removeStatus(context, key);
        }

        private static String getHamiVersion(Context context) throws HamiVersionException {
            // May throw HamiVersionException; every caller below catches it.
            return HamiVersionReader.readValue(context, "hamiversion");
        }

        private static boolean matchesHamiVersion(Context context, String key) {
            SharedPreferences prefs = context.getSharedPreferences("Auth_common_settings", 0);
            // null when the status was never marked or has been cleared.
            String cvs = prefs.getString(key, null);
            String hvs = "";
            try {
                // If reading the current version fails, hvs stays an empty string, so the status
                // matches only when the stored value is itself empty.
                hvs = getHamiVersion(context);
            } catch (HamiVersionException e) {
                e.printStackTrace();
            }
            // Example: stored "3" with current "3" gives true. After the current value becomes
            // "4", the same stored "3" gives false, so the status must be marked again.
            return cvs != null ? cvs.equals(hvs) : false;
        }

        private static void saveHamiVersion(Context context, String key) {
            try {
                // The version is read first. If that throws, nothing is written and any previously
                // stored value stays.
                String hvs = getHamiVersion(context);
                SharedPreferences prefs = context.getSharedPreferences("Auth_common_settings", 0);
                prefs.edit().putString(key, hvs).commit();
            } catch (HamiVersionException e) {
                e.printStackTrace();
            }
        }

        private static void removeStatus(Context context, String key) {
            SharedPreferences prefs = context.getSharedPreferences("Auth_common_settings", 0);
            // SharedPreferences.Editor treats putting a null string as removing the key, so
            // hasStatus then returns false.
            prefs.edit().putString(key, null).commit();
        }
    }

    public abstract static class NewFeaturePrefs {
        public static boolean isShowNewFeatureDialog(Context context) {
        	// Falls back to true, so the dialog shows until the setter below stores false with
        	// apply.
        	return getSettingsPreferences(context, "NaviKing2_Settings").getBoolean("ad_show_new_feature_dialog_201711127", true);
        }

        public static void setShowNewFeatureDialog(Context context, boolean value) {
        	getSettingsPreferences(context, "NaviKing2_Settings").edit().putBoolean("ad_show_new_feature_dialog_201711127", value).apply();
        }

        public static boolean isAirwavesThemeOpen(Context context) {
        	// Falls back to true; the setter writes with apply, which updates memory at once and
        	// disk asynchronously.
        	return getSettingsPreferences(context, "NaviKing2_Settings").getBoolean("airwaves20171127_theme_open", true);
        }

        public static void setAirwavesThemeOpen(Context context, boolean value) {
        	getSettingsPreferences(context, "NaviKing2_Settings").edit().putBoolean("airwaves20171127_theme_open", value).apply();
        }

        public static void setAirwavesThemeNeedRecreate(Context context, boolean value) {
        	// Only a setter exists here; it writes with apply.
        	getSettingsPreferences(context, "NaviKing2_Settings").edit().putBoolean("airwaves20171127_theme_home_need_recreate_to_change", value).apply();
        }
    }

    /**
     * Whether the ad guide page has been shown; it is only ever written true.
     */
    public abstract static class AdGuidePrefs {
        public static boolean isAdGuideShown(Context context) {
            return getSettingsPreferences(context, "NaviKing2_Settings").getBoolean("ad_guide_shown", false);
        }

        public static void setAdGuideShown(Context context) {
            getSettingsPreferences(context, "NaviKing2_Settings").edit().putBoolean("ad_guide_shown", true).commit();
        }
    }

    public abstract static class AirwavesPrefs {
        /** Icon type 0 and any other type are stored under the suffixes 0 and 1. */
        public static float getIconLocation(Context context, int iconType, String key, float value) {
            // iconType 0 maps to slot 0 and any other value to slot 1. For example, iconType 5
            // reads key followed by "1".
            int type = 0;
            if (iconType == 0) {
                type = 0;
            } else {
                type = 1;
            }
            // The caller's value is returned when that slot was never saved.
            return context.getSharedPreferences("NaviKing2_Settings", 0).getFloat(key + type, value);
        }

        public static float getIconLocationX(Context context, int iconType, float value) {
            return getIconLocation(context, iconType, "icon_location_x", value);
        }

        public static float getIconLocationY(Context context, int iconType, float value) {
            return getIconLocation(context, iconType, "icon_location_y", value);
        }

        public static boolean hasAirwavesRestored(Context context) {
            return getSettingsPreferences(context, "NaviKing2_Settings").getBoolean("airwaves_has_restore", false);
        }

        public static boolean hasAirwavesSetUp(Context context) {
            return getSettingsPreferences(context, "NaviKing2_Settings").getBoolean("airwaves_has_set_up", false);
        }
        
        public static boolean hasAirwavesVoiceSetUp(Context context) {
            return getSettingsPreferences(context, "NaviKing2_Settings").getBoolean("airwaves_voice_has_set_up", false);
        }

        public static boolean isAirwavesGuideShown(Context context)
        {
            // Reads false until setAirwavesGuideShown stores true.
            return context.getSharedPreferences("NaviKing2_Settings", 0).getBoolean("airwaves_guide_show", false);
        }

        public static void setAirwavesGuideShown(Context context)
        {
            SharedPreferences prefs = getSettingsPreferences(context, "NaviKing2_Settings");
            // Only ever writes true, with an asynchronous apply.
            prefs.edit().putBoolean("airwaves_guide_show", true).apply();
        }

        public static void saveIconLocation(Context context, int iconType, float x, float y) {
            // Same mapping as getIconLocation, so saved positions land in the slot the getters
            // read.
            int type = 0;
            if (iconType == 0) {
                type = 0;
            } else {
                type = 1;
            }
            SharedPreferences prefs = getSettingsPreferences(context, "NaviKing2_Settings");
            // x and y are committed in one write, so a reader never sees one updated without the
            // other.
            prefs.edit().putFloat("icon_location_x" + type, x).putFloat("icon_location_y" + type, y)
                    .commit();
        }

        public static void setAirwavesRestored(Context context) {
            // Only ever writes true, with apply.
            getSettingsPreferences(context, "NaviKing2_Settings").edit().putBoolean("airwaves_has_restore", true).apply();
        }

        public static void setAirwavesHasSetUp(Context context)
        {
            putAirwavesFlag(context, true, "airwaves_has_set_up");
        }

        /**
         * Shared helper used by the two set-up flags; it commits synchronously.
         */
        public static void putAirwavesFlag(Context context, boolean value, String key) {
            SharedPreferences prefs = getSettingsPreferences(context, "NaviKing2_Settings");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }

        public static void setAirwavesVoiceHasSetUp(Context context)
        {
            putAirwavesFlag(context, true, "airwaves_voice_has_set_up");

        }
    }

    public static abstract class ParkingSettings {
        public static int getSettingParkingNormal(Context context) {
            SharedPreferences prefs = getSettingsPreferences(context, "NaviKing2_Settings");
            // Returns 0 when no parking setting was stored.
            return prefs.getInt("SettingParkingNormal", 0);
        }
        public static void setSettingParkingNormal(Context context, int value) {
            SharedPreferences prefs = getSettingsPreferences(context, "NaviKing2_Settings");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("SettingParkingNormal", value);
            editor.commit();
        }
    }

    public abstract static class VehicleMarkPrefs {

        static String buildKey(VehicleCode veh) {
            // The key ends with whatever VehicleCode.getType returns, giving one stored index per
            // vehicle type; veh must not be null.
            return "UserSelectedVehiclemarkIndex" + veh.getType();
        }

        public static void setSelectedVehicleMarkIndex(Context ctx, VehicleCode veh, int idx) {
            String key = buildKey(veh);
            SharedPreferences prefs = getSettingsPreferences(ctx, "NaviKing2_Settings");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(key, idx);
            editor.commit();
        }

        public static int getSelectedVehicleMarkIndex(Context ctx, VehicleCode veh) {
            String key = buildKey(veh);
            SharedPreferences prefs = getSettingsPreferences(ctx, "NaviKing2_Settings");
            // Returns 0 when no mark was chosen for that vehicle type.
            return prefs.getInt(key, 0);
        }

        public static void setVehicleMarkValue(Context ctx, int idx, int value) {
            // Storage is delegated to NaviSettings.RoutingOptions; this class keeps no key of its
            // own for these values.
            NaviSettings.RoutingOptions.setVehicleTypeName(ctx, idx, value);
        }

        public static int getVehicleMarkValue(Context ctx, int idx) {
            return NaviSettings.RoutingOptions.getVehicleTypeIndex(ctx, idx);
        }

        public static int getVehicleMarkDefault(Context ctx) {
            return NaviSettings.RoutingOptions.getDefaultVehicleType(ctx);
        }
    }

    public abstract static class SearchInputPrefs {
        public static boolean isSearchInputSystem(Context ctx)
        {
            SharedPreferences prefs = ctx.getSharedPreferences("NaviKing2_Settings", 0);
            // The default comes from the mutable field defaultSearchInputSystem, read on each
            // call.
            return prefs.getBoolean("SearchInputIsSystem", defaultSearchInputSystem);
        }
        public static boolean isQuickPinInputMethod(Context ctx)
        {
            SharedPreferences prefs = ctx.getSharedPreferences("NaviKing2_Settings", 0);
            // Falls back to true until setQuickPinInputMethod stores another value.
            return prefs.getBoolean("isQuickPinInputMethod", true);
        }
        public static void setSearchInputSystem(Context ctx, boolean value)
        {
            SharedPreferences prefs = ctx.getSharedPreferences("NaviKing2_Settings", 0);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("SearchInputIsSystem", value);
            editor.commit();
        }
        public static void setQuickPinInputMethod(Context ctx, boolean value)
        {
            SharedPreferences prefs = ctx.getSharedPreferences("NaviKing2_Settings", 0);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("isQuickPinInputMethod", value);
            editor.commit();
        }
    }

	/** Stores the privacy statement and terms urls and version; incomplete data is ignored.*/
	public static void saveDeclareTerms(Context context, UpdateResult.TermsUrls terms) {
		// All four fields must be non-null and contain non-whitespace text. If any fails, the
		// method returns without writing, and previously stored terms stay.
		if (terms == null
				|| !isNotBlank(terms.getVersion())
				|| !isNotBlank(terms.getPrivacyPolicyUrl())
				|| !isNotBlank(terms.getNavikingTermsUrl())
				|| !isNotBlank(terms.getKingwayTermsUrl())) {
			return;
		}
		SharedPreferences pres = getSettingsPreferences(context, "NaviKing2_Settings");
		SharedPreferences.Editor editor = pres.edit();
		// Values are trimmed before storing; for example " 2.1 " is stored as "2.1".
		String latestVersion = terms.getVersion().trim();
		editor.putString("DeclareTermsVersion", latestVersion);
		editor.putString("DeclarePrivacyPolicyUrl", terms.getPrivacyPolicyUrl().trim());
		editor.putString("DeclareNaviKingTermsUrl", terms.getNavikingTermsUrl().trim());
		editor.putString("DeclareKingwayTermsUrl", terms.getKingwayTermsUrl().trim());
		// These reads go to the committed store, not the editor. None of the three keys is changed
		// by the puts above, so the values read are current.
		boolean hasAgreedCurrentTerms = pres.getBoolean("DeclareScreen", false);
		boolean hasUpdateBaseline = pres.getBoolean("DeclareUpdateBaselineInitialized", false);
		// True only when the agreed version stored by setDeclareScreen was the "0.0" fallback,
		// meaning agreement happened before any terms version had been saved.
		boolean agreedDefaultVersion = "0.0".equals(pres.getString("DeclareVersion", ""));
		// An agreed user without a baseline takes the latest version as the agreed one
		if (hasAgreedCurrentTerms && (!hasUpdateBaseline || agreedDefaultVersion)) {
			// Example: agreement was recorded while no terms version was stored, so DeclareVersion
			// is "0.0". Saving terms version "2.1" then moves DeclareVersion to "2.1", and
			// isDeclareUpdateRequired does not ask again for that version.
			editor.putString("DeclareVersion", latestVersion);
			editor.putBoolean("DeclareUpdateBaselineInitialized", true);
		}
		// The terms fields and any baseline change are committed together.
		editor.commit();
	}

	public static String getDeclarePrivacyPolicyUrl(Context context) {
		// Returns the stored URL if it is not blank, otherwise the URL from the bundled string
		// resource.
		return getDeclareValidString(context, "DeclarePrivacyPolicyUrl",
				context.getString(ResourceIds2.privacyPolicyUrl));
	}

	public static String getDeclareNaviKingTermsUrl(Context context) {
		return getDeclareValidString(context, "DeclareNaviKingTermsUrl",
				context.getString(ResourceIds2.naviKingTermsUrl));
	}

	public static String getDeclareCompanyTermsUrl(Context context) {
		return getDeclareValidString(context, "DeclareKingwayTermsUrl",
				context.getString(ResourceIds2.companyTermsUrl));
	}

	public static String getDeclareTermsVersion(Context context) {
		// "0.0" is the fallback; setDeclareScreen may store it as the agreed version, and
		// saveDeclareTerms later replaces it.
		return getDeclareValidString(context, "DeclareTermsVersion", "0.0");
	}

	/**Whether the major version of the terms is newer than the agreed one.*/
	public static boolean isDeclareUpdateRequired(Context context) {
		// Without a stored agreement no update is reported; only an agreed state can require a new
		// agreement.
		if (!isDeclareScreen(context)) {
			return false;
		}
		SharedPreferences pres = getSettingsPreferences(context,
				"NaviKing2_Settings");
		// Raw stored version, blank when saveDeclareTerms never succeeded, in which case no update
		// is required.
		String currentVersion = pres.getString("DeclareTermsVersion", "");
		if (!isNotBlank(currentVersion)) {
			return false;
		}
		int agreedMajorVersion = parseMajorVersion(pres.getString(
				"DeclareVersion", ""));
		int currentMajorVersion = parseMajorVersion(currentVersion);
		// Only the major numbers are compared. Agreed "1.3" with current "2.0" gives 1 < 2, so
		// true; agreed "2.0" with "2.9" gives false; an absent or unparseable agreed version gives
		// -1 and so false.
		return agreedMajorVersion >= 0
				&& currentMajorVersion > agreedMajorVersion;
	}

	/**Stores whether the user agreed; agreeing records the current terms version.*/
	public static void setDeclareScreen(Context context, boolean value) {
		SharedPreferences pres = getSettingsPreferences(context, "NaviKing2_Settings");
		SharedPreferences.Editor editor = pres.edit();
		// Agreeing stores the terms version known now, the time in milliseconds and the baseline
		// flag, so saveDeclareTerms leaves the agreed version alone unless it is "0.0".
		editor.putBoolean("DeclareScreen", value);
		if (value) {
			// getDeclareTermsVersion reads the committed store, so it returns the terms version
			// saved earlier, or "0.0" if none was saved.
			editor.putString("DeclareVersion", getDeclareTermsVersion(context));
			editor.putLong("DeclareAgreedAt", System.currentTimeMillis());
			editor.putBoolean("DeclareUpdateBaselineInitialized", true);
		} else {
			// Withdrawing removes the agreed version, the timestamp and the baseline, so
			// isDeclareUpdateRequired returns false and a later agreement starts from scratch.
			editor.remove("DeclareVersion");
			editor.remove("DeclareAgreedAt");
			editor.remove("DeclareUpdateBaselineInitialized");
		}
		editor.commit();
	}

	public static boolean isDeclareScreen(Context context) {
		SharedPreferences pres = getSettingsPreferences(context, "NaviKing2_Settings");
		return pres.getBoolean("DeclareScreen", false);
	}

	/**
	 * Returns the stored value, or the default when it is missing or blank.
	 */
	private static String getDeclareValidString(Context context, String key,
			String defaultValue) {
		SharedPreferences pres = getSettingsPreferences(context,
				"NaviKing2_Settings");
		String value = pres.getString(key, defaultValue);
		// A stored whitespace-only string counts as absent; for example "  " yields the default.
		return isNotBlank(value) ? value : defaultValue;
	}

	/**
	 * Extracts the integer before the first dot of a version string, returning -1 when there is
	 * none, which isDeclareUpdateRequired treats as unknown.
	 */
	private static int parseMajorVersion(String version) {
		if (!isNotBlank(version)) {
			return -1;
		}
		String majorText = version.trim();
		// Example: " 3.10 " trims to "3.10", is cut at the first dot to "3" and parses to 3; "5"
		// has no dot and parses to 5.
		int separatorIndex = majorText.indexOf('.');
		if (separatorIndex >= 0) {
			majorText = majorText.substring(0, separatorIndex);
		}
		try {
			return Integer.parseInt(majorText);
		} catch (NumberFormatException e) {
			// A non-numeric or empty major part, such as "v2" or the empty text before the dot in
			// ".5", yields -1.
			return -1;
		}
	}

	private static boolean isNotBlank(String value) {
		// Whitespace-only text counts as blank, because trim removes it.
		return value != null && !value.trim().isEmpty();
	}

    public static void setHomeLocation(Context context, int homeType, String homeAddr, String homeName, String homeRegion, int homeLon, int homeLat, int homeRoadId) {
        // All seven home fields are put on one editor and committed together, so the stored place
        // never mixes old and new fields.
        SharedPreferences pres = getSettingsPreferences(context, "NaviKing2_Settings");
        SharedPreferences.Editor editor = pres.edit();
        editor.putInt("SetHomeLocationType", homeType);
        editor.putString("SetHomeLocationAddr", homeAddr);
        editor.putString("SetHomeLocationRegion", homeRegion);
        editor.putString("SetHomeLocationName", homeName);
        editor.putInt("SetHomeLocationLon", homeLon);
        // The latitude key is spelled "SetHomeLocationlat" with a lowercase l; getHomeLocation
        // reads the same spelling.
        editor.putInt("SetHomeLocationlat", homeLat);
        editor.putInt("SetHomeRoadId", homeRoadId);
        editor.commit();
    }

    public static FavoritePlace getHomeLocation(Context context) {
        FavoritePlace homePlace = new FavoritePlace();
        SharedPreferences pres = getSettingsPreferences(context, "NaviKing2_Settings");
        // Type -1 means no home was saved, which tells an empty slot from a set one; the other
        // fields fall back to empty strings or 0.
        homePlace.type = pres.getInt("SetHomeLocationType", -1);
        homePlace.address = pres.getString("SetHomeLocationAddr", "");
        homePlace.adminArea = pres.getString("SetHomeLocationRegion", "");
        homePlace.name = pres.getString("SetHomeLocationName", "");
        // The longitude key fills citusX and the latitude key fills citusY, matching the order of
        // setHomeLocation's arguments.
        homePlace.citusX = pres.getInt("SetHomeLocationLon", 0);
        homePlace.citusY = pres.getInt("SetHomeLocationlat", 0);
        homePlace.roadId = pres.getInt("SetHomeRoadId", 0);
        return homePlace;
    }

    public static void setOfficeLocation(Context context, int officeType, String officeAddr, String officeName, String officeRegion, int officeLon, int officeLat, int officeRoadId) {
        // Same layout as setHomeLocation under Office keys, also committed as one write.
        SharedPreferences pres = getSettingsPreferences(context, "NaviKing2_Settings");
        SharedPreferences.Editor editor = pres.edit();
        editor.putInt("SetOfficeLocationType", officeType);
        editor.putString("SetOfficeLocationAddr", officeAddr);
        editor.putString("SetOfficeLocationRegion", officeRegion);
        editor.putString("SetOfficeLocationName", officeName);
        editor.putInt("SetOfficeLocationLon", officeLon);
        editor.putInt("SetOfficeLocationlat", officeLat);
        editor.putInt("SetOfficeRoadId", officeRoadId);
        editor.commit();
    }

    public static FavoritePlace getOfficeLocation(Context context) {
        FavoritePlace officePlace = new FavoritePlace();
        SharedPreferences pres = getSettingsPreferences(context, "NaviKing2_Settings");
        // Type -1 marks an unset office, the same convention as the home place.
        officePlace.type = pres.getInt("SetOfficeLocationType", -1);
        officePlace.address = pres.getString("SetOfficeLocationAddr", "");
        officePlace.adminArea = pres.getString("SetOfficeLocationRegion", "");
        officePlace.name = pres.getString("SetOfficeLocationName", "");
        officePlace.citusX = pres.getInt("SetOfficeLocationLon", 0);
        officePlace.citusY = pres.getInt("SetOfficeLocationlat", 0);
        officePlace.roadId = pres.getInt("SetOfficeRoadId", 0);
        return officePlace;
    }

    public static void setCheckCouponTime(Context context, String time) {
        SharedPreferences pres =
                context.getSharedPreferences(
                        "NaviKing2_Settings",
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pres.edit();
        editor.putString("CheckCouponTime", time);
        editor.commit();
    }

    public static String getCheckCouponTime(Context context) {
        SharedPreferences pref =
                context.getSharedPreferences(
                        "NaviKing2_Settings",
                        Context.MODE_PRIVATE);
        // A fixed date string is returned when no check time was stored; the text is not parsed
        // here.
        return pref.getString("CheckCouponTime", "2014-06-01");
    }

    public static void setUploadHomeAndOfficeRawData(Context context, String rawData) {
        SharedPreferences pres =
                context.getSharedPreferences(
                        "NaviKing2_Settings",
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pres.edit();
        // Raw upload text stored as given; the getter returns an empty string when it is absent.
        editor.putString("upload_home_and_office_raw_data", rawData);
        editor.commit();
    }

    public static String getUploadHomeAndOfficeRawData(Context context) {
        SharedPreferences pref =
                context.getSharedPreferences(
                        "NaviKing2_Settings",
                        Context.MODE_PRIVATE);
        return pref.getString("upload_home_and_office_raw_data", "");
    }

    public static void setUploadSettingsRawData(Context context, String rawData) {
        SharedPreferences pres =
                context.getSharedPreferences(
                        "NaviKing2_Settings",
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pres.edit();
        // Raw upload text stored as given; getUploadSettingsRawData returns an empty string when
        // it is absent.
        editor.putString("upload_settings_values_raw_data", rawData);
        editor.commit();
    }

    public static String getUploadSettingsRawData(Context context) {
        SharedPreferences pref =
                context.getSharedPreferences(
                        "NaviKing2_Settings",
                        Context.MODE_PRIVATE);
        return pref.getString("upload_settings_values_raw_data", "");
    }

    public static void setEnginePid(
            Context context,
            int pid) {
        // Multi-process mode here, so a pid written by one process is reloaded when another
        // process fetches the file.
        SharedPreferences pres =
                context.getSharedPreferences(
                        "NaviKing2_Settings",
                        Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = pres.edit();
        editor.putInt("EnginePid", pid);
        editor.commit();
    }

    public static int getEnginePid(Context context) {
        SharedPreferences pref =
                context.getSharedPreferences(
                        "NaviKing2_Settings",
                        Context.MODE_MULTI_PROCESS);
        // Returns -1 when no pid is stored, the same value resetEnginePid writes.
        return pref.getInt("EnginePid", -1);
    }

    public static void resetEnginePid(Context context) {
        // Writes -1 instead of removing the key, matching the getter's default.
        setEnginePid(context, -1);
    }

    public static void setEngineHasBind(Context context, boolean hasBind) {
        // Goes through the multi-process helper like the pid accessors; no getter for this flag is
        // in this class.
        SharedPreferences pres = getSettingsPreferencesMode4(context, "NaviKing2_Settings");
        SharedPreferences.Editor editor = pres.edit();
        editor.putBoolean("EngineHasBind", hasBind);
        editor.commit();
    }

    public static abstract class SystemLocationPrefs {

        public static void setSystemLocationIndex(Context ctx, CurrentLocation.LocationSource type) {
            SharedPreferences prefs = getSettingsPreferences(ctx, "NaviKing2_Settings");
            SharedPreferences.Editor editor = prefs.edit();
            // Stored as the ordinal, so reordering the LocationSource constants changes the meaning
            // of values already stored. type must not be null.
            editor.putInt("systemLocationIndex", type.ordinal());
            editor.commit();
        }

        public static int getSystemLocationIndex(Context ctx) {
            SharedPreferences prefs = getSettingsPreferences(ctx, "NaviKing2_Settings");
            // Falls back to the ordinal of LocationSource.SYSTEM when no source was stored.
            return prefs.getInt("systemLocationIndex", CurrentLocation.LocationSource.SYSTEM.ordinal());
        }
    }


    public abstract static class DialogContentPrefs {

        /**
         * true : first time show dialog
         * false: not first time
         */
        public static void setFirstTimeShowDialog(Context ctx, Boolean bool) {
            // Each value in this group lives in its own single-key file, so clearSettings on the
            // main file leaves them untouched.
            SharedPreferences prefs = getSettingsPreferences(ctx, "Name_isFirstTimeShowDialog");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("isFirstTimeShowDialog", bool);
            editor.commit();
        }

        public static boolean isFirstTimeShowDialog(Context ctx) {
            SharedPreferences prefs = getSettingsPreferences(ctx, "Name_isFirstTimeShowDialog");
            // Falls back to true until setFirstTimeShowDialog stores false.
            return prefs.getBoolean("isFirstTimeShowDialog", true);
        }


         /**
         * false: not show dialog
         * true : show dialog
         */
        public static void setShowDialog(Context ctx, boolean bool) {
            SharedPreferences prefs = getSettingsPreferences(ctx, "Name_isShowDialog");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("isShowDialog", bool);
            editor.commit();
        }

        public static boolean isShowDialog(Context ctx) {
            SharedPreferences prefs = getSettingsPreferences(ctx, "Name_isShowDialog");
            // Falls back to true, so the dialog shows until setShowDialog stores false.
            return prefs.getBoolean("isShowDialog", true);
        }


        /**
         * ----------- discount dialog title------------
         */
        public static void setDiscountTitle(Context ctx, String title) {
            SharedPreferences prefs = getSettingsPreferences(ctx, "Name_discount_dialogTitle");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("discountDialogTitle", title);
            editor.commit();
        }

         public static String getDiscountTitle(Context ctx) {
            SharedPreferences prefs = getSettingsPreferences(ctx, "Name_discount_dialogTitle");
            // The dialog text getters in this group all return an empty string when nothing was
            // stored.
            return prefs.getString("discountDialogTitle", "");
        }


        /**
         * ----------- discount dialog sub title------------
         */
        public static void setDiscountSubTitle(Context ctx, String subTitle) {
            SharedPreferences prefs = getSettingsPreferences(ctx, "Name_discount_dialogSubTitle");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("discountDialogSubTitle", subTitle);
            editor.commit();
        }

         public static String getDiscountSubTitle(Context ctx) {
            SharedPreferences prefs = getSettingsPreferences(ctx, "Name_discount_dialogSubTitle");
            return prefs.getString("discountDialogSubTitle", "");
        }


         /**
         * ----------- banner url ------------
         */
        public static void setBannerUrl(Context ctx, String Url) {
            SharedPreferences prefs = getSettingsPreferences(ctx, "Name_banner_url");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("bannerUrl", Url);
            editor.commit();
        }

         public static String getBannerUrl(Context ctx) {
            SharedPreferences prefs = getSettingsPreferences(ctx, "Name_banner_url");
            return prefs.getString("bannerUrl", "");
        }

        /**
         * -----------termination dialog title------------
         */
        public static void setTerminationTitle(Context ctx, String title) {
            SharedPreferences prefs = getSettingsPreferences(ctx, "Name_termination_dialogTitle");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("terminationDialogTitle", title);
            editor.commit();
        }

         public static String getTerminationTitle(Context ctx) {
            SharedPreferences prefs = getSettingsPreferences(ctx, "Name_termination_dialogTitle");
            return prefs.getString("terminationDialogTitle", "");
        }

         /**
         * -----------termination dialog Content------------
         */
        public static void setTerminationContent(Context ctx, String content) {
            SharedPreferences prefs = getSettingsPreferences(ctx, "Name_termination_dialogContent");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("terminationDialogContent", content);
            editor.commit();
        }

         public static String getTerminationContent(Context ctx) {
            SharedPreferences prefs = getSettingsPreferences(ctx, "Name_termination_dialogContent");
            return prefs.getString("terminationDialogContent", "");
        }

        /**
         * ----------- header dialog content ------------
         */
        public static void setDialogContent(Context ctx, String content) {
            SharedPreferences prefs = getSettingsPreferences(ctx, "Name_dialogContent");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("dialogContent", content);
            editor.commit();
        }

         public static String getDialogContent(Context ctx) {
            SharedPreferences prefs = getSettingsPreferences(ctx, "Name_dialogContent");
            return prefs.getString("dialogContent", "");
        }

        /**
         * ----------- header dialog image content ------------
         */
        public static void setDialogImageContent(Context ctx, String content) {
            SharedPreferences prefs = getSettingsPreferences(ctx, "Name_dialogImageContent");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("dialogImageContent", content);
            editor.commit();
        }
         public static String getDialogImageContent(Context ctx) {
            SharedPreferences prefs = getSettingsPreferences(ctx, "Name_dialogImageContent");
            return prefs.getString("dialogImageContent", "");
        }
    }

    public abstract static class HighwayFacilitiesPrefs {
        public static boolean isHighwayFacilitiesToggle(Context ctx) {
            SharedPreferences prefs = getSettingsPreferences(ctx, "NaviKing2_Settings");
            // Falls back to true; the setter below writes with apply, which updates memory at once
            // and disk asynchronously.
            return prefs.getBoolean("highway_facilities_toggle", true);

        }

        public static void setHighwayFacilitiesToggle(Context ctx, boolean bool) {
            SharedPreferences prefs = getSettingsPreferences(ctx, "NaviKing2_Settings");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("highway_facilities_toggle", bool);
            editor.apply();
        }
    }
}
