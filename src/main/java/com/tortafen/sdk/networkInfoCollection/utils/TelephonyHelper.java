/*
 * Gathers cellular and connectivity details from TelephonyManager and ConnectivityManager and
 * packs them into a CollectionNetworkInfo. getCurrentCellInfo is the main path: it obtains the
 * TelephonyManager once and passes it to the operator, LTE signal, network type, cell id, area
 * code, connection type and identifier helpers. Helpers that need permissions check them through
 * PermissionUtil first and return placeholder values ("-1", an empty LteSignalInfo or "") instead
 * of failing. The identifier is encoded by ImeiEncoder and, on Android 10 and later, comes from
 * the uuid kept in SdkPreferences.
 */
package com.tortafen.sdk.networkInfoCollection.utils;

import location.PermissionUtil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import androidx.annotation.Keep;

import app.network.CollectionNetworkInfo;
import app.network.LteSignalInfo;

import app.encoding.ImeiEncoder;

import com.tortafen.sdk.networkInfoCollection.SdkHelper;

import java.util.List;

@SuppressLint("MissingPermission")
@Keep
public class TelephonyHelper {
    /**
     * Labels that getTypeName returns for the generation of the current mobile network.
     */
    public static String TYPE_NAME_2G = "2G";
    public static String TYPE_NAME_3G = "3G";
    public static String TYPE_NAME_4G = "4G";

