/*
 * Static glue between the Android service and the citus engine API. initEngine sets resolution and
 * pixel density and initializes the engine with map and data paths. When that returns 0, it
 * prepares route guidance and resets the engine's route positions. updateGpsInfo forwards each
 * Location fix to the engine together with the EngineTimer countdown, which a GPS-provider fix
 * restarts at 5. The other helpers replay avoidance lists into route planning, name callback
 * codes, read the current house number and promote a service to the foreground.
 */
package com.tortafen.service;

import app.util.FilePaths;
import location.CurrentLocation;
import app.util.NotificationHelper;

import app.settings.RouteGuide;

import app.res2.ResourceIds2;

import app.license.LicenseResources;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.os.Build;
import android.os.Process;

import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tortafen.NaviKing;

import kr.co.citus.engine.ApiProxy;
import kr.co.citus.engine.EngineCallback;
import kr.co.citus.engine.citus_api;
import kr.co.citus.engine.struct.BOUND_BOX;
import kr.co.citus.engine.wrap.WrapString;

public abstract class EngineHelper {

    public static String getHouseNumber() {
        WrapString houseNumberWrap = new WrapString();
        // The first out parameter is discarded. When the call returns a positive value, the
        // wrapped house number is appended to the ApiProxy string; otherwise that string is
        // returned alone.
        int ret = citus_api.SYS_GetHouseNumber_CurrMMPos(new WrapString(), houseNumberWrap);
        String houseNumber = ApiProxy.getString(2, "");
        return (ret > 0 ? houseNumber + houseNumberWrap.value : houseNumber);
    }

    /**
     * Replays the avoidances held in citus_api's three lists into route planning, in this order:
     * road ids, then node positions, then bounding boxes passed as xmin, ymin, xmax, ymax.
     */
    static void applyAvoidances() {
        for (int i = 0; i < citus_api.mAvoid_Road_Id.size(); ++i) {
            citus_api.RP_AddAvoidanceWithRoadId(citus_api.mAvoid_Road_Id.get(i));
        }
        for (int i = 0; i < citus_api.mAvoid_Position.size(); ++i) {
            citus_api.RP_AddAvoidanceWithNodePosition(citus_api.mAvoid_Position.get(i).x, citus_api.mAvoid_Position.get(i).y);
        }
        for (int i = 0; i < citus_api.mAvoid_Area.size(); ++i) {
            BOUND_BOX box = citus_api.mAvoid_Area.get(i);
            citus_api.RP_AddAvoidanceWithArea(box.xmin, box.ymin, box.xmax, box.ymax);
        }
    }

    /**
     * Maps engine callback codes 1 to 9 to readable labels; any other code gives an empty string.
     */
    static String getCallbackName(int callback) {
        String ret = "";

        switch(callback) {
            case 1:
                ret = "CallbackFunction:ENGINE_CALLBACK_ROUTE_DELETE";
                break;
            case 2:
                ret =  "CallbackFunction:ENGINE_CALLBACK_ROUTE_START";
                break;
            case 3:
                ret =  "CallbackFunction:ENGINE_CALLBACK_ROUTE_END";
                break;
            case 4:
                ret =  "CallbackFunction:ENGINE_CALLBACK_RE_ROUTE_START";
                break;
            case 5:
                ret =  "CallbackFunction:ENGINE_CALLBACK_RE_ROUTE_DONE";
                break;

            case 6:
                ret =  "CallbackFunction:ENGINE_CALLBACK_SIMULATION_START";
                break;
            case 7:
                ret =  "CallbackFunction:ENGINE_CALLBACK_SIMULATION_END";
                break;
            case 8:
                ret = "ENGINE_CALLBACK_TOUCH_DOWN_END";
                break;
            case 9:
                ret =  "CallbackFunction:ENGINE_CALLBACK_TOUCH_DOWN_VIA";
                break;
        }
        return ret;
    }

