/*
 * Exposes the native navigation engine to the rest of the app as static calls, nearly all of which
 * pass their arguments straight to citus_api or ApiProxy and return the result unchanged. A few
 * calls first check hasEngineCreated. When no engine exists, they return 0 or false, or do
 * nothing, instead of reaching native code. The underpass image path keeps one shared Bitmap in a
 * static field: GUIDE_Underpass_GetNextImage creates, resizes and returns it, and
 * recycleUnderPassBitmap releases it. Timer control goes to EngineTimer and GPS locations go to
 * EngineHelper. The nested Setting, Search and HighwayFacilities classes group further engine
 * calls.
 */
package com.tortafen.navi.jni;

import android.graphics.Bitmap;
import android.location.Location;
import android.view.Surface;

import com.tortafen.MyApplication;
import com.tortafen.model.tts.TtsModelCategory;
import com.tortafen.service.EngineHelper;
import com.tortafen.service.EngineTimer;

import java.util.List;

import kr.co.citus.engine.ApiProxy;
import kr.co.citus.engine.citus_api;
import kr.co.citus.engine.struct.ICON_INFO;
import kr.co.citus.engine.struct.IPOINT;
import kr.co.citus.engine.struct.MAP_MATCH_RESULT_INFO;
import kr.co.citus.engine.struct.MAP_PICK_INFO;
import kr.co.citus.engine.struct.MM_IPC_CAND_INFO;
import kr.co.citus.engine.struct.NDB_ADMIN_INFO;
import kr.co.citus.engine.struct.NDB_KIND_INFO;
import kr.co.citus.engine.struct.NDB_POI_BODY_INFO;
import kr.co.citus.engine.struct.NDB_RESULT;
import kr.co.citus.engine.struct.POI_INFO;
import kr.co.citus.engine.struct.RG_GUIDE_INFO;
import kr.co.citus.engine.struct.RG_HIWAY_INFO;
import kr.co.citus.engine.struct.RG_REMAIN_INFO;
import kr.co.citus.engine.struct.RG_TRAFFIC_INFO;
import kr.co.citus.engine.struct.ROADKILL_GUIDEINFO;
import kr.co.citus.engine.struct.SIGNPOST_GUIDEINFO;
import kr.co.citus.engine.struct.TMC_ROUTE_INFO;
import kr.co.citus.engine.wrap.WrapInt;
import kr.co.citus.engine.wrap.WrapLong;
import kr.co.citus.engine.wrap.WrapString;

import map.vehicle.ResultCode;

import app.audio.TimerListener;

public class EngineApi {

    private static final String TAG = "EngineApi";

    /**
     * Divisor for the radian-to-degree conversion in MV_GetRotateAngleFor360; with this value one
     * radian converts to about 57.2959 degrees.
     */
    public static final double PI = 3.14159;

    /**
     * ARROW_OFF and ARROW_ON are the only values sent to MV3D_SetArrowMark by MV3D_SetArrowMarkOff
     * and MV3D_SetArrowMarkOn.
     */
    public static final int ARROW_OFF = 0;
    public static final int ARROW_ON = 101;
    /**
     * Passed by setGpsNotActive to GPS_Android_SetActive.
     */
    public static final int GPS_NOT_ACTIVE = 0;

    // -------------------------------------
    // Engine Api JNI
    // -------------------------------------

    public static void UI_OnRotate(int screenWidth, int degree) {
        // Two overloads share this name, and Java picks one by the static type of the angle
        // argument: an int selects this degree version.
        citus_api.UI_OnRotate(screenWidth, degree);
    }

    /**
     * Chosen only for a double argument. A radian value held in an int variable would select the
     * degree overload above and be read as degrees.
     */
    public static void UI_OnRotate(int screenWidth, double radian){
        citus_api.UI_OnRotate(screenWidth, radian);
    }

    /**
     * Fills cityName with the administrative name at the given map coordinates; getCityName reads
     * the result from its value field afterwards.
     */
    public static void ADMIN_GetName(int x, int y, WrapString cityName){
        citus_api.ADMIN_GetName(x, y, cityName);
    }

    public static void ApiProxy_execute(int type){
        // Forwards directly with no engine check; of the ApiProxy wrappers only the integer getter
        // and the float setter check hasEngineCreated first.
        ApiProxy.execute(type);
    }

    /**
     * No engine guard, so this reaches ApiProxy even before the engine exists, unlike
     * ApiProxy_getInteger.
     */
    public static float ApiProxy_getFloat(int id, float defValue){
        return ApiProxy.getFloat(id, defValue);
    }

    /**
     * Returns 0, not defValue, while no engine has been created. For example,
     * ApiProxy_getInteger(id, 5) before engine creation yields 0, so a caller relying on a nonzero
     * default gets 0 in that state.
     */
    public static int ApiProxy_getInteger(int id, int defValue){
        if (!hasEngineCreated()) return 0;
        return ApiProxy.getInteger(id, defValue);
    }

    public static String ApiProxy_getString(int id, String defValue){
        // Like the float getter, this has no engine guard and always forwards to ApiProxy.
        return ApiProxy.getString(id, defValue);
    }

    public static void ApiProxy_setFloat(int id, float value){
        // The value is dropped while no engine exists; nothing is kept to apply later.
        if (!hasEngineCreated()) return;
        ApiProxy.setFloat(id, value);
    }

    /**
     * The getter is unguarded, while CAMERA_SetSound below skips the native call when no engine
     * exists.
     */
    public static int CAMERA_IsSound(int group){
        return citus_api.CAMERA_IsSound(group);
    }

    public static void CAMERA_SetSound(int group, int isSound){
        // Same guard: the sound flag for the group is not forwarded and is lost while no engine
        // exists.
        if (!hasEngineCreated()) return;
        citus_api.CAMERA_SetSound(group, isSound);
    }

    /**
     * JNI :: CPF_Reset
     */
    public static void CPF_Reset() {
        citus_api.CPF_Reset();
    }

    /**
     * Forwards the GPS location to the engine.
     */
    public static void GPS_Android_SetInfo(Location location) {
        EngineHelper.updateGpsInfo(location);
    }

    /**
     * JNI :: GPS_Android_setSatellite
     */
    public static void GPS_Android_setSatellite(int i, int i1, int i2, int i3, int i4, int i5) {
        citus_api.GPS_Android_setSatellite(i, i1, i2, i3, i4, i5);
    }

    /**
     * JNI :: GPS_LogEnd
     */
    public static void GPS_LogEnd() {
        citus_api.GPS_LogEnd();
    }

