/*
 * Serializes navigation, display, voice, routing and location preferences into one flat JSON
 * object, and applies such an object back to those preferences. writeSettings opens an object on a
 * SettingsJsonWriter, appends one key per setting read from NaviSettings, SettingsStore and
 * GpsLogHelper, closes it and returns the text; buildSettingsJson and settingsToJsonString wrap
 * it. applySettings reads the first object of a JSON array and calls a setter for each key that is
 * present and non-null, so both methods share key names and must change together. A separate raw
 * upload string passes through SettingsStore via getSettingsString and setStringSetting.
 */
package app.util;

import location.CurrentLocation;
import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import kotlin.coroutines.Continuation;
import app.settings.NaviSettings;
import app.settings.NaviSettings.BuildingLayers;
import app.settings.NaviSettings.CameraViews;
import app.settings.NaviSettings.DisplayFlags;
import app.settings.NaviSettings.KeyboardType;
import app.settings.NaviSettings.LowMediaVolume;
import app.settings.NaviSettings.MapColorMode;
import app.settings.NaviSettings.MapZoom;
import app.settings.NaviSettings.MediaPlayerType;
import app.settings.NaviSettings.PoiCategories;
import app.settings.NaviSettings.ReroutingVoice;
import app.settings.NaviSettings.RoadLimitSettings;
import app.settings.NaviSettings.RoutingOptions;
import app.settings.NaviSettings.OtherSettings;
import app.settings.NaviSettings.VolumeSettings;
import app.settings.TtsScope;
import app.tracking.GpsLogHelper;
import kotlin.jvm.functions.Function1;
import map.vehicle.VehicleCode;

/**
 * Settings Exporter.
 */
public abstract class SettingsExporter {
    /**
     * Each call uses a new writer because a JSONStringer that already holds a finished top-level
     * object rejects a second object() call.
     */
    public static String buildSettingsJson(Context context) {
        return writeSettings(context, new SettingsJsonWriter());
    }

    /**
     * Returns whatever SettingsStore keeps as upload raw data; unlike buildSettingsJson it does
     * not read the individual preferences.
     */
    public static String getSettingsString(Context context) {
        return SettingsStore.getUploadSettingsRawData(context);
    }

