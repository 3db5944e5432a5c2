/*
 * Wraps server actions as static methods that build a JSON request, post it and hand the raw reply
 * string to a model constructor. Most calls run through executeRequest: it gets a login from
 * ensureAuthenticated, writes the login code into the request, posts to a URL prefix plus the
 * action name, and retries once when the reply's output_code is -4 or 0. AuthApi performs the
 * GetPass logins by member token, account or device id. Stored user settings are shared state,
 * cleared when the session is rejected and saved after a successful fresh login. Failed logins and
 * connect timeouts surface as null replies.
 */
package app.api;

import app.R;
import app.adconfig.AdConfig;
import app.codec.HashUtil;
import app.request.NodeIdRequest;
import app.request.OsTypeDidRequest;
import app.request.RoadIdRequest;
import app.request.ServiceAreaRequest;
import app.model.DeviceActiveResult;
import app.response.ServiceAreaInfo;
import app.roadinfo.RoadInfoResult;
import app.route.data.CameraList;
import app.route.data.RoadRouteData;
import app.route.data.RouteDirections;
import app.json.request.BareRequest;
import app.json.request.BaseRequest;
import app.json.request.CameraRequest;
import app.json.request.CheckUpdateRequest;
import app.json.request.CpLocationRequest;
import app.json.request.DeviceRequest;
import app.json.request.EmailRequest;
import app.json.request.EmptyRequest;
import app.json.request.EmptyRequest2;
import app.json.request.FavoriteRequest;
import app.json.request.LogRequest;
import app.json.request.MultiModeRequest;
import app.json.request.NfcRequest;
import app.json.request.PagedRoadRequest;
import app.json.request.PlanRequest;
import app.json.request.RoadInfoRequest;
import app.json.request.RoadListRequest;
import app.json.request.RoadRequest;
import app.json.request.SourceRequest;
import app.json.request.SyncRequest;
import app.json.request.TypedRequest;
import app.json.request.UkCodeRequest;
import app.json.request.UkCodeSubmitRequest;
import app.json.request.UpdateTimeRequest;

import app.util.DebugFlags;
import app.util.FileUtils;
import location.CurrentLocation;
import app.util.FilePaths;
import app.util.NavigationHelper;
import app.util.SettingsStore;

import com.tortafen.api.utility.UtilityApi;
import com.tortafen.model.AccountInfo;
import com.tortafen.model.ApiResult;
import com.tortafen.model.BackupSettingResult;
import com.tortafen.model.BackupValuesResult;
import com.tortafen.model.CameraPlusResult;
import com.tortafen.model.CodeResult;
import com.tortafen.model.CodeVerifyResult;
import com.tortafen.model.CopyPlanResult;
import com.tortafen.model.CouponList;
import com.tortafen.model.CouponResult;
import com.tortafen.model.DefaultModel;
import com.tortafen.model.DeletePlanResult;
import com.tortafen.model.DiscountDialog;
import com.tortafen.model.FavoriteDownload;
import com.tortafen.model.FavoritesSyncResult;
import com.tortafen.model.GasStationList;
import com.tortafen.model.GeoPoint;
import com.tortafen.model.InsertTrackingResult;
import com.tortafen.model.LicenseRequest;
import com.tortafen.model.LoginCodeResult;
import com.tortafen.model.LoginCodeVerifier;
import com.tortafen.model.LogoutResult;
import com.tortafen.model.MergeResult;
import com.tortafen.model.NaviKingOptionResult;
import com.tortafen.model.NfcRegisterResult;
import com.tortafen.model.ReportResult;
import com.tortafen.model.OilPriceResult;
import com.tortafen.model.PhotoListResult;
import com.tortafen.model.PlanListResult;
import com.tortafen.model.PoiListResult;
import com.tortafen.model.PoiRankResult;
import com.tortafen.model.PoiResult;
import com.tortafen.model.AppInfoResult;
import com.tortafen.model.Reviews;
import com.tortafen.model.TransitInfo;
import com.tortafen.model.TripPlanListResult;
import com.tortafen.model.UpdateResult;
import com.tortafen.model.UploadPlanResult;
import com.tortafen.model.UserDataResult;
import com.tortafen.model.UserProfile;
import com.tortafen.model.reservation.ReservationBatchRequest;
import com.tortafen.model.reservation.ReservationInput;
import com.tortafen.model.reservation.RnIdListRequest;
import com.tortafen.model.reservation.RnIdResponse;

