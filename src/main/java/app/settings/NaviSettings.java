/*
 * Keeps navigation settings in the app's default SharedPreferences and pushes them into the native
 * engine through EngineApi and CitusApi calls. A single static prefs field is filled lazily by
 * getPrefs and shared by every nested class, and many readers dereference it directly, so
 * getPrefs, ensurePrefs or getPrefsEditor must run before them. initSettings wipes the stored
 * values, resets engine state and rewrites a few flags. It then calls applyAllSettings, which
 * reads each stored value or its default and hands it to the engine in a fixed order. Each nested
 * class groups the keys for one feature and pairs read and save methods with an apply step.
 */
package app.settings;

import app.util.DebugUtil;
import app.util.MapIconReader;
import app.util.NavigationHelper;
import app.util.PackageVariant;
import app.util.SettingsStore;
import app.util.TtsDispatcherProvider;
import app.config.VoiceDataManager;
import app.tracking.GpsLogHelper;
import app.res2.ArrayResources;
import app.poi.PoiCategoryKeys;
import map.vehicle.VehicleCode;
import map.vehicle.VehicleTypes;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.tortafen.navi.jni.CitusApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.ui.navi.MapViewActivity;

import kr.co.citus.engine.wrap.WrapInt;

/**
 * Static-only holder: nothing here is instance state, and each nested class reaches the shared
 * preference cache through NaviSettings.prefs.
 */
public abstract class NaviSettings {
    /**
     * Holds the same DebugUtil flag as engineReady, captured once when the class loads.
     */
    private static final boolean engineReadyCopy;
    public static final boolean engineReady;
    /**
     * Cached default SharedPreferences. It stays null until getPrefs runs, and the direct readers
     * below throw NullPointerException if they are called before that.
     */
    protected static SharedPreferences prefs;

    static {
        // Evaluated once during class initialization, so both final fields keep this value for the
        // rest of the process even if the debug flag later changes.
        boolean value = DebugUtil.isEnabled();
        engineReady = value;
        engineReadyCopy = value;
    }

    /**
     * Resets everything to defaults. The order matters: clearPrefs also loads the prefs cache, so
     * applyAllSettings later reads an empty store and falls back to every getter's default.
     * applyEngineDefaults runs after SettingsStore.clearSettings, so the three remain-day flags it
     * writes survive the wipe.
     */
    public static void initSettings(android.content.Context context) {
        NavigationHelper.syncRemoteData(context);
        clearPrefs(context);
        SettingsStore.clearSettings(context);
        resetEngineState();
        applyEngineDefaults(context);
        applyAllSettings(context, true);
        NavigationHelper.clearAllData(context);
    }

    /**
     * Turns on the 10, 20 and 30 remain-day flags in SettingsStore's register preferences; it is
     * called only after the store has been cleared.
     */
    private static void applyEngineDefaults(android.content.Context context) {
        SettingsStore.RegisterPrefs.RemainDayPrefs.setRemainLessThan10Day(context, true);
        SettingsStore.RegisterPrefs.RemainDayPrefs.setRemainLessThan20Day(context, true);
        SettingsStore.RegisterPrefs.RemainDayPrefs.setRemainLessThan30Day(context, true);
    }

    /**
     * Erases every key in the shared preference file with a synchronous commit, so values read
     * right after this call are already the defaults.
     */
    public static void clearPrefs(android.content.Context context) {
        var sharedPrefs = getPrefs(context);
        var editor = sharedPrefs.edit();
        editor.clear();
        editor.commit();
        sharedPrefs.getAll().toString();
    }

    /**
     * Engine reset step of initSettings, delegating to the fixed command sequence in
     * runEngineCommands.
     */
    private static void resetEngineState() {
        runEngineCommands();
    }

