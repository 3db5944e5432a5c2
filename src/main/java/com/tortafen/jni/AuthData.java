/*
 * Holds the device and activation codes: initValue loads the device id and three codes from the
 * private RegistrationData preferences into static fields, and each no-arg instance copies that
 * snapshot, so initValue must run first or the copies are null.
 */
package com.tortafen.jni;

import android.content.Context;
import android.content.SharedPreferences;

import com.tortafen.api.utility.UtilityApi;

public class AuthData {
    public String HWKey;

    public String ActiveCode;

    public String VRActiveCode;
    public String VRAuthCode;

    static public String mHWKey;
    static public String mActiveCode;
    static public String mVRActiveCode;
    static public String mVRAuthCode;

    int HashKeyValue;

    public AuthData() {
        HWKey = mHWKey;
        ActiveCode = mActiveCode;

        VRActiveCode = mVRActiveCode;
        VRAuthCode = mVRAuthCode;
    }


    /**
     * Leaves every field null and does not store the argument.
     */
    public AuthData(int ErrorCode) {
    }

    public static void initValue(Context context) {
        SharedPreferences settings = context.getSharedPreferences("RegistrationData", Context.MODE_PRIVATE);
        mHWKey = UtilityApi.getDeviceId(context);
        // A missing preference key gives an empty string, not null.
        mActiveCode = settings.getString("strAuthNumber", "");
        mVRActiveCode = settings.getString("strVRActiveCode", "");
        mVRAuthCode = settings.getString("strVRAuthCode", "");
    }
}
