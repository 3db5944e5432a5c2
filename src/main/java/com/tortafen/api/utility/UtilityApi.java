/*
 * Static helpers for string checks, device, display, network and package details, and toasts. The
 * address helpers walk every network interface and return the first address that passes their
 * filter, trying IPv6 before IPv4. The telephony helpers split the operator code into its country
 * and network parts. The network, telephony and package lookups return an empty string, zero or
 * false when they catch a failure or find no value.
 */
package com.tortafen.api.utility;

import device.DeviceIdentifier;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.Toast;

import androidx.annotation.Keep;

import java.io.Closeable;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class UtilityApi {

    public static boolean isValidString(String str) {
        // The literal text "null" counts as invalid, just like null and the empty string.
        return ((str != null) && (str.length() > 0) && !str.equals("null"));
    }

    public static String getValidOrEmpty(String str) {
        return isValidString(str) ? str : "";
    }

    public static LayoutInflater getLayoutInflater(Activity act) {
        return (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static void closeQuietly(Closeable closeable) {
        // A null argument is ignored, and an IOException on close is printed rather than thrown.
        if (closeable == null) return ;
        try {
            closeable.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void killProcess() {
        // Ends the calling process by passing its own pid.
        Process.killProcess(Process.myPid());
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static DisplayMetrics getDisplayMetrics(Activity act) {
        DisplayMetrics dm = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    public static String getDeviceId(Context context) {
        String mixpanelIdentify = "";
        if (!TextUtils.isEmpty(mixpanelIdentify)) return mixpanelIdentify;
        new DeviceIdentifier(context);
        return DeviceIdentifier.getDeviceIdString();
    }

    public static String getAndroidId(Context context) {
        // A missing id, or the text "null", comes back as an empty string.
        return getValidOrEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /**
     * Reading the line number needs a context and a permission that this call has neither of, so
     * no number is sent.
     */
    public static String getMobileNumber() {
        return "";
    }

    private static String getIpv6Address() {
        String ipv6 = "";
        try {
            for (Enumeration<NetworkInterface> intf = NetworkInterface.getNetworkInterfaces(); intf.hasMoreElements(); ) {
                Enumeration<InetAddress> addrs = intf.nextElement().getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress addr = addrs.nextElement();
                    if (addr instanceof Inet6Address) {
                        Inet6Address inet6 = (Inet6Address) addr;
                        ipv6 = inet6.getHostAddress();
                        // Loopback and link-local addresses are skipped, so the first other IPv6
                        // address wins. For example, an interface holding only fe80:: addresses
                        // yields nothing.
                        if (inet6.isLoopbackAddress() || inet6.isLinkLocalAddress())
                            continue;
                        return ipv6;
                    }
                }
            }
        } catch (SocketException ignore) {}
        return "";
    }

    @Keep
    public static String getMobileIpAddress() {
        String ipv6 = getIpv6Address();
        // IPv6 is preferred; IPv4 is used only when no usable IPv6 address was found.
        return ipv6 == null || ipv6.isEmpty() ? getIpv4Address() : ipv6;
    }

    private static String getIpv4Address() {
        try {
            for (Enumeration<NetworkInterface> intf = NetworkInterface.getNetworkInterfaces(); intf.hasMoreElements(); ) {
                Enumeration<InetAddress> addrs = intf.nextElement().getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress addr = addrs.nextElement();
                    if (addr instanceof Inet4Address) {
                        Inet4Address inet4 = (Inet4Address) addr;
                        String ip = inet4.getHostAddress();
                        //Ip不含192.168.開頭
                        if(!ip.startsWith("192.168.") && !inet4.isLoopbackAddress()){
                            return ip;
                        }
                    }
                }
            }
        } catch (SocketException ignore) {}
        return "";
    }

    private static String getNetworkOperator(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service the result is an empty string, which both code parsers below
        // treat as absent and answer with 0.
        if (manager == null) return "";
        return manager.getNetworkOperator();
    }

    public static int getMobileCountryCode(Context context) {
        int ret = 0;
        try {
            final String csb = getNetworkOperator(context);
            if ((csb != null) && (csb.length() > 0)) {
                // The first three characters are the country code, so "12345" gives 123. Non-digit
                // text raises NumberFormatException and the result stays 0.
                final String mcc = csb.substring(0, 3);
                ret = Integer.parseInt(mcc);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static int getMobileNetworkCode(Context context) {
        int ret = 0;
        try {
            final String csb = getNetworkOperator(context);
            if ((csb != null) && (csb.length() > 0)) {
                // Everything after the third character is the network code: "12345" gives 45 and
                // "123456" gives 456. "123" leaves an empty string, whose parse fails and keeps 0.
                final String mnc = csb.substring(3);
                ret = Integer.parseInt(mnc);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static String getNetworkType(Context context) {
        if (null == context) return "";
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) return "";
        // Mobile is checked before Wi-Fi, so when both are connected or connecting the result is
        // MOBILE.
        if (connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
                && connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting()) {
            return "MOBILE";
        } else if (connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null
                && connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting()) {
            return "WIFI";
        } else {
            return "";
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) return false;
        NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
        // A network that is still connecting also counts as connected.
        return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());
    }

    public static void showToast(Context context, int msgId) {
        showToast(context, context.getString(msgId));
    }

    public static void showToast(Context context, String msg) {
        // Null, empty or "null" messages show no toast.
        if (!isValidString(msg)) return;
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static abstract class ScreenInfo {
        public static String getScreenSize(Context context) {
            String screen_size = "";
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            int screenWidth = 0;
            int screenHeight = 0;

            if (dm != null) {
                screenWidth = dm.widthPixels;
                screenHeight = dm.heightPixels;

                // Puts the shorter side first regardless of rotation, so 1920 wide by 1080 high
                // gives "1080x1920".
                if (screenWidth > screenHeight)
                    screen_size = screenHeight + "x" + screenWidth;
                else
                    screen_size = screenWidth + "x" + screenHeight;
            }
            return screen_size;
        }
    }

    public static abstract class ResourceIds {
        public static int getDrawableId(Context context, String paramString) {
            // Looks the name up among this package's drawables; getIdentifier returns 0 when there
            // is no such resource.
            return context.getResources().getIdentifier(paramString, "drawable", context.getPackageName());
        }
    }

    public static abstract class PackageInfoUtil {

        public static String getPackageName(Context context) {
            String packageName = "";
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                packageName = packageInfo.packageName;

                // A null or empty name, or any exception above, leaves the result as an empty
                // string.
                if ((packageName == null) || (packageName.length() <= 0)) {
                    packageName = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return packageName;
        }

        public static String getVersionName(Context context) {
            String versionName;
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException localNameNotFoundException) {
                localNameNotFoundException.printStackTrace();
                // Only a missing package gives an empty string here; otherwise the package's own
                // versionName is returned as it is.
                versionName = "";
            }
            return versionName;
        }
    }
}
