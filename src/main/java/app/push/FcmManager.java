/*
 * Registers the Firebase instance-id token with a backend and posts push receive and click events.
 * fetchFcmToken obtains the token and passes it to uploadToken, which checks connectivity and a
 * device id and then, in a background ProgressTask, builds a TokenRequest whose payload is a JSON
 * object encoded in Base64 behind a fixed prefix. A response status of 1 stores the token in
 * shared preferences. The two log senders build their body with KmptRouteFragment.buildLogBody and
 * post it in the same kind of task. Each task runs on a new cached thread pool with its indicator
 * and offline listener cleared.
 */
package app.push;

import api.model.ApiResponse;
import api.model.PushLogRequest;
import api.model.TokenRequest;

import app.task.BackgroundWork;
import app.task.ProgressTask;
import app.task.TaskCallback;

import network.ApiClient;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.ui.kmpt.KmptRouteFragment;

import java.util.concurrent.Executors;

import org.json.JSONStringer;

public abstract class FcmManager {
    /**
     * Sent as PlatformType, so a normal registration sends 6 and a delete request sends -6.
     */
    private static int platformTypeValue = 6;
    /**
     * Key names for the JSON object that buildPayload writes.
     */
    private static String deviceIdKey = "DeviceID";
    private static String appIdKey = "AppID";
    private static String platformTypeKey = "PlatformType";
    private static String tokenKey = "token";
    private static String deleteKey = "Del";