    /**
     * Per-slot routing and vehicle preferences. The getters map slot 1 and 2 to keys suffixed "1"
     * and "2" and any other slot to the bare key; the vehicle-type methods also accept slot 3, and
     * the label and value readers append any nonzero slot number.
     */
    public abstract static class RoutingOptions {
        /**
         * Reads the avoid-toll flag for a slot, defaulting to false. For example, slot 2 reads
         * "avoidCostRoad2", while slot 0 or 7 read "avoidCostRoad". A NullPointerException, such
         * as one from a null context, is printed and yields false.
         */
        public static boolean isAvoidCostRoad(android.content.Context context, int slot) {
            var key = "avoidCostRoad";
            try {
                if (slot == 1) {
                    key = "avoidCostRoad1";
                } else if (slot != 2) {
                    key = "avoidCostRoad";
                } else {
                    key = "avoidCostRoad2";
                }
                return getPrefs(context).getBoolean(key, false);
            } catch (NullPointerException e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Slot 0 reads the unsuffixed "vehicleType" key.
         */
        public static int getDefaultVehicleType(android.content.Context context) {
            return getVehicleTypeIndex(context, 0);
        }

        /**
         * Returns the stored routing mode integer for a slot, or 0 when it is absent or the lookup
         * throws NullPointerException; the slot-to-key mapping matches isAvoidCostRoad.
         */
        public static int getRoutingMode(android.content.Context context, int slot) {
            var key = "routingMode";
            try {
                if (slot == 1) {
                    key = "routingMode1";
                } else if (slot != 2) {
                    key = "routingMode";
                } else {
                    key = "routingMode2";
                }
                return getPrefs(context).getInt(key, 0);
            } catch (NullPointerException e) {
                e.printStackTrace();
                return 0;
            }
        }

        /**
         * Turns the stored mode and avoid flag into a display string from VehicleTypes.getNames.
         * Here the suffix is the slot number for any nonzero slot, so slot 3 reads "routingMode3",
         * whereas getRoutingMode reads "routingMode" for slot 3. The prefs come straight from
         * PreferenceManager, not from the cached field.
         */
        public static String getRoutingModeLabel(android.content.Context context, int slot) {
            String suffix = "";
            var sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (slot != 0) {
                suffix = String.valueOf(slot);
            }
            var modeKey = "routingMode" + suffix;
            var avoidKey = "avoidCostRoad" + suffix;
            var mode = sharedPrefs.getInt(modeKey, 0);
            var avoidCostRoad = sharedPrefs.getBoolean(avoidKey, false);
            String[] names = VehicleTypes.getNames(context);
            String label;
            // This mapping inverts setRoutingOptions, so the label is names[option]: option 2
            // stores mode 4, and mode 4 returns names[2]. The avoid flag is consulted only when
            // mode is 0, which gives names[5] when it is set and names[0] when it is not. Mode 3
            // or any unknown mode also gives names[0].
            if (mode != 0) {
                if (mode == 1) {
                    label = names[1];
                } else if (mode == 2) {
                    label = names[4];
                } else if (mode != 4) {
                    if (mode != 5) {
                        label = names[0];
                    } else {
                        label = names[3];
                    }
                } else {
                    label = names[2];
                }
            } else if (avoidCostRoad) {
                label = names[5];
            } else {
                label = names[0];
            }
            return label;
        }

        /**
         * Finds the label's position in the routingModes string array by exact string match. The
         * last matching index wins, and 0 is returned when nothing matches, so an unmatched label
         * cannot be told apart from a match at position 0.
         */
        public static int getRoutingModeIndex(android.content.Context context, int slot) {
            var label = getRoutingModeLabel(context, slot);
            var labels = context.getResources().getStringArray(ArrayResources.routingModes);
            var found = 0;
            var index = 0;
            while (index < labels.length) {
                if (label.equals(labels[index])) {
                    found = index;
                }
                index += 1;
            }
            return found;
        }

        /**
         * Takes the stored abbreviation index for the slot, wraps it in a VehicleCode and converts
         * it with VehicleTypes.toDisplayCode.
         */
        public static int getVehicleTypeEngineValue(android.content.Context context, int slot) {
            return VehicleTypes.toDisplayCode(new VehicleCode(getVehicleTypeIndex(context, slot)));
        }

        /**
         * Matches the stored abbreviation against VehicleTypes.getAbbreviations and converts the
         * matching index with toPlateVariant. A missing key defaults to the first abbreviation and
         * so to index 0, and the last match wins. A NullPointerException returns 0 without
         * conversion.
         */
        public static int getVehicleTypeValue(android.app.Activity activity, int slot) {
            try {
                var sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
                var key = "vehicleType" + (slot == 0 ? "" : String.valueOf(slot));
                var names = VehicleTypes.getAbbreviations(activity);
                var stored = sharedPrefs.getString(key, names[0]);
                var found = 0;
                var index = 0;
                while (index < names.length) {
                    if (names[index].toString().equals(stored)) {
                        found = index;
                    }
                    index += 1;
                }
                return VehicleTypes.toPlateVariant(new VehicleCode(found));
            } catch (NullPointerException e) {
                e.printStackTrace();
                return 0;
            }
        }

        /**
         * Returns the position of the slot's stored abbreviation in the abbreviation array. Slots
         * 1, 2 and 3 use suffixed keys and every other slot uses "vehicleType". The leading
         * getPrefs call fills the static prefs that the later getString uses.
         */
        public static int getVehicleTypeIndex(android.content.Context context, int slot) {
            getPrefs(context);
            var key = "vehicleType";
            var found = 0;
            try {
                if (slot == 1) {
                    key = "vehicleType1";
                } else if (slot != 2) {
                    if (slot == 3) {
                        key = "vehicleType3";
                    }
                } else {
                    key = "vehicleType2";
                }
                var names = VehicleTypes.getAbbreviations(context);
                var stored = prefs.getString(key, names[0]);
                var index = 0;
                while (index < names.length) {
                    if (names[index].equals(stored)) {
                        found = index;
                    }
                    index += 1;
                }
                return found;
            } catch (Exception e) {
                e.printStackTrace();
                return found;
            }
        }

        /**
         * Encodes a UI option as a stored mode and avoid flag: 1→mode 1, 2→mode 4, 3→mode 5,
         * 4→mode 2, and 5→mode 0 with avoid set. Option 0 or any other value stores mode 0 with
         * avoid cleared, which getRoutingModeLabel reads back as names[0].
         */
        public static void setRoutingOptions(android.app.Activity activity, int slot, int option) {
            var mode = 0;
            boolean avoidCostRoad;
            if (option != 0) {
                if (option == 1) {
                    avoidCostRoad = false;
                    mode = 1;
                } else if (option == 2) {
                    avoidCostRoad = false;
                    mode = 4;
                } else if (option == 3) {
                    avoidCostRoad = false;
                    mode = 5;
                } else if (option == 4) {
                    avoidCostRoad = false;
                    mode = 2;
                } else if (option == 5) {
                    avoidCostRoad = true;
                } else {
                    avoidCostRoad = false;
                }
            } else {
                avoidCostRoad = false;
            }
            // Starts as the slot-2 key, which only the slot-2 branch keeps. Slot 1 switches both
            // keys to the "1" suffix, and every slot other than 1 or 2 writes the bare keys.
            var avoidKey = "avoidCostRoad2";
            String modeKey;
            if (slot != 1) {
                if (slot != 2) {
                    modeKey = "routingMode";
                    avoidKey = "avoidCostRoad";
                } else {
                    modeKey = "routingMode2";
                }
            } else {
                modeKey = "routingMode1";
                avoidKey = "avoidCostRoad1";
            }
            // Both values go through one editor and one synchronous commit, so the mode and its
            // avoid flag are stored together.
            var editor = getPrefsEditor(activity);
            editor.putInt(modeKey, mode);
            editor.putBoolean(avoidKey, avoidCostRoad);
            editor.commit();
        }

        /**
         * Maps a UI option to an abbreviation index: 0→0, 1→0, 2→2, 3→1, 4→3, 5→4, and anything
         * else→0. Slot 1 and 2 get suffixed keys, and every other slot, including 3, writes
         * "vehicleType".
         */
        public static void setVehicleType(android.app.Activity activity, int slot, int option) {
            var typeIndex = 2;
            if (option != 0) {
                if (option != 2) {
                    typeIndex = 3;
                    if (option == 3) {
                        typeIndex = 1;
                    } else if (option != 4) {
                        if (option == 5) {
                            typeIndex = 4;
                        } else {
                            typeIndex = 0;
                        }
                    }
                }
            } else {
                typeIndex = 0;
            }
            var names = VehicleTypes.getAbbreviations(activity);
            var name = names[0];
            // Falls back to the first abbreviation when typeIndex exceeds the array length.
            if (typeIndex <= names.length) {
                name = names[typeIndex];
            }
            var key = "vehicleType";
            if (slot != 1) {
                if (slot == 2) {
                    key = "vehicleType2";
                }
            } else {
                key = "vehicleType1";
            }
            var editor = getPrefsEditor(activity);
            editor.putString(key, name);
            editor.commit();
        }

        /**
         * Stores the abbreviation at typeIndex directly, so typeIndex must be a valid position in
         * the abbreviation array. Slots 1, 2 and 3 get suffixed keys, like the reader
         * getVehicleTypeIndex.
         */
        public static void setVehicleTypeName(android.content.Context context, int slot, int typeIndex) {
            var key = "vehicleType";
            if (slot != 1) {
                if (slot == 2) {
                    key = "vehicleType2";
                } else if (slot == 3) {
                    key = "vehicleType3";
                }
            } else {
                key = "vehicleType1";
            }
            var names = VehicleTypes.getAbbreviations(context);
            var editor = getPrefsEditor(context);
            editor.putString(key, names[typeIndex]).commit();
        }
    }

    /**
     * Map day/night color mode; the stored value defaults to 2, which the log text in setColorMode
     * labels as auto.
     */
    public abstract static class MapColorMode {
        public static int defaultColorType = 2;

        public static String colorTypeKey = "naviColorType";

        /**
         * Reads NaviSettings.prefs directly, so the prefs must already be loaded.
         */
        public static int getColorType() {
            return NaviSettings.prefs.getInt(colorTypeKey, NaviSettings.MapColorMode.defaultColorType);
        }

        static void applyColorMode() {
            applyStoredColorMode();
        }

        private static void applyStoredColorMode() {
            // Uses the literal key and default instead of colorTypeKey and defaultColorType, so
            // reassigning those public fields does not change what is applied here.
            setColorMode(NaviSettings.prefs.getInt("naviColorType", 2));
        }

        /**
         * Only values 0 to 2 reach the engine. Any other value is just handed to logDebug, so the
         * engine keeps its previous mode.
         */
        public static void setColorMode(int colorMode) {
            if (colorMode >= 0 && colorMode <= 2)
                com.tortafen.navi.jni.EngineApi.Setting.SYS_SetMapColorMode(colorMode);
            NaviSettings.logDebug("MAP_COLOR_MODE is " + colorMode + "(0:sun, 1:night , 2:auto)");
        }

        /**
         * Stores the value only; the engine sees it when setColorMode or applyAllSettings next
         * runs.
         */
        public static void saveColorType(android.content.Context context, int colorType) {
            var editor = NaviSettings.getPrefsEditor(context);
            editor.putInt(colorTypeKey, colorType);
            editor.commit();
        }
    }

    /**
     * Stored map zoom level. The default of -1 means setNaviViewMode leaves the engine's zoom
     * alone, because it applies only a positive stored level.
     */
    public abstract static class MapZoom {
        public static int defaultZoomLevel = -1;

        public static int getMapZoomLevel(android.content.Context context) {
            return NaviSettings.prefs.getInt("mapZoomLevel", defaultZoomLevel);
        }

        public static void setMapZoomLevel(android.content.Context context, int zoomLevel) {
            var editor = NaviSettings.getPrefsEditor(context);
            editor.putInt("mapZoomLevel", zoomLevel);
            editor.commit();
        }
    }

    public abstract static class RoadLimitSettings {
        public static String roadLimitRingTypeKey = "showRoadLimitRingType";

        public static String roadLimitRuleRingTypeKey = "showRoadLimitRuleRingType";

        /**
         * Reads prefs without a null check, unlike getRoadLimitRingType below.
         */
        public static int getRoadLimitRuleRingType() {
            return NaviSettings.prefs.getInt(roadLimitRuleRingTypeKey, 2);
        }

        /**
         * Returns the default 2 when prefs has not been loaded yet, so it can be called before
         * getPrefs without throwing.
         */
        public static int getRoadLimitRingType() {
            var sharedPrefs = NaviSettings.prefs;
            if (sharedPrefs == null) {
                return 2;
            }
            return sharedPrefs.getInt(roadLimitRingTypeKey, 2);
        }

        /**
         * Stores the value only; applyRoadLimitRuleRingType must be called separately to update
         * the engine.
         */
        public static void setRoadLimitRuleRingType(android.content.Context context, int ringType) {
            var editor = NaviSettings.getPrefsEditor(context);
            editor.putInt(roadLimitRuleRingTypeKey, ringType);
            editor.commit();
        }

        /**
         * Converts a ring type to the engine threshold: 1 sends 5 and 2 sends 10, while 0 or any
         * other value sends 0. For example, the default type 2 sends 10.
         */
        public static void applyRoadLimitRuleRingType(int ringType) {
            var speedThreshold = 0;
            if (ringType != 0) {
                if (ringType == 1) {
                    speedThreshold = 5;
                } else if (ringType == 2) {
                    speedThreshold = 10;
                }
            }
            com.tortafen.navi.jni.EngineApi.Setting.SYS_SetShowRoadLimitRuleRingType(speedThreshold);
            NaviSettings.logDebug("Set Show Road Limit Rule : " + ringType + "(0:default, 1: speed > 5, speed > 10 )");
            // Still queries the engine for the camera remind flag, through
            // isRemindWarningWithCamera, each time this runs.
            NaviSettings.logDebug("SYS_GetRemindWarningWithCamera : " + NaviSettings.isRemindWarningWithCamera());
        }

        /**
         * Stores the ring type and pushes it at once as extended-info value (4, 1), the same slot
         * applyRoadLimit fills.
         */
        public static void setRoadLimitRingType(android.content.Context context, int ringType) {
            var editor = NaviSettings.getPrefsEditor(context);
            editor.putInt(roadLimitRingTypeKey, ringType);
            editor.commit();
            NaviSettings.setSysExtInfoValue(4, 1, ringType);
        }
    }

    /**
     * Sends the camera-view flag as extended info (3, 0), then enables or disables sound for
     * camera types 0 to 4 from the CameraViews flags. Every flag defaults to true except the
     * mobile camera, which defaults to false.
     */
    private static void applyCameraSettings() {
        setSysExtInfo(3, 0, prefs.getBoolean("showCameraView", true));
        setSpeedCamSound(0, CameraViews.isFixedCameraShown());
        setSpeedCamSound(1, CameraViews.isMobileCameraShown());
        setSpeedCamSound(2, CameraViews.isDistanceCameraShown());
        setSpeedCamSound(3, CameraViews.isRedLightCameraShown());
        setSpeedCamSound(4, CameraViews.isSectionCameraShown());
    }

    /**
     * Walks PoiCategoryKeys.displayKeys and shows or hides every engine POI category id found for
     * each key, all with that key's flag, which defaults to true.
     */
    private static void applyCategoryVisibility(android.content.Context context) {
        var index = 0;
        while (true) {
            var keys = PoiCategoryKeys.displayKeys;
            if (index >= keys.length) {
                return;
            }
            var key = keys[index];
            var shown = prefs.getBoolean(key, true);
            // category name is the key without its 7-character prefix
            var category = key.substring(7, key.length());
            var categoryIds = MapIconReader.findMapIconIndices(context, category);
            // When the lookup returns null, no engine call is made for that key and the loop moves
            // on to the next one.
            if (categoryIds == null) {
                var message = new StringBuilder();
                String prefix = "Can not find ";
                message.append(prefix).append(category);
                message.append(" catgory list");
            } else {
                var idIndex = 0;
                while (idIndex < categoryIds.length) {
                    com.tortafen.navi.jni.EngineApi.Setting.MV3D_ShowPoiCategory(categoryIds[idIndex], shown);
                    idIndex += 1;
                }
            }
            index += 1;
        }
    }

    /**
     * Delegates to RouteGuide.applyRoutePlanOption with the same context.
     */
    private static void applyMapLayers(android.content.Context context) {
        RouteGuide.applyRoutePlanOption(context);
    }

    /**
     * Reads the vehicle mark value for the current part index, then passes it to the engine
     * together with the selected mark index for that value.
     */
    private static void applyVehicleMark(android.content.Context context) {
        var markValue = SettingsStore.VehicleMarkPrefs.getVehicleMarkValue(context, PartIndexHolder.getPartIndex());
        com.tortafen.navi.jni.CitusApi.VehicleApi.setVehicleMark(markValue, SettingsStore.VehicleMarkPrefs.getSelectedVehicleMarkIndex(context, new VehicleCode(markValue)));
    }

    /**
     * Wraps the loaded prefs in the TtsSettings instance from its companion; applyAllSettings
     * passes the result to registerEngineCallback.
     */
    public static TtsSettings getEngineConfig(android.content.Context context) {
        return TtsSettings.Companion.getInstance(getPrefs(context));
    }

    /**
     * Sets the TTS volume to a fixed constant, regardless of the stored "volume" preference.
     */
    private static void setTtsVolume() {
        com.tortafen.navi.jni.EngineApi.Setting.SND_TTS_SetVolumn(9);
    }

    /**
     * The first call stores the default prefs in the static field, and later calls return that
     * cached object without using their context. The getAll call only reads the map; its string is
     * discarded.
     */
    public static SharedPreferences getPrefs(android.content.Context context) {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences sharedPrefs = prefs;
            sharedPrefs.getAll().toString();
        }
        return prefs;
    }