    /**
     * JNI :: GPS_LogStart
     */
    public static void GPS_LogStart(String logPath) {
        citus_api.GPS_LogStart(logPath);
    }

    public static void GUIDE_EnableADNavi(int arg1, boolean arg2){
        citus_api.GUIDE_EnableADNavi(arg1,arg2);
    }

    public static boolean GUIDE_GetADICON(int arg1){
        return citus_api.GUIDE_GetADICON(arg1);
    }

    public static ROADKILL_GUIDEINFO GUIDE_GetCurrRoadkillInfo(){
        return citus_api.GUIDE_GetCurrRoadkillInfo();
    }

    public static void GUIDE_GetCurrSignpostInfoAt(int arg1, SIGNPOST_GUIDEINFO arg2){
        citus_api.GUIDE_GetCurrSignpostInfoAt(arg1,arg2);
    }

    public static int  GUIDE_GetCurrSignpostInfoCount(int arg1){
        return citus_api.GUIDE_GetCurrSignpostInfoCount(arg1);
    }
    
    /**
     * JNI :: GUIDE_GetCurrentLaneInfo
     */
    public static int[] GUIDE_GetCurrentLaneInfo(){
        return citus_api.GUIDE_GetCurrentLaneInfo();
    }
    public static int GUIDE_GetEntryRemainDist(){
        return citus_api.GUIDE_GetEntryRemainDist();
    }

    public static boolean GUIDE_IsInServiceAreaMode() {
        return citus_api.GUIDE_IsInServiceAreaMode();
    }

    public static boolean GUIDE_SYS_IsRoadkillAlarm(){
        return citus_api.GUIDE_SYS_IsRoadkillAlarm();
    }

    public static void GUIDE_SetRoadkillAlarm(boolean arg1){
        citus_api.GUIDE_SetRoadkillAlarm(arg1);
    }

