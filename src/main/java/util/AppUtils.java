/*
 * Static helpers shared across the app's screens: input validation that reports problems through
 * message dialogs, keyboard and toast handling, dialog builders, display and orientation queries,
 * distance and size formatting, intents that open other apps, network and location checks, and
 * small parsing and encoding routines. Most helpers are stateless and only read the Context or
 * Activity they are given. The exception is the static startTime, which markStartTime writes and
 * logElapsedTime reads, so markStartTime must run first. Several helpers route through each other:
 * dialPhone uses hasMinLength and addAreaCode, the empty-field checks and isValidPassword use
 * showMessageDialog, and the async toasts hop to the UI thread before showing.
 */
package util;

import app.api.ApiHttpClient;
import app.download.DownloadManager2;
import app.util.MapVersion;
import app.util.AppDialogs;
import app.util.DebugUtil;
import app.util.SettingsStore;
import location.CurrentLocation;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.android.billing.util.Base64;
import com.android.billing.util.Base64DecoderException;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.model.GeoPoint;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.ui.BaseActivity;
import com.tortafen.widget.MessageDialog;
import app.codec.HashUtil;
import app.util.FileUtils;
import strings.LicenseResources;
import res.ResIdsBox;
import app.settings.SearchFacade;
import app.audio.AudioPlayer;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Declared abstract so it is never instantiated; every member, including the nested DataHelper, is
 * static.
 */
public abstract class AppUtils
{
    /**
     * Shared across all callers. If markStartTime was never called it stays 0, so logElapsedTime
     * measures from the epoch.
     */
    static long startTime;

    /**
     * Public and not final, so any caller can reassign it. The pattern gives unpadded month and
     * day and a 24-hour clock.
     */
    public static String DATE_FORMAT = "yyyy/M/d HH:mm";
    public static final Pattern emailPattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");

    /**
     * The elapsed value is the current time minus the startTime set by markStartTime.
     */
    public static void logElapsedTime(String tag) {
        long spendTime = System.currentTimeMillis() - startTime;
        String message = "SpendTime:" + spendTime;
    }

    public static void markStartTime() {
        startTime = System.currentTimeMillis();
    }

    /**
     * Returns true only when the keyword is non-empty and SearchFacade.searchByUbcode gives back a
     * non-null, non-empty list. Any other case returns false.
     */
    public static boolean isListNotEmpty(String keyword) {
        if (keyword == null || keyword.length() <= 0) {
            return false;
        }

        ArrayList list = SearchFacade.searchByUbcode(keyword);

        if (list == null || list.size() <= 0) {
            return false;
        }

        return true;
    }

    /**
     * Converts the display's rotation into an ActivityInfo orientation constant. The result suits
     * setRequestedOrientation, for example to lock the current orientation.
     */
    public static int getScreenRotation(Activity act) {
        Display display = act.getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        int orientationType = rotation;
        // ROTATION_90 becomes SCREEN_ORIENTATION_LANDSCAPE and ROTATION_270 becomes
        // REVERSE_LANDSCAPE. A value outside the four cases is returned as the raw rotation.
        switch (rotation) {
            case Surface.ROTATION_0:
                orientationType = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;

            case Surface.ROTATION_90:
                orientationType = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;

            case Surface.ROTATION_180:
                orientationType = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;

            case Surface.ROTATION_270:
                orientationType = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
        }
        return orientationType;
    }

    /**
     * True only for a non-null string of at least six characters, since the test is length greater
     * than 5.
     */
    public static boolean hasMinLength(String target) {
        return (target != null && target.length() > 5);
    }

    /**
     * Builds a newline, the message (an empty string when null), another newline, then the
     * localized share footer.
     */
    static String buildShareText(Activity act, String msg) {
        String sb = "\n" +
                (msg == null ? "" : msg) +
                "\n" +
                act.getString(LicenseResources.shareFooter);
        return sb;
    }