    /**
     * Extended info (2, 1) carries the TMC ring flag, next to the TMC view flag at (2, 0).
     */
    private static void setSysExtInfoSecond(boolean enabled) {
        setSysExtInfo(2, 1, enabled);
    }

    private static boolean isTmcRingShown() {
        return prefs.getBoolean("showTMCRing", true);
    }

    /**
     * Applies road-limit settings: the view flag to (4, 0), the ring type to (4, 1), and the rule
     * ring type through its threshold mapping. All use the stored values, which default to true, 2
     * and 2.
     */
    private static void applyRoadLimit() {
        setSysExtInfo(4, 0, prefs.getBoolean("showRoadLimitView", true));
        setSysExtInfoValue(4, 1, RoadLimitSettings.getRoadLimitRingType());
        RoadLimitSettings.applyRoadLimitRuleRingType(prefs.getInt("showRoadLimitRuleRingType", 2));
    }

    public static void setUsingRoadSign(boolean enabled) {
        com.tortafen.navi.jni.EngineApi.Setting.SYS_SetUsingRoadSign(enabled);
        NaviSettings.logDebug("Set Using Road Sign :" + enabled);
    }

    /**
     * Switches the engine camera by viewMode: 0 standard, 1 drive, 2 heading-up, 3 north-up and 4
     * mix. Modes 0, 1 and 4 have ForZoom variants. Modes 2 and 3 ignore forZoom and first set
     * proxy float 8 to 0. Any other value makes no view call but is still stored.
     */
    public static void setNaviViewMode(android.content.Context context, int viewMode, boolean forZoom) {
        var zoomLevel = MapZoom.getMapZoomLevel(context);
        if (viewMode != 0) {
            if (viewMode != 1) {
                if (viewMode != 2) {
                    if (viewMode != 3) {
                        if (viewMode == 4) {
                            if (forZoom) {
                                com.tortafen.navi.jni.EngineApi.MV3D_SetMixViewForZoom();
                            } else {
                                com.tortafen.navi.jni.EngineApi.MV3D_SetMixView();
                            }
                        }
                    } else {
                        com.tortafen.navi.jni.EngineApi.ApiProxy_setFloat(8, 0.0F);
                        com.tortafen.navi.jni.EngineApi.MV3D_SetNorthup();
                    }
                } else {
                    com.tortafen.navi.jni.EngineApi.ApiProxy_setFloat(8, 0.0F);
                    com.tortafen.navi.jni.EngineApi.MV3D_SetHeadingup();
                }
            } else if (forZoom) {
                com.tortafen.navi.jni.EngineApi.MV3D_SetDriveViewForZoom();
            } else {
                com.tortafen.navi.jni.EngineApi.MV3D_SetDriveView();
            }
        } else if (forZoom) {
            com.tortafen.navi.jni.EngineApi.MV3D_SetStandardViewForZoom();
        } else {
            com.tortafen.navi.jni.EngineApi.MV3D_SetStandardView();
        }
        // Only a full view change restores the saved zoom, and only when it is positive. The
        // current zoom triple is read, and its third element is replaced; for example, a stored 12
        // sends (first, second, 12).
        if (!forZoom && zoomLevel > 0) {
            var first = new WrapInt();
            var second = new WrapInt();
            var third = new WrapInt();
            com.tortafen.navi.jni.EngineApi.MV_GetZoomInfo(first, second, third);
            com.tortafen.navi.jni.EngineApi.MV_SetZoomInfo(first.value, second.value, zoomLevel);
        }
        // The requested mode is saved even when it matched no branch, so getNaviViewMode can
        // return an unrecognized value.
        var editor = getPrefsEditor(context);
        editor.putInt("naviViewMode", viewMode);
        editor.commit();
    }

