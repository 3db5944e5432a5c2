/*
 * Sends failure and usage reports out of the app. Thrown errors go to Firebase Crashlytics through
 * report(). Each ErrorUploader method gathers device, version and route data, builds a JSON body
 * with JsonPayloads and tags it with an option string from resources. It then hands both to
 * sendAsync, which posts them on a background AsyncTask through
 * ServerApi.TrackingApi.insertTracking. Static flags and the sentErrorCodes list limit each kind
 * of error to one upload per process, because shown code only ever sets them to true or adds to
 * them. RouteSnapshot reads the current targets from RouteGuide for route reports.
 */
package app.util;

import util.AppUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import android.util.Log;
import location.CurrentLocation;
import android.content.Context;
import android.os.AsyncTask;

import com.tortafen.api.utility.UtilityApi;
import com.tortafen.model.GeoPoint;
import com.tortafen.model.RoutePoint;
import com.tortafen.model.TargetPoint;
import com.tortafen.model.InsertTrackingResult;
import com.tortafen.ui.BaseActivity;

import app.api.ServerApi;
import app.json.request.LogRequest;
import app.res2.ResourceIds2;
import app.settings.NaviSettings;
import app.settings.PartIndexHolder;
import app.settings.ResultCode;
import app.settings.RouteGuide;
import app.settings.RouteTargetManager;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * 
 * @文件名称 ErrorReporter.java
 * @描述 處理閃退及介面呼叫錯誤相關資料上傳
 * @<p>描述: 處理閃退及介面呼叫錯誤相關資料上傳
 */

public abstract class ErrorReporter {
    /**
     * Copied from AppConfig.debugMode once, at class initialization, so later changes to debugMode
     * are not seen here; assign this field directly to toggle log().
     */
    public static boolean logEnabled = AppConfig.debugMode;

    /**
     * Each flag becomes true the first time reportError passes an error containing its marker
     * text, and then blocks every later error with that marker.
     */
    private static boolean httpConnectionNullReported = false;
    private static boolean wrongSizeReported = false;
    private static boolean fileNotFoundReported = false;
    private static boolean socketTimeoutReported = false;
    private static boolean ioExceptionReported = false;
    /**
     * HTTP response codes already sent by reportResponseCode; it grows by one entry per distinct
     * code.
     */
    private static ArrayList<Integer> sentErrorCodes = new ArrayList<>();

    static boolean isFileNotFoundReported() {
        return fileNotFoundReported;
    }

    static boolean isHttpConnectionNullReported() {
        return httpConnectionNullReported;
    }

    static boolean isIoExceptionReported() {
        return ioExceptionReported;
    }

    static boolean isSocketTimeoutReported() {
        return socketTimeoutReported;
    }

    static boolean isWrongSizeReported() {
        return wrongSizeReported;
    }

    /**
     * Returns the live list, not a copy, and reportResponseCode relies on that when it adds a code
     * through this getter.
     */
    static ArrayList<Integer> getSentErrorCodes() {
        return sentErrorCodes;
    }

    static void setFileNotFoundReported(boolean fileNotFoundReported) {
        ErrorReporter.fileNotFoundReported = fileNotFoundReported;
    }

    static void setHttpConnectionNullReported(boolean httpConnectionNullReported) {
        ErrorReporter.httpConnectionNullReported = httpConnectionNullReported;
    }

    static void setIoExceptionReported(boolean ioExceptionReported) {
        ErrorReporter.ioExceptionReported = ioExceptionReported;
    }

    static void setSocketTimeoutReported(boolean socketTimeoutReported) {
        ErrorReporter.socketTimeoutReported = socketTimeoutReported;
    }

    static void setWrongSizeReported(boolean wrongSizeReported) {
        ErrorReporter.wrongSizeReported = wrongSizeReported;
    }

    /**
     * Records a caught exception for the crash report, with an optional message logged first.
     */
    public static void report(Throwable error) {
        report(error, null);
    }