    /**
     * The length check runs on the number as given, before the area code is added. No dialer is
     * opened when the number has five or fewer characters.
     */
    public static void dialPhone(BaseActivity act, String phoneNumber) {
        boolean isValid = AppUtils.hasMinLength(phoneNumber);

        // For example, "12345678" becomes "0212345678", while a number that already starts with 0
        // is left as is.
        phoneNumber = addAreaCode(phoneNumber);

        if (isValid) {
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                act.startActivity(intent);

            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                // Reached when no app on the device handles ACTION_DIAL.
                Toast.makeText(act, ResIdsBox.dialerNotFound, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static String getAppName(Context context) {

        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Swaps the literal host "server.example" in the URL for the encoded authority of
     * ApiHttpClient.serverUrl(). That authority includes the port when one is present.
     */
    public static String replaceHostWithIp(String url) {
        return url.replace("server.example", Uri.parse(ApiHttpClient.serverUrl()).getEncodedAuthority());
    }

    /**
     * No ActivityNotFoundException is caught, so a device without a handler for the URL makes the
     * exception reach the caller.
     */
    public static void openWebsite(BaseActivity activity) {
        Uri uri = Uri.parse(activity.getResources().getString(ResIdsBox.websiteUrl));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(intent);
    }

    /**
     * Returns true when the field is empty, meaning a problem was found and a dialog was shown.
     * Only an exact empty string counts, so a field holding only spaces passes.
     */
    public static boolean checkEmptyField(Context context, EditText edt) {
        if (edt.getText().toString().equals("")) {
            showMessageDialog(context, context.getString(ResIdsBox.emptyFieldMessage));
            return true;
        }

        return false;
    }

    /**
     * The same check on a plain string, with a caller-chosen message resource. A null str throws
     * NullPointerException at equals.
     */
    public static boolean checkEmptyText(Context context, String str, int strId) {
        if (str.equals("")) {
            showMessageDialog(context, context.getString(strId));
            return true;
        }

        return false;
    }

    /**
     * Same as checkEmptyField, but the caller supplies the dialog message resource.
     */
    public static boolean checkEmptyFieldRes(Context context, EditText edt, int messageRes) {
        if (edt.getText().toString().equals("")) {
            showMessageDialog(context, context.getString(messageRes));
            return true;
        }

        return false;
    }

    public static void showMessageDialog(Context context, String message) {
        MessageDialog dialog = new MessageDialog(context, message);
        dialog.show();
    }

    public static void showTitledDialog(Context context, String title, String message) {
        MessageDialog dialog = new MessageDialog(context, title, message);
        dialog.show();
    }

    /**
     * Shows the invalid-password dialog on failure, so callers only need to stop on false.
     */
    public static boolean isValidPassword(Context context, EditText pwInput) {

        String password = pwInput.getText().toString();
        // Accepts 6 to 20 ASCII letters or digits and nothing else. "abc123" passes, "abc12" is
        // too short and "abc 123" fails on the space.
        if (password.matches("[a-zA-Z\\d]{6,20}")) {
            return true;
        } else {
            showMessageDialog(context, context.getString(ResIdsBox.invalidPasswordMessage));
            return false;
        }
    }

    /**
     * Applies only emailPattern; unlike the other validators, it shows no dialog on failure.
     */
    public static boolean isValidEmail(Context context, EditText emailInput) {
        String email = emailInput.getText().toString();
        boolean isMatched = emailPattern.matcher(email).matches();

        if (isMatched) {
            return true;
        }

        return false;
    }

    public static Point getDisplaySize(Activity context) {
        Display display = context.getWindowManager().getDefaultDisplay();

        Point displaySize = new Point();
        display.getSize(displaySize);

        return displaySize;
    }

    public static Point getScreenSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);

        return size;
    }

    /**
     * GET_ACTIVITIES fills in the package's activity list. Returns null when the package is not
     * installed.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();

        try {
            PackageInfo packageInfo = manager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);

            return packageInfo;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Scans the running app processes and returns true if any process name equals the package name
     * checked below.
     */
    private static boolean isFacebookRunning(Activity context) {
        boolean ret = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();

        for(ActivityManager.RunningAppProcessInfo l : list)
        {
            int pid = l.pid;
            String name = l.processName;

            if (DebugUtil.isDebugMode())
            {
                String message = "processName: " + name + "  pid: " + pid;
            }

            if(name.equals("com.facebook.katana"))
                ret = true;
        }

        return ret;
    }

    public static void showKeyboard(Context context, EditText edtInput) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // 顯示 softinput keyboard
        int showFlag = InputMethodManager.SHOW_IMPLICIT;

        imm.showSoftInput(edtInput, showFlag);
    }

    /**
     * Defers showSoftInput to the first global layout pass after registration, so the request is
     * made once the field has been laid out.
     */
    public static void showKeyboardOnLayout(final Activity act, final EditText edtInput) {

        final InputMethodManager imm = getInputMethodManager(act);
        if (imm == null) {
            return;
        }

        edtInput.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        // layout後即unregister listener
                        if (edtInput.getViewTreeObserver().isAlive()) {
                            // Removing the listener makes it run only once. The isAlive check is
                            // there because touching a dead ViewTreeObserver throws
                            // IllegalStateException.
                            edtInput.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                        imm.showSoftInput(edtInput, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
    }

    /**
     * Hides the keyboard 300 ms later through hideKeyboard.
     */
    public static void hideKeyboardDelayed(final Activity act, final IBinder windowToken) {

        // A Handler created with no Looper argument binds to the calling thread's Looper, so this
        // must be called from a thread that has one, such as the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                hideKeyboard(act, windowToken);
            }
        }, 300);
    }

