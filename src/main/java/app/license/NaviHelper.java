/*
 * Combines two jobs: counting remaining licence days from dates kept HashUtil-encoded in
 * RegisterPrefs, and launching the map view for a navigation session. getRemainingDays decodes the
 * stored start and end strings and passes them to daysBetween, while getEndDate supplies the value
 * LicenseSync sends to the server and checks against its reply. restartNavigation delegates to
 * openMapView, which prepares the session and starts MapViewActivity, either in demo mode or after
 * removing the other route guides.
 */
package app.license;

import app.res2.ResourceIds2;
import app.settings.NaviSession;
import app.settings.RouteGuide;
import app.util.ErrorReporter;
import app.util.PackageVariant;
import app.util.SettingsStore;

import android.content.Context;
import android.content.Intent;

import com.tortafen.navi.jni.CitusApi;
import com.tortafen.navi.jni.EngineApi;
import com.tortafen.ui.navi.MapViewActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.codec.HashUtil;

public abstract class NaviHelper {

    public abstract static class Levels {
        public static int levelLow = 1;
        public static int levelMid = 2;
        public static int levelHigh = 3;
    }

    public abstract static class Counter {
        static int count = 0;
        public static void increment() {
            count = count + 1;
        }
    }

    /**
     * Returns the smaller of whole days from now to end plus one and whole days from start to end,
     * or -1 for empty or unparseable input. Example: end is ten days after start and now is
     * partway through the third day after start; end minus now is just under seven days, truncated
     * to 6, plus 1 gives 7, below 10, so the result is 7.
     */
    public static int daysBetween(String start , String end){
        int result = -1;
        if(start.length() > 0 && end.length() > 0){
            SimpleDateFormat date_format;
            date_format = new SimpleDateFormat("yyyy/MM/dd");
            try
            {
                Date date_start = date_format.parse(start);
                Date date_end = date_format.parse(end);
                Date date_now = new Date();

                // Both dates parse to local midnight and the division truncates toward zero, so
                // during the end date itself the result is 1, and it reaches 0 a day later.
                int now_end = (int)((date_end.getTime() - date_now.getTime()) / (24*60 * 60 * 1000)) + 1;
                int start_end = (int)((date_end.getTime() - date_start.getTime()) / (24*60 * 60 * 1000));

                // If now is before start, now_end exceeds start_end and the result is capped at
                // the full span.
                if(now_end <= start_end) result = now_end;
                else result = start_end;
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }

        }

        return result;
    }

    public static void restartNavigation(Context context, boolean isDemo, int sessionID) {
        int channelID = PackageVariant.getVariantId(context);
        String platformName  = getPlatformName(context);

        // Only openMapView affects the outcome; the channel and platform name are looked up first.
        openMapView(context, isDemo, sessionID);
    }

    public static String getPlatformName(Context context) {
        String platformName = "";

        int channelID = PackageVariant.getVariantId(context);

        // Ids without a case, such as 1014, return an empty string.
        switch (channelID) {
            case 0:
                platformName = context.getString(ResourceIds2.platform_name_0);
                break;
            case 50:
                platformName = context.getString(ResourceIds2.platform_name_50);
                break;
            case 60:
                platformName = context.getString(ResourceIds2.platform_name_60);
                break;
            case 1000:
                platformName = context.getString(ResourceIds2.platform_name_1000);
                break;
            case 1005:
                platformName = context.getString(ResourceIds2.platform_name_1005);
                break;
            case 1006:
                platformName = context.getString(ResourceIds2.platform_name_1006);
                break;
        }

        new StringBuilder().append("PlatformName:").append(platformName);

        return platformName;
    }

    /**
    * 剩餘天數 convert int
    * */
    public static int getRemainingDays(Context context){
        // Start comes from the expired-time slot and end from the server-time slot; an empty slot
        // makes the result -1.
        return daysBetween(getStartDate(context), getExpireDate(context));
    }

    public static String getStartDate(Context context){
        String startDate = "";
        startDate = SettingsStore.RegisterPrefs.getRegisterExpiredTime(context);
        if(startDate.length() > 0) startDate = HashUtil.decode(startDate);

        return startDate;
    }

    public static String getEndDate(Context context){
        String endDate = "";

        // Reads the phone-number slot, which saveTrialInfo fills with the result's password field;
        // an empty slot is returned as-is without decoding.
        endDate = SettingsStore.RegisterPrefs.getRegisterPhoneNumber(context);
        if(endDate.length() > 0) return HashUtil.decode(endDate);

        return endDate;
    }

    public static String getExpireDate(Context context){
        String serverDate = "";
        serverDate = SettingsStore.RegisterPrefs.getRegisterServerTime(context);
        if(serverDate.length() > 0) serverDate = HashUtil.decode(serverDate);

        return serverDate;
    }

    public static int getRemainingDaysStored(Context context){
        int remainingDays = 0;

        // Reads RegisterTimePrefs instead, taking server time as start and expired time as end, so
        // the slot order is reversed from getRemainingDays.
        String serverDate = SettingsStore.RegisterPrefs.RegisterTimePrefs.getServerTime(context);
        String expiredDate = SettingsStore.RegisterPrefs.RegisterTimePrefs.getExpiredTime(context);

        if(serverDate.length() > 0) serverDate = HashUtil.decode(serverDate);
        if(expiredDate.length() > 0) expiredDate = HashUtil.decode(expiredDate);

        remainingDays = daysBetween(serverDate, expiredDate);

        return remainingDays;
    }

    public static void openMapView(Context context, boolean isDemo, int sessionID) {
        // The session is prepared and the route logged before either branch starts the activity.
        NaviSession.prepare(context);
        CitusApi.Log.writeRouteToLog();

        if (isDemo) {
            RouteGuide.startGuideDemo();
            Intent intent = new Intent(context, MapViewActivity.class);
            context.startActivity(intent);
        } else {
            // Removes route guides 0 to 2 except sessionID; a sessionID outside that range removes
            // all three.
            for (int i = 0; i < 3; i ++) {
                if (i != sessionID) {EngineApi.RG_GuideRemove(i);}
            }
            Intent intent = new Intent(context, MapViewActivity.class);
            // CLEAR_TOP finishes any activities above an existing MapViewActivity in the task, so
            // the map comes back to the top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);

            ErrorReporter.ErrorUploader.reportRoute(context);
        }
    }
}
