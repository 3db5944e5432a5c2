/* Stand-in for the native key library's com.tortafen.jni.HashKey, which can't be had. It makes no registration
   key: the empty answer matches no verification code, so the registration check keeps refusing. */
package com.tortafen.jni;

public class HashKey {

    public static String GetAuthKey(String key, String deviceId) {
        return "";
    }
}