    /**
     * Boolean form of the engine's extended-info setter. In this file main type 0 is complex sim,
     * 1 complex road, 2 TMC, 3 camera view and 4 road limit, and the second type selects the item
     * within that group.
     */
    public static void setSysExtInfo(int mainType, int secondType, boolean status) {
        com.tortafen.navi.jni.EngineApi.Setting.SYS_SetExtInfo(mainType, secondType, status);
        logDebug("Set SYS SetExtInfo mainType : " + mainType + ", secondType :" + secondType + ", status:" + status);
    }

    /**
     * Integer form of the same engine call, used where the setting is a level rather than on/off,
     * such as the road-limit ring type at (4, 1).
     */
    public static void setSysExtInfoValue(int mainType, int secondType, int status) {
        com.tortafen.navi.jni.EngineApi.Setting.SYS_SetExtInfo(mainType, secondType, status);
        logDebug("Set SYS SetExtInfo mainType : " + mainType + ", secondType :" + secondType + ", status:" + status);
    }

    /**
     * The engine takes the flag as an int, so true becomes 1 and false becomes 0.
     */
    public static void setSpeedCamSound(int cameraType, boolean enabled) {
        com.tortafen.navi.jni.CitusApi.SpeedCam.CAMERA_SetSound(cameraType, enabled ? 1 : 0);
    }

    public static void setShowLaneInfo(boolean shown) {
        com.tortafen.navi.jni.EngineApi.Setting.SYS_SetShowLaneInfo(shown);
        logDebug("Set Show Lane Info :" + shown);
    }

    /**
     * Always turns lane info on; no stored preference is consulted.
     */
    private static void setLaneInfoOn() {
        setShowLaneInfo(true);
    }

    /**
     * Always turns road signs on, whatever the preferences hold.
     */
    private static void setRoadSignOn() {

        setUsingRoadSign(true);
    }

    /**
     * The national-building flag, which defaults to true, drives the engine's highway mode.
     */
    private static void applyNationalBuilding() {
        HighwayBuilding.setHighwayBuildingShown(prefs.getBoolean("showNationalBuildingView", true));
    }

    /**
     * Reads the route-traffic flag and writes it back through setRouteTrafficShown, which also
     * enables or disables TMC in the engine.
     */
    private static void applyRouteTraffic(android.content.Context context) {
        TrafficViews.setRouteTrafficShown(context, TrafficViews.isRouteTrafficShown(context));
    }

    /**
     * Does nothing on non-store channels. Otherwise it re-saves the stored roadkill flag, which
     * defaults to true, and pushes it to the engine.
     */
    private static void applyRoadkillAlert(android.content.Context context) {
        if (PackageVariant.ChannelCheck.isNotStore(context)) {
            return;
        }
        TrafficViews.setRoadKillAlert(context, TrafficViews.isRoadKillAlertOn(context));
    }

    /**
     * Reads the engine flag twice, once for the log message and once for the return value.
     */
    public static boolean isRemindWarningWithCamera() {
        logDebug("Get Remind Warning With Camera :" + com.tortafen.navi.jni.EngineApi.Setting.SYS_GetRemindWarningWithCamera());
        return com.tortafen.navi.jni.EngineApi.Setting.SYS_GetRemindWarningWithCamera();
    }

    /**
     * Pushes every stored setting to the engine in a fixed order. ensurePrefs must come first,
     * because most steps after it read NaviSettings.prefs directly. Some steps also write their
     * value back to prefs, namely route traffic, roadkill and rerouting voice. The initial
     * argument is not read in this body.
     */
    public static void applyAllSettings(android.content.Context context, boolean initial) {
        ensurePrefs(context);
        var tmcViewShown = TrafficViews.isTmcViewShown(context);
        var tmcRingShown = isTmcRingShown();
        TrafficViews.setSysExtInfoTmc(tmcViewShown);
        setSysExtInfoSecond(tmcRingShown);
        applyRouteTraffic(context);
        applyRoadkillAlert(context);
        ComplexSimView.setSysExtInfoComplexSim(ComplexSimView.isComplexSimViewShown());
        ComplexRoadView.setComplexRoadViewShown(ComplexRoadView.isComplexRoadViewShown());
        applyCameraSettings();
        applyRoadLimit();
        setRoadSignOn();
        setLaneInfoOn();
        applyNationalBuilding();
        DestinationLine.applyDestinationLine();
        ReroutingVoice.applyReroutingVoice(context);
        applyCategoryVisibility(context);
        MapColorMode.applyColorMode();
        BuildingLayers.applyCityModel();
        BuildingLayers.applyLandmark();
        applyMapLayers(context);
        // Starts TTS model initialization on TtsScope with the prefs-backed TtsSettings and the
        // scope's dispatcher providers.
        registerEngineCallback(getEngineConfig(context), context, TtsScope.INSTANCE.getProviders());
        LowMediaVolume.refreshVolumeSettings();
        markMapViewReady();
        setTtsVolume();
        KeyboardType.applyKeyboardType(context);
        applyVehicleMark(context);
        applyBackgroundMode(context);
    }