    /**
     * Prints the stack trace, then sends the optional message to Crashlytics before recording the
     * exception, so the message is logged first. A failure inside the Crashlytics call is caught
     * and ignored, so it does not reach the caller.
     */
    public static void report(Throwable error, String message) {
        error.printStackTrace();
        if (message != null) AppUtils.logToCrashlytics(message);
        try {
            FirebaseCrashlytics.getInstance().recordException(error);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public static void log(String message) {
        if (logEnabled) Log.d("ErrorReporter", message);
    }

	/**
	 * Each builder writes a flat JSON object with JSONStringer. On JSONException it prints the
	 * trace and returns null, and that null is passed on unchanged as the upload body.
	 */
	public abstract static class JsonPayloads {
        public static String buildResponseJson(String exceptionMessage, String imei, String localLicense) {
            String body = null;

            try {
                JSONStringer stringer = new JSONStringer();
                stringer.object();

                stringer.key("response");
                stringer.value(exceptionMessage);

                stringer.key("deviceid");
                stringer.value(imei);

                stringer.key("localLicense");
                stringer.value(localLicense);

                stringer.endObject();

                body = stringer.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return body;
        }

		/**
		 * The key order differs from the parameter order: download_type takes downalodType and
		 * download_path takes downloadPath. elapsed_time_second is written as a long.
		 */
		public static String buildReconnectJson(int reconnectCount, String appVersion, String osVersion, String modelName, String network, long elapsedTimeSecond, String currentMapVersion, String downloadPath, String downalodType, String hardwareID) {
            String body = null;

			try {

				JSONStringer stringer = new JSONStringer();
				stringer.object();

				stringer.key("reconnect_count");
				stringer.value(reconnectCount);

				stringer.key("app_version");
				stringer.value(appVersion);

				stringer.key("os_version");
				stringer.value(osVersion);

				stringer.key("device_model");
				stringer.value(modelName);

				stringer.key("network_type");
				stringer.value(network);

				stringer.key("elapsed_time_second");
				stringer.value(elapsedTimeSecond);

				stringer.key("current_map_version");
				stringer.value(currentMapVersion);

				stringer.key("download_type");
				stringer.value(downalodType);

				stringer.key("download_path");
				stringer.value(downloadPath);

				stringer.key("hardware_id");
				stringer.value(hardwareID);

				stringer.endObject();

				body = stringer.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return body;

		}

		public static String buildPassCodeErrorJson(String passCode, String imei, String ip, String exceptionMessage, String url) {
            String body = null;

			try {
				JSONStringer stringer = new JSONStringer();
				stringer.object();

				stringer.key("passCode");
				stringer.value(passCode);

				stringer.key("imei");
				stringer.value(imei);

				stringer.key("ip");
				stringer.value(ip);

				// The error text goes under errorMsg. Where reportError supplies it, this is the
				// same string that was checked for duplicate markers.
				stringer.key("errorMsg");
				stringer.value(exceptionMessage);

				stringer.key("url");
				stringer.value(url);

				stringer.endObject();

				body = stringer.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return body;
		}
        /**
         * Same payload as buildRouteJson plus route_error_code. For example, code 3 adds
         * "route_error_code":3 between vehicle_type and sw_ver.
         */
        public static String buildRouteErrorJson(int routingErrorCode, RoutePoint start, RoutePoint via, RoutePoint goal, int routingType, int carType, String apkVersion, String mapVersion, String qaVersion) {
            String body = null;
            body = buildRouteJsonCore(true, routingErrorCode, start, via, goal, routingType, carType, apkVersion, mapVersion, qaVersion);
            return body;
        }

        public static String buildRouteJson(RoutePoint start, RoutePoint via, RoutePoint goal, int routingType, int carType, String apkVersion, String mapVersion, String qaVersion) {
            String body = null;
            // Passes false, so route_error_code is left out of the object entirely rather than
            // written as 0.
            body = buildRouteJsonCore(false, 0, start, via, goal, routingType, carType, apkVersion, mapVersion, qaVersion);
            return body;
        }

        /**
         * start, via and goal are dereferenced without checks and must be non-null. Each point
         * gives seven keys under the prefixes start_, via1_ and goal_. route_type is written from
         * carType and vehicle_type from routingType. From buildRouteReport, that puts the routing
         * mode under route_type and the vehicle type index under vehicle_type.
         */
        public static String buildRouteJsonCore(boolean hasRouteErrorCode, int routingErrorCode, RoutePoint start, RoutePoint via, RoutePoint goal, int routingType, int carType, String apkVersion
                , String mapVersion, String qaVersion) {
            String body = null;

            try {
                JSONStringer stringer = new JSONStringer();
                stringer.object();

                stringer.key("start_city");
                stringer.value(start.city);
                stringer.key("start_town");
                stringer.value(start.town);
                stringer.key("start_lon");
                stringer.value(start.lon);
                stringer.key("start_lat");
                stringer.value(start.lat);
                stringer.key("start_name");
                stringer.value(start.name);
                stringer.key("start_catg");
                stringer.value(start.catg);
                stringer.key("start_ukcode");
                stringer.value(start.ukcode);

                stringer.key("via1_city");
                stringer.value(via.city);
                stringer.key("via1_town");
                stringer.value(via.town);
                stringer.key("via1_lon");
                stringer.value(via.lon);
                stringer.key("via1_lat");
                stringer.value(via.lat);
                stringer.key("via1_name");
                stringer.value(via.name);
                stringer.key("via1_catg");
                stringer.value(via.catg);
                stringer.key("via1_ukcode");
                stringer.value(via.ukcode);

                stringer.key("goal_city");
                stringer.value(goal.city);
                stringer.key("goal_town");
                stringer.value(goal.town);
                stringer.key("goal_lon");
                stringer.value(goal.lon);
                stringer.key("goal_lat");
                stringer.value(goal.lat);
                stringer.key("goal_name");
                stringer.value(goal.name);
                stringer.key("goal_catg");
                stringer.value(goal.catg);
                stringer.key("goal_ukcode");
                stringer.value(goal.ukcode);

                stringer.key("route_type");
                stringer.value(carType);
                stringer.key("vehicle_type");
                stringer.value(routingType);

                if (hasRouteErrorCode) {
                    stringer.key("route_error_code");
                    stringer.value(routingErrorCode);
                }

                stringer.key("sw_ver");
                stringer.value(apkVersion);
                stringer.key("map_ver");
                stringer.value(mapVersion);
                stringer.key("engine_ver");
                stringer.value(qaVersion);

                stringer.endObject();

                body = stringer.toString();


            } catch (JSONException e) {
                e.printStackTrace();
            }

            return body;
        }
        /**
         * The names cross over here. start receives the route origin from getGoalPoint, and goal
         * receives the destination from getStartPoint. As a result, the start_* keys carry the
         * origin and the goal_* keys the destination. Vehicle type and routing mode are read for
         * the part index currently held by PartIndexHolder.
         */
        static String buildRouteReport(Context context, boolean isReportRouteError, int error) {

            String body = null;

            RoutePoint start = RouteSnapshot.getGoalPoint(context);
            RoutePoint via = RouteSnapshot.getViaPoint();
            RoutePoint goal = RouteSnapshot.getStartPoint();

            int routingType = NaviSettings.RoutingOptions.getVehicleTypeIndex(context, PartIndexHolder.getPartIndex());
            int carType = NaviSettings.RoutingOptions.getRoutingMode(context, PartIndexHolder.getPartIndex());

            String apkVersion = UtilityApi.PackageInfoUtil.getVersionName(context);
            String mapVersion = MapVersion.getMapVersion(context);
            String qaVersion = NaviSettings.getEngineVersion();

            // The error flag picks the builder, so error is ignored whenever isReportRouteError is
            // false.
            if (isReportRouteError) {
                body = buildRouteErrorJson(error, start, via, goal, routingType, carType, apkVersion, mapVersion, qaVersion);
            } else {
                body = buildRouteJson(start, via, goal, routingType, carType, apkVersion, mapVersion, qaVersion);
            }

            return body;
        }

        public static String buildExceptionJson(String imei, String ip, String device, String exceptionMessage) {
            String body = null;

            try {
                JSONStringer stringer = new JSONStringer();
                stringer.object();

                stringer.key("imei");
                stringer.value(imei);

                stringer.key("ip");
                stringer.value(ip);

                stringer.key("device");
                stringer.value(device);

                stringer.key("exceptionMessage");
                stringer.value(exceptionMessage);

                stringer.endObject();

                body = stringer.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return body;
        }

        public static String buildFuzzyAddressJson(String fuzzyAddress, String apkVersion, String mapVersion, boolean isFuzzyResult) {
            String body = null;

            try {
                JSONStringer stringer = new JSONStringer();
                stringer.object();

                stringer.key("address");
                stringer.value(fuzzyAddress);

                stringer.key("apkVersion");
                stringer.value(apkVersion);

                // The map version is written under the key spelled mapVerion, the same spelling
                // buildPoiJson uses; renaming it changes the payload.
                stringer.key("mapVerion");
                stringer.value(mapVersion);

                stringer.key("isfuzzyResult");
                stringer.value(isFuzzyResult);

                stringer.endObject();

                body = stringer.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return body;
        }

        /**
         * The parameter named fuzzyAddress holds the POI text from reportPoiSearch and is written
         * under the poi key.
         */
        public static String buildPoiJson(String fuzzyAddress, String apkVersion, String mapVersion) {
            String body = null;

            try {
                JSONStringer stringer = new JSONStringer();
                stringer.object();

                stringer.key("poi");
                stringer.value(fuzzyAddress);

                stringer.key("apkVersion");
                stringer.value(apkVersion);

                stringer.key("mapVerion");
                stringer.value(mapVersion);

                stringer.endObject();

                body = stringer.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return body;
        }
    }

    /**
     * Builds RoutePoints from whichever RouteTargetManager getNavigationStatus selects. Only the
     * coordinates and the name come from the target; the other four text arguments stay empty.
     */
    public static abstract class RouteSnapshot {
        public static RoutePoint getStartPoint() {
            RoutePoint start;
            // Despite the method name, this reads the destination. With no destination it returns
            // a point with zero coordinates and an empty name.
            TargetPoint info = getNavigationStatus().getDestination();
            if (info != null) {
                start = new RoutePoint("", "", info.getLonLat().getY(), info.getLonLat().getX(), info.getName(), "", "");
            } else {
                start = new RoutePoint("", "", 0.0, 0.0, "", "", "");
            }
            return start;
        }

        public static RoutePoint getViaPoint() {
            RoutePoint via;
            // Reads the previous destination and falls back to zero coordinates and an empty name,
            // as getStartPoint does.
            TargetPoint info = getNavigationStatus().getPreviousDestination();
            if (info != null) {
                via = new RoutePoint("", "", info.getLonLat().getY(), info.getLonLat().getX(), info.getName(), "", "");
            } else {
                via = new RoutePoint("", "", 0.0, 0.0, "", "", "");
            }

            return via;
        }

        public static RoutePoint getGoalPoint(Context context) {
            RoutePoint goal;
            // Despite the name, this reads the origin. Without one it uses the last known position
            // from CurrentLocation with an empty name, so this is the only snapshot method that
            // needs a Context.
            TargetPoint info = getNavigationStatus().getOrigin();
            if (info != null) {
                goal = new RoutePoint("", "", info.getLonLat().getY(), info.getLonLat().getX(), info.getName(), "", "");
            } else {
                BaseActivity.getDefaultInstance();
                GeoPoint point = CurrentLocation.getLastPosition(context);
                goal = new RoutePoint("", "", point.getY(), point.getX(), "", "", "");
            }

            return goal;
        }

        /**
         * In navigation mode the secondary options are used, otherwise the primary ones, so the
         * same report can describe a different route depending on the mode.
         */
        public static RouteTargetManager getNavigationStatus() {
            if (RouteGuide.isNaviMode()) {
                return RouteGuide.getSecondaryOptions();
            } else {
                return RouteGuide.getPrimaryOptions();
            }
        }
    }

    /**
     * Every report method ends in sendAsync with a resource option string that tells the server
     * what kind of record the JSON body holds.
     */
    public static abstract class ErrorUploader {
        public static void reportResponse(Context context, String response, String deviceId, String localLicense) {
            sendAsync(context, context.getString(ResourceIds2.report_option_response), JsonPayloads.buildResponseJson(response, deviceId, localLicense));
        }

        /**
         * With no network the report is dropped, not queued. Each call creates a new cached thread
         * pool, so uploads run in parallel instead of on AsyncTask's default serial executor.
         */
        static void sendAsync(final Context context, final String option, final String arg) {
            if (!UtilityApi.isNetworkConnected(context)) {
                return;
            }

            new AsyncTask<Void, Void, InsertTrackingResult>() {
                @Override
                protected InsertTrackingResult doInBackground(Void... params) {
                    // Runs off the main thread; the option and the JSON body travel together in
                    // one LogRequest.
                    LogRequest req = new LogRequest(option, arg);
                    InsertTrackingResult result = ServerApi.TrackingApi.insertTracking(context, req);
                    return result;
                }

                @Override
                protected void onPostExecute(InsertTrackingResult result) {
                    // Runs on the UI thread and only acts on a non-null result with error code 1.
                    // For a crack-check upload it clears the one-time check flag for the current
                    // nickname. For a reconnect upload it zeroes the stored elapsed time and
                    // reconnect count so the next download starts its statistics fresh. Every
                    // other option ignores the result.
                    if (result != null && result.getErrorCode() == 1) {
                        if (option.equals(context.getString(ResourceIds2.report_option_crack_check))) {
                            String nickname = NavigationHelper.getNickname(context);
                            SettingsStore.CrackCheckPrefs.setNeedCheckCrackOnce(context, false, nickname);
                        }
                        else if (option.equals(context.getString(ResourceIds2.report_option_reconnect))) {
                            SettingsStore.DownloadRetryPrefs.setDownloadMapElapsedTime(context, 0L);
                            SettingsStore.DownloadRetryPrefs.setReconnectCount(context, 0);
                        }
                    }

                }
            }.executeOnExecutor(Executors.newCachedThreadPool());
        }

        /**
         * Each distinct code is sent once per process. For example, rc 500 gives
         * "getResponseCode:500"; the first call adds 500 and reports it, and a second 500 returns
         * early. That text contains none of reportError's markers, so it always gets through that
         * method's checks.
         */
        public static void reportResponseCode(Context context, int rc, String url) {
            String error = "getResponseCode:" + rc;

            boolean isSent = false;
            for (int code : getSentErrorCodes()) {
                if (rc == code) {
                    isSent = true;
                    break;
                }
            }

            if (isSent) {
                return;
            }

            getSentErrorCodes().add(rc);
            reportError(context, error, url);
        }

        /**
         * The checks run in order and each one can return early. For example, text containing both
         * FileNotFoundException and IOException, with the file flag already set, returns at the
         * file check and never sets the IO flag. Flags are set before sendAsync checks the
         * network, so an error dropped while offline still counts as reported.
         */
        public static void reportError(Context context, String error, String url) {

            if (error.contains("HttpURLConnectionIsNull")) {
                if (isHttpConnectionNullReported()) {
                    return;
                } else {
                    setHttpConnectionNullReported(true);
                }
            }

            if (error.contains("WrongSizeException")) {
                if (isWrongSizeReported()) {
                    return;
                } else {
                    setWrongSizeReported(true);
                }
            }

            if (error.contains("FileNotFoundException")) {
                if (isFileNotFoundReported()) {
                    return;
                } else {
                    setFileNotFoundReported(true);
                }
            }

            if (error.contains("SocketTimeoutException")) {
                if (isSocketTimeoutReported()) {
                    return;
                } else {
                    setSocketTimeoutReported(true);
                }
            }

            if (error.contains("IOException")) {
                if (isIoExceptionReported()) {
                    return;
                } else {
                    setIoExceptionReported(true);
                }
            }

            String option = context.getString(ResourceIds2.report_option_pass_code_error);
            String imei = UtilityApi.getDeviceId(context);
            String ip = UtilityApi.getMobileIpAddress();
            // passCode is empty for a user who is not logged in; otherwise it is the code from the
            // stored user info.
            String passCode = NavigationHelper.isLoggedIn(context) ? NavigationHelper.getUserInfo(context).getCode() : "";
            String json = JsonPayloads.buildPassCodeErrorJson(passCode, imei, ip, error, url);

            sendAsync(context, option, json);
        }

        public static void reportDownloadResult(Context context, int reconnect, long elapsed, String currentPath, boolean isPartialDownload) {
            String option = context.getString(ResourceIds2.report_option_reconnect);
            String appVersion = UtilityApi.PackageInfoUtil.getVersionName(context);
            String osVersion = android.os.Build.VERSION.RELEASE;
            // The model name joins brand and model with a space; for example, brand "acme" and
            // model "X1" give "acme X1".
            String modelName = android.os.Build.BRAND + " " + android.os.Build.MODEL;
            String network = UtilityApi.getNetworkType(context);
            String currentMapVersion = MapVersion.getMapVersion(context);
            // isPartialDownload only selects which resource string is sent as the download type.
            String downloadType = context.getString(isPartialDownload ? ResourceIds2.download_type_partial : ResourceIds2.download_type_full);
            String arg = JsonPayloads.buildReconnectJson(reconnect, appVersion, osVersion, modelName, network,
                    elapsed, currentMapVersion, currentPath, downloadType, UtilityApi.getDeviceId(context));
            // Sent under the reconnect option, so a successful upload zeroes the stored reconnect
            // count and elapsed time in sendAsync.
            sendAsync(context, option, arg);
        }

        public static void reportFuzzySearch(Context context, String fuzzyAddress, boolean isFuzzyResult) {
            String option = context.getString(ResourceIds2.report_option_fuzzy_address);
            String apkVersion = UtilityApi.PackageInfoUtil.getVersionName(context);
            String mapVersion = MapVersion.getMapVersion(context);
            String json = JsonPayloads.buildFuzzyAddressJson(fuzzyAddress, apkVersion, mapVersion, isFuzzyResult);

            sendAsync(context, option, json);
        }

        public static void reportPoiSearch(Context context, String poi) {
            String option = context.getString(ResourceIds2.report_option_poi);
            String apkVersion = UtilityApi.PackageInfoUtil.getVersionName(context);
            String mapVersion = MapVersion.getMapVersion(context);
            String json = JsonPayloads.buildPoiJson(poi, apkVersion, mapVersion);

            sendAsync(context, option, json);
        }

        public static void reportRoute(Context context) {
            String option = context.getString(ResourceIds2.report_option_route);
            String json = JsonPayloads.buildRouteReport(context, false, 0);

            // Uses the route option and passes false with 0, so the body carries no
            // route_error_code.
            sendAsync(context, option, json);
        }

        public static void reportRouteError(Context context, ResultCode errorCode) {
            String option = context.getString(ResourceIds2.report_option_route_error);
            // errorCode is dereferenced and must be non-null; its integer code becomes
            // route_error_code.
            String json = JsonPayloads.buildRouteReport(context, true, errorCode.getCode());

            sendAsync(context, option, json);

        }

        public static void reportException(Context context, String exceptionMessage) {
            String option = context.getString(ResourceIds2.report_option_exception);
            String imei = UtilityApi.getDeviceId(context);
            String ip = UtilityApi.getMobileIpAddress();
            String model = android.os.Build.MODEL;
            // The model is read once and reused, so the device field matches the "brand model"
            // format that reportDownloadResult sends.
            String deviceName = android.os.Build.BRAND + " " + model;
            String json = JsonPayloads.buildExceptionJson(imei, ip, deviceName, exceptionMessage);

            sendAsync(context, option, json);
        }
    }
}