    /**
     * When reviewMode is true nothing is written, so the empty stringer's toString gives null. A
     * NullPointerException while reading settings is printed and also leaves the result null,
     * because the assignment after writeSettings never runs. Otherwise the result equals
     * writeSettings' output.
     */
    public static String settingsToJsonString(Context debugContext, boolean reviewMode) {
        String result;
        String jsonConv = null;

        try {
            SettingsJsonWriter xxconv = new SettingsJsonWriter();

            if (!reviewMode) writeSettings(debugContext, xxconv);

            jsonConv = xxconv.toString();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        result = jsonConv;
        new StringBuilder().append("toJsonString() = ").append(result);
        return result;
    }

    /**
     * Precondition: js must be fresh, since object() is called first. The put helpers catch their
     * own JSONExceptions, so those never reach the catch below; a key that fails is just missing
     * from the output while the rest are still written.
     */
    public static String writeSettings(Context context, SettingsJsonWriter js) {
        try {
            js.object();
            // upgrade RTL settings
            js.putBoolean(NaviSettings.OtherSettings.upgradeRtlKey, NaviSettings.OtherSettings.isUpgradeRtl(context));
            // traffic view
            js.putBoolean("showTMCView", NaviSettings.TrafficViews.isTmcViewShown(context));
            // These keys are literal strings, and applySettings looks up the same literals, so
            // renaming one side stops that setting from round-tripping without any error.
            js.putBoolean("showCCTVView", NaviSettings.TrafficViews.isCctvViewShown(context));
            js.putBoolean("showRouteTraffic", NaviSettings.TrafficViews.isRouteTrafficShown(context));
            js.putBoolean("roadKill", NaviSettings.TrafficViews.isRoadKillAlertOn(context));
            // camera view
            js.putBoolean(NaviSettings.DisplayFlags.complexSimViewKey, NaviSettings.DisplayFlags.isComplexSimViewShown());
            js.putBoolean(NaviSettings.DisplayFlags.complexRoadViewKey, NaviSettings.DisplayFlags.isComplexRoadViewShown());
            js.putBoolean(NaviSettings.CameraViews.fixedCameraKey, NaviSettings.CameraViews.isFixedCameraShown());
            js.putBoolean("showCameraFixedView", NaviSettings.CameraViews.isDistanceCameraShown());
            js.putBoolean(NaviSettings.CameraViews.mobileCameraKey, NaviSettings.CameraViews.isMobileCameraShown());
            js.putBoolean(NaviSettings.CameraViews.distanceCameraKey, NaviSettings.CameraViews.isDistanceCameraShown());
            js.putBoolean(NaviSettings.CameraViews.redLightCameraKey, NaviSettings.CameraViews.isRedLightCameraShown());
            js.putBoolean("showCameraSectionView", NaviSettings.CameraViews.isSectionCameraShown());
            // speed limit
            js.putInt(NaviSettings.RoadLimitSettings.roadLimitRingTypeKey, NaviSettings.RoadLimitSettings.getRoadLimitRingType());
            js.putInt(NaviSettings.RoadLimitSettings.roadLimitRuleRingTypeKey, NaviSettings.RoadLimitSettings.getRoadLimitRuleRingType());
            // direction view
            js.putBoolean(NaviSettings.DisplayFlags.roadDirectionViewKey, NaviSettings.DisplayFlags.isRoadDirectionViewShown());
            js.putBoolean(NaviSettings.DisplayFlags.multiRoadDirectionViewKey, NaviSettings.DisplayFlags.isMultiRoadDirectionViewShown());
            // national building view
            js.putBoolean(NaviSettings.DisplayFlags.nationalBuildingViewKey, NaviSettings.DisplayFlags.isNationalBuildingViewShown());
            // destination line view
            js.putBoolean(NaviSettings.DisplayFlags.destinationLineViewKey, NaviSettings.DisplayFlags.isDestinationLineViewShown());
            // PoI display setting
            js.putBoolean(NaviSettings.PoiCategories.governmentKey, NaviSettings.PoiCategories.isGovernmentDisplayed());
            // Each POI category has its own key constant and getter, and applySettings has a
            // matching setter for all twelve of them.
            js.putBoolean(NaviSettings.PoiCategories.financeKey, NaviSettings.PoiCategories.isFinanceDisplayed());
            js.putBoolean(NaviSettings.PoiCategories.educationKey, NaviSettings.PoiCategories.isEducationDisplayed());
            js.putBoolean(NaviSettings.PoiCategories.foodKey, NaviSettings.PoiCategories.isFoodDisplayed());
            js.putBoolean(NaviSettings.PoiCategories.transitKey, NaviSettings.PoiCategories.isTransitDisplayed());
            js.putBoolean(NaviSettings.PoiCategories.gasStationKey, NaviSettings.PoiCategories.isGasStationDisplayed());
            js.putBoolean(NaviSettings.PoiCategories.parkingKey, NaviSettings.PoiCategories.isParkingDisplayed());
            js.putBoolean(NaviSettings.PoiCategories.otherCarServiceKey, NaviSettings.PoiCategories.isOtherCarServiceDisplayed());
            js.putBoolean(NaviSettings.PoiCategories.shoppingKey, NaviSettings.PoiCategories.isShoppingDisplayed());
            js.putBoolean(NaviSettings.PoiCategories.medicalServiceKey, NaviSettings.PoiCategories.isMedicalServiceDisplayed());
            js.putBoolean(NaviSettings.PoiCategories.travelKey, NaviSettings.PoiCategories.isTravelDisplayed());
            js.putBoolean(NaviSettings.PoiCategories.othersKey, NaviSettings.PoiCategories.isOthersDisplayed());
            // map color
            js.putInt(NaviSettings.MapColorMode.colorTypeKey, NaviSettings.MapColorMode.getColorType());
            // 3D building and landmark
            js.putBoolean(NaviSettings.BuildingLayers.cityModelKey, NaviSettings.BuildingLayers.isCityModelShown());
            js.putBoolean(NaviSettings.BuildingLayers.landmarkKey, NaviSettings.BuildingLayers.isLandmarkShown());
            // navi volume
            js.putInt("volume", NaviSettings.VolumeSettings.getVolume());
            // low media volume
            js.putInt(NaviSettings.OtherSettings.iosMediaPlayerTypeKey, NaviSettings.LowMediaVolume.getOtherMediaVolumeLevel(context));
            // media player type
            js.putInt(NaviSettings.MediaPlayerType.androidMediaPlayerTypeKey, NaviSettings.MediaPlayerType.getAndroidMediaPlayerType(context));
            // navi in background mode
            js.putBoolean("naviInBackground", NaviSettings.OtherSettings.isNaviInBackground());
            // routing options
            js.putInt("vehicleType", NaviSettings.RoutingOptions.getVehicleTypeEngineValue(context, 0));
            // Routing slots 0, 1 and 2 map to keys with no suffix, suffix 1 and suffix 2; for
            // example slot 2 writes vehicleType2 and routingMode2, and applySettings restores them
            // into slot 2.
            js.putInt("routingMode", NaviSettings.RoutingOptions.getRoutingModeIndex(context, 0));
            js.putInt("vehicleType1", NaviSettings.RoutingOptions.getVehicleTypeEngineValue(context, 1));
            js.putInt("routingMode1", NaviSettings.RoutingOptions.getRoutingModeIndex(context, 1));
            js.putInt("vehicleType2", NaviSettings.RoutingOptions.getVehicleTypeEngineValue(context, 2));
            js.putInt("routingMode2", NaviSettings.RoutingOptions.getRoutingModeIndex(context, 2));
            // vehicle mark
            int selectedCarMarkPosition = SettingsStore.VehicleMarkPrefs.getSelectedVehicleMarkIndex(context, new VehicleCode(0));
            int selectedScooterMarkPosition = SettingsStore.VehicleMarkPrefs.getSelectedVehicleMarkIndex(context, new VehicleCode(2));
            int selectedBigBikeMarkPosition = SettingsStore.VehicleMarkPrefs.getSelectedVehicleMarkIndex(context, new VehicleCode(1));
            int selectedTruckMarkPosition = SettingsStore.VehicleMarkPrefs.getSelectedVehicleMarkIndex(context, new VehicleCode(3));
            int selectedBigTruckMarkPosition = SettingsStore.VehicleMarkPrefs.getSelectedVehicleMarkIndex(context, new VehicleCode(4));
            js.putInt("markCar", selectedCarMarkPosition);
            js.putInt("markScooter", selectedScooterMarkPosition);
            js.putInt("markBigBike", selectedBigBikeMarkPosition);
            js.putInt("markTruck", selectedTruckMarkPosition);
            js.putInt("markBigTruck", selectedBigTruckMarkPosition);
            // beeping sound type
            js.putInt("vrBeepSoundType", SettingsStore.VrBeepPrefs.getVrBeepSoundType(context));
            // rerouting voice
            js.putBoolean(NaviSettings.ReroutingVoice.playReroutingVoiceKey, NaviSettings.ReroutingVoice.isReroutingVoicePlayed());
            // keyboard type
            js.putInt(NaviSettings.KeyboardType.keyboardTypeKey, NaviSettings.KeyboardType.getKeyboardType());
            // voice language type
            js.putInt(NaviSettings.VoiceLanguage.voiceLangTypeKey, NaviSettings.VoiceLanguage.getVoiceLangType(context));
            // tts tonic type
            js.putInt(NaviSettings.TtsTonicType.ttsTonicTypeKey, NaviSettings.TtsTonicType.getTtsTonicType(context));
            // The only string value: it comes from the saved model of the engine configuration,
            // and applySettings restores it asynchronously through applyTtsModel.
            js.putString("ttsModelId", NaviSettings.getEngineConfig(context).getModel().getSavedModelId());
            // android gps location method
            js.putInt("AndroidGpsLocationMethod", SettingsStore.SystemLocationPrefs.getSystemLocationIndex(context));
            js.putBoolean("androidBackgroundReceiveGpsSignal", SettingsStore.isBackgroundReceiveGpsSignal(context));
            // gps log
            js.putBoolean("recordGpsLog", GpsLogHelper.isLogEnabled(context));
            // navi voice mute
            js.putBoolean("mute", NaviSettings.NavigationVoice.isVoiceEnabled(context));
            // mute and enableNavigationVoice are filled from the same getter, so both carry the
            // enabled flag; applySettings prefers enableNavigationVoice and falls back to mute.
            js.putBoolean("enableNavigationVoice", NaviSettings.NavigationVoice.isVoiceEnabled(context));
            // navi view mode
            js.putInt("naviViewMode", NaviSettings.getNaviViewMode(context));
            // map zoom level
            js.putInt("mapZoomLevel", NaviSettings.MapZoom.getMapZoomLevel(context));
            // endObject() must pair with the object() call above; without it the stringer's text
            // is not a complete JSON object.
            js.endObject();
        } catch (JSONException e) {
            // Only object() or endObject() can land here; the error is printed and whatever text
            // exists is still returned.
            e.printStackTrace();
        }

        return js.toString();
    }

    /**
     * Stores the given string through SettingsStore as it is; it is neither parsed nor checked as
     * JSON here.
     */
    public static void setStringSetting(Context _context, String _result) {
        SettingsStore.setUploadSettingsRawData(_context, _result);
    }

    /**
     * Applies only the first object of the array and ignores any later ones. It returns false
     * without changing anything when the array is null or empty or refresh is true. A key is
     * applied only when it is present and not JSON null. getBoolean and getInt throw JSONException
     * on a wrongly typed value; that propagates and leaves earlier keys already applied. For
     * example, roadKill set to "yes" stops the method after upgradeRtl, showTMCView and
     * showCCTVView have been saved.
     */
    public static boolean applySettings(Context context, JSONArray sentence, boolean refresh) throws JSONException {
        if (sentence == null || sentence.length() == 0 || refresh) return false;
        // getJSONObject throws JSONException if the first element is not an object.
        JSONObject choice = sentence.getJSONObject(0);

        if (!choice.isNull(NaviSettings.OtherSettings.upgradeRtlKey))
            NaviSettings.OtherSettings.setUpgradeRtl(context, choice.getBoolean(NaviSettings.OtherSettings.upgradeRtlKey));
        if (!choice.isNull("showTMCView"))
            NaviSettings.TrafficViews.setTmcViewShown(context, choice.getBoolean("showTMCView"));
        if (!choice.isNull("showCCTVView"))
            NaviSettings.TrafficViews.setCctvViewShown(context, choice.getBoolean("showCCTVView"));
        if (!choice.isNull("roadKill"))
            NaviSettings.TrafficViews.setRoadKillAlert(context, choice.getBoolean("roadKill"));
        if (!choice.isNull(DisplayFlags.complexSimViewKey))
            DisplayFlags.setComplexSimViewShown(context, choice.getBoolean(DisplayFlags.complexSimViewKey));
        if (!choice.isNull(DisplayFlags.complexRoadViewKey))
            DisplayFlags.setComplexRoadViewShown(context, choice.getBoolean(DisplayFlags.complexRoadViewKey));
        if (!choice.isNull(CameraViews.fixedCameraKey))
            CameraViews.setFixedCameraShown(context, choice.getBoolean(CameraViews.fixedCameraKey));
        if (!choice.isNull(CameraViews.mobileCameraKey))
            CameraViews.setMobileCameraShown(context, choice.getBoolean(CameraViews.mobileCameraKey));
        if (!choice.isNull(CameraViews.distanceCameraKey))
            CameraViews.setDistanceCameraShown(context, choice.getBoolean(CameraViews.distanceCameraKey));
        if (!choice.isNull(CameraViews.redLightCameraKey))
            CameraViews.setRedLightCameraShown(context, choice.getBoolean(CameraViews.redLightCameraKey));
        if (!choice.isNull(CameraViews.sectionCameraKey))
            CameraViews.setSectionCameraShown(context, choice.getBoolean(CameraViews.sectionCameraKey));
        if (!choice.isNull(RoadLimitSettings.roadLimitRingTypeKey))
            RoadLimitSettings.setRoadLimitRingType(context, choice.getInt(RoadLimitSettings.roadLimitRingTypeKey));
        if (!choice.isNull(RoadLimitSettings.roadLimitRuleRingTypeKey))
            RoadLimitSettings.setRoadLimitRuleRingType(context, choice.getInt(RoadLimitSettings.roadLimitRuleRingTypeKey));
        if (!choice.isNull(DisplayFlags.roadDirectionViewKey))
            DisplayFlags.setRoadDirectionViewShown(context, choice.getBoolean(DisplayFlags.roadDirectionViewKey));
        if (!choice.isNull(DisplayFlags.multiRoadDirectionViewKey))
            DisplayFlags.setMultiRoadDirectionViewShown(context, choice.getBoolean(DisplayFlags.multiRoadDirectionViewKey));
        if (!choice.isNull(DisplayFlags.nationalBuildingViewKey))
            DisplayFlags.setNationalBuildingViewShown(context, choice.getBoolean(DisplayFlags.nationalBuildingViewKey));
        if (!choice.isNull(DisplayFlags.destinationLineViewKey))
            DisplayFlags.setDestinationLineViewShown(context, choice.getBoolean(DisplayFlags.destinationLineViewKey));
        if (!choice.isNull(PoiCategories.governmentKey))
            PoiCategories.setGovernmentDisplayed(context, choice.getBoolean(PoiCategories.governmentKey));
        if (!choice.isNull(PoiCategories.financeKey))
            PoiCategories.setFinanceDisplayed(context, choice.getBoolean(PoiCategories.financeKey));
        if (!choice.isNull(PoiCategories.educationKey))
            PoiCategories.setEducationDisplayed(context, choice.getBoolean(PoiCategories.educationKey));
        if (!choice.isNull(PoiCategories.foodKey))
            PoiCategories.setFoodDisplayed(context, choice.getBoolean(PoiCategories.foodKey));
        if (!choice.isNull(PoiCategories.transitKey))
            PoiCategories.setTransitDisplayed(context, choice.getBoolean(PoiCategories.transitKey));
        if (!choice.isNull(PoiCategories.gasStationKey))
            PoiCategories.setGasStationDisplayed(context, choice.getBoolean(PoiCategories.gasStationKey));
        if (!choice.isNull(PoiCategories.parkingKey))
            PoiCategories.setParkingDisplayed(context, choice.getBoolean(PoiCategories.parkingKey));
        if (!choice.isNull(PoiCategories.otherCarServiceKey))
            PoiCategories.setOtherCarServiceDisplayed(context, choice.getBoolean(PoiCategories.otherCarServiceKey));
        if (!choice.isNull(PoiCategories.shoppingKey))
            PoiCategories.setShoppingDisplayed(context, choice.getBoolean(PoiCategories.shoppingKey));
        if (!choice.isNull(PoiCategories.medicalServiceKey))
            PoiCategories.setMedicalServiceDisplayed(context, choice.getBoolean(PoiCategories.medicalServiceKey));
        if (!choice.isNull(PoiCategories.travelKey))
            PoiCategories.setTravelDisplayed(context, choice.getBoolean(PoiCategories.travelKey));
        if (!choice.isNull(PoiCategories.othersKey))
            PoiCategories.setOthersDisplayed(context, choice.getBoolean(PoiCategories.othersKey));
        if (!choice.isNull(MapColorMode.colorTypeKey))
            MapColorMode.saveColorType(context, choice.getInt(MapColorMode.colorTypeKey));
        if (!choice.isNull(BuildingLayers.cityModelKey))
            BuildingLayers.saveCityModelShown(context, choice.getBoolean(BuildingLayers.cityModelKey));
        if (!choice.isNull(BuildingLayers.landmarkKey))
            BuildingLayers.saveLandmarkShown(context, choice.getBoolean(BuildingLayers.landmarkKey));
        if (!choice.isNull("volume"))
            VolumeSettings.setVolume(context, choice.getInt("volume"));
        // The low media volume level travels under iosMediaPlayerTypeKey in both directions,
        // matching the key writeSettings uses.
        if (!choice.isNull(OtherSettings.iosMediaPlayerTypeKey))
            LowMediaVolume.setOtherMediaVolumeLevel(context, choice.getInt(OtherSettings.iosMediaPlayerTypeKey));
        if (!choice.isNull(MediaPlayerType.androidMediaPlayerTypeKey))
            MediaPlayerType.setAndroidMediaPlayerType(context, choice.getInt(MediaPlayerType.androidMediaPlayerTypeKey));
        // This value has no dedicated setter; it is written straight into the NaviSettings
        // preferences editor and committed synchronously before the next key is read.
        if (!choice.isNull("naviInBackground"))
            NaviSettings.getPrefsEditor(context).putBoolean("naviInBackground", choice.getBoolean("naviInBackground")).commit();
        // The routing setters take an Activity, so context is cast; a non-Activity context throws
        // ClassCastException as soon as any of these six keys is present, after the earlier keys
        // were applied.
        if (!choice.isNull("vehicleType"))
            NaviSettings.RoutingOptions.setVehicleType(((Activity) context), 0, choice.getInt("vehicleType"));
        if (!choice.isNull("routingMode"))
            NaviSettings.RoutingOptions.setRoutingOptions(((Activity) context), 0, choice.getInt("routingMode"));
        if (!choice.isNull("vehicleType1"))
            NaviSettings.RoutingOptions.setVehicleType(((Activity) context), 1, choice.getInt("vehicleType1"));
        if (!choice.isNull("routingMode1"))
            RoutingOptions.setRoutingOptions(((Activity) context), 1, choice.getInt("routingMode1"));
        if (!choice.isNull("vehicleType2"))
            RoutingOptions.setVehicleType(((Activity) context), 2, choice.getInt("vehicleType2"));
        if (!choice.isNull("routingMode2"))
            RoutingOptions.setRoutingOptions(((Activity) context), 2, choice.getInt("routingMode2"));
        // Same code-to-key pairs as writeSettings, so a value saved from markScooter goes back to
        // code 2 and one from markBigBike to code 1.
        if (!choice.isNull("markCar"))
            SettingsStore.VehicleMarkPrefs.setSelectedVehicleMarkIndex(context, new VehicleCode(0), choice.getInt("markCar"));
        if (!choice.isNull("markScooter"))
            SettingsStore.VehicleMarkPrefs.setSelectedVehicleMarkIndex(context, new VehicleCode(2), choice.getInt("markScooter"));
        if (!choice.isNull("markBigBike"))
            SettingsStore.VehicleMarkPrefs.setSelectedVehicleMarkIndex(context, new VehicleCode(1), choice.getInt("markBigBike"));
        if (!choice.isNull("markTruck"))
            SettingsStore.VehicleMarkPrefs.setSelectedVehicleMarkIndex(context, new VehicleCode(3), choice.getInt("markTruck"));
        if (!choice.isNull("markBigTruck"))
            SettingsStore.VehicleMarkPrefs.setSelectedVehicleMarkIndex(context, new VehicleCode(4), choice.getInt("markBigTruck"));
        if (!choice.isNull("vrBeepSoundType"))
            SettingsStore.VrBeepPrefs.setVrBeepSoundType(context, choice.getInt("vrBeepSoundType"));
        if (!choice.isNull(ReroutingVoice.playReroutingVoiceKey))
            ReroutingVoice.setReroutingVoicePlayed(context, choice.getBoolean(ReroutingVoice.playReroutingVoiceKey));
        if (!choice.isNull(KeyboardType.keyboardTypeKey))
            KeyboardType.setKeyboardType(context, choice.getInt(KeyboardType.keyboardTypeKey));
        // Both are read from the default preferences, where the voice-language page writes them.
        if (!choice.isNull(NaviSettings.VoiceLanguage.voiceLangTypeKey))
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(NaviSettings.VoiceLanguage.voiceLangTypeKey, choice.getInt(NaviSettings.VoiceLanguage.voiceLangTypeKey)).commit();
        if (!choice.isNull(NaviSettings.TtsTonicType.ttsTonicTypeKey))
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(NaviSettings.TtsTonicType.ttsTonicTypeKey, choice.getInt(NaviSettings.TtsTonicType.ttsTonicTypeKey)).commit();
        // The model is saved later on TtsScope, so this method can return true before that save
        // has finished.
        if (!choice.isNull("ttsModelId"))
            applyTtsModel(context, choice);
        // The integer is used as an ordinal into LocationSource.values(): for example 1 selects
        // the second constant. A value outside the enum's range throws
        // ArrayIndexOutOfBoundsException, which this method does not catch.
        if (!choice.isNull("AndroidGpsLocationMethod")) {
            int locationIndex = choice.getInt("AndroidGpsLocationMethod");
            SettingsStore.SystemLocationPrefs.setSystemLocationIndex(context,
                    CurrentLocation.LocationSource.values()[locationIndex]);
        }
        if (!choice.isNull("androidBackgroundReceiveGpsSignal"))
            SettingsStore.setBackgroundReceiveGpsSignal(context, choice.getBoolean("androidBackgroundReceiveGpsSignal"));
        if (!choice.isNull("recordGpsLog"))
            GpsLogHelper.setLogEnabled(context, choice.getBoolean("recordGpsLog"));
        // enableNavigationVoice wins when both keys are present; mute is only a fallback, and its
        // value is passed unchanged as the enabled flag.
        if (!choice.isNull("enableNavigationVoice"))
            NaviSettings.NavigationVoice.setNavigationVoiceEnabled(context, choice.getBoolean("enableNavigationVoice"));
        else if (!choice.isNull("mute"))
            NaviSettings.NavigationVoice.setNavigationVoiceEnabled(context, choice.getBoolean("mute"));
        if (!choice.isNull("mapZoomLevel"))
            MapZoom.setMapZoomLevel(context, choice.getInt("mapZoomLevel"));
        if (!choice.isNull("naviViewMode"))
            NaviSettings.setNaviViewMode(context, choice.getInt("naviViewMode"), false);
        // Lookup is by name, so applying showRouteTraffic last does not depend on where
        // writeSettings placed it in the object.
        if (!choice.isNull("showRouteTraffic"))
            NaviSettings.TrafficViews.setRouteTrafficShown(context, choice.getBoolean("showRouteTraffic"));
        // Reached only when every present key was read and handed to its setter without an
        // exception.
        return true;
    }

    /**
     * Runs only after applySettings has seen a non-null ttsModelId. It reads the id on the
     * caller's thread, then launches a block on TtsScope that saves the model; the anonymous
     * Function1 keeps the context and id until that block runs.
     */
    private static void applyTtsModel(Context context, JSONObject choice) {
        try {
            String modelId = choice.getString("ttsModelId");
            // select the TTS model asynchronously
            TtsScope.INSTANCE.launch(new Function1() {
                // Called from Java, the Kotlin suspending save takes an explicit Continuation.
                // invoke receives it as Object, casts it, and forwards it here; the returned
                // object may be the coroutine suspension marker rather than a finished result.
                public Object applyModel(Continuation continuation) {
                    return NaviSettings.getEngineConfig(context).getModel().saveModel(context, modelId, TtsScope.INSTANCE.getProviders(), continuation);
                }

                @Override
                public Object invoke(Object continuation) {
                    return applyModel((Continuation) continuation);
                }
            });
        } catch (JSONException e) {
            // The error is reported rather than thrown, so applySettings continues with the later
            // keys and still returns true.
            ErrorReporter.report(e, "setTtsModelId error");
        }
    }

    /**
     * Same helpers as JsonWriter, plus putBoolean. Each helper prints and drops a JSONException;
     * for example, putInt called before object() writes nothing and execution continues, so
     * callers must open the object first.
     */
    public static class SettingsJsonWriter extends JSONStringer {
        public void putInt(String name, int value) {
            try {
                this.key(name);
                this.value(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        public void putString(String name, String value) {
            try {
                this.key(name);
                this.value(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        public void putBoolean(String name, boolean value) {
            try {
                this.key(name);
                this.value(value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