    /**
     * Loads the cached prefs when needed; call it before any reader that uses NaviSettings.prefs
     * directly.
     */
    public static void ensurePrefs(android.content.Context context) {
        getPrefs(context);
    }

    /**
     * Starts the GPS log when logging is enabled; when it is disabled, this step does nothing and
     * stops no log.
     */
    private static void applyBackgroundMode(android.content.Context context) {
        if (GpsLogHelper.isLogEnabled(context)) {
            GpsLogHelper.startLog(context);
        }
    }

    /**
     * Makes sure prefs is loaded, then returns a new editor; every caller in this file finishes
     * with commit, so writes are synchronous.
     */
    public static android.content.SharedPreferences.Editor getPrefsEditor(android.content.Context context) {
        getPrefs(context);
        return prefs.edit();
    }

    public static String getEngineVersion() {
        return com.tortafen.navi.jni.EngineApi.SYS_GetEngineVersion();
    }

    /**
     * Sets MapViewActivity's static restore flag for that activity to act on.
     */
    public static void markMapViewReady() {
        com.tortafen.ui.navi.MapViewActivity.needViewModeRestore = true;
    }

    /**
     * Runs proxy command 13 ten times and then command 14 once; the count and order are fixed.
     */
    public static void runEngineCommands() {
        for (int i = 0; i < 10; ++i) {
            EngineApi.ApiProxy_execute(13);
        }
        EngineApi.ApiProxy_execute(14);
    }

    /**
     * Wraps the model's initialize call in a Kotlin Function1. invoke receives the coroutine
     * continuation from TtsScope, casts it, and returns whatever initialize returns for that
     * continuation.
     */
    private static void registerEngineCallback(TtsSettings settings, Context context, TtsDispatcherProvider provider) {
        TtsScope.INSTANCE.launch(new kotlin.jvm.functions.Function1() {
            public Object applyModel(kotlin.coroutines.Continuation continuation) {
                return settings.getModel().initialize(context, provider, continuation);
            }

            @Override
            public Object invoke(Object continuation) {
                return applyModel((kotlin.coroutines.Continuation) continuation);
            }
        });
    }

    /**
     * Returns the stored view mode, defaulting to 0, the standard view in setNaviViewMode. It also
     * returns 0 when context is null, provided the prefs were already cached by an earlier call.
     */
    public static int getNaviViewMode(android.content.Context context) {
        var p = getPrefs(context);
        if (context == null)
            return 0;
        if( p!= null)
            return p.getInt("naviViewMode", 0);
        return 0;
    }

    /**
     * The body is empty, so messages are dropped, but callers still evaluate their arguments,
     * including any engine getters inside them.
     */
    public static void logDebug(String message) {
    }

    /**
     * City model and landmark layers, both defaulting to shown. The set methods push to the engine
     * without storing, and the save methods store without pushing.
     */
    public abstract static class BuildingLayers {
        public static String cityModelKey = "showCitymodel";

        public static String landmarkKey = "showLandMark";

        static void applyCityModel() {
            applyStoredCityModel();
        }

        static void applyLandmark() {
            applyStoredLandmark();
        }

        /**
         * Uses the literal keys, which match cityModelKey and landmarkKey as initialized.
         */
        private static void applyStoredCityModel() {
            setCityModelShown(NaviSettings.prefs.getBoolean("showCitymodel", true));
        }

        private static void applyStoredLandmark() {
            setLandmarkShown(NaviSettings.prefs.getBoolean("showLandMark", true));
        }

        public static boolean isCityModelShown() {
            return NaviSettings.prefs.getBoolean(cityModelKey, true);
        }

        public static boolean isLandmarkShown() {
            return NaviSettings.prefs.getBoolean(landmarkKey, true);
        }

        public static void setCityModelShown(boolean shown) {
            com.tortafen.navi.jni.EngineApi.Setting.MV3D_ShowBuilding(shown);
        }

        public static void saveCityModelShown(android.content.Context context, boolean shown) {
            var editor = NaviSettings.getPrefsEditor(context);
            editor.putBoolean(cityModelKey, shown);
            editor.commit();
        }

        public static void setLandmarkShown(boolean shown) {
            com.tortafen.navi.jni.EngineApi.Setting.MV3D_ShowLandmark(shown);
            logDebug("Set Show Landmark : " + shown);
        }

        public static void saveLandmarkShown(android.content.Context context, boolean shown) {
            var editor = NaviSettings.getPrefsEditor(context);
            editor.putBoolean(landmarkKey, shown);
            editor.commit();
        }
    }

    /**
     * Reads PreferenceManager directly rather than the cached field. When nothing is stored,
     * non-store channels default to 2 and others to 0.
     */
    public abstract static class TtsTonicType {
        public static String ttsTonicTypeKey = "ttsTonicType";

        public static int getTtsTonicType(android.content.Context context) {
            var sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            var defaultType = 0;
            if (PackageVariant.ChannelCheck.isNotStore(context)) {
                defaultType = 2;
            }
            return sharedPrefs.getInt(ttsTonicTypeKey, defaultType);
        }
    }

    /**
     * The default is 4 only when the channel is non-store and voice data is available; otherwise
     * it is 0. A stored value always wins.
     */
    public abstract static class VoiceLanguage {
        public static String voiceLangTypeKey = "voiceLangType";

        public static int getVoiceLangType(android.content.Context context) {
            int defaultType;
            var sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            var notStore = PackageVariant.ChannelCheck.isNotStore(context);
            var voiceAvailable = VoiceDataManager.INSTANCE.isVoiceAvailable(context);
            defaultType = 0;
            if (notStore && voiceAvailable) {
                defaultType = 4;
            }
            return sharedPrefs.getInt(voiceLangTypeKey, defaultType);
        }
    }

    /**
     * The player type is derived from SettingsStore's switch, not from androidMediaPlayerTypeKey.
     * The switch on gives 1 and off gives 2.
     */
    public abstract static class MediaPlayerType {
        public static String androidMediaPlayerTypeKey = "androidMediaPlayerType";

        public static int getAndroidMediaPlayerType(android.content.Context context) {
            var playerType = 2;
            if (SettingsStore.isMediaPlayerTypeSwitch(context)) {
                playerType = 1;
            }
            return playerType;
        }

        /**
         * Only 1 turns the switch on, so setting 0 and reading back gives 2, not 0.
         */
        public static void setAndroidMediaPlayerType(android.content.Context context, int playerType) {
            SettingsStore.setMediaPlayerTypeSwitch(context, playerType == 1);
        }

        /**
         * Behaves the same as setAndroidMediaPlayerType: 1 sets the switch and any other value
         * clears it.
         */
        public static void applyAndroidMediaPlayerType(android.content.Context context, int playerType) {
            if (playerType == 1) {
                SettingsStore.setMediaPlayerTypeSwitch(context, true);
            } else {
                SettingsStore.setMediaPlayerTypeSwitch(context, false);
            }
        }
    }

    /**
     * Other-media ducking is stored as a boolean and exposed as a level: true maps to volumeLow
     * (1) and false to volumeOff (0). It defaults to true, so the level defaults to 1.
     */
    public abstract static class LowMediaVolume {
        public static String otherMediaVolumeLowKey = "setOtherMediaVolumeLow";

        public static int volumeOff = 0;

        public static int volumeLow = 1;

        public static boolean isOtherMediaVolumeLow(android.content.Context context) {
            NaviSettings.ensurePrefs(context);
            return NaviSettings.prefs.getBoolean(otherMediaVolumeLowKey, true);
        }

