/*
 * Classifies the current connection as offline, Wifi or Cellular, each with a display label.
 */
package com.tortafen.model

import android.content.Context
import util.AppUtils
import com.tortafen.sdk.networkInfoCollection.utils.TelephonyHelper

enum class NetworkType(val label: String) {
    OFFLINE("OFFLINE"),
    WIFI("Wifi"),
    MOBILE("Cellular");

    companion object {
        fun detect(context: Context): NetworkType {
            // A connected state that TelephonyHelper doesn't report as mobile always yields WIFI.
            return if (AppUtils.isNetworkConnected(context)) {
                if (TelephonyHelper.isConnectedMobile(context)) {
                    MOBILE
                } else WIFI

            } else {
                OFFLINE
            }
        }
    }
}
