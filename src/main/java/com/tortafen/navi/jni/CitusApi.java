/*
 * Static wrappers over the native navigation engine, reached through EngineApi and citus_api and
 * grouped into nested classes: vehicle marks, zoom values, speed cameras, logging and map markers,
 * plus coordinate and naming helpers. For engine out-parameters, these methods allocate WrapInt,
 * WrapDouble or WrapString holders, read them after the call, and convert them into plain values,
 * a Point or a GeoPoint. Coordinates come in two forms, WGS84 degrees and the engine's integer map
 * coordinates. PROJ_MaptoWGS84 and the convertWgs84LonLatToMap overloads convert between the two
 * forms.
 */
package com.tortafen.navi.jni;

import geo.CoordPair;

import app.settings.PartIndexHolder;
import app.settings.SearchFacade;
import app.util.SettingsStore;

import android.content.Context;
import android.graphics.Point;

import com.tortafen.model.GeoPoint;
import com.tortafen.model.tts.TtsModelCategory;

import java.util.List;

import kr.co.citus.engine.citus_api;
import kr.co.citus.engine.struct.MAP_PICK_INFO;
import kr.co.citus.engine.struct.RG_TRAFFIC_INFO;
import kr.co.citus.engine.wrap.WrapDouble;
import kr.co.citus.engine.wrap.WrapInt;
import kr.co.citus.engine.wrap.WrapString;

import map.vehicle.ResultCode;
import map.vehicle.VehicleCode;
import map.vehicle.VehicleTypes;

public class CitusApi {
    public static final String TAG = "CitusApi";

    /**
     * Passes getY before getX for each point, the same order convertWgs84LonLatToMap(GeoPoint)
     * uses.
     */
    public static int calcDistanceByWGS84(GeoPoint p1, GeoPoint p2) {
        return EngineApi.SYS_CalcDistanceWithWGS84(p1.getY(), p1.getX(), p2.getY(), p2.getX());
    }

    public static int calcDistanceByCitusXY(int x1, int y1, int x2, int y2) {
        return EngineApi.SYS_CalcDistance(x1, y1, x2, y2);
    }

    public static boolean isRoadkillAlarm() {
        return EngineApi.GUIDE_SYS_IsRoadkillAlarm();
    }

    public static void setRoadkillAlarm(boolean isOn) {
        EngineApi.GUIDE_SetRoadkillAlarm(isOn);
    }

    public static void setTmcEnable(boolean isOn) {
        EngineApi.MV3D_SetTMCEnable(isOn);
    }

    public static void shiftScreenCenterByPrecentWidthAndHeight(float percent_width, float percent_height) {
        EngineApi.MV3D_SetScreenCenter(percent_width, percent_height);
    }

    public static class VehicleApi {
        public static int getVehicleMark(int idx) {
            return EngineApi.MV3D_GetVehicleMark(idx);
        }

        /**
         * Returns without calling the engine when either argument is negative, or when the vehicle
         * type found for code has a negative value. Otherwise the engine gets that type value
         * rather than the raw code, together with a ResultCode pairing it with viewType.
         */
        public static void setVehicleMark(int code, int viewType) {
            int vehicle = code;
            int n = viewType;
            if (vehicle < 0 || n < 0) {
                return;
            }

            final int typeCode = VehicleTypes.findType(new VehicleCode(code)).getValue();
            if (typeCode < 0) {
                return;
            }

            EngineApi.MV3D_SetVehicleMark(typeCode, new ResultCode(typeCode, n));
        }

        /**
         * Looks up the stored vehicle value for partIndex, then the selection index stored for
         * that vehicle, and routes both through setVehicleMark so its range checks apply.
         */
        public static void setVehicle3dModelByIndex(Context context, int partIndex) {
            int vehicle = SettingsStore.VehicleMarkPrefs.getVehicleMarkValue(context, partIndex);
            int diffIndex = SettingsStore.VehicleMarkPrefs.getSelectedVehicleMarkIndex(context, new VehicleCode(vehicle));

            setVehicleMark(vehicle, diffIndex);
        }

        /**
         * Uses the part index from PartIndexHolder and hands the raw stored value straight to the
         * engine, without the negative checks or type lookup done in setVehicleMark.
         */
        public static void setVehicleMarkIndex(Context context, int idx) {
            int vehicle = SettingsStore.VehicleMarkPrefs.getVehicleMarkValue(context, PartIndexHolder.getPartIndex());
            EngineApi.MV3D_SetVehicleMark(vehicle, new ResultCode(vehicle, idx));
        }
    }