    static int initEngine(Context context, EngineCallback callback, int resolution, float pixelPerCentimeter, int width, int height) {
        NaviKing.Companion companion = NaviKing.Companion;
        new StringBuilder().append("EngineHelper,initEngine,resolution:").append(resolution);
        // Resolution and pixel density are set before UI_InitializeAll runs.
        citus_api.SYS_SetResolution(resolution);
        citus_api.MV3D_SetPixelPerCentimeter(pixelPerCentimeter);
        int ret = citus_api.UI_InitializeAll(context, FilePaths.getMapRootDir(context), FilePaths.getInstance(context).getDataPath(context), callback, width, height);
        // A return of 0 is the only case that initializes route guidance, turns auto zoom off and
        // resets the three route positions. Any code is returned unchanged to the caller.
        if (ret == 0) {
            RouteGuide.initialize();
            logEngineEvent("initEngine");
            citus_api.SYS_SetAutoZoom(0);
            citus_api.SYS_ResetRPPos(2, true);
            citus_api.SYS_ResetRPPos(1, true);
            citus_api.SYS_ResetRPPos(0, true);
        }
        return ret;
    }

    static void killProcess() {
        // Kills the current process immediately, which ends any service running in it.
        Process.killProcess(Process.myPid());
    }

    public static void updateGpsInfo(final Location location) {
        // A null fix is ignored, and nothing is sent to the engine.
        if (location == null) return;
        int isGPSPosition;
        float updateSpeed;
        float updateDirection;
        double updateLongitude;
        double updateLatitude;
        float updateAccuracy;
        double updateAltitude;
        isGPSPosition = CurrentLocation.isGpsProvider(location.getProvider()) ? 1 : 0; //1 =  위성 0 =  기타 신호
        // Fixes from other providers do not refresh the countdown, so it keeps falling in
        // EngineTimer.
        if (isGPSPosition != 0) {
            EngineTimer.setRemainingCount(5); //gps정보 업데이트시 타이머 초기값 갱신
        }
        updateSpeed =  location.getSpeed();				// 현재 속력 (m/s)
        updateDirection =  location.getBearing();		// 운행 방향
        updateLongitude =  location.getLongitude();		// 경도
        updateLatitude =  location.getLatitude();		// 위도
        updateAccuracy =  location.getAccuracy();		// 위치 정확도 (m)
        updateAltitude =  location.getAltitude();		// 높이 (m)
        // The countdown passed here tells the engine how much timer time is left since the last
        // GPS-provider fix. It is 5 right after such a fix and reaches 0 after five whole-second
        // boundaries without one.
        citus_api.GPS_Android_SetInfo(isGPSPosition, EngineTimer.getRemainingCount(), updateSpeed, updateDirection, updateLongitude, updateLatitude, updateAccuracy, updateAltitude);
    }

    static void logEngineEvent(String s) {
        new StringBuilder().append("Remote_").append(s).append(",pid:").append(Process.myPid()).append(",Threadid:").append(Thread.currentThread().getId());
    }

    public static void startForegroundSafely(Service service) {
        try {
            Notification notification = NotificationHelper.buildNotification(service.getApplicationContext(), LicenseResources.notificationIcon, ResourceIds2.notificationTitle);
            // From API 29 the service declares the location foreground service type; earlier
            // versions use the two-argument call. Both use notification id 255.
            if (Build.VERSION.SDK_INT >= 29) {
                service.startForeground(255, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
            } else {
                service.startForeground(255, notification);
            }
        } catch (SecurityException ex) {
            ex.printStackTrace();
            boolean hasAccessLocation = ContextCompat.checkSelfPermission(service, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            boolean hasFineLocation = ContextCompat.checkSelfPermission(service, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

            FirebaseCrashlytics.getInstance().log("hasAccessLocation:" + hasAccessLocation);
            FirebaseCrashlytics.getInstance().log("hasFineLocation:" + hasFineLocation);

            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }
}