    /**
     * ALWAYS_HIDDEN keeps the soft keyboard hidden whenever this window gains focus.
     */
    public static void setSoftInputMode2(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Returns formatTimestamp's compact form of the current time, not DATE_FORMAT.
     */
    public static String getCurrentDateString() {
        Long tsLong = System.currentTimeMillis();
        return formatTimestamp(tsLong);
    }

    /**
     * Rejects null, an empty string, and the four-letter text "null".
     */
    public static boolean isValidString(String str) {
        return str != null && str.length() > 0 && !str.equals("null");
    }

    public static String getValidOrEmpty(String str) {
        return isValidString(str) ? str : "";
    }

    /**
     * A null phone is returned unchanged.
     */
    public static String addAreaCode(String phone) {
        // if the phone number does not start with 0, prepend "02" for the input value.
        if (phone != null && !phone.startsWith("0")) {
            phone = "02" + phone;
        }

        return phone;
    }

    /**
     * Builds year, two-digit month, two-digit day and the hour, with no separators. Time.month
     * counts from 0, hence the +1.
     */
    public static String formatTimestamp(long timestamp) {
        Time time = new Time();
        time.set(timestamp);

        int month = time.month + 1;
        String monthStr = String.valueOf(month < 10 ? "0" + month : month);

        int day = time.monthDay;
        String dayStr = String.valueOf(day < 10 ? "0"+ time.monthDay : day);

        String hourStr = String.valueOf(time.hour);

        // For example, month index 2, day 7 and hour 9 give the year followed by "03", "07" and
        // "9". Hours are not zero-padded, so the result can have 9 or 10 digits.
        String result = String.valueOf(time.year) + monthStr + dayStr + hourStr;

        return result;
    }

    public static void showToastIfDebug(Activity activity, String message) {
        if (DebugUtil.isDebugMode()) {
            AppUtils.showShortToastAsync(activity, message);
        }
    }

    public static boolean isNullOrEmpty(String obj) {
        return obj == null || obj.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return (str != null && str.length() > 0);
    }

    /**
     * True for null or for a single empty element, which is what "".split(",") yields. A
     * zero-length array returns false, and a null first element throws NullPointerException.
     */
    public static boolean isEmptyArray(String[] array) {
        return array == null || (array.length == 1 && array[0].isEmpty());
    }

    /**
     * Distances of 1000 or more are shown in kilometres with one decimal, and 0 to 999 in whole
     * metres. Negative input gives an empty string.
     */
    public static String formatDistance(double distance) {
        String formatStr = "";

        if (distance >= 1000) {
            // The width of 4 pads short values, so 1500 gives " 1.5km" and 250 gives " 250m".
            // String.format uses the default locale for the decimal separator.
            formatStr = String.format("%4.1f", (distance / 1000)) + "km";
        }
        else if (distance >= 0) {
            formatStr = String.format("%4.0f", distance) + "m";
        }

        return formatStr;
    }

    /**
     * Both version getters return fixed values; the context is never read.
     */
    public static int getVersionCode(Context context) {
        return 805;
    }

    public static String getAppVersion(Context context) {
        return "2.55.1.805";
    }

    /**
     * Its only step is a recursive delete of the APK download path from SettingsStore.
     */
    public static void sendDeviceInfo(Context context) {
        FileUtils.deleteRecursively(SettingsStore.getDownloadApkPath(context));
    }

    /**
     * Passes the UtilityApi device id through HashUtil.encode.
     */
    public static String getEncodedUtilityId(Context context) {
        return HashUtil.encode(UtilityApi.getDeviceId(context));
    }

    public static boolean isNetworkConnected (Context context) {
        return UtilityApi.isNetworkConnected(context);
    }

    /**
     * A null context returns false without a dialog. When offline, it shows the AppDialogs
     * settings prompt and returns false.
     */
    public static boolean checkNetworkOrShowDialog(Activity context) {
        boolean isAvailable = false;

        if (context == null) {
            return false;
        }

        isAvailable = UtilityApi.isNetworkConnected(context);

        if (!isAvailable) {
            Dialog dialog = AppDialogs.createSettingsPromptDialog(context).create();
            dialog.show();

            return false;
        }

        return true;
    }

    /**
     * Switches to gigabytes once the size reaches 1000 MiB, that is 1,048,576,000 bytes. For
     * example, 5,242,880 bytes gives "5.00MB".
     */
    public static String formatSize(long bytes) {
        String result;

        final int sizeForMegaBytes = 1024 * 1024;
        double megaBytes = bytes / (double) sizeForMegaBytes;
        if (megaBytes >= 1000) {
            result = formatGigabytes(bytes);
        } else {
            result = formatMegabytes(bytes);
        }

        return result;
    }

    /**
     * Uses 1024-based megabytes with two decimals. Zero or negative input gives "0.0MB".
     */
    public static String formatMegabytes(long bytes) {
        String result;
        if (bytes > 0) {
            final int sizeForMegaBytes = 1024 * 1024;
            double megaBytes = bytes / (double) sizeForMegaBytes;

            result = String.format("%1.2f", clampMinValue(megaBytes));
            // Values below 0.01 are clamped to 0.01 and prefixed. For example, 5000 bytes is about
            // 0.0048 MB and prints "< 0.01MB".
            if(megaBytes > 0 && megaBytes < 0.01)
                result = "< " + result;

        } else {
            result = "0.0";
        }
        return result + "MB";
    }

    // 小於 0.01 改顯示 0.01
    private static double clampMinValue (double value) {
        return (value > 0 && value < 0.01) ? 0.01 : value;
    }

    /**
     * Works like formatMegabytes, with a 1024³ divisor and a " GB" suffix. For example,
     * 2,147,483,648 bytes gives "2.00 GB".
     */
    public static String formatGigabytes(long bytes) {
        String result;

        if (bytes > 0) {
            final int sizeForGigaBytes = 1024 * 1024 * 1024;
            double dGbSize = bytes / (double) sizeForGigaBytes;
            result = String.format("%1.2f", clampMinValue(dGbSize));
            if(dGbSize > 0 && dGbSize < 0.01)
                result = "< " + result;
        } else {
            result = "0.0";
        }

        return result + " GB";
    }

    /**
     * Returns -1 when the path does not exist, so 0 means an existing empty file.
     */
    public static long getFileSize(String path) {
        File file = new File(path);
        return file.exists() ? file.length() : -1;
    }

    public static void openPlayStore(Activity activity, String gcPackageName) {
        Intent openIntent = getMarketIntent(gcPackageName);
        activity.startActivity(openIntent);
    }

    /**
     * Builds a web URL for the Play Store listing, which the Play app or a browser can handle.
     */
    public static Intent getMarketIntent(String gcPackageName) {
        Intent openIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + gcPackageName));
        // NEW_TASK lets the intent be started from a non-Activity context as well.
        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return openIntent;
    }

    /**
     * Posts through runOnUiThread, so it can be called from a worker thread. On the UI thread it
     * runs right away.
     */
    public static void showShortToastAsync(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AppUtils.showShortToast(activity, message);
            }
        });
    }

    /**
     * Returns the great-circle distance in metres, using the haversine formula with an Earth
     * radius of 6378137 m. Returns -1 when the destination fails the range test.
     */
    public static double calculateDistance(double fromLatitude, double fromLongitude,
                                           double toLatitude, double toLongitude) {

        double distance = -1;

        // Any coordinate that is exactly 0 is treated as unset and throws, before the range test
        // runs.
        if (fromLatitude == 0 || fromLongitude == 0
                || toLatitude == 0 || toLongitude == 0) {
            throw new IllegalArgumentException("Lon or lat can not be zero.");
        }

        // The destination passes if either its longitude is within 118–124 or its latitude is
        // within 21–27. The origin is not tested.
        boolean isInTaiwan = (118 < toLongitude && toLongitude < 124)
                || (21 < toLatitude && toLatitude < 27);

        if (!isInTaiwan) {
            return distance;
        }

        final double radius = 6378137.0; // radius of the earth in meter
        double radLat1 = fromLatitude * Math.PI / 180;
        double radLat2 = toLatitude * Math.PI / 180;
        double a = radLat1 - radLat2;
        double b = (fromLongitude - toLongitude) * Math.PI / 180;

        try {
            // The next step rounds to four decimals through a float division. For example,
            // 1234.56789 becomes Math.round(12345678.9) = 12345679, which divided by 10000F gives
            // about 1234.5679.
            distance = (radius * 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2))));

            // 取到小數點下四位
            distance = (Math.round(distance * 10000) / 10000F);

            // 距離小於0 應該為例外情形, 輸出 -1
            if (distance < 0) {
                distance = -1;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return distance;
    }

    /**
     * Returns a Configuration.ORIENTATION_* value, which is a different set of constants from the
     * ActivityInfo values of getScreenRotation.
     */
    public static int getOrientation(Activity activity) {
        Configuration configuration = activity.getResources().getConfiguration();
        return configuration.orientation;
    }

    /**
     * Casts the context to Activity, so a non-Activity context throws ClassCastException. A square
     * screen counts as not portrait.
     */
    public static boolean isPortrait(Context context) {
        DisplayMetrics displaymetrics = UtilityApi.getDisplayMetrics((Activity) context);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;

        return height > width;
    }

    /**
     * Both ranges must hold here, unlike the either-or test inside calculateDistance.
     */
    public static boolean isInTaiwan(GeoPoint userPosition) {

        boolean isInTaiwan = false;

        // The point's Y is read as longitude and X as latitude.
        float lon = (float) userPosition.getY();
        float lat = (float) userPosition.getX();

        isInTaiwan = (118 < lon && lon < 124) && (21 < lat && lat < 27);

        return isInTaiwan;
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = UtilityApi.getDisplayMetrics((Activity) context);
        return dm.widthPixels;
    }

    /**
     * Returns 0 for unparsable text. A null value throws NullPointerException from Float.valueOf,
     * which this catch does not handle.
     */
    public static float parseFloatOrZero(String value) {
        float defaultValue = 0;

        try {
            defaultValue = Float.valueOf(value);

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return defaultValue;
    }

    /**
     * Catches every exception, so null, "abc" and out-of-range text such as "9223372036854775808"
     * all give 0.
     */
    public static Long parseLongOrZero(String value) {
        long defaultLong = 0;
        try {
            defaultLong = Long.parseLong(value);

        } catch (Exception e) {
        }

        return defaultLong;
    }

    /**
     * Takes the last known position from CurrentLocation and converts it through
     * CitusApi.convertWgs84LonLatToMap.
     */
    public static Point getCurrentMapPoint(Context context) {
        GeoPoint geoPoint = CurrentLocation.getLastPosition(context);
        Point point = CitusApi.convertWgs84LonLatToMap(geoPoint);
        return point;
    }

    /**
     * Writes the value as 8 big-endian bytes, ByteBuffer's default order, then Base64-encodes
     * them. decodeLong reverses this.
     */
    public static final String encodeLong(long value) {
        byte[] bytes = ByteBuffer.allocate(Long.SIZE / Byte.SIZE).putLong(value).array();
        String valueStr = Base64.encode(bytes);
        return valueStr;
    }

    /**
     * An empty string returns 0, while a null string throws at length().
     */
    public static final long decodeLong(String valueStr) {
        if (valueStr.length() <= 0) {
            return 0;
        }
        byte[] decodedLong = {};
        try
        {
            decodedLong = Base64.decode(valueStr.getBytes());
        }
        catch (Base64DecoderException e)
        {
            e.printStackTrace();
        }
        // Needs at least 8 decoded bytes. With fewer, including the empty array left after a
        // decode failure, getLong throws BufferUnderflowException.
        ByteBuffer buffer = ByteBuffer.allocate(decodedLong.length);

        buffer.put(decodedLong);
        // After put, the position sits at the end. flip rewinds it so getLong reads from the first
        // byte.
        buffer.flip();//need flip
        return buffer.getLong();
    }

    public static void openLocationSettings(BaseActivity activity) {
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static String getCurrentTimeString() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Resolves the string resource, then shows it through the thread-hopping short toast.
     */
    public static void showToastRes(Activity context, int messageRes) {
        String message = context.getString(messageRes);
        showShortToastAsync(context, message);
    }

    private static void showLongToast(Activity context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showShortToast(Activity context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Long-duration counterpart of showShortToastAsync, also posted to the UI thread.
     */
    public static void showLongToastAsync(final Activity activity, final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUtils.showLongToast(activity, message);
            }
        });
    }

    /**
     * No handler check is done, so an unsupported URL scheme throws ActivityNotFoundException to
     * the caller.
     */
    public static void openUrl(Activity context, String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        context.startActivity(i);
    }

    public static InputMethodManager getInputMethodManager(Activity act) {
        return (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Does nothing if the input method service is unavailable.
     */
    private static void hideKeyboard(Activity act, IBinder windowToken) {
        InputMethodManager manager = getInputMethodManager(act);

        if (manager == null) {
            return;
        }

        // HIDE_NOT_ALWAYS leaves a keyboard open that was shown with SHOW_FORCED.
        manager.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Indeterminate and not shown yet; the caller calls show(). A messageRes of -1 leaves the
     * message unset.
     */
    public static ProgressDialog createProgressDialog(Context context, int titleRes, int messageRes, DialogInterface.OnDismissListener onDismissListener) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setOnDismissListener(onDismissListener);
        dialog.setIndeterminate(true);
        dialog.setTitle(titleRes);

        // messageRes 為 -1 時不設定訊息
        if (messageRes != -1) {
            dialog.setMessage(context.getString(messageRes));
        }

        return dialog;
    }

    /**
     * The dismiss listener fires on every dismissal, not just a user cancel, and cancels the task
     * with interruption.
     */
    public static ProgressDialog createCancelableProgressDialog(Context context, int titleRes, int messageRes, AsyncTask task) {
        return createProgressDialog(context, titleRes, messageRes, dialogInterface -> cancelTask(task, dialogInterface));
    }

    /**
     * AsyncTask.cancel has no effect on a task that has already finished.
     */
    private static void cancelTask(AsyncTask task, DialogInterface dialogInterface) {
        if (task != null) {
            task.cancel(true);
        }
    }

    private static void onLocationDialogPositive(BaseActivity baseActivity, DialogInterface dialogInterface, int i) {
        openLocationSettings(baseActivity);
    }

    /**
     * The positive button opens the system location settings, and the negative button uses the
     * caller's listener. The builder is returned unshown so callers can adjust it before create().
     */
    public static AlertDialog.Builder buildLocationDialog(final BaseActivity baseActivity, DialogInterface.OnClickListener onNegativeListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);

        builder.setTitle(ResIdsBox.locationDialogTitle);
        builder.setMessage(ResIdsBox.locationDialogMessage);

        builder.setCancelable(true);
        builder.setPositiveButton(ResIdsBox.locationDialogConfirm, (dialogInterface, which) -> onLocationDialogPositive(baseActivity, dialogInterface, which));

        // 取消
        builder.setNegativeButton(ResIdsBox.cancel, onNegativeListener);

        return builder;
    }

    /**
     * Returns false when the location service is missing, because the resulting
     * NullPointerException is caught.
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = null;
        boolean isGpsProviderEnabled = false;

        try {
            manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            isGpsProviderEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return isGpsProviderEnabled;
    }

    /**
     * Returns true if any active network carries VPN transport and lacks NOT_VPN.
     */
    public static Boolean isVpnConnected(Context context) {
        Boolean isVpnConnected = false;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network[] networks = connectivityManager.getAllNetworks();
        for (int i = 0; i < networks.length; i++) {
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(networks[i]);
            // getNetworkCapabilities can return null for a network that has just disconnected,
            // which would throw here.
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) && !networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN))
                isVpnConnected = true;
        }

        return isVpnConnected;
    }

    /**
     * False when there is no TelephonyManager or the phone type is NONE, as on Wi-Fi-only devices.
     */
    public static boolean isPhoneAvailable(Activity activity) {
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager != null && telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Cancels the DownloadManager2 singleton's download through cancelDownload2, if an instance
     * exists.
     */
    private static void runDeferredUpdate() {
        DownloadManager2 download = DownloadManager2.getInstance();
        if (download != null) download.cancelDownload2();
    }

    public static void closeApp() {
        UtilityApi.killProcess();
    }

    /**
     * One TMC cache file per hour: the name is the local time as yyyyMMddHH, which TmcCacheUtils
     * reads back as an int to find the oldest file.
     */
    public static String getCacheFileName() {
        // Locale.US keeps the digits ASCII whatever the device locale is.
        return new java.text.SimpleDateFormat("yyyyMMddHH", java.util.Locale.US).format(new java.util.Date());
    }

    /**
     * Runs runDeferredUpdate 1000 ms later on the calling thread's Looper.
     */
    public static void runDelayed() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppUtils.runDeferredUpdate();
            }
        }, 1000);
    }

    /**
     * Returns the map version, or a fixed fallback when it is missing or its lookup throws
     * NullPointerException.
     */
    public static String getCachedDate(Context context) {
        String version = null;
        try {
            version = MapVersion.getMapVersion(context);

        } catch (NullPointerException ne) {
            ne.printStackTrace();
        }

        if (version == null) {
            version = "20000101";
        }

        return version;
    }

    /**
     * Steps the volume of the stream from AudioPlayerHelper by one, clamped to the range 0 to max.
     * For example, current 15 and max 15 with VOLUME_UP stays at 15. Returns the volume that was
     * set.
     */
    public static int adjustVolume(AudioManager audioManager, int keyCode) {
        // 調主音量
        int streamType = AudioPlayer.AudioPlayerHelper.getStreamType();
        int curVolume = audioManager.getStreamVolume(streamType);
        int maxVolume = audioManager.getStreamMaxVolume(streamType);
        int newVolume = curVolume;
        // Other key codes leave the level unchanged but still set it with FLAG_SHOW_UI, so the
        // volume panel still appears.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            newVolume--;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            newVolume++;
        }

        if (newVolume > maxVolume) {
            newVolume = maxVolume;
        }
        if (newVolume < 0) {
            newVolume = 0;
        }
        audioManager.setStreamVolume(streamType, newVolume, AudioManager.FLAG_SHOW_UI);
        return newVolume;
    }

    public static boolean isInPromotionPeriod(Context context) {

        String mapVersion = MapVersion.getMapVersion(context);

        if (mapVersion == null || mapVersion.isEmpty()) {
            return false;
        }

        try {
            // The map version must parse as a number. It is compared against the inclusive bounds
            // below, and a parse failure returns false.
            Long mapVersionNumber = Long.valueOf(mapVersion);
            final long startDate = 20180401L;
            final long endDate = 20180630L;
            boolean isRange = (mapVersionNumber >= startDate && mapVersionNumber <= endDate);
            return isRange;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static void openFacebookPage(Activity act) {

        try {
            PackageInfo fbInfo = act.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            // For one specific installed versionName, the app must already be running, otherwise
            // the web fallback is used.
            if(fbInfo.versionName.equals("3.7") && !isFacebookRunning(act))
            {
                String message = "Facebook is not running, fb versionName:" + fbInfo.versionName;
                openFacebookFallback(act);
            }
            else
            {
                Intent fbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/000000000000"));
                act.startActivity(fbIntent);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            openFacebookFallback(act);

        } catch (ActivityNotFoundException nfe) {
            nfe.printStackTrace();
            openFacebookFallback(act);
        }
    }

    /**
     * Swallows any exception from getInstance or log, so logging never breaks the caller.
     */
    public static void logToCrashlytics(String message) {
        try {
            FirebaseCrashlytics.getInstance().log(message);

        } catch (Exception e) {
            e.getMessage();
        }
    }

    private static void openFacebookFallback(Activity act) {
        AppUtils.openUrl(act, "https://www.facebook.com/examplepage");
    }

    /**
     * Sends plain text with the title as subject and the footer-wrapped message as body, through a
     * system chooser.
     */
    public static void shareText(BaseActivity act, String title, String message) {
        String shareText = AppUtils.buildShareText(act, message);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        // createChooser wraps the intent, so the chooser appears even if the user has set a
        // default share app.
        shareIntent = Intent.createChooser(shareIntent, act.getString(ResIdsBox.shareChooserTitle));

        act.startActivity(shareIntent);
    }

    /**
     * Null or empty input is false. Otherwise the input is compared case-insensitively with a
     * fixed hex string.
     */
    public static boolean isMatchingHash(String redirectStringHash) {
        if (redirectStringHash == null || redirectStringHash.isEmpty()) {
            return false;
        }

        return redirectStringHash.equalsIgnoreCase("829c12b320f3b8cc108f9653457a09dd");
    }

    /**
     * Abstract holder for static data-formatting helpers; it is never instantiated.
     */
    public abstract static class DataHelper {

        /**
         * Doubles each single quote so the value can sit inside a single-quoted SQL literal. For
         * example, it's becomes it''s. Null and empty input are returned unchanged.
         */
        public static String escapeSqlQuotes(String value) {
            if (value == null || value.isEmpty()) {
                return value;
            }
            value = value.replace("\'", "''");
            return value;
        }

        /**
         * Cuts the decimal text to at most five fractional digits, with no rounding. For example,
         * 121.5123456 gives "121.51234" and is parsed back.
         */
        public static double truncateDecimals(double number) {
            int maxFloatingDigit = 5;

            String valueStr = "" + number;

            int decimalPos = valueStr.indexOf(".");
            int endPos = decimalPos + 1 + maxFloatingDigit;

            // Numbers whose text already has five or fewer fractional digits, such as 1.5, are
            // returned unchanged.
            if (endPos > valueStr.length()) {
                return number;

            } else {
                valueStr = valueStr.substring (0, endPos);

                number = Double.valueOf(valueStr);
                return number;
            }
        }
    }
}