    public static class ZoomFactor {

        /**
         * These static fields take whatever the engine returns when ZoomFactor is first
         * initialized; nothing in this class reads them from the engine again afterwards.
         */
        public static int DRIVING_CHANGE_TO_BRID_ZOOM_FACTOR = EngineApi.MV3D_GetZFValue3D();

        public static int BRID_CHANGE_TO_DRIVING_ZOOM_FACTOR = EngineApi.MV3D_GetZFValueDrive();

        public static int FINGER_SCALE_DRIVING_CHANGE_TO_BRID_ZOOM_FACTOR = EngineApi.MV3D_GetZFValue3DPinch();

        public static int FINGER_SCALE_BRID_CHANGE_TO_DRIVING_ZOOM_FACTOR = EngineApi.MV3D_GetZFValueDrivePinch();

        public static int DRIVING_MODE_ZOOM_COUNT = EngineApi.MV3D_GetDriveZoomCount();

        public static int BRID_MODE_ZOOM_COUNT = EngineApi.MV3D_Get3DZoomCount();

        public static void SetCameraAngle(int cameraAngle) {
            EngineApi.MV3D_SetCameraAngle(cameraAngle);
        }
    }

    public static class SpeedCam {

        public static final int SET_SOUND_ON = 1;
        public static final int SET_SOUND_OFF = 0;

        public static final int KWT_NET_CAMERA_TYPE_FIXED = 0;

        public static final int KWT_NET_CAMERA_TYPE_MOBILE = 1;
        public static final int KWT_NET_CAMERA_TYPE_DISTANCE = 2;
        public static final int KWT_NET_CAMERA_TYPE_RED_LIGHT = 3;
        public static final int KWT_NET_CAMERA_TYPE_SECTION = 4;

        /**
         * Both speed camera calls take a camera index, and the sound flag is passed and returned
         * as an int.
         */
        public static int CAMERA_IsSound(int index) {
            return EngineApi.CAMERA_IsSound(index);
        }

        public static void CAMERA_SetSound(int index, int is_sound) {
            EngineApi.CAMERA_SetSound(index, is_sound);
        }
    }

    public static class Log {
        public static void writeRouteToLog() {
            EngineApi.RG_WriteRouteToLog();
        }
    }

    public static class RecoredGpsLog {
        /**
         * start hands the note to the engine when GPS logging begins; end closes that log.
         */
        public static void start(String note) {
            EngineApi.GPS_LogStart(note);
        }

        public static void end() {
            EngineApi.GPS_LogEnd();
        }
    }

    public static boolean setGuideTrafficInfo(int bound, RG_TRAFFIC_INFO[] rg_traffic_infos) {
        return EngineApi.RG_SetGuideTrafficInfo(bound, rg_traffic_infos);
    }

    /**
     * Search, gas station and parking lot marks each have their own add, clear, zoom-to-all and
     * pick-lookup calls. The pick lookups return the engine's int result for the given x, y.
     */
    public static class Map {
        public static void clearFlag() {
            EngineApi.MV3D_ClearFlag();
        }

        public static void addSearchMark(int citusX, int citusY, int iconType, boolean isFamiCard) {
            EngineApi.MV3D_AddSearchMark(citusX, citusY, iconType, isFamiCard);
        }

        public static void clearSearchMark() {
            EngineApi.MV3D_ClearSearchMark();
        }

        public static void addGasStationMark(int citusX, int citusY, int companyMarkIndex, int amount, boolean isBillSaveCoupon){
            EngineApi.MV3D_AddGasStationMark(citusX,citusY,companyMarkIndex, amount,isBillSaveCoupon);
        }

        public static void clearGasStationMark(){
            EngineApi.MV3D_ClearGasStationMark();
        }

        public static void addParkingLotMark(int citusX, int citusY, int companyMarkIndex, int amount, boolean isBillSaveCoupon, int code){
            EngineApi.MV3D_AddParkingLotMark(citusX,citusY, companyMarkIndex,amount,isBillSaveCoupon,code);
        }

        public static void clearParkingLotMark(){
            EngineApi.MV3D_ClearParkingLotMark();
        }

        public static void zoomAllSearchMark(){
            EngineApi.MV3D_ZoomAllSearchMark();
        }