        public static int getOtherMediaVolumeLevel(android.content.Context context) {
            return LowMediaVolume.isOtherMediaVolumeLow(context) ?
                    LowMediaVolume.volumeLow : LowMediaVolume.volumeOff;
        }

        public static void refreshVolumeSettings() {
            LowMediaVolume.onVolumeSettingsChanged();
        }

        public static void onVolumeSettingsChanged() {
        }

        /**
         * Only a level equal to volumeLow stores true, so a level of 2 stores false and reads back
         * as 0.
         */
        public static void setOtherMediaVolumeLevel(android.content.Context context, int level) {
            var low = level == LowMediaVolume.volumeLow;
            var editor = NaviSettings.getPrefsEditor(context);
            editor.putBoolean(LowMediaVolume.otherMediaVolumeLowKey, low);
            editor.commit();
        }
    }

    /**
     * Audio mixing flag; it defaults to false when nothing is stored.
     */
    public abstract static class MixWithOtherAudio {
        public static boolean isEnabled(android.content.Context context) {
            NaviSettings.ensurePrefs(context);
            return NaviSettings.prefs.getBoolean("mixWithOtherAudio", false);
        }

        public static void setEnabled(android.content.Context context, boolean enabled) {
            NaviSettings.getPrefsEditor(context).putBoolean("mixWithOtherAudio", enabled).commit();
        }
    }

    public abstract static class VolumeSettings {
        /**
         * Reads prefs directly, with a default of 50; nothing in this file sends it to the engine.
         */
        public static int getVolume() {
            return NaviSettings.prefs.getInt("volume",50);
        }

        public static void setVolume(android.content.Context context, int volume) {
            var editor = NaviSettings.getPrefsEditor(context);
            editor.putInt("volume", volume);
            editor.commit();
        }
    }

    /**
     * Search keyboard choice, mirrored into SettingsStore's search-input flags: 0 qwerty, 1
     * numeric, 2 special.
     */
    public abstract static class KeyboardType {
        public static String keyboardTypeKey = "keyboardType";

        public static int defaultType = 0;

        public static int typeQwerty = 0;

        public static int typeNumeric = 1;

        public static int typeSpecial = 2;

        static void applyKeyboardType(android.content.Context context) {
            applyStoredKeyboardType(context);
        }

        public static int getKeyboardType() {
            return NaviSettings.prefs.getInt(keyboardTypeKey, KeyboardType.defaultType);
        }

        /**
         * 0 turns the system input off and quick-pin on, 1 turns both off, and any other value
         * turns the system input on and leaves quick-pin unchanged.
         */
        private static void applyStoredKeyboardType(android.content.Context context) {
            var keyboardType = getKeyboardType();
            if (keyboardType == typeQwerty) {
                SettingsStore.SearchInputPrefs.setSearchInputSystem(context, false);
                SettingsStore.SearchInputPrefs.setQuickPinInputMethod(context, true);
            } else if (keyboardType == typeNumeric) {
                SettingsStore.SearchInputPrefs.setSearchInputSystem(context, false);
                SettingsStore.SearchInputPrefs.setQuickPinInputMethod(context, false);
            } else {
                SettingsStore.SearchInputPrefs.setSearchInputSystem(context, true);
            }
        }

        /**
         * Stores the type and updates the input flags. Unlike the apply path, only exactly 2
         * selects the system input here, so a value of 3 turns system input and quick-pin off here
         * but turns the system input on when applied.
         */
        public static void setKeyboardType(android.content.Context context, int keyboardType) {
            if (keyboardType == typeSpecial) {
                SettingsStore.SearchInputPrefs.setSearchInputSystem(context, true);
            } else {
                SettingsStore.SearchInputPrefs.setSearchInputSystem(context, false);
                if (keyboardType == typeQwerty)
                    SettingsStore.SearchInputPrefs.setQuickPinInputMethod(context, true);
                else
                    SettingsStore.SearchInputPrefs.setQuickPinInputMethod(context, false);
            }
            var editor = NaviSettings.getPrefsEditor(context);
            editor.putInt(KeyboardType.keyboardTypeKey, keyboardType);
            editor.commit();
        }
    }

    /**
     * Keys for view toggles, all defaulting to true. The setters here only store, and the values
     * reach the engine through the literal-key readers in ComplexSimView, ComplexRoadView,
     * DestinationLine and applyNationalBuilding during applyAllSettings.
     */
    public abstract static class DisplayFlags {
        public static String complexSimViewKey = "showComplexSimView";

        public static String complexRoadViewKey = "showComplexRoadView";

        public static String roadDirectionViewKey = "showRoadDirectionView";

        public static String multiRoadDirectionViewKey = "showMultiRoadDirectionView";

        public static String nationalBuildingViewKey = "showNationalBuildingView";

        public static String destinationLineViewKey = "destinationLineView";

        public static boolean isComplexRoadViewShown() {
            return NaviSettings.prefs.getBoolean(complexRoadViewKey, true);
        }

        public static boolean isComplexSimViewShown() {
            return NaviSettings.prefs.getBoolean(complexSimViewKey, true);
        }

        public static boolean isDestinationLineViewShown() {
            return NaviSettings.prefs.getBoolean(destinationLineViewKey, true);
        }

        public static boolean isMultiRoadDirectionViewShown() {
            return NaviSettings.prefs.getBoolean(multiRoadDirectionViewKey, true);
        }

        public static boolean isNationalBuildingViewShown() {
            return NaviSettings.prefs.getBoolean(nationalBuildingViewKey, true);
        }

        public static boolean isRoadDirectionViewShown() {
            return NaviSettings.prefs.getBoolean(roadDirectionViewKey, true);
        }

        public static void setComplexRoadViewShown(android.content.Context context, boolean shown) {
            var editor = NaviSettings.getPrefsEditor(context);
            editor.putBoolean(complexRoadViewKey, shown);
            editor.commit();
        }

        public static void setComplexSimViewShown(android.content.Context context, boolean shown) {
            var editor = NaviSettings.getPrefsEditor(context);
            editor.putBoolean(complexSimViewKey, shown);
            editor.commit();
        }

        public static void setDestinationLineViewShown(android.content.Context context, boolean shown) {
            var editor = NaviSettings.getPrefsEditor(context);
            editor.putBoolean(destinationLineViewKey, shown);
            editor.commit();
        }

        public static void setMultiRoadDirectionViewShown(android.content.Context context, boolean shown) {
            var editor = NaviSettings.getPrefsEditor(context);
            editor.putBoolean(multiRoadDirectionViewKey, shown);
            editor.commit();
        }

        public static void setNationalBuildingViewShown(android.content.Context context, boolean shown) {
            var editor = NaviSettings.getPrefsEditor(context);
            editor.putBoolean(nationalBuildingViewKey, shown);
            editor.commit();
        }

        public static void setRoadDirectionViewShown(android.content.Context context, boolean shown) {
            var editor = NaviSettings.getPrefsEditor(context);
            editor.putBoolean(roadDirectionViewKey, shown);
            editor.commit();
        }
    }

    /**
     * Traffic-related toggles; the readers call ensurePrefs first, so they are usable before
     * applyAllSettings.
     */
    public abstract static class TrafficViews {
        public static boolean isCctvViewShown(android.content.Context context) {
            NaviSettings.ensurePrefs(context);
            return NaviSettings.prefs.getBoolean("showCCTVView", true);
        }

        public static boolean isRoadKillAlertOn(android.content.Context context) {
            NaviSettings.ensurePrefs(context);
            return NaviSettings.prefs.getBoolean("roadKill", true);
        }