    /**
     * Shared by every call. GUIDE_Underpass_GetNextImage creates it on first use as a 1x1 RGB_565
     * placeholder, replaces it with a bitmap of the engine-reported size, and hands out this same
     * object. recycleUnderPassBitmap recycles it and sets it back to null.
     */
    private static Bitmap underpassImage;
    /*
     *  The first call only reports the image size; status gets 1 when the
     *  second call has read the next image.
     */
    public static Bitmap GUIDE_Underpass_GetNextImage(int imgSize, WrapInt status, WrapInt width, WrapInt height){
        // Stays 0 unless the second engine read runs, so status reports 0 when the first read
        // returns nonzero or an error is thrown before the second read.
        int code = 0;

        try {
            // Lazily creates a 1x1 placeholder so the first engine call, which only reports the
            // size, has a bitmap object to receive.
            if (underpassImage == null)
                underpassImage = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);

            // Only a return of 0 here leads to reading width and height, resizing and the second
            // read. Any other return skips all three, and the method falls through with code still
            // 0.
            if (citus_api.GUIDE_Underpass_GetNextImage(imgSize, underpassImage, width, height) == 0) {

                // size reported by the engine
                int _w = width.value;
                // The engine has written the next image size into the width and height holders
                // during the first call; both are read before the second call reuses the same
                // holders.
                int _h = height.value;

                // A zero width or height keeps the current bitmap, so the second read goes into
                // the previous bitmap or the 1x1 placeholder.
                if(_w != 0 && _h != 0){ // resize to the reported size

                    // The field now holds a new bitmap of exactly the reported size; a bitmap
                    // returned by an earlier call is no longer the one stored here.
                    underpassImage = Bitmap.createBitmap(_w, _h, Bitmap.Config.RGB_565);
                }
                // Second read into the sized bitmap; its return code becomes the reported status
                // unless an exception is thrown after it.
                code = citus_api.GUIDE_Underpass_GetNextImage(imgSize, underpassImage, width, height);

                // Only 1 counts as success. For example, the first read reports 400x300, the
                // bitmap becomes 400x300, the second read returns 1, and the caller gets status 1
                // with that bitmap.
                if (code == 1){

                    // next pass image was read
                    status.value = code;

                    return underpassImage;
                }
            }

        } catch (OutOfMemoryError error) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch. A failed
            // createBitmap for a large reported size lands here, and the method falls through with
            // whatever code was reached.
            error.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }

        // Reached on every path except success, so the bitmap returned below may be the
        // placeholder or an unfilled one, and is null if creating the placeholder failed. Callers
        // must check status for 1 before drawing it.
        status.value = code;

        return underpassImage;
    }

    public static int GUIDE_Underpass_IsOkay(){

        return citus_api.GUIDE_Underpass_IsOkay();
    }

    public static void IPC_ChangeRoad(int candIndex) {
        citus_api.IPC_ChangeRoad(candIndex);
    }

    public static void IPC_Clear() {
        citus_api.IPC_Clear();
    }

    public static int IPC_FindNearRoad() {
        return citus_api.IPC_FindNearRoad();
    }

    public static int IPC_GetCandidates(MM_IPC_CAND_INFO[] candidatesInfos, int count) {
        return citus_api.IPC_GetCandidates(candidatesInfos, count);
    }

    public static boolean IPC_HasNearRoad() {
        return citus_api.IPC_HasNearRoad();
    }

    public static void LANE_Reset() {
        citus_api.LANE_Reset();
    }

    public static int MM_GetCurrentRoadSpeed() {
        return citus_api.MM_GetCurrentRoadSpeed();
    }

    public static void MM_GetResult(MAP_MATCH_RESULT_INFO mapMatchInfo) {
        citus_api.MM_GetResult(mapMatchInfo);
    }

    public static void MV3D_AddGasStationMark(int x, int y, int flag1, int number, boolean isGoTo) {
        citus_api.MV3D_AddGasStationMark(x, y, flag1, number, isGoTo);
    }

    public static void MV3D_AddParkingLotMark(int x, int y, int flag1, int flag2, boolean isGoTo, int number) {
        citus_api.MV3D_AddParkingLotMark(x, y, flag1, flag2, isGoTo, number);
    }

    public static void MV3D_AddSearchMark(int flag1, int x, int y, boolean isGoTo) {
        citus_api.MV3D_AddSearchMark(flag1, x, y, isGoTo);
    }

    public static void MV3D_BeginRotate(int flag1, int flag2) {
        citus_api.MV3D_BeginRotate(flag1, flag2);
    }

    public static void MV3D_ClearFlag() {
        citus_api.MV3D_ClearFlag();
    }

    public static void MV3D_ClearGasStationMark() {
        citus_api.MV3D_ClearGasStationMark();
    }

    public static void MV3D_ClearParkingLotMark() {
        citus_api.MV3D_ClearParkingLotMark();
    }

    public static void MV3D_ClearSearchMark() {
        citus_api.MV3D_ClearSearchMark();
    }

    public static void MV3D_DrawRouteAll() {
        citus_api.MV3D_DrawRouteAll();
    }

    public static void MV3D_DrawRouteSelected() {
        citus_api.MV3D_DrawRouteSelected();
    }

    public static void MV3D_EndRotate() {
        citus_api.MV3D_EndRotate();
    }

    public static int MV3D_Get3DZoomCount() {
        return citus_api.MV3D_Get3DZoomCount();
    }

    public static int MV3D_GetDriveZoomCount() {
        return citus_api.MV3D_GetDriveZoomCount();
    }

    public static int MV3D_GetGasStationResultOnPick(int x, int y) {
        return citus_api.MV3D_GetGasStationResultOnPick(x, y);
    }

    public static int MV3D_GetParkingLotResultOnPick(int x, int y) {
        return citus_api.MV3D_GetParkingLotResultOnPick(x, y);
    }

    public static int MV3D_GetSearchResultOnPick(int x, int y) {
        return citus_api.MV3D_GetSearchResultOnPick(x, y);
    }

    public static int MV3D_GetVehicleMark(int flag) {
        return citus_api.MV3D_GetVehicleMark(flag);
    }

    public static int MV3D_GetZFValue3D() {
        return citus_api.MV3D_GetZFValue3D();
    }

    public static int MV3D_GetZFValue3DPinch() {
        return citus_api.MV3D_GetZFValue3DPinch();
    }

    public static int MV3D_GetZFValueDrive() {
        return citus_api.MV3D_GetZFValueDrive();
    }

    public static int MV3D_GetZFValueDrivePinch() {
        return citus_api.MV3D_GetZFValueDrivePinch();
    }

    public static int MV3D_GetZf() {
        return citus_api.MV3D_GetZf();
    }

    public static boolean MV3D_IsCanZoomIn() {
        return citus_api.MV3D_IsCanZoomIn();
    }

    public static boolean MV3D_IsCanZoomOut() {
        return citus_api.MV3D_IsCanZoomOut();
    }

    public static boolean MV3D_IsNight() {
        return citus_api.MV3D_IsNight();
    }

    public static void MV3D_OnMouseDown(int x, int y) {
        citus_api.MV3D_OnMouseDown(x, y);
    }

    public static void MV3D_OnMouseMove(int x, int y) {
        citus_api.MV3D_OnMouseMove(x, y);
    }

    public static void MV3D_OnSurfaceChanged(Surface surface, int w, int h) {
        citus_api.MV3D_OnSurfaceChanged(surface, w, h);
    }

    public static void MV3D_OnSurfaceCreated(Surface surface) {
        citus_api.MV3D_OnSurfaceCreated(surface);
    }

    public static void MV3D_OnSurfaceDestroyed(Surface surface) {
        citus_api.MV3D_OnSurfaceDestroyed(surface);
    }

    public static void MV3D_SetArrowMark(int arrowMarkOnOff) {
        citus_api.MV3D_SetArrowMark(arrowMarkOnOff);
    }

    public static void MV3D_SetArrowMarkOff() {
        MV3D_SetArrowMark(ARROW_OFF);
    }

    public static void MV3D_SetArrowMarkOn() {
        MV3D_SetArrowMark(ARROW_ON);
    }

    public static void MV3D_SetCameraAngle(int flag) {
        citus_api.MV3D_SetCameraAngle(flag);
    }

    public static void MV3D_SetDisplayCarMode(boolean on) {
        citus_api.MV3D_SetDisplayCarMode(on);
    }

    public static void MV3D_SetDriveView() {
        citus_api.MV3D_SetDriveView();
    }

    public static void MV3D_SetDriveViewForZoom() {
        citus_api.MV3D_SetDriveViewForZoom();
    }

    public static void MV3D_SetHeadingup() {
        citus_api.MV3D_SetHeadingup();
    }

    public static void MV3D_SetMixView() {
        citus_api.MV3D_SetMixView();
    }

    public static void MV3D_SetMixViewForZoom() {
        citus_api.MV3D_SetMixViewForZoom();
    }

    public static void MV3D_SetNorthup() {
        citus_api.MV3D_SetNorthup();
    }

    public static void MV3D_SetPanning(boolean on) {
        citus_api.MV3D_SetPanning(on);
    }

    public static void MV3D_SetPixelPerCentimeter(float pixcelPerCentimeter) {
        citus_api.MV3D_SetPixelPerCentimeter(pixcelPerCentimeter);
    }

    public static void MV3D_SetScreenCenter(float x, float y) {
        citus_api.MV3D_SetScreenCenter(x, y);
    }

    public static void MV3D_SetStandardView() {
        citus_api.MV3D_SetStandardView();
    }

    public static void MV3D_SetStandardViewForZoom() {
        citus_api.MV3D_SetStandardViewForZoom();
    }

    public static void MV3D_SetTMCEnable(boolean on) {
        citus_api.MV3D_SetTMCEnable(on);
    }

    public static void MV3D_SetTrafficCondition(int state, int trafficState) {
        citus_api.MV3D_SetTrafficCondition(state, trafficState);
    }

    public static void MV3D_SetTrans(double scale) {
        citus_api.MV3D_SetTrans(scale);
    }

    public static void MV3D_SetVehicleMark(int id, ResultCode resultCode) {
        // A null ResultCode is ignored, so nothing reaches the engine for that id; otherwise the
        // code carried by the ResultCode is sent.
        if (resultCode == null) return;
        citus_api.MV3D_SetVehicleMark(id, resultCode.getCode());
    }

    public static void MV3D_SetZf(int zf) {
        citus_api.MV3D_SetZf(zf);
    }

    public static void MV3D_WaitRendering(boolean waitRender) {
        citus_api.MV3D_WaitRendering(waitRender);
    }

    public static void MV3D_ZoomAllGasStationMark() {
        citus_api.MV3D_ZoomAllGasStationMark();
    }

    public static void MV3D_ZoomAllParkingLotMark() {
        citus_api.MV3D_ZoomAllParkingLotMark();
    }

    public static void MV3D_ZoomAllSearchMark() {
        citus_api.MV3D_ZoomAllSearchMark();
    }

    public static void MVR_SetScreenSize(int width, int height) {
        citus_api.MVR_SetScreenSize(width, height);
    }

    public static void MVR_SetZoom(int flag1, int flag2) {
        citus_api.MVR_SetZoom(flag1, flag2);
    }

    public static void MVR_SetZoomRouteAll() {
        citus_api.MVR_SetZoomRouteAll();
    }

    public static void MVS_SetScreenSize(int width, int height) {
        citus_api.MVS_SetScreenSize(width, height);
    }

    public static void MVS_SetZoom(int flag1, int flag2) {
        citus_api.MVS_SetZoom(flag1, flag2);
    }

    public static void MV_GetExtViewSize(WrapInt w, WrapInt h) {
        citus_api.MV_GetExtViewSize(w, h);
    }

    public static boolean MV_GetPickOnMap(int arg1, int arg2, int arg3, MAP_PICK_INFO pickInfo) {
        return citus_api.MV_GetPickOnMap(arg1, arg2, arg3, pickInfo);
    }

    public static double MV_GetRotateAngle() {
        return citus_api.MV_GetRotateAngle();
    }

    public static int MV_GetRotateAngleFor360() {
        // Converts the engine angle from radians to degrees, truncates toward zero with the int
        // cast, wraps with % 360 and negates. For example, 7.0 rad gives 7.0*180/3.14159 = 401.07,
        // cast to 401, then 401 % 360 = 41, result -41. An angle of -1.0 rad gives -57 and then
        // 57. Results lie between -359 and 359, with the sign opposite to the engine angle.
        return -((int) (MV_GetRotateAngle() * 180 / PI) % 360);
    }

    public static void MV_GetZoomInfo(WrapInt arg1, WrapInt arg2, WrapInt arg3) {
        citus_api.MV_GetZoomInfo(arg1, arg2, arg3);
    }

    public static void MV_OnScale(float scale, float mode){
        citus_api.MV_OnScale(scale, mode);
    }

    public static double MV_Scr2MapWidth(int width) {
        return citus_api.MV_Scr2MapWidth(width);
    }

    public static void MV_SetCameraNormal() {
        citus_api.MV_SetCameraNormal();
    }

    public static void MV_SetZoomInfo(int arg1, int arg2, int arg3) {
        citus_api.MV_SetZoomInfo(arg1, arg2, arg3);
    }

    public static void NET_CloseExtendCamera() {
        citus_api.NET_CloseExtendCamera();
    }

    public static IPOINT NET_FindLinkPosWithRoadId(int arg1, int arg2, int arg3) {
        return citus_api.NET_FindLinkPosWithRoadId(arg1, arg2, arg3);
    }

    public static boolean NET_LoadExtendCamera(String arg1) {
        return citus_api.NET_LoadExtendCamera(arg1);
    }

    public static void RG_DemoScroll(int arg1, int arg2){
        citus_api.RG_DemoScroll(arg1,arg2);
    }

    public static int RG_GetCurrentPart() {
        // Returns 0 when no engine exists, which a caller cannot tell apart from an
        // engine-reported part 0.
        if (!hasEngineCreated()) return 0;
        return citus_api.RG_GetCurrentPart();
    }

    public static boolean RG_GetGuideInfo(int arg1, RG_GUIDE_INFO arg2, boolean arg3, boolean arg4) {
        return citus_api.RG_GetGuideInfo(arg1, arg2, arg3, arg4);
    }

    public static int RG_GetIndex() {
        return citus_api.RG_GetIndex();
    }

    public static double RG_GetPartLength(int arg1) {
        return citus_api.RG_GetPartLength(arg1);
    }

    public static int RG_GetPartNum(int arg1) {
        return citus_api.RG_GetPartNum(arg1);
    }

    public static int RG_GetPastDist() {
        return citus_api.RG_GetPastDist();
    }

    public static boolean RG_GetRemainInfo(RG_REMAIN_INFO arg1) {
        return citus_api.RG_GetRemainInfo(arg1);
    }

    public static int RG_GetSequenceNo() {
        return citus_api.RG_GetSequenceNo();
    }

    public static int RG_GetTotalDist(int arg1) {
        return citus_api.RG_GetTotalDist(arg1);
    }

    public static int RG_GetTotalFare() {
        return citus_api.RG_GetTotalFare();
    }

    public static int RG_GetTotalTime() {
        return citus_api.RG_GetTotalTime();
    }

    public static void RG_GuideRemove(int arg1) {
        citus_api.RG_GuideRemove(arg1);
    }

    public static void RG_GuideRemoveAll() {
        citus_api.RG_GuideRemoveAll();
    }

    public static boolean RG_IsAble() {
        return citus_api.RG_IsAble();
    }

    public static boolean RG_IsEndTouchDown() {
        return citus_api.RG_IsEndTouchDown();
    }

    public static boolean RG_IsHiway() {
        return citus_api.RG_IsHiway();
    }

    public static boolean RG_IsHiwayOrExpresswayOrJC() {
        return citus_api.RG_IsHiwayOrExpresswayOrJC();
    }

    public static boolean RG_IsHiwayOrJC() {
        return citus_api.RG_IsHiwayOrJC();
    }

    public static boolean RG_SetGuideTrafficInfo(int arg1, RG_TRAFFIC_INFO[] arg2) {
        return citus_api.RG_SetGuideTrafficInfo(arg1, arg2);
    }

    public static void RG_SetIndex(int arg1) {
        citus_api.RG_SetIndex(arg1);
    }

    public static void RG_SetServiceAreaInfo(int arg1, String arg2, String arg3) {
        citus_api.RG_SetServiceAreaInfo(arg1, arg2, arg3);
    }

    public static void RG_WriteRouteToLog() {
        citus_api.RG_WriteRouteToLog();
    }

    public static int RP_AddAvoidanceWithArea(int x, int y, int flag1, int flag2) {
        return citus_api.RP_AddAvoidanceWithArea(x, y, flag1, flag2);
    }

    public static int RP_AddAvoidanceWithNodePosition(int x, int y) {
        return citus_api.RP_AddAvoidanceWithNodePosition(x, y);
    }

    public static int RP_AddAvoidanceWithRoadId(int roadId) {
        return citus_api.RP_AddAvoidanceWithRoadId(roadId);
    }

    public static short[] SND_GetRecordWave(int format) {
        return citus_api.SND_GetRecordWave(format);
    }

    public static short[] SND_GetTTSBuffer(String msg) {
        return citus_api.SND_GetTTSBuffer(msg);
    }

    public static byte[] SND_GetTTSByteArray(String arg1){
        return citus_api.SND_GetTTSByteArray(arg1);
    }

    public static Boolean SND_Play_TTS(String text) {
        return citus_api.SND_Play_TTS(text);
    }

    public static void SND_SetCapkey(String arg1){
        // The argument is overwritten before use, so every call sends the same fixed capability
        // key whatever the caller passes.
        arg1 = "tts.local.synth";

        citus_api.SND_SetCapkey(arg1);
    }

    public static List<TtsModelCategory> SND_TTS_GetModelCategory(){

        return citus_api.SND_TTS_GetModelCategory();
    }

    public static void SND_TTS_SelectModel(String modelID){
        citus_api.SND_TTS_SelectModel(modelID);
    }

    public static int SYS_CalcDistance(int x, int y, int flag1, int flag2) {
        return citus_api.SYS_CalcDistance(x, y, flag1, flag2);
    }

    public static int SYS_CalcDistanceWithWGS84(double flag1, double flag2, double flag3, double flag4) {
        // Takes four doubles in WGS84 form, unlike SYS_CalcDistance with its four ints, and
        // returns the engine's distance as an int.
        return citus_api.SYS_CalcDistanceWithWGS84(flag1, flag2, flag3, flag4);
    }

    public static IPOINT SYS_GetCarPos() {
        return citus_api.SYS_GetCarPos();
    }

    public static String SYS_GetEngineDate() {
        return citus_api.SYS_GetEngineDate();
    }

    public static String SYS_GetEngineVersion() {
        return citus_api.SYS_GetEngineVersion();
    }

    public static int SYS_GetMainTimerInterval() {
        return citus_api.SYS_GetMainTimerInterval();
    }

    public static boolean SYS_GetMidPos(int index, WrapInt x, WrapInt y, WrapString name) {
        return citus_api.SYS_GetMidPos(index, x, y, name);
    }

    public static int SYS_GetRoadId(int x, int y, int length){
        return citus_api.SYS_GetRoadId(x, y, length);
    }

    public static String SYS_GetRoadName(int x, int y, int roadId){
        return citus_api.SYS_GetRoadName(x, y, roadId);
    }

    public static boolean SYS_GetSearchPos(POI_INFO poiInfo) {
        return citus_api.SYS_GetSearchPos(poiInfo);
    }

    public static boolean SYS_GetUsingRoadSign() {
        return citus_api.SYS_GetUsingRoadSign();
    }

    public static boolean SYS_IsCarToCenter() {
        return citus_api.SYS_IsCarToCenter();
    }

    public static boolean SYS_IsStartPos() {
        return citus_api.SYS_IsStartPos();
    }

    public static boolean SYS_IsUseVoiceGuide() {
        return citus_api.SYS_IsUseVoiceGuide();
    }

    public static void SYS_PauseAutoLevel(int pauseTime) {
        citus_api.SYS_PauseAutoLevel(pauseTime);
    }

    public static void SYS_PauseMoveCenter() {
        citus_api.SYS_PauseMoveCenter();
    }

    public static boolean SYS_ResetRPPos(int role, boolean require) {
        // Without an engine this returns false, the same value a failed reset returns.
        if (!hasEngineCreated()) return false;
        return citus_api.SYS_ResetRPPos(role, require);
    }

    public static float SYS_SearchRoadMileageNumber_CurrentPos() {
        return citus_api.SYS_SearchRoadMileageNumber_CurrentPos();
    }

    public static void SYS_SetCarPos(int newX, int newY) {
        citus_api.SYS_SetCarPos(newX, newY);
    }

    public static void SYS_SetCarPos_ForSearch(int newX, int newY) {
        citus_api.SYS_SetCarPos_ForSearch(newX, newY);
    }

    public static int SYS_SetExtMode(int mode) {
        return citus_api.SYS_SetExtMode(mode);
    }

    public static boolean SYS_SetRPPos(int arg1, int arg2, int arg3, int arg4, String arg5, boolean arg6) {
        return citus_api.SYS_SetRPPos(arg1, arg2, arg3, arg4, arg5, arg6);
    }

    public static void SYS_SetResolution(int resolution) {
        citus_api.SYS_SetResolution(resolution);
    }

    public static void SYS_SetSearchPos(int flag1, int flag2, int flag3, String flag4, String flag5) {
        citus_api.SYS_SetSearchPos(flag1, flag2, flag3, flag4, flag5);
    }

    public static void SYS_SetUseVoiceGuide(boolean useOrNot) {
        citus_api.SYS_SetUseVoiceGuide(useOrNot);
    }

    public static boolean TMC_FindInRouteByRoadId(int arg1, double arg2, double arg3, TMC_ROUTE_INFO arg4) {
        return citus_api.TMC_FindInRouteByRoadId(arg1, arg2, arg3, arg4);
    }

    public static int UI_CheckEndPos() {
        return citus_api.UI_CheckEndPos();
    }

    public static int UI_CheckMidPos() {
        return citus_api.UI_CheckMidPos();
    }

    public static int UI_CheckStartPos() {
        return citus_api.UI_CheckStartPos();
    }

    public static int UI_GetDisplayCPF_Dist() {
        return citus_api.UI_GetDisplayCPF_Dist();
    }

    public static int UI_GetDisplayCPF_Limit() {
        return citus_api.UI_GetDisplayCPF_Limit();
    }

    public static int UI_GetDisplayCPF_Type() {
        return citus_api.UI_GetDisplayCPF_Type();
    }

    public static int UI_GetJunctionDrawDistance() {
        return citus_api.UI_GetJunctionDrawDistance();
    }

    public static int UI_GetJunctionViewDistance() {
        return citus_api.UI_GetJunctionViewDistance();
    }

    public static boolean UI_GoCurrent() {
        return citus_api.UI_GoCurrent();
    }

    public static boolean UI_GuideDemo() {
        return citus_api.UI_GuideDemo();
    }

    public static void UI_Invalidate(int reason) {
        citus_api.UI_Invalidate(reason);
    }

    public static int UI_IsInitOK() {
        return citus_api.UI_IsInitOK();
    }

    public static void UI_MapBackup() {
        citus_api.UI_MapBackup();
    }

    public static void UI_OnTouch(int arg1, int arg2, int arg3, int arg4) {
        citus_api.UI_OnTouch(arg1, arg2, arg3, arg4);
    }

    public static boolean UI_RouteCancel(boolean isReRoute) {
        return citus_api.UI_RouteCancel(isReRoute);
    }

    public static boolean UI_RoutePlan(boolean arg2, boolean arg3, boolean arg4, int arg5, WrapInt arg6, boolean arg7) {
        return citus_api.UI_RoutePlan(arg2, arg3, arg4, arg5, arg6, arg7);
    }

    public static void UI_SetEndPos(boolean arg1, boolean arg2) {
        citus_api.UI_SetEndPos(arg1, arg2);
    }

    public static void UI_SetMapMoveMode(byte arg1, boolean arg2, boolean arg3) {
        citus_api.UI_SetMapMoveMode(arg1, arg2, arg3);
    }

    public static void UI_SetMidPos(boolean arg1, boolean arg2, boolean arg3) {
        citus_api.UI_SetMidPos(arg1, arg2, arg3);
    }

    public static void UI_SetRoutePlanOption(int arg1, int arg2, int arg3, boolean arg4, boolean arg5) {
        citus_api.UI_SetRoutePlanOption(arg1, arg2, arg3, arg4, arg5);
    }

    public static void UI_SetRpIdx(int arg1) {
        citus_api.UI_SetRpIdx(arg1);
    }

    public static void UI_SetStartPos(boolean arg1, boolean arg2) {
        citus_api.UI_SetStartPos(arg1, arg2);
    }

    public static void UI_ZoomIn() {
        citus_api.UI_ZoomIn();
    }

    public static void UI_ZoomOut() {
        citus_api.UI_ZoomOut();
    }

    public static boolean UI_showRouteInfo(int arg1) {
        return citus_api.UI_showRouteInfo(arg1);
    }

    public static void avoid_add_area(int x, int y, int width, int height) {
        citus_api.avoid_add_area(x, y, width, height);
    }

    public static void avoid_add_position(int x, int y) {
        citus_api.avoid_add_position(x, y);
    }

    public static void avoid_add_road_id(int roadId) {
        citus_api.avoid_add_road_id(roadId);
    }

    public static void avoid_reset() {
        citus_api.avoid_reset();
    }

    public static void clearHandler() {
        // Only removes the listener; the timer is not stopped here. setTimerHandler installs a
        // listener again and creates and starts a new timer task.
        EngineTimer.clearListener();
    }

    public static String getCityName(){

        // The name is looked up at the current car position reported by the engine.
        IPOINT point = EngineApi.SYS_GetCarPos();

        WrapString wrapName = new WrapString();

        // When a position exists, ADMIN_GetName fills wrapName. Otherwise wrapName is replaced by
        // one built with an empty string, so a missing position gives an empty name rather than
        // the unfilled wrapper.
        if (point != null) {
            EngineApi.ADMIN_GetName(point.x, point.y, wrapName);
        } else {
            wrapName = new WrapString("");
        }

        return wrapName.value;
    }

    public static String getCurrentRoadName(){

        // Returns EngineHelper.getHouseNumber's result directly; no citus_api road-name call such
        // as SYS_GetRoadName is made here.
        return EngineHelper.getHouseNumber();
    }

    public static int getGsdOffset(String path, int ttsModelId, WrapLong offset, WrapLong length){
        // Exposes SND_GetGsdOffset under a different name; the path, model id and the WrapLong
        // offset and length holders are passed through unchanged.
        return citus_api.SND_GetGsdOffset(path, ttsModelId, offset, length);
    }

    public static boolean getIsTimerLock() {
        return EngineTimer.isPaused();
    }

    public static boolean getJunctionViewBitmap(Bitmap bitmap, WrapInt type, WrapInt dir, WrapString name){
        // The caller supplies the bitmap to draw into; getJunctionViewBitmapInfo below takes the
        // same type, dir and name holders but no bitmap.
        return citus_api.getJunctionViewBitmap(bitmap, type, dir, name);
    }

    public static boolean getJunctionViewBitmapInfo(WrapInt type,WrapInt dir,WrapString name){
        return citus_api.getJunctionViewBitmapInfo(type, dir, name);
    }

    public static int getPid(){

        // This is the Android process id of the app, not a value from the engine.
        return android.os.Process.myPid();
    }

    public static int getTtsError(int index){
        return citus_api.SND_TTS_IsError(index);
    }

    public static boolean hasEngineCreated() {
        // The engine-existence check used by the guarded methods in this class comes from
        // MyApplication, not from native code.
        return MyApplication.hasEngine();
    }

    public static void onUiTouch(int op, int x, int y, int id) {
        // Same native call as UI_OnTouch, with the four values named op, x, y and id.
        citus_api.UI_OnTouch(op, x, y, id);
    }

    public static void recycleUnderPassBitmap(){

            // Nothing to release when no bitmap has been created or it was already cleared.
            if(underpassImage == null) return;

        // Recycling is skipped for a bitmap that is already recycled. The field is then set to
        // null either way, so the next GUIDE_Underpass_GetNextImage starts again from a 1x1
        // placeholder.
        if (!underpassImage.isRecycled()) underpassImage.recycle();
            underpassImage = null;
    }

    /**
     * Tells the engine that GPS is not active.
     */
    public static void setGpsNotActive() {
        citus_api.GPS_Android_SetActive(EngineApi.GPS_NOT_ACTIVE);
    }

    public static void setTimerHandler(TimerListener handler) {
        // The listener is registered before the task is created and the timer started, so it is in
        // place when the timer begins running.
        EngineTimer.setListener(handler); // engine handler
        EngineTimer.createTimerTask();
        EngineTimer.startTimer();
    }

    public static void setTimerLock(boolean set) {
        // Writes through EngineTimer.setSuspended, while getIsTimerLock reads
        // EngineTimer.isPaused; whether the two report the same state depends on EngineTimer.
        EngineTimer.setSuspended(set);
    }

    /**
     * Setting part.
     */
    public static class Setting {

        /**
         * Two overloads share this name, and the type of the third argument, int or boolean,
         * decides which native SYS_SetExtInfo is called. Reading back uses SYS_GetExtInfo for a
         * boolean and SYS_GetExtInfo2 for an int.
         */
        public static void SYS_SetExtInfo(int arg1, int arg2, int arg3){
            citus_api.SYS_SetExtInfo(arg1,arg2,arg3);
        }

        public static void SYS_SetExtInfo(int arg1, int arg2, boolean arg3){
            citus_api.SYS_SetExtInfo(arg1,arg2,arg3);
        }

        public static boolean MM_IsPlayReRoutingVoice(){
            return citus_api.MM_IsPlayReRoutingVoice();
        }

        public static void MM_SetPlayReRoutingVoice(boolean newFlag){
            citus_api.MM_SetPlayReRoutingVoice(newFlag);
        }

        public static boolean MV3D_IsShowBuilding() {
            return citus_api.MV3D_IsShowBuilding();
        }

        public static boolean MV3D_IsShowLandmark() {
            return citus_api.MV3D_IsShowLandmark();
        }

        public static boolean MV3D_IsShowPoiCategory(int type) {
            return citus_api.MV3D_IsShowPoiCategory(type);
        }

        public static void MV3D_ShowBuilding(boolean onlyForThirdDimension) {
            citus_api.MV3D_ShowBuilding(onlyForThirdDimension);
        }

        public static void MV3D_ShowLandmark(boolean showOrNot) {
            citus_api.MV3D_ShowLandmark(showOrNot);
        }

        public static void MV3D_ShowPoiCategory(int type, boolean showOrNot) {
            citus_api.MV3D_ShowPoiCategory(type, showOrNot);
        }

        public static int  SND_TTS_GetVolumn(){
            // The volume is passed through with no range check in this class; the setter below
            // forwards its int the same way.
            return citus_api.SND_TTS_GetVolumn();
        }

        public static void SND_TTS_SetVolumn(int vol){
            citus_api.SND_TTS_SetVolumn(vol);
        }
        public static int  SYS_GetArriveInfoType(){
            return citus_api.SYS_GetArriveInfoType();
        }

        public static boolean SYS_GetExtInfo(int i, int j){
            return citus_api.SYS_GetExtInfo(i, j);
        }

        public static int SYS_GetExtInfo2(int i, int j){
            return citus_api.SYS_GetExtInfo2(i,j);
        }

        public static int  SYS_GetGuideLine(){
            return citus_api.SYS_GetGuideLine();
        }

        public static int SYS_GetMapColorMode() {
            return citus_api.SYS_GetMapColorMode();
        }

        public static boolean SYS_GetRemindWarningWithCamera(){
            return citus_api.SYS_GetRemindWarningWithCamera();
        }

        public static boolean SYS_GetShowMiddleStationFirst(){
            return citus_api.SYS_GetShowMiddleStationFirst();
        }

        public static int SYS_GetShowRoadLimitRuleRingType(){
            return citus_api.SYS_GetShowRoadLimitRuleRingType();
        }
        public static boolean SYS_GetUsingRoadSign(){
            // Same native call as the outer EngineApi.SYS_GetUsingRoadSign.
            return citus_api.SYS_GetUsingRoadSign();
        }

        public static int SYS_GetVoiceLanguageType() {
            return citus_api.SYS_GetVoiceLanguageType();
        }

        public static boolean SYS_IsHighwaySplit(){
            return citus_api.SYS_IsHighwaySplit();
        }

        public static boolean SYS_IsShowLaneInfo() {
            return citus_api.SYS_IsShowLaneInfo();
        }

        public static void SYS_SetArriveInfoTpe(int atype) {
            // Setter for the value that SYS_GetArriveInfoType reads.
            citus_api.SYS_SetArriveInfoTpe(atype);
        }

        public static void SYS_SetDrawGuideLine(int newGuideLine) {
            citus_api.SYS_SetDrawGuideLine(newGuideLine);
        }

        public static void SYS_SetHighwayMode(boolean SameRoadOnly) {
            citus_api.SYS_SetHighwayMode(SameRoadOnly);
        }

        public static void SYS_SetMapColorMode(int newMapColorMode) {
            citus_api.SYS_SetMapColorMode(newMapColorMode);
        }

        public static void SYS_SetRemindWarningWithCamera(boolean newFlag) {
            citus_api.SYS_SetRemindWarningWithCamera(newFlag);
        }

        public static void SYS_SetShowLaneInfo(boolean showOrNot) {
            citus_api.SYS_SetShowLaneInfo(showOrNot);
        }

        public static void SYS_SetShowMiddleStationFirst(boolean type) {
            citus_api.SYS_SetShowMiddleStationFirst(type);
        }

        public static void SYS_SetShowRoadLimitRuleRingType(int newMapColorMode) {
            citus_api.SYS_SetShowRoadLimitRuleRingType(newMapColorMode);
        }

        public static void SYS_SetUsingRoadSign(boolean roadSign) {
            citus_api.SYS_SetUsingRoadSign(roadSign);
        }

        public static void SYS_SetVoiceLanguageType(int newVoiceLanguageType) {
            citus_api.SYS_SetVoiceLanguageType(newVoiceLanguageType);
        }

    }

    public static class Search {

        public static byte[] GetIconBits(String iconName, ICON_INFO iconInfo){
            return citus_api.GetIconBits(iconName, iconInfo);
        }

        /**
         * An instance method, unlike most in this class. Calling it needs a Search object even
         * though Search keeps no fields of its own.
         */
        public int NDB_Admin_FindByCode(int arg1, String arg2){
            return citus_api.NDB_Admin_FindByCode(arg1,arg2);
        }

        public static int NDB_Admin_GetChildInfo(int arg1, int arg2, int arg3, NDB_ADMIN_INFO arg4){
            return citus_api.NDB_Admin_GetChildInfo(arg1, arg2, arg3, arg4);
        }

        public static int NDB_Admin_GetChildNum(int arg1, int arg2){
            return citus_api.NDB_Admin_GetChildNum(arg1,arg2);
        }

        public int NDB_Admin_GetName(int arg1, int arg2, WrapString arg3, int arg4){
            return citus_api.NDB_Admin_GetName(arg1, arg2, arg3, arg4);
        }

        public static boolean NDB_Admin_GetInfo(int arg1, int arg2, NDB_ADMIN_INFO arg3){
            return citus_api.NDB_Admin_GetInfo(arg1, arg2, arg3);
        }

        public boolean NDB_Admin_IsInputed(int arg1, int arg2, int arg3){
            return citus_api.NDB_Admin_IsInputed(arg1, arg2, arg3);
        }

        public static char[] NDB_Bopomofo_GetChinese(String arg1){
            return citus_api.NDB_Bopomofo_GetChinese(arg1);
        }

        public static void NDB_Clear(){
            citus_api.NDB_Clear();
        }

        public static void NDB_Close(){
            citus_api.NDB_Close();
        }

        public static int NDB_Kind_FindByCode(int arg1){
            return citus_api.NDB_Kind_FindByCode(arg1);
        }

        public static void NDB_Kind_GetChildInfo(int arg1, int arg2, NDB_KIND_INFO arg3){
            citus_api.NDB_Kind_GetChildInfo(arg1,arg2,arg3);
        }

        public static int NDB_Kind_GetChildNum(int arg1){
            return citus_api.NDB_Kind_GetChildNum(arg1);
        }

        public static int NDB_Kind_GetCode(int arg1){
            return citus_api.NDB_Kind_GetCode(arg1);
        }

        public int NDB_Kind_GetName(int arg1, WrapString arg2, WrapString arg3, WrapString arg4, int arg5){
            return citus_api.NDB_Kind_GetName(arg1,arg2,arg3,arg4,arg5);
        }

        public static boolean NDB_Kind_GetInfo(int arg1, NDB_KIND_INFO arg2){
            return citus_api.NDB_Kind_GetInfo(arg1,arg2);
        }

        public static boolean NDB_Kind_IsNotUsed(int arg1){
            return citus_api.NDB_Kind_IsNotUsed(arg1);
        }

        public static int NDB_MakeDirectionAngle(int arg1, int arg2){
            return citus_api.NDB_MakeDirectionAngle(arg1,arg2);
        }

        public int NDB_MakeDistance(int arg1, int arg2){
            return citus_api.NDB_MakeDistance(arg1,arg2);
        }

        public int NDB_MakeTelSearchString(String arg1){
            return citus_api.NDB_MakeTelSearchString(arg1);
        }

        public static boolean NDB_Open(int arg1){
            return citus_api.NDB_Open(arg1);
        }

        public static void NDB_Param_AddAdmin(int arg1){
            citus_api.NDB_Param_AddAdmin(arg1);
        }

        public static void NDB_Param_AddKind(int arg1){
            citus_api.NDB_Param_AddKind(arg1);
        }

        public static void NDB_Param_Reset(){
            citus_api.NDB_Param_Reset();
        }

        public void NDB_Param_SetExactMatch(boolean arg1){
            // Unlike the other NDB_Param calls, this is an instance method and so needs a Search
            // object.
            citus_api.NDB_Param_SetExactMatch(arg1);
        }

        public static void NDB_Param_SetName(String arg1, String arg2){
            citus_api.NDB_Param_SetName(arg1,arg2);
        }

        public static void NDB_Param_SetRadius(int arg1, int arg2, int arg3){
            citus_api.NDB_Param_SetRadius(arg1, arg2, arg3);
        }

        public int NDB_Poi_GetMultiKind(int arg1, int arg2){
            return citus_api.NDB_Poi_GetMultiKind(arg1,arg2);
        }

        public int NDB_Poi_GetMultiKindCount(int arg1){
            return citus_api.NDB_Poi_GetMultiKindCount(arg1);
        }

        public static boolean NDB_Poi_GetBody(int arg1, NDB_POI_BODY_INFO arg2){
            return citus_api.NDB_Poi_GetBody(arg1, arg2);
        }

        public int NDB_Poi_GetSlave(int arg1, int arg2, WrapInt arg3){
            return citus_api.NDB_Poi_GetSlave(arg1, arg2, arg3);
        }

        public int NDB_Poi_GetSlave_count(int arg1){
            return citus_api.NDB_Poi_GetSlave_count(arg1);
        }

        public static int NDB_Result_GetCount(){
            // NDB_Result_GetItem passes its index to the engine without checking it against this
            // count here.
            return citus_api.NDB_Result_GetCount();
        }

        public static boolean NDB_Result_GetItem(int index, NDB_RESULT arg2){
            return citus_api.NDB_Result_GetItem(index, arg2);
        }

        public static boolean NDB_Result_Group_GetItem(int arg1, int arg2, NDB_RESULT arg3){
            return citus_api.NDB_Result_Group_GetItem(arg1,arg2,arg3);
        }

        public static char[] NDB_SearchAddressCandidate(String arg1, int arg2){
            return citus_api.NDB_SearchAddressCandidate(arg1, arg2);
        }

        public int NDB_GetMethod() {
            return citus_api.NDB_GetMethod();
        }

        public static char[] NDB_SearchPoiCandidate(String arg1, int arg2){
            return citus_api.NDB_SearchPoiCandidate(arg1,arg2);
        }

        public int NDB_Result_GetMaxCount(){
            return citus_api.NDB_Result_GetMaxCount();
        }

        public int NDB_Result_GetType(){
            return citus_api.NDB_Result_GetType();
        }

        public boolean NDB_Result_IsSearchDone(){
            return citus_api.NDB_Result_IsSearchDone();
        }

        public static int NDB_Result_SetType(int result){
            return citus_api.NDB_Result_SetType(result);
        }

        public void NDB_Reult_StringMark(String arg1, int arg2, int arg3, WrapInt arg4, WrapInt arg5){
            citus_api.NDB_Reult_StringMark(arg1, arg2, arg3, arg4, arg5);
        }

        public int NDB_SearchAlongRoute(int arg1, int arg2, int arg3, int arg4, int arg5){
            return citus_api.NDB_SearchAlongRoute(arg1,arg2,arg3,arg4,arg5);
        }

        public int NDB_SearchNear(int arg1, int arg2, int arg3, int arg4, int arg5){
            // Calls citus_api.NDB_SearchAlongRoute with the same five arguments, so this method
            // and NDB_SearchAlongRoute reach the same native function.
            return citus_api.NDB_SearchAlongRoute(arg1,arg2,arg3,arg4,arg5);
        }

        public int NDB_SearchNext(int arg1, int arg2){
            return citus_api.NDB_SearchNext(arg1,arg2);
        }

        public static int NDB_SearchStart(int arg1, int arg2, int arg3){
            return citus_api.NDB_SearchStart(arg1, arg2,arg3);
        }


        public static IPOINT SYS_GetCarPos_ForSearch(){
            // Reads the position through the separate native SYS_GetCarPos_ForSearch, not through
            // the outer SYS_GetCarPos.
            return citus_api.SYS_GetCarPos_ForSearch();
        }
    }

    /**
     * Highway facility info of the planned route.
     */
    public static class HighwayFacilities {
        public static int RG_GetCurrentHiwayInfoIdx() {
            // Indexes given to the other methods in this class are passed to the engine unchecked;
            // RG_GetHiwayInfoNum returns the count the engine reports.
            return citus_api.RG_GetCurrentHiwayInfoIdx();
        }

        public static boolean RG_GetHiwayInfo(int nHiwayInfoIdx,
                                              RG_HIWAY_INFO funcinfo) {
            // Fills funcinfo for the given index and returns the engine's boolean result as it is.
            return citus_api.RG_GetHiwayInfo(nHiwayInfoIdx, funcinfo);
        }

        public static int RG_GetHiwayInfoDistanceFromCar(int nHiwayInfoIdx) {
            return citus_api.RG_GetHiwayInfoDistanceFromCar(nHiwayInfoIdx);
        }

        public static int RG_GetHiwayInfoNum() {
            return citus_api.RG_GetHiwayInfoNum();
        }
    }

}