        public static void zoomAllGasStationMark(){
            EngineApi.MV3D_ZoomAllGasStationMark();
        }

        public static void zoomAllParkingLotMark(){
            EngineApi.MV3D_ZoomAllParkingLotMark();
        }

        public static int getSearchResultOnPick(int x, int y) {
            return EngineApi.MV3D_GetSearchResultOnPick(x, y);
        }

        public static int getGasStationResultOnPick(int x, int y) {
            return EngineApi.MV3D_GetGasStationResultOnPick(x, y);
        }

        public static int getParkingLotResultOnPick(int x, int y){
            return EngineApi.MV3D_GetParkingLotResultOnPick(x, y);
        }

        public static void pauseMoveCenter() {
            EngineApi.SYS_PauseMoveCenter();
        }

        public static void setZf(int zf) {
            EngineApi.MV3D_SetZf(zf);
        }

        public static int getZf() {
            return EngineApi.MV3D_GetZf();
        }
    }

    /**
     * The engine writes the raw name into the holder, and the result of SearchFacade's formatting
     * is returned.
     */
    public static String ADMIN_GetName(int citusX, int citusY) {
        WrapString wrapString = new WrapString();
        EngineApi.ADMIN_GetName(citusX, citusY, wrapString);
        return SearchFacade.AdminAreas.formatAdmin(wrapString.value);
    }

    /**
     * The engine fills three values, but only the third is returned, widened to long; the other
     * two are discarded.
     */
    public static long MV_GetZoomInfo() {
        WrapInt wrapZm1 = new WrapInt();
        WrapInt wrapZm2 = new WrapInt();
        WrapInt wrapConZoom = new WrapInt();
        EngineApi.MV_GetZoomInfo(wrapZm1, wrapZm2, wrapConZoom);

        return wrapConZoom.value;
    }

    public static GeoPoint PROJ_MaptoWGS84(int citusX, int citusY) {
        if (citusX == 0 && citusY == 0) // empty position check
            return new GeoPoint(0.0, 0.0);

        CoordPair coordPair = new CoordPair();

        WrapDouble wrapDouble_x = new WrapDouble();
        WrapDouble wrapDouble_y = new WrapDouble();
        // The engine fills x with longitude and y with latitude, and the GeoPoint is then built
        // latitude first.
        citus_api.PROJ_MAPtoWGS84(citusX, citusY, wrapDouble_x, wrapDouble_y);

        coordPair.lat = wrapDouble_y.value;
        coordPair.lon = wrapDouble_x.value;

        return new GeoPoint(coordPair.lat, coordPair.lon);
    }

    public static Point convertWgs84LonLatToMap(GeoPoint geo) {
        // Passes getY as longitude and getX as latitude to the double overload.
        return convertWgs84LonLatToMap(geo.getY(), geo.getX());
    }

    public static Point convertWgs84LonLatToMap(double longitude, double latitude) {
        final Point point = new Point();
        WrapInt x = new WrapInt();
        WrapInt y = new WrapInt();
        // The engine call takes latitude first, the reverse of this method's own longitude-first
        // parameters.
        citus_api.PROJ_WGS84toMAP(latitude, longitude, x, y);
        point.x = x.value;
        point.y = y.value;
        return point;
    }

    public static Point convertWgs84LonLatToMap(long longitude, long latitude) {
        // Long arguments are microdegrees: 127500000 becomes 127.5 before the double overload is
        // called.
        double longitudeDouble = longitude / 1000000d;
        double latitudeDouble = latitude / 1000000d;
        return convertWgs84LonLatToMap(longitudeDouble, latitudeDouble);
    }

    public static List<TtsModelCategory> getTtsModelCategory() {
        return EngineApi.SND_TTS_GetModelCategory();
    }

    public static MAP_PICK_INFO getPickOnMap(int x, int y) {
        MAP_PICK_INFO pick = new MAP_PICK_INFO();
        // On a hit, the picked map position becomes the search position with empty strings, move
        // mode 2 is set and centre movement is paused. On a miss none of this runs, and the pick
        // object is returned as it was constructed.
        if (EngineApi.MV_GetPickOnMap(x, y, 5, pick)) {
            EngineApi.SYS_SetSearchPos(pick.map_x, pick.map_y, 0, "", "");
            EngineApi.UI_SetMapMoveMode((byte) 2, true, true);
            EngineApi.SYS_PauseMoveCenter();
        }

        return pick;
    }
}