        public static boolean isRouteTrafficShown(android.content.Context context) {
            NaviSettings.ensurePrefs(context);
            return NaviSettings.prefs.getBoolean("showRouteTraffic", true);
        }

        public static boolean isTmcViewShown(android.content.Context context) {
            NaviSettings.ensurePrefs(context);
            return NaviSettings.prefs.getBoolean("showTMCView", true);
        }

        public static void setCctvViewShown(android.content.Context context, boolean shown) {
            var editor = NaviSettings.getPrefsEditor(context);
            editor.putBoolean("showCCTVView", shown);
            editor.commit();
        }

        /**
         * Sends the TMC view flag as extended info (2, 0).
         */
        public static void setSysExtInfoTmc(boolean shown) {
            NaviSettings.setSysExtInfo(2, 0, shown);
        }

        /**
         * Stores the requested flag in every case, but on non-store channels the engine alarm is
         * always switched off.
         */
        public static void setRoadKillAlert(android.content.Context context, boolean enabled) {
            var editor = NaviSettings.getPrefsEditor(context);
            editor.putBoolean("roadKill", enabled);
            editor.commit();
            if (PackageVariant.ChannelCheck.isNotStore(context)) {
                com.tortafen.navi.jni.CitusApi.setRoadkillAlarm(false);
            } else {
                com.tortafen.navi.jni.CitusApi.setRoadkillAlarm(enabled);
            }
        }

        /**
         * Stores the flag and immediately enables or disables TMC in the engine.
         */
        public static void setRouteTrafficShown(android.content.Context context, boolean shown) {
            var editor = NaviSettings.getPrefsEditor(context);
            editor.putBoolean("showRouteTraffic", shown);
            editor.commit();
            com.tortafen.navi.jni.CitusApi.setTmcEnable(shown);
        }

        /**
         * Stores only; the engine gets the flag through setSysExtInfoTmc during applyAllSettings.
         */
        public static void setTmcViewShown(android.content.Context context, boolean shown) {
            var editor = NaviSettings.getPrefsEditor(context);
            editor.putBoolean("showTMCView", shown);
            editor.commit();
        }
    }

    /**
     * Camera warning toggles. The mobile camera defaults to false and the rest to true. The
     * setters only store, and applyCameraSettings turns the flags into sound settings for camera
     * types 0 to 4.
     */
    public abstract static class CameraViews {
        public static String distanceCameraKey = "showCameraDistanceView";

        public static String fixedCameraKey = "showCameraFixedView2";

        public static String mobileCameraKey = "showCameraMobileView";

        public static String redLightCameraKey = "showCameraRedLightfailingView";

        public static String sectionCameraKey = "showCameraSectionView";

        public static boolean isFixedCameraShown() {
            return NaviSettings.prefs.getBoolean(fixedCameraKey, true);
        }

        public static boolean isDistanceCameraShown() {
            return NaviSettings.prefs.getBoolean(distanceCameraKey, true);
        }

        public static boolean isMobileCameraShown() {
            return NaviSettings.prefs.getBoolean(mobileCameraKey, false);
        }

        public static boolean isRedLightCameraShown() {
            return NaviSettings.prefs.getBoolean(redLightCameraKey, true);
        }

        public static boolean isSectionCameraShown() {
            return NaviSettings.prefs.getBoolean(sectionCameraKey, true);
        }

        public static void setFixedCameraShown(android.content.Context context, boolean shown) {
            var editor = NaviSettings.getPrefsEditor(context);
            editor.putBoolean(fixedCameraKey, shown);
            editor.commit();
        }

        public static void setDistanceCameraShown(android.content.Context context, boolean shown) {
            var editor = NaviSettings.getPrefsEditor(context);
            editor.putBoolean(distanceCameraKey, shown);
            editor.commit();
        }

        public static void setMobileCameraShown(android.content.Context context, boolean shown) {
            var editor = NaviSettings.getPrefsEditor(context);
            editor.putBoolean(mobileCameraKey, shown);
            editor.commit();
        }

        public static void setRedLightCameraShown(android.content.Context context, boolean shown) {
            var editor = NaviSettings.getPrefsEditor(context);
            editor.putBoolean(redLightCameraKey, shown);
            editor.commit();
        }

        public static void setSectionCameraShown(android.content.Context context, boolean shown) {
            var editor = NaviSettings.getPrefsEditor(context);
            editor.putBoolean(sectionCameraKey, shown);
            editor.commit();
        }
    }

    /**
     * POI category toggles, all defaulting to true. Each key begins with "display", which
     * applyCategoryVisibility strips to get the category name. The setters only store the flag.
     */
    public abstract static class PoiCategories {
        public static String educationKey = "displayEducation";

        public static String financeKey = "displayFinance";

        public static String foodKey = "displayFood";

        public static String gasStationKey = "displayGasStation";

        public static String governmentKey = "displayGovernment";

        public static String medicalServiceKey = "displayMedicalService";

        public static String otherCarServiceKey = "displayOtherCarService";

        public static String othersKey = "displayOthers";

        public static String parkingKey = "displayParking";

        public static String shoppingKey = "displayShopping";

        public static String transitKey = "displayTransit";

        public static String travelKey = "displayTravel";

        public static boolean isEducationDisplayed() {
            return NaviSettings.prefs.getBoolean(educationKey, true);
        }

        public static boolean isFinanceDisplayed() {
            return NaviSettings.prefs.getBoolean(financeKey, true);
        }

        public static boolean isFoodDisplayed() {
            return NaviSettings.prefs.getBoolean(foodKey, true);
        }

        public static boolean isGasStationDisplayed() {
            return NaviSettings.prefs.getBoolean(gasStationKey, true);
        }

        public static boolean isGovernmentDisplayed() {
            return NaviSettings.prefs.getBoolean(governmentKey, true);
        }

        public static boolean isMedicalServiceDisplayed() {
            return NaviSettings.prefs.getBoolean(medicalServiceKey, true);
        }

        public static boolean isOtherCarServiceDisplayed() {
            return NaviSettings.prefs.getBoolean(otherCarServiceKey, true);
        }

        public static boolean isOthersDisplayed() {
            return NaviSettings.prefs.getBoolean(othersKey, true);
        }

        public static boolean isParkingDisplayed() {
            return NaviSettings.prefs.getBoolean(parkingKey, true);
        }

        public static boolean isShoppingDisplayed() {
            return NaviSettings.prefs.getBoolean(shoppingKey, true);
        }

        public static boolean isTransitDisplayed() {
            return NaviSettings.prefs.getBoolean(transitKey, true);
        }

        public static boolean isTravelDisplayed() {
            return NaviSettings.prefs.getBoolean(travelKey, true);
        }

        public static void setEducationDisplayed(android.content.Context context, boolean shown) {
            var editor = NaviSettings.getPrefsEditor(context);
            editor.putBoolean(educationKey, shown);
            editor.commit();
        }

        public static void setFinanceDisplayed(android.content.Context context, boolean shown) {
            var editor = NaviSettings.getPrefsEditor(context);
            editor.putBoolean(financeKey, shown);
            editor.commit();
        }

        public static void setFoodDisplayed(android.content.Context context, boolean shown) {
            var editor = NaviSettings.getPrefsEditor(context);
            editor.putBoolean(foodKey, shown);
            editor.commit();
        }

        public static void setGasStationDisplayed(android.content.Context context, boolean shown) {
            var editor = NaviSettings.getPrefsEditor(context);
            editor.putBoolean(gasStationKey, shown);
            editor.commit();
        }