    /**
     * Writes PlatformType, token, DeviceID, AppID (the package name) and Del in that order. If
     * building the JSON throws, json stays empty and its encoding is still appended after the
     * prefix. The method returns null only when the encoding step itself throws.
     */
    public static String buildPayload(Context context, int platformType, String token, String deviceId, Boolean delete) {
        String result;
        try {
            String json = "";
            try {
                JSONStringer stringer = new JSONStringer();
                stringer.object();
                stringer.key(platformTypeKey).value(platformType);
                stringer.key(tokenKey).value(token);
                stringer.key(deviceIdKey).value(deviceId);
                stringer.key(appIdKey).value(UtilityApi.PackageInfoUtil.getPackageName(context));
                stringer.key(deleteKey).value(delete);
                stringer.endObject();
                json = stringer.toString();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // Flag 0 is Base64.DEFAULT, so the encoded text carries line breaks every 76
            // characters and a trailing newline. getBytes uses the platform default charset.
            result = "yawgnik" + Base64.encodeToString(json.toString().getBytes(), 0);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Returns without sending anything when offline or when no device id is available. Otherwise
     * the background work builds and posts the request, and the callback saves the token only on a
     * status-1 response. optionalToken is added to the request only when it is non-null.
     */
    public static void uploadToken(Context context, String token, String optionalToken, Boolean delete) {
        DebugLog.logIfNotNull("FcmManager", "fcmToken:" + token);
        if (!UtilityApi.isNetworkConnected(context)) {
            return;
        }
        if (TextUtils.isEmpty(UtilityApi.getDeviceId(context))) {
            return;
        }
        new ProgressTask(context, new BackgroundWork() {
            @Override
            public ApiResponse runInBackground() {
                ApiResponse response;
                try {
                    TokenRequest request = FcmManager.createTokenRequest(context, token, delete);
                    // Despite its name, present is true when optionalToken is null, and that flag
                    // is what ApiClient.postToken receives.
                    boolean present = FcmManager.setTokenIfPresent(request, optionalToken);
                    response = ApiClient.postToken(context, request, present);
                } catch (NullPointerException exception) {
                    exception.printStackTrace();
                    response = null;
                }
                return response;
            }
        }).setCallback2(new TaskCallback() {
            @Override
            public void onDismissed() {}

            @Override
            public void onFailed(Object o) {
                handleFailure((ApiResponse) o);
            }

            @Override
            public void onSuccess(Object o) {
                handleSuccess((ApiResponse) o);
            }

            public void handleFailure(ApiResponse response) {}

            public void handleSuccess(ApiResponse response) {
                // Only status 1 counts as success. Any other status, or a null response, leaves
                // the stored token unchanged.
                if (response != null && response.getStatus() == 1) {
                    FcmManager.saveRegId(context, token);
                }
            }
        }).clearIndicator().clearOfflineListener().executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Returns an empty string for a null context or a token that UtilityApi.isValidString rejects,
     * so the request then carries an empty payload. It can also return null when buildPayload
     * fails.
     */
    public static String buildDeviceInfo(Context context, String token, Boolean delete) {
        String result = "";
        if (context == null) {
            return "";
        }
        // A null delete flag throws a NullPointerException while unboxing. The catch below turns
        // that into an empty result.
        try {
            if (UtilityApi.isValidString(token)) {
                String deviceId = UtilityApi.getDeviceId(context);
                int platformType = platformTypeValue;
                // A delete request sends the platform type negated.
                result = buildPayload(context, delete.booleanValue() ? platformType * -1 : platformType, token, deviceId, delete);
            }
        } catch (NullPointerException exception) {
            exception.printStackTrace();
        } catch (IllegalAccessError error) {
            error.printStackTrace();
        }
        return result;
    }

    /**
     * Wraps the encoded device payload in a TokenRequest. A NullPointerException during
     * construction yields null instead of propagating.
     */
    private static TokenRequest createTokenRequest(Context context, String token, Boolean delete) {
        TokenRequest request;
        try {
            String payload = buildDeviceInfo(context, token, delete);
            request = new TokenRequest(payload);
        } catch (NullPointerException exception) {
            exception.printStackTrace();
            request = null;
        }
        return request;
    }

    /**
     * The work is asynchronous and runs only on success. The obtained token is uploaded as a
     * non-delete registration with no extra token. The listener is a raw type, so onSuccess casts
     * its argument.
     */
    public static void fetchFcmToken(Context context) {
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener() {
            public void handleInstanceId(InstanceIdResult result) {
                String token = result.getToken();
                DebugLog.logIfNotNull("FcmManager", "fcmToken:" + token);
                FcmManager.uploadToken(context, token, null, Boolean.FALSE);
            }

            @Override
            public void onSuccess(Object o) {
                handleInstanceId((InstanceIdResult) o);
            }
        });
    }

    /**
     * Does nothing when offline. The log body is built in the background thread, not on the
     * caller's thread, from the push id, coordinates and message.
     */
    public static void sendPushClickLog(Context context, int pushId, double latitude, double longitude, String message) {
        DebugLog.logIfNotNull("FcmManager", "===sendPushClickLogTask===");
        if (UtilityApi.isNetworkConnected(context)) {
            new ProgressTask(context, new BackgroundWork() {
                @Override
                public ApiResponse runInBackground() {
                    String body = KmptRouteFragment.buildLogBody(context, pushId, latitude, longitude, message);
                    PushLogRequest request = new PushLogRequest(body);
                    return ApiClient.postPushClick(context, request);
                }
            }).setCallback2(new TaskCallback() {
                private void logResult(ApiResponse response) {
                    // Status 1 is logged as success and any other status as an error. With
                    // DebugLog disabled, neither call produces output.
                    if (response.getStatus() != 1) {
                        DebugLog.logIfNotNull("FcmManager", "SendPushClickLogTask Error");
                    } else {
                        DebugLog.logIfNotNull("FcmManager", "SendPushClickLogTask Success");
                    }
                }

                @Override
                public void onDismissed() {}

                @Override
                public void onFailed(Object o) {
                    handleFailure((ApiResponse) o);
                }

                @Override
                public void onSuccess(Object o) {
                    handleSuccess((ApiResponse) o);
                }

                public void handleFailure(ApiResponse response) {}

                public void handleSuccess(ApiResponse response) {
                    logResult(response);
                }
            }).clearIndicator().clearOfflineListener().executeOnExecutor(Executors.newCachedThreadPool());
        }
    }

    /**
     * Same flow as sendPushClickLog, but the body is posted through ApiClient.postPushReceive.
     */
    public static void sendPushReceiveLog(Context context, int pushId, double latitude, double longitude, String message) {
        DebugLog.logIfNotNull("FcmManager", "===sendPushReceiveLogTask===");
        if (UtilityApi.isNetworkConnected(context)) {
            new ProgressTask(context, new BackgroundWork() {
                @Override
                public ApiResponse runInBackground() {
                    String body = KmptRouteFragment.buildLogBody(context, pushId, latitude, longitude, message);
                    PushLogRequest request = new PushLogRequest(body);
                    return ApiClient.postPushReceive(context, request);
                }
            }).setCallback2(new TaskCallback() {
                private void logResult(ApiResponse response) {
                    if (response.getStatus() != 1) {
                        DebugLog.logIfNotNull("FcmManager", "sendPushReceiveLogTask Error");
                    } else {
                        DebugLog.logIfNotNull("FcmManager", "sendPushReceiveLogTask Success");
                    }
                }

                @Override
                public void onDismissed() {}

                @Override
                public void onFailed(Object o) {
                    handleFailure((ApiResponse) o);
                }

                @Override
                public void onSuccess(Object o) {
                    handleSuccess((ApiResponse) o);
                }

                public void handleFailure(ApiResponse response) {}

                public void handleSuccess(ApiResponse response) {
                    logResult(response);
                }
            }).clearIndicator().clearOfflineListener().executeOnExecutor(Executors.newCachedThreadPool());
        }
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE. commit writes synchronously, and its boolean result is
     * ignored.
     */
    public static void saveRegId(Context context, String token) {
        context.getSharedPreferences("fcm_common_settings", 0).edit().putString("reg_id", token).commit();
    }

    // Returns true when no token was given.
    private static boolean setTokenIfPresent(TokenRequest request, String token) {
        boolean isNull;
        if (token == null) {
            isNull = true;
        } else {
            isNull = false;
        }
        // For a null token the request is left unchanged.
        if (!isNull) {
            request.setToken(token);
        }
        return isNull;
    }
}
