/*
 * Runs server-side licence and trial checks on background AsyncTasks and writes their results into
 * RegisterPrefs as HashUtil-encoded strings. startLicenseCheck guards with the static checking
 * flag and, when a QP purchase is stored and the device is online, calls checkLicenseOnline. That
 * task validates the server reply against the value read by NaviHelper.getEndDate, then refreshes
 * or clears the stored state. fetchTrialStatus registers the device with the server and reports
 * start, finish and result to a TrialListener. NaviHelper reads the same preference slots back to
 * compute remaining days.
 */
package app.license;

import app.api.ServerApi;
import app.util.SettingsStore;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.tortafen.api.utility.UtilityApi;
import com.tortafen.model.CodeResult;
import com.tortafen.model.CodeVerifyResult;
import com.tortafen.model.LoginCodeVerifier;

import java.util.concurrent.Executors;

import app.codec.HashUtil;

public abstract class LicenseSync {

    /**
     * Set to true on the first call and never reset in this class, so later calls in the same
     * process return at once.
     */
    public static boolean checking = false;

    public static void startLicenseCheck(final Activity activity, final LicenseResultListener callback) {
        if (checking == true)
            return;

        checking = true;

        boolean isGoogle3dQp = SettingsStore.GoogleStdQpPurchase.isGoogleStdQpState(activity);
        boolean isOnline = UtilityApi.isNetworkConnected(activity);

        // Without a stored QP purchase, or when offline, no check runs, yet checking stays true.
        if (isGoogle3dQp && isOnline) {
            checkLicenseOnline(activity, callback);
        }
    }

    /**
     * Asynchronously performing online authorization
     */
    public static void checkLicenseOnline(final Context context, final LicenseResultListener callback) {
        new AsyncTask<Void, Void, LoginCodeVerifier>() {

            // Clearing the QP purchase mark also removes one of the grants that
            // AccessGate.resolvePermission accepts for variant 50.
            private void clearStoredState(Context ctx) {
                SettingsStore.RegisterPrefs.clearRegisterData(ctx);
                SettingsStore.GoogleStdQpPurchase.clearGoogleStdQpState(ctx);
            }

            @Override
            protected LoginCodeVerifier doInBackground(Void... params) {
                // Sends the decoded value from the phone-number slot, which saveTrialInfo fills
                // from the result's password field.
                String phoneNumber = NaviHelper.getEndDate(context);
                String androidId = UtilityApi.getAndroidId(context);
                return ServerApi.NfcServiceApi.check3dqp(context, phoneNumber, androidId);
            }

            @Override
            protected void onPostExecute(LoginCodeVerifier result) {
                super.onPostExecute(result);
                // An unsuccessful reply returns without any callback and leaves the stored state
                // untouched.
                if (!CodeResult.isSuccess2(result)) {
                    return;
                }

                boolean codeOk = result.verifyCode(NaviHelper.getEndDate(context));
                if (!codeOk) {
                    clearStoredState(context);
                    callback.onUnlicensed();
                    return;
            }

                // Uses the stored dates from before this reply. More than zero days saves the new
                // server time and expiry with no callback. Zero or less, including -1 when the
                // dates are missing or unparseable, clears the state and calls onLicensed.
                boolean stillValid = NaviHelper.getRemainingDays(context) > 0;
                if (stillValid) {
                    LicenseSync.saveLicenseInfo(context, result);
                } else {
                    clearStoredState(context);
                    callback.onLicensed();
                }
            }

        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Perform asynchronous trial state detection.
     */
    public static void fetchTrialStatus(Context context, final LicenseSync.TrialListener listener) {
        AsyncTask<String, Void, CodeVerifyResult> task = new AsyncTask<String, Void, CodeVerifyResult>() {
            @Override
            protected CodeVerifyResult doInBackground(String... params) {
                return fetchVerifyResult();
            }

            @Override
            protected void onPostExecute(CodeVerifyResult result) {
                super.onPostExecute(result);
                // onFinish always comes before exactly one of onNoLicense or onResult, all on the
                // main thread after doInBackground returns.
                listener.onFinish();

                if (result == null || !CodeVerifyResult.isValidResult(result)) {
                    listener.onNoLicense();
                } else {
                    listener.onResult(result);
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                listener.onStart();
            }

            private CodeVerifyResult fetchVerifyResult() {
                String androidID = UtilityApi.getAndroidId(context);

                // Registers by Android ID with an empty second argument; a null result is reported
                // as onNoLicense.
                return ServerApi.NfcServiceApi.register3dqp(context, androidID, "");
            }
        };

        task.executeOnExecutor(Executors.newCachedThreadPool());
    }

    /**
     * Save the verify result to the register preferences.
     */
    public static void saveTrialInfo(Context context, CodeVerifyResult result) {

        // Slot mapping: userId goes to the auth-key slot, password to the phone-number slot, nonce
        // to the server-time slot and timestamp to the expired-time slot. NaviHelper then reads
        // the timestamp slot as the start date and the nonce slot as the end date.
        String phoneNumber = result.getUserId();
        String androidId = result.getPassword();
        String expiredDate = result.getNonce();
        String serverTime = result.getTimestamp();

        SettingsStore.RegisterPrefs.setRegisterAuthKey(context, HashUtil.encode(phoneNumber));
        SettingsStore.RegisterPrefs.setRegisterPhoneNumber(context, HashUtil.encode(androidId));
        SettingsStore.RegisterPrefs.setRegisterServerTime(context, HashUtil.encode(expiredDate));
        SettingsStore.RegisterPrefs.setRegisterExpiredTime(context, HashUtil.encode(serverTime));
    }

    public static void saveTrialResult(Context context, CodeVerifyResult result) {
        saveTrialInfo(context, result);
        // Marking the QP purchase is what later lets startLicenseCheck take its online path.
        SettingsStore.GoogleStdQpPurchase.markGoogleStdQpState(context);
    }

    /**
     * Save the online status of authorization.
     * */
    public static void saveLicenseInfo(Context context, LoginCodeVerifier result) {
        // Overwrites only the two date slots: getTime becomes the end date and getSalt the start
        // date that NaviHelper.getRemainingDays reads back.
        String lastSync = result.getTime();
        String licenseExpiry = result.getSalt();

        SettingsStore.RegisterPrefs.setRegisterServerTime(context, HashUtil.encode(lastSync));
        SettingsStore.RegisterPrefs.setRegisterExpiredTime(context, HashUtil.encode(licenseExpiry));
    }

    public interface LicenseResultListener {
        void onLicensed();
        void onUnlicensed();
    }

    public interface TrialListener {
        void onNoLicense();
        void onStart();
        void onFinish();
        void onResult(CodeVerifyResult result);
    }
}