        public static void setGovernmentDisplayed(android.content.Context context, boolean shown) {
            var editor = NaviSettings.getPrefsEditor(context);
            editor.putBoolean(governmentKey, shown);
            editor.commit();
        }

        public static void setMedicalServiceDisplayed(android.content.Context context, boolean shown) {
            var editor = NaviSettings.getPrefsEditor(context);
            editor.putBoolean(medicalServiceKey, shown);
            editor.commit();
        }

        public static void setOtherCarServiceDisplayed(android.content.Context context, boolean shown) {
            var editor = NaviSettings.getPrefsEditor(context);
            editor.putBoolean(otherCarServiceKey, shown);
            editor.commit();
        }

        public static void setOthersDisplayed(android.content.Context context, boolean shown) {
            var editor = NaviSettings.getPrefsEditor(context);
            editor.putBoolean(othersKey, shown);
            editor.commit();
        }

        public static void setParkingDisplayed(android.content.Context context, boolean shown) {
            var editor = NaviSettings.getPrefsEditor(context);
            editor.putBoolean(parkingKey, shown);
            editor.commit();
        }

        /**
         * Shows or hides a single engine POI category id at once, without storing anything.
         */
        public static void setPoiCategoryVisible(int categoryId, boolean shown) {
            com.tortafen.navi.jni.EngineApi.Setting.MV3D_ShowPoiCategory(categoryId, shown);
        }

        public static void setShoppingDisplayed(android.content.Context context, boolean shown) {
            var editor = NaviSettings.getPrefsEditor(context);
            editor.putBoolean(shoppingKey, shown);
            editor.commit();
        }

        public static void setTransitDisplayed(android.content.Context context, boolean shown) {
            var editor = NaviSettings.getPrefsEditor(context);
            editor.putBoolean(transitKey, shown);
            editor.commit();
        }

        public static void setTravelDisplayed(android.content.Context context, boolean shown) {
            var editor = NaviSettings.getPrefsEditor(context);
            editor.putBoolean(travelKey, shown);
            editor.commit();
        }
    }

    /**
     * Navigation voice flag, which defaults to true. isVoiceEnabled and setNavigationVoiceEnabled
     * only forward to the methods below, and saving does not call the engine.
     */
    public abstract static class NavigationVoice {
        public static boolean defaultNavigationVoice = true;

        public static String navigationVoiceKey = "enableNavigationVoice";

        public static boolean isNavigationVoiceEnabled(android.content.Context context) {
            NaviSettings.ensurePrefs(context);
            return NaviSettings.prefs.getBoolean(navigationVoiceKey, defaultNavigationVoice);
        }

        public static boolean isVoiceEnabled(android.content.Context context) {
            return NavigationVoice.isNavigationVoiceEnabled(context);
        }

        public static void setNavigationVoiceEnabled(android.content.Context context, boolean enabled) {
            NavigationVoice.saveNavigationVoiceEnabled(context, enabled);
        }

        public static void saveNavigationVoiceEnabled(android.content.Context context, boolean enabled) {
            var editor = NaviSettings.getPrefsEditor(context);
            editor.putBoolean(navigationVoiceKey, enabled);
            editor.commit();
        }
    }

    public abstract static class HighwayBuilding {
        /**
         * Also called from applyNationalBuilding with the stored national-building flag.
         */
        public static void setHighwayBuildingShown(boolean shown) {
            com.tortafen.navi.jni.EngineApi.Setting.SYS_SetHighwayMode(shown);
            NaviSettings.logDebug("Set Show Highway Building  :" + shown);
        }
    }

    /**
     * Destination guide line; a shown flag draws with engine value 2 and a hidden one with 0.
     */
    public abstract static class DestinationLine {
        static void applyDestinationLine() {
            loadDestinationLine();
        }

        private static void loadDestinationLine() {
            // The literal key matches DisplayFlags.destinationLineViewKey, so the flag saved there
            // is the one applied here.
            boolean shown = NaviSettings.prefs.getBoolean("destinationLineView", true);
            NaviSettings.logDebug("DESTINATION_LINE:" + shown);
            setDestinationLineShown(shown);
        }

        public static void setDestinationLineShown(boolean shown) {
            if (shown) {
                EngineApi.Setting.SYS_SetDrawGuideLine(2);
            } else {
                EngineApi.Setting.SYS_SetDrawGuideLine(0);
            }
            NaviSettings.logDebug("Set Show Draw Guide Line : " + shown);
        }
    }

    /**
     * Rerouting voice flag, which defaults to false; setting it both stores it and pushes it to
     * the engine.
     */
    public abstract static class ReroutingVoice {
        public static String playReroutingVoiceKey = "playReroutingVoice";

        static void applyReroutingVoice(android.content.Context context) {
            applyStoredReroutingVoice(context);
        }

        public static boolean isReroutingVoicePlayed() {
            return NaviSettings.prefs.getBoolean(playReroutingVoiceKey, false);
        }

        /**
         * Writes the current value back to prefs while pushing it, so a missing key is stored as
         * false after applyAllSettings.
         */
        private static void applyStoredReroutingVoice(android.content.Context context) {
            setReroutingVoicePlayed(context, isReroutingVoicePlayed());
        }

        public static void setReroutingVoicePlayed(android.content.Context context, boolean played) {
            logDebug("set PlayReRoutingVoice: " + played);
            var editor = NaviSettings.getPrefsEditor(context);
            editor.putBoolean(playReroutingVoiceKey, played);
            editor.commit();
            com.tortafen.navi.jni.EngineApi.Setting.MM_SetPlayReRoutingVoice(played);
        }
    }

    /**
     * Complex road view flag, read from "showComplexRoadView" and sent as extended info (1, 0).
     */
    public abstract static class ComplexRoadView {
        static boolean isComplexRoadViewShown() {
            return readComplexRoadView();
        }

        static void setComplexRoadViewShown(boolean shown) {
            applyComplexRoadView(shown);
        }

        private static boolean readComplexRoadView() {
            return NaviSettings.prefs.getBoolean("showComplexRoadView", true);
        }

        private static void applyComplexRoadView(boolean shown) {
            setSysExtInfo(1, 0, shown);
        }
    }

    /**
     * Complex simulation view flag, read from "showComplexSimView" and sent as extended info (0,
     * 0).
     */
    public abstract static class ComplexSimView {
        public static boolean isComplexSimViewShown() {
            return NaviSettings.prefs.getBoolean("showComplexSimView", true);
        }

        public static void setSysExtInfoComplexSim(boolean shown) {
            setSysExtInfo(0, 0, shown);
        }
    }

    /**
     * Miscellaneous stored flags. naviInBackground defaults to true and is read without loading
     * prefs first, so it needs prefs to be loaded already. upgradeRTL defaults to false.
     */
    public abstract static class OtherSettings {
        public static String upgradeRtlKey = "upgradeRTL";

        public static String iosMediaPlayerTypeKey = "iOSMediaPlayerType";

        public static boolean isNaviInBackground() {
            return NaviSettings.prefs.getBoolean("naviInBackground", true);
        }

        public static boolean isUpgradeRtl(android.content.Context context) {
            NaviSettings.ensurePrefs(context);
            return NaviSettings.prefs.getBoolean(upgradeRtlKey, false);
        }

        public static void setIosMediaPlayerType(android.content.Context context, boolean enabled) {
            var editor = NaviSettings.getPrefsEditor(context);
            editor.putBoolean(iosMediaPlayerTypeKey, enabled);
            editor.commit();
        }

        public static void setUpgradeRtl(android.content.Context context, boolean enabled) {
            var editor = NaviSettings.getPrefsEditor(context);
            editor.putBoolean(upgradeRtlKey, enabled);
            editor.commit();
        }
    }
}