import coupon.CouponResponse;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ServerApi {
	/**
	 * Every action URL is this prefix plus the action name, e.g. action GetRoadInfo becomes the
	 * server URL followed by api/cht/GetRoadInfo; the GetPass logins use this base too.
	 */
	private static final String API_CHT_URL = ApiHttpClient.serverUrl() + "api/cht/";
	/**
	 * Prefix used only by the two epoch updates in TmcUpdateApi, which pass it explicitly through
	 * requestAtUrl.
	 */
	private static final String API_TMC_URL = ApiHttpClient.serverUrl() + "api/tmc/";

	/**
	 * Computed once when the class loads, so every debug entry written in one process run appends
	 * to the same file, named by that load time in milliseconds.
	 */
	private static String logFileName = String.valueOf(System.currentTimeMillis()) + ".log";
	
	/**
	 * Fetches road info through the retrying request path; if parsing the reply throws, the
	 * exception is printed and null is returned. In debug mode the request JSON and the reply are
	 * appended to a GetRoadInfo_ log file. This is the only synchronized method in the class, so
	 * concurrent road-info calls run one at a time while other requests are not held back by it.
	 */
	public static synchronized RoadInfoResult getRoadInfo(Context context, RoadInfoRequest request) {
		String response = requestApi(context, request, "GetRoadInfo");
        RoadInfoResult result = null;
		try{
			result = new RoadInfoResult(response);
		} catch(Exception e) {
			e.printStackTrace();
		}

		if(DebugFlags.isDebugMode()){
            writeDebugLog(context, "GetRoadInfo_"+ logFileName , request.buildJson(), response);
        }
		return result;
	}

    /**
     * No exception handling here: the ServiceAreaInfo constructor receives the raw reply, which is
     * null when login or connection fails.
     */
    public static ServiceAreaInfo getServiceAreaParkingInfo(Context context, ServiceAreaRequest request){

        String response = requestApi(context, request, "GetServiceAreaParkingInfo");
        ServiceAreaInfo list = new ServiceAreaInfo(response);
        return list;
    }
	
	/**
	 * A login counts as usable only if it reports success and carries a non-empty code, because
	 * that code is written into every outgoing request.
	 */
	private static boolean isSuccessfulResponse(ApiResult result) {
        String resultCode = result.getCode();
        return resultCode != null && !resultCode.isEmpty() && result.isSuccess();
    }

    /**
     * Wipes the stored user info; used when a -4 answer is seen, both in ensureAuthenticated and
     * in executeRequest.
     */
    private static void clearUserSession(Context context) {
        SettingsStore.UserInfoPrefs.clearAllUserInfo(context);
    }

    /**
     * Same shape as the other simple lookups: nothing is caught, and a null reply is passed
     * straight to ReportResult.
     */
    public static ReportResult getSimpleReport(Context context, SourceRequest request){

        String response = requestApi(context, request, "SimpleReport");
        ReportResult result = new ReportResult(response);
        return result;
    }

    /**
     * Only turns on the logout dialog flag in the stored user prefs; on both -4 paths it runs
     * right after clearUserSession.
     */
    private static void clearLoginState(Context context) {
        SettingsStore.UserInfoPrefs.enableLogoutDialog(context);
    }

    /**
     * Appends one entry, Time: with the millisecond clock, then Request: and Response: on their
     * own lines and a blank line, to the named file in the debug folder, creating the folder
     * first. Null request or reply text is written as the word null. Any exception is printed and
     * swallowed, so logging can't break the API call.
     */
    private static boolean writeDebugLog(Context context, String fileName, String request, String response) {
        try {
            final String ap = "Time:";
            final String be = "\nRequest:";
            final String en = "\nResponse:";
            request = request != null ? request : "null";
            response = response != null ? response : "null";

            String baseFolder = FilePaths.getDebugPath(context);
            FileUtils.makeDirs(baseFolder);
            File destFile = FileUtils.resolveFile(baseFolder, fileName);
            FileUtils.LogWriter.append(destFile, ap+System.currentTimeMillis()+be+request+en+response+"\n\n");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Package-level wrappers let the nested API classes reach the private request paths. This one
     * goes through requestChtApi, which posts once with the given timeout and makes no output_code
     * retry.
     */
    static  String requestWithAuth(Context context, BaseRequest request, String action, int timeout) {
        return requestChtApi(context, request, action, timeout);
    }

    /**
     * Retrying path with the default 30000 timeout.
     */
    static String requestDefault(Context context, BaseRequest request, String action) {
        return requestApi(context, request, action);
    }

    /**
     * Retrying path with a caller-chosen timeout, e.g. 10000 for register3dqp.
     */
    static String requestWithTimeout(Context context, BaseRequest request, String action, int timeout) {
        return requestApiWithTimeout(context, request, action, timeout);
    }

    /**
     * Retrying path against another URL prefix, such as API_TMC_URL.
     */
    static String requestAtUrl(Context context, BaseRequest request, String action, String urlBase) {
         return requestApiAtUrl(context, request, action, urlBase);
    }

    /**
     * Type 3 asks GetVRUpdate and any other type asks ClientUpdate, with the test-version flag
     * forced off. Only a non-null reply is parsed, and its terms are then saved to settings;
     * otherwise the result stays null. Only NullPointerException is caught, so other runtime
     * exceptions from building the request or parsing reach the caller.
     */
    public static UpdateResult checkClientUpdate(Context context, int type,boolean isCircle){

        UpdateResult mRealUpdate = null;
        try {

            CheckUpdateRequest request = CheckUpdateRequest.create(context, type, SettingsStore.getCheckCouponTime(context), isCircle);

            request.setTestVersion(false);

            String response;
            if (type == 3){
                response = requestApi(context, request, "GetVRUpdate");
            }else{
                response = requestApi(context, request, "ClientUpdate");
            }
            if(response!=null){
            	mRealUpdate = new UpdateResult(response);
                SettingsStore.saveDeclareTerms(context, mRealUpdate.getTerms());
            }

        } catch(NullPointerException e){
        	e.printStackTrace();
        }
        return mRealUpdate;
    }

    /**
     * Reads the integer output_code field; -9999 is returned for a null or empty body, invalid
     * JSON, or a field getInt can't read, and matches neither retry branch in executeRequest.
     */
    private static int parseOutputCode(String response) {
        if (response == null || response.isEmpty()) return -9999;
        try {
            JSONObject obj = new JSONObject(response);
            return obj.getInt("output_code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -9999;
    }

    /**
     * Same login-and-stamp steps as executeRequest, but the JSON is posted as the body through
     * postBodyWithTimeout and the reply comes back without an output_code check, so a -4 or 0
     * answer is passed on unchanged. A connect timeout yields null.
     */
    private static String requestChtApi(Context context, BaseRequest request, String action, int timeout) {
        try {
            ApiResult oauth = ensureAuthenticated(context);
            if (!isSuccessfulResponse(oauth)) return null;
            request.setInputCode(oauth.getCode());
            ApiRequest apiRequest = new ApiRequest(action, API_CHT_URL);
            apiRequest.setToken(request.buildJson());
            return ApiHttpClient.postBodyWithTimeout(apiRequest,
                    apiRequest.getToken(), timeout);
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Checks that a usable login exists but sends a plain GET to the action URL with no body, so
     * the login code is not transmitted with it.
     */
    private static String httpGetCht(Context context, String action) {
        ApiResult oauth = ensureAuthenticated(context);
        if (!isSuccessfulResponse(oauth)) return null;
        return ApiHttpClient.httpGet(API_CHT_URL + action);
    }

    /**
     * Reuses the stored login unless a sync is due or no password is stored.
     */
    private static ApiResult ensureAuthenticated(Context context) {
        ApiResult oauth;
        // A fresh login runs when a sync is due or the stored password is empty; otherwise the
        // cached user info is returned without a network call. If the fresh login answers -4,
        // stored user data is wiped, the logout dialog is flagged and a device-id login is tried
        // instead. A null from that fallback becomes a -99 result, so this branch never yields
        // null, and only a successful fresh login is saved for later reuse.
        if (NavigationHelper.isSyncDue(context) || SettingsStore.UserInfoPrefs.getPassword(context).isEmpty()) {
            oauth = AuthApi.getAuth(context);
            // getAuth substitutes -99 for null, so the code can be read here before the null check
            // below.
            if (oauth.getResultCode() == -4) {
                clearUserSession(context);
                clearLoginState(context);
                oauth = AuthApi.loginWithDeviceId(UtilityApi.getDeviceId(context));
            }
            if (oauth == null) oauth = new ApiResult(-99, "");
            if (oauth.isSuccess()) {
                NavigationHelper.saveUserData(context, oauth);
            }
        } else {
            oauth = NavigationHelper.getUserInfo(context);
        }
        return oauth;
    }

    public static CameraPlusResult getCameraPlusJson(Context context, CameraRequest request) {

        String response = requestApi(context, request, "GetCameraPlusJSON");

        CameraPlusResult result = new CameraPlusResult(response);
        return result;
    }

    public static CouponResult getCpContent(Context context, String cpid){

        String lon = "", lat = "";

        GeoPoint getGpsPoint = CurrentLocation.getLastPosition(context);
        if(null != getGpsPoint){
            try {
                // The point's X is sent as latitude and Y as longitude; with no last position both
                // stay empty strings and the request is still sent.
                lat = String.valueOf(getGpsPoint.getX());
                lon = String.valueOf(getGpsPoint.getY());
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        String response = requestApi(context, new CpLocationRequest(cpid, lat, lon), "GetCPContentByCPID");

        CouponResult couponContentData = new CouponResult(response);
        return couponContentData;
    }

    public static CouponList getOnlineCpInfo(Context context, UpdateTimeRequest timeRequest){

        String response = requestApi(context,timeRequest, "GetOnlineCPInfo");
        CouponList couponList = new CouponList(response);
        return couponList;
    }

    public static DiscountDialog getCouponUrl(Context context) {

        // The action contains a slash, so the URL becomes the cht prefix plus
        // Termination/CouponUrl.
        String response = requestApi(context, new EmptyRequest(), "Termination/CouponUrl");
        DiscountDialog dis = new DiscountDialog(response);
        return dis;
    }

    public static AppInfoResult getTerminationInfo(Context context) {

        // Uses the GET path, which has no output_code retry.
        String response = httpGetCht(context, "Termination");

        AppInfoResult appInfoData = new AppInfoResult(response);
        return appInfoData;
    }

    public static GasStationList getGasStationsByUks(Context context, UkCodeRequest request) {

        // The result is built from the reply whether or not it is null; any exception from the
        // parser propagates, since nothing is caught.
        String response = requestApi(context, request, "GetGasStationsByUKs");
        GasStationList result = new GasStationList(response);

        return result;
    }

    public static OilPriceResult getOilPrice(Context context, BareRequest request) {

        String response = requestApi(context, request, "GetOilPrice");
        OilPriceResult result = new OilPriceResult(response);

        return result;
    }

    public static PoiResult getPoiRichContent(Context context, PagedRoadRequest request){

        String response = requestApi(context, request, "GetPOIRichContnet_V2");
        PoiResult result = new PoiResult(response);

        return  result;
    }

    public static PoiRankResult getPoiSearchList(Context context, RoadListRequest request) {

        String response = requestApi(context, request, "GetPOISearchList");
        PoiRankResult result = new PoiRankResult(response);

        return result;
    }

    public static PoiListResult getParkingByUks(Context context, UkCodeSubmitRequest request) {

        String response = requestApi(context, request, "GetParkingByUKs");
        PoiListResult result = new PoiListResult(response);
        return result;
    }

    public static PhotoListResult getPhotos(Context context, PagedRoadRequest request){

        String response = requestApi(context, request, "GetPhotos");
        PhotoListResult result = new PhotoListResult(response);

        return  result;
    }

    /**
     * Default path for most calls: a 30000 timeout on the cht prefix through executeRequest.
     */
    private static String requestApi(Context context, BaseRequest request, String action) {
        return requestApiWithTimeout(context, request, action, 30000);
    }

    private static String requestApiWithTimeout(Context context, BaseRequest request, String action, int timeout) {
        try {
            // A connect timeout becomes a null reply, which the result constructors then receive.
            return executeRequest(context, request, action, API_CHT_URL, timeout);
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String requestApiAtUrl(Context context, BaseRequest request, String action, String urlPrefix) {
        try {
            return executeRequest(context, request, action, urlPrefix, 30000);
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Core request execution with auth retry logic.
     */
    private static String executeRequest(Context context, BaseRequest request,
                                         String action, String urlPrefix, int timeout) throws ConnectTimeoutException {
        // The login code has to be set before buildJson, because the JSON is built once into the
        // ApiRequest and posted as it stands.
        ApiResult oauth = ensureAuthenticated(context);
        if (!isSuccessfulResponse(oauth)) return null;
        request.setInputCode(oauth.getCode());
        ApiRequest apiRequest = new ApiRequest(action, urlPrefix);
        // setToken stores the JSON body here, not an auth token.
        apiRequest.setToken(request.buildJson());
        String response = ApiHttpClient.postRequest(apiRequest, timeout);

        // Only one retry is made: e.g. a first reply with output_code -4 clears the session and
        // logs in again, and the second reply is returned whatever its code, even -4 again.
        int outputCode = parseOutputCode(response);
        if (outputCode == -4) {
            // Authentication failed — re-authenticate and retry
            clearUserSession(context);
            clearLoginState(context);
            // The stale code is removed before re-authenticating, and a new ApiRequest is built
            // because its token is the JSON snapshot taken with the old code.
            request.clearInputCode();
            // Whether this logs in afresh or reuses cached info depends on the same sync and
            // password checks as the first call.
            oauth = ensureAuthenticated(context);
            if (!isSuccessfulResponse(oauth)) return null;
            request.setInputCode(oauth.getCode());
            apiRequest = new ApiRequest(action, urlPrefix);
            apiRequest.setToken(request.buildJson());
            response = ApiHttpClient.postRequest(apiRequest, timeout);
        } else if (outputCode == 0) {
            // Clear the stored password, re-authenticate and retry
            SettingsStore.UserInfoPrefs.clearPassword(context);
            request.clearInputCode();
            oauth = ensureAuthenticated(context);
            if (!isSuccessfulResponse(oauth)) return null;
            request.setInputCode(oauth.getCode());
            apiRequest = new ApiRequest(action, urlPrefix);
            apiRequest.setToken(request.buildJson());
            response = ApiHttpClient.postRequest(apiRequest, timeout);
        }

        // Any other output_code, including the -9999 parse sentinel, returns the first reply
        // unchanged.
        return response;
    }


    public static TransitInfo getReviewAvgInfo(Context context, RoadRequest request){

        String response = requestApi(context, request, "GetReviewAvgInfo");
        TransitInfo result = new TransitInfo(response);

        return result;
    }



    public static Reviews getReviews(Context context, PagedRoadRequest request) {

        String response = requestApi(context, request, "GetReviews");
        Reviews result = new Reviews(response);

        return result;
    }

    /**
     * The login calls share the GetPass action on the cht prefix and differ in the body
     * PassRequestBuilder builds, with the number 3 in the device-id body, 1 in the token body and
     * 2 in the account body. They post without any stored login, and a failure to post or parse
     * comes back as null.
     */
    public abstract static class AuthApi {

        /**
         * Entry point used by ensureAuthenticated; it never returns null because authenticate
         * substitutes -99.
         */
        static ApiResult getAuth(Context context) {
            return authenticate(context);
        }

        // Logs in with the member token, else with the account, else with the device id.
        private static ApiResult authenticate(Context context) {
            // The checks run in order, so a stored encoded id wins even when an account is also
            // stored; the device id is read up front but used only in the last branch.
            UserProfile profile = NavigationHelper.getUserProfile(context);
            AccountInfo account = NavigationHelper.getAccount(context);
            String deviceId = UtilityApi.getDeviceId(context);
            ApiResult result;
            if (UtilityApi.isValidString(profile.getEncodedId())) {
                result = loginWithMemberToken(context, profile.getEncodedId());
            } else if (UtilityApi.isValidString(account.getAccount())) {
                result = loginWithAccount(context, account.getAccount(), account.getPassword());
            } else {
                result = loginWithDeviceId(deviceId);
            }
            // A null from any branch, such as a failed token decode, becomes code -99 rather than
            // falling through to the next login method.
            return result == null ? new ApiResult(-99, "") : result;
        }

        public static ApiResult loginWithDeviceId(String deviceId) {
            ApiRequest apiRequest = new ApiRequest("GetPass", API_CHT_URL);
            ApiResult result = null;
            String body = PassRequestBuilder.buildDeviceBody(null, deviceId, 3);
            // Any exception from posting or parsing leaves the result null, which
            // ensureAuthenticated turns into -99.
            try {
                String response = ApiHttpClient.postBody(apiRequest, body);
                result = new ApiResult(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        public static ApiResult loginWithToken(String token, String deviceId, String clientKey) {
            ApiRequest apiRequest = new ApiRequest("GetPass", API_CHT_URL);
            // Token bodies also carry the client key that loginWithMemberToken reads from app
            // resources.
            String body = PassRequestBuilder.buildTokenBody(token, deviceId, 1, clientKey);
            ApiResult result;
            try {
                String response = ApiHttpClient.postBody(apiRequest, body);
                result = new ApiResult(response);
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
            return result;
        }

        public static ApiResult loginWithMemberToken(Context context, String encodedToken) {
            // The stored id is decoded back to the raw token; if that or the device id is null, no
            // request is made and null is returned.
            String token = HashUtil.decode(encodedToken);
            String deviceId = UtilityApi.getDeviceId(context);
            return token != null && deviceId != null
                    ? loginWithToken(token, deviceId, context.getString(R.string.login_client_key)) : null;
        }

        public static ApiResult loginWithAccount(Context context, String account, String password) {
            String deviceId = UtilityApi.getDeviceId(context);
            // The password is passed through HashUtil.encode before loginWithCredentials puts it
            // in the body.
            return loginWithCredentials(account, HashUtil.encode(password), deviceId);
        }

        /**
         * Callers that already hold an encoded password can call this directly.
         */
        public static ApiResult loginWithCredentials(String account, String encodedPassword, String deviceId) {
            ApiRequest apiRequest = new ApiRequest("GetPass", API_CHT_URL);
            String body = PassRequestBuilder.buildAccountBody(account, encodedPassword, deviceId, 2);
            ApiResult result;
            try {
                String response = ApiHttpClient.postBody(apiRequest, body);
                result = new ApiResult(response);
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
            return result;
        }
    }

    /**
     * Each call parses whatever requestDefault returns, so a failed login or timeout hands null to
     * the model constructor. The _City actions take the same request types as their non-city
     * pairs.
     */
    public abstract static class KmptCctvApi {

        public static CameraList getKmptCctvByNode(Context context, NodeIdRequest request) {
            CameraList result = new CameraList(requestDefault(context, request, "GetKMPTCCTVByNode"));
            return result;
        }

        public static CameraList getKmptCctvByNodeCity(Context context, NodeIdRequest request) {
            String response = requestDefault(context, request, "GetKMPTCCTVByNode_City");
            CameraList result = new CameraList(response);
            return result;
        }

        public static RouteDirections getKmptNodeByRoadId(Context context, RoadIdRequest request) {
            String response = requestDefault(context, request, "GetKMPTNodeByRoadID");
            RouteDirections result = new RouteDirections(response);
            return result;
        }

        public static RouteDirections getKmptNodeByRoadIdCity(Context context, RoadIdRequest request) {
            String response = requestDefault(context, request, "GetKMPTNodeByRoadID_City");
            return new RouteDirections(response);
        }

        public static RoadRouteData getKmptRoad(Context context) {
            // Both road lists send EmptyRequest2, in place of the EmptyRequest used elsewhere.
            String response = requestDefault(context, new EmptyRequest2(), "GetKMPTRoad");
            RoadRouteData result = new RoadRouteData(response);
            return result;
        }

        public static RoadRouteData getKmptRoadCity(Context context) {
            String response = requestDefault(context, new EmptyRequest2(), "GetKMPTRoad_City");
            RoadRouteData result = new RoadRouteData(response);
            return result;
        }
    }

    public abstract static class NaviKingAdApi {
        /**
         * Fetches ad settings with an empty request; the reply goes straight into AdConfig.
         */
        public static AdConfig getNaviKingAd(Context context) {
            String response = requestDefault(context, new EmptyRequest(), "GetNaviKingAD");
            AdConfig ad = new AdConfig(response);
            return ad;
        }
    }

    public abstract static class FavoritesSyncApi {
        public static FavoritesSyncResult syncFavorites(Context context, SyncRequest request) {
            // Only the request and reply models are specific here; login and retry are handled in
            // executeRequest.
            String response = requestDefault(context, request, "NaviKingFavoritesSync");
            return new FavoritesSyncResult(response);
        }
    }

    public abstract static class NfcServiceApi {
        /**
         * Unlike most siblings, this catches any exception from the request or the
         * NfcRegisterResult parse and returns null instead.
         */
        public static NfcRegisterResult registerNfc(Context context, NfcRequest request) {
            NfcRegisterResult result = null;
            try {
                String response = requestDefault(context, request, "RegisterNFC");
                result = new NfcRegisterResult(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }


        public static LoginCodeVerifier check3dqp(Context context, String pqBase64, String pqUser) {
            // Sends mode 3 with the base64 value first and the user second, under an empty first
            // argument.
            String[] params = {pqBase64, pqUser};
            String response = requestDefault(context,
                    new MultiModeRequest("", 3, params), "Check_Service_3DQP");
            return new LoginCodeVerifier(response);
        }

        /**
         * Shared by the 3DLite and N5Lite checks, which differ only in the action name.
         */
        static CodeResult check3dService(Context context, MultiModeRequest request, String action) {
            String response = requestDefault(context, request, action);
            CodeResult result = new CodeResult(response);
            return result;
        }

        public static CodeResult check3dLite(Context context, MultiModeRequest request) {
            return check3dService(context, request, "Check_Service_3DLite");
        }

        public abstract static class N5LiteServiceApi {
            public static CodeResult checkN5Lite(Context context, MultiModeRequest request) {
                return check3dService(context, request, "Check_Service_N5Lite");
            }
        }


        public static CodeVerifyResult register3dqp(Context context, String pqUser, String pqBase)
        {
            // The array puts pqBase before pqUser, the reverse of the method signature; it is sent
            // with mode 2 and a shorter 10000 timeout on the retrying path.
            String[] params = {pqBase, pqUser};
            String response = requestWithTimeout(context,
                    new MultiModeRequest("", 2, params), "Register_Service_3DQP", 10000);

            CodeVerifyResult result = new CodeVerifyResult(response);
            return result;
        }
    }

    /**
     * All plan actions send a PlanRequest, and the action name decides what it means; GetPlanList
     * and GetTravelPlanList parse into the same PlanListResult type.
     */
    public abstract static class PlanApi {

        public static UploadPlanResult uploadPlan(Context context, PlanRequest request) {
            String response = requestDefault(context, request, "UploadPlan");
            return new UploadPlanResult(response);
        }

        public static DeletePlanResult deletePlan(Context context, PlanRequest request) {
            String response = requestDefault(context, request, "DeletePlan");
            return new DeletePlanResult(response);
        }

        public static CopyPlanResult copyPlan(Context context, PlanRequest request) {
            String response = requestDefault(context, request, "CopyPlan");
            return new CopyPlanResult(response);
        }

        public static PlanListResult getPlanList(Context context, PlanRequest request) {
            String response = requestDefault(context, request, "GetPlanList");
            return new PlanListResult(response);
        }

        public static PlanListResult getTravelPlanList(Context context, PlanRequest request) {
            String response = requestDefault(context, request, "GetTravelPlanList");
            return new PlanListResult(response);
        }

        public static TripPlanListResult getPlanDetail(Context context, PlanRequest request) {
            String response = requestDefault(context, request, "GetPlanDetail");
            return new TripPlanListResult(response);
        }
    }

    public abstract static class ReservationApi {

        /**
         * Search the reservation service.
         * @param context
         * @param input input class
         * @return the parsed response
         */
        public static RnIdResponse getReservation(Context context, ReservationInput input){

            // Searching uses the retrying path with the caller's ReservationInput as the body.
            String response = requestDefault(context, input, "ReservationNavi");
            return new RnIdResponse(response);
        }

        /**
         * Sends a reservation request for the given id.
         * @param context
         * @param rnId reservation id
         */
        public static void makeReservation(Context context, String rnId) {
            RnIdListRequest rnIdListRequest =  new RnIdListRequest(rnId);
            // Same action as getReservation but through requestWithAuth, so no output_code retry
            // is made and the reply is discarded.
            requestWithAuth(context, rnIdListRequest,"ReservationNavi", 30000);
        }


        /**
         * Search reservation records.
         * @param context
         * @param list
         * @return the raw response
         */
        public static String searchReservations(Context context, ArrayList<String> list){

            // The raw reply string is returned unparsed, null on login failure or timeout.
            return requestDefault(context, new ReservationBatchRequest(list), "ReservationNavi/Search");
        }
    }

    /**
     * The two epoch updates post to the tmc prefix, while updateTmc uses the default cht prefix;
     * all three ignore the reply.
     */
    public abstract static class TmcUpdateApi {

        public static void updateTmcEpoch(Context context, DeviceRequest request){
            requestAtUrl(context, request, "Update_staticEpoch_TMCArray", API_TMC_URL);
        }

        public static void updateTmcRoadEpoch(Context context, DeviceRequest request){
            requestAtUrl(context, request, "Update_staticEpoch_TMCRoadArray", API_TMC_URL);
        }

        public static void updateTmc(Context context, DeviceRequest request){
            requestDefault(context, request, "UpdateTMCArray");
        }
    }

    public abstract static class MemberMergeApi {
        public static MergeResult getMergeUrl(Context context) {
            // Both member calls send an EmptyRequest, whose only field set here is the login code
            // stamped on by executeRequest.
            String response = requestDefault(context, new EmptyRequest(), "Member/MergeUrl");
            return new MergeResult(response);
        }

        public static LogoutResult getLogoutFlag(Context context) {
            String response = requestDefault(context, new EmptyRequest(), "Member/LogoutFlag");
            return new LogoutResult(response);
        }
    }

    /**
     * Thin wrappers on the retrying path; each passes the raw reply, null on login failure or
     * timeout, to its model constructor.
     */
    public abstract static class MemberAccountApi {
        public static LoginCodeResult registerPhoneNumber(Context context, TypedRequest request) {
            String response = requestDefault(context, request, "RegisterPhoneNumber");
            return new LoginCodeResult(response);
        }

        public static LoginCodeResult checkRegisterCaptcha(Context context, TypedRequest request) {
            String response = requestDefault(context, request, "CheckRegisterCaptcha");
            return new LoginCodeResult(response);
        }

        public static LoginCodeResult sendRegisterCaptcha(Context context, TypedRequest request) {
            String response = requestDefault(context, request, "SendRegisterCaptcha");
            return new LoginCodeResult(response);
        }

        public static LoginCodeResult createPhoneAccount(Context context, TypedRequest request) {
            String response = requestDefault(context, request, "CreatePhoneAccount");
            return new LoginCodeResult(response);
        }

        public static LoginCodeResult checkForgetPasswordCaptcha(Context context, TypedRequest request) {
            String response = requestDefault(context, request, "CheckForgetPasswordCaptcha");
            return new LoginCodeResult(response);
        }

        public static LoginCodeResult sendForgetPasswordCaptcha(Context context, TypedRequest request) {
            String response = requestDefault(context, request, "SendForgetPasswordCaptcha");
            return new LoginCodeResult(response);
        }

        public static LoginCodeResult changeNewPassword(Context context, TypedRequest request) {
            String response = requestDefault(context, request, "ChangeNewPassword");
            return new LoginCodeResult(response);
        }

        public static LoginCodeResult createLocalPlayAccount(Context context, TypedRequest request) {
            String response = requestDefault(context, request, "CreateLocalPlayAccount");
            return new LoginCodeResult(response);
        }

        public static UserDataResult getUserData(Context context, TypedRequest request) {
            String response = requestDefault(context, request, "GetLKUserData");
            return new UserDataResult(response);
        }

        public static BackupSettingResult downloadOption(Context context, TypedRequest request) {
            String response = requestDefault(context, request, "NaviKingOption_Download");
            return new BackupSettingResult(response);
        }

        public static BackupSettingResult uploadOption(Context context, TypedRequest request) {
            String response = requestDefault(context, request, "NaviKingOption_Upload");
            return new BackupSettingResult(response);
        }

        public static BackupValuesResult downloadHacOption(Context context, TypedRequest request) {
            String response = requestDefault(context, request, "NaviKingOption_HAC_Download");
            return new BackupValuesResult(response);
        }

        public static BackupValuesResult uploadHacOption(Context context, TypedRequest request) {
            String response = requestDefault(context, request, "NaviKingOption_HAC_Upload");
            return new BackupValuesResult(response);
        }

        public static FavoriteDownload downloadFavorites(Context context, FavoriteRequest request) {
            String response = requestDefault(context, request, "DownloadFavorites");
            return new FavoriteDownload(response);
        }

        /**
         * Upload also parses into FavoriteDownload, the same model as the download.
         */
        public static FavoriteDownload uploadFavorites(Context context, FavoriteRequest request) {
            String response = requestDefault(context, request, "UploadFavorites");
            return new FavoriteDownload(response);
        }

        public static NaviKingOptionResult getUserOptionInfo(Context context, TypedRequest request) {
            String response = requestDefault(context, request, "GetUserOptionInfo");
            return new NaviKingOptionResult(response);
        }

        public static DefaultModel deleteAccount(Context context, String account) {
            // The account string is wrapped in an EmailRequest and sent to the slash-containing
            // Member/Account/Delete action.
            String response = requestDefault(context,
                    new EmailRequest(account), "Member/Account/Delete");
            return new DefaultModel(response);
        }
    }

    public abstract static class TrackingApi {
        public static InsertTrackingResult insertTracking(Context context, LogRequest request) {
            String response = requestDefault(context, request, "InsertNaviKingTracking");
            return new InsertTrackingResult(response);
        }
    }

    public abstract static class TmCouponApi {
        public static CouponResponse getTmCoupon(Context context, LicenseRequest request) {
            // The platform name is part of the action path, giving the cht prefix plus
            // Activity/TmCoupon/android.
            String response = requestDefault(context, request, "Activity/TmCoupon/android");
            return new CouponResponse(response);
        }
    }

    public abstract static class DeviceActiveApi {
        /**
         * Exceptions from building the request, sending it or parsing the reply are printed and
         * produce null.
         */
        public static DeviceActiveResult checkDeviceActiveState(Context context, String receipt) {
            DeviceActiveResult result = null;
            try {
                String response = requestDefault(context,
                        new OsTypeDidRequest(receipt), "CheckMemberDeviceActiveState");
                result = new DeviceActiveResult(response);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

}