    @Keep
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        return cm.getActiveNetworkInfo();
    }

    @Keep
    public static String getLineName(TelephonyManager manager) {
        return manager.getNetworkOperatorName();
    }

    @SuppressLint("HardwareIds")
    public static String getLineNumber(Context context) {
        // Returns the SIM card serial, read through a fresh TelephonyManager lookup.
        return getTelephonyManager(context).getSimSerialNumber();
    }

    @Keep
    public static LteSignalInfo getLteInfo(TelephonyManager manager, Context context) {

        // Without both phone and location permission, the cell list is not read at all.
        if (!PermissionUtil.hasPhoneAndLocationPermission(context)) {
            return LteSignalInfo.Parser.INSTANCE.empty();
        } else {
            LteSignalInfo lteInfo = null;
            List<CellInfo> cellInfoList = manager.getAllCellInfo();
            if (cellInfoList != null && !cellInfoList.isEmpty()) {
                // Only the first LTE entry in the list is used, and later LTE cells and cells of
                // other types are ignored.
                for (CellInfo info : cellInfoList) {
                    if (info instanceof CellInfoLte) {
                        // The parser works on the text form of the signal strength, so the result
                        // depends on that toString layout.
                        String signalInfoString = ((CellInfoLte) info).getCellSignalStrength().toString();
                        lteInfo = LteSignalInfo.Parser.INSTANCE.parse(signalInfoString);
                        break;
                    }
                }


                // A null parse result falls through to the empty value, so callers never receive
                // null from this method.
                if (lteInfo != null) {
                    return lteInfo;
                }
            }

            return LteSignalInfo.Parser.INSTANCE.empty();
        }


    }

    @Keep
    public static String getMcc(TelephonyManager manager) {
        // Returns the numeric operator string from getNetworkOperator, or an empty string when
        // that is null.
        return manager.getNetworkOperator() == null ? "" : manager.getNetworkOperator();
    }

    public static int getNetworkType(TelephonyManager manager) {
        return manager.getNetworkType();
    }

    public static String getTypeName(TelephonyManager manager) {
        int networkType = manager.getNetworkType();
        // Maps the network type to a generation label; for example, NETWORK_TYPE_HSPAP gives "3G"
        // and NETWORK_TYPE_LTE gives "4G".
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return TYPE_NAME_2G;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return TYPE_NAME_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return TYPE_NAME_4G;
        }
        // Any type not listed above, including unknown, yields the string "-1".
        return "-1";
    }

    /**
     * ConnectivityManager 객체를 사용하여 네트워크 동작하는지 확인하는 코드이다.
     * <p>
     * Return int
     * -1                       // 활동중이 아니거나 네트워크는 연결하지 않음.
     * ConnectivityManager.TYPE_MOBILE  // 모바일
     * ConnectivityManager.TYPE_WIFI    // 와이파이
     * 그리고 기타 값은 ConnectivityManager.TYPE_??? 형식으로 정의되었다.
     */
    @Keep
    public static int connectedType(Context context) {
        int ret;
        NetworkInfo gprs = getNetworkInfo(context);
        // null 또는 activity 할 수 있는 상태를 확인
        if (gprs != null && gprs.isConnected())
            ret = gprs.getType();
        else
            ret = -1;
        return ret;
    }

    @Keep
    public static String getConnectedCellId(TelephonyManager manager, Context context) {
        // Returns "-1" unless location permission is held and the current location is a
        // GsmCellLocation; otherwise it returns the cell id as decimal text.
        CellLocation gprs = getConnectedCellLocation(manager, context);
        String ret = "-1";
        if (gprs instanceof GsmCellLocation)
            ret = gprs == null ? ret : ((GsmCellLocation) gprs).getCid() + "";
        return ret;
    }

    @Keep
    public static String getConnectedLac(TelephonyManager manager, Context context) {
        // Repeats the cell location lookup of getConnectedCellId, yielding the location area code
        // or "-1".
        CellLocation gprs = getConnectedCellLocation(manager, context);
        String ret = "-1";
        if (gprs instanceof GsmCellLocation)
            ret = gprs == null ? ret : ((GsmCellLocation) gprs).getLac() + "";
        return ret;
    }

    @Keep
    private static CellLocation getConnectedCellLocation(TelephonyManager manager, Context context) {
        if (!PermissionUtil.hasLocationPermission(context))
            return null;
        // A NullPointerException from getCellLocation is treated as no location.
        try {
            CellLocation gprs = manager.getCellLocation();
            return gprs;
        } catch (NullPointerException e) {
            return null;
        }
    }

    @Keep
    private static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Keep
    public static CollectionNetworkInfo getCurrentCellInfo(Context context) {
        try {
            TelephonyManager tm = getTelephonyManager(context);
            String cellMcc = getMcc(tm);

            // get line name(통신사명)
            String lineName = getLineName(tm);

            // get LTE info
            LteSignalInfo lte = getLteInfo(tm, context);

            // get encode-ime
            String encodeImei = getEncodeImei(tm, context);

            // The cell location is queried twice here, once for the cell id and once for the area
            // code, so the two values come from separate reads.
            return new CollectionNetworkInfo(cellMcc, lineName, getNetworkType(tm), getConnectedCellId(tm, context), getConnectedLac(tm, context), connectedType(context), lte, encodeImei);

        } catch (Exception e) {
            // Any exception is reported to the SDK crash callback when an SdkHelper instance
            // exists, and the caller gets null instead of a partial object.
            if (SdkHelper.newInstance() != null)
                SdkHelper.newInstance().getCrashCallback().showError(e);
            return null;
        }


    }

    @Keep
    public static String getEncodeImei(TelephonyManager tm, Context context) {
        String imei;
        String encodeImei = "";

        try {
            // From API 29 the hardware IMEI is not read; the uuid saved through
            // SdkPreferences.UuidStore is encoded instead.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
                imei = SdkPreferences.UuidStore.getUuid(context);
            else
                imei = tm.getImei();


            // A null identifier leaves the result empty, and any exception is swallowed and also
            // yields "".
            if (imei != null)
                encodeImei = ImeiEncoder.encode(imei);
        } catch (Exception e) {

        }

        return encodeImei;
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        // True for an active, connected network of any type.
        return info != null && info.isConnected();
    }

    /**
     * This method and isConnectedWifi add a type check to isConnected, so a connected Wi-Fi
     * network makes isConnectedMobile false.
     */
    public static boolean isConnectedMobile(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isConnectedWifi(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
