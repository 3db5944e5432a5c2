/*
 * Builds and sends support e-mail about the device and the app. showFeedback goes straight to an
 * e-mail chooser, with a subject from buildEmailSubject and a body from buildDeviceInfo. When log
 * files exist and a mail menu is wanted, it opens the UISelectGpsFiles screen instead.
 * buildDeviceInfo gathers app, map and engine versions, paths, screen metrics, device identifiers
 * and speech-service state into one text block. sendEmailIntent is the single place that creates
 * the send intent and launches the chooser.
 */
package app.util;

import util.AppUtils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.speech.SpeechRecognizer;

import com.tortafen.api.utility.UtilityApi;
import com.tortafen.ui.settings.UISelectGpsFiles;

import java.io.File;
import java.util.ArrayList;

import app.config.VoiceDataManager;
import app.license.FeatureFlags;
import app.license.NaviHelper;
import app.res2.ResourceIds2;
import app.settings.NaviSettings;

public abstract class FeedbackHelper {
    /**
     * The context must be an Activity because it is cast below for AppUtils.getDisplaySize; any
     * other Context throws ClassCastException. The result has five newline-separated sections, and
     * the last holds many further lines and ends with a blank line.
     */
    public static String buildDeviceInfo(Context context) {
        String gms0;
        String osInfo;
        String dataDirString;
        String screenInfoString;
        String ip;
        boolean isAvailable = SpeechRecognizer.isRecognitionAvailable(context);
        // Package lookups that find nothing give null, which the text below reports as "Not
        // install".
        PackageInfo infoGoogle = AppUtils.getPackageInfo(context, "com.google.android.googlequicksearchbox");
        PackageInfo infoGms = AppUtils.getPackageInfo(context, "com.google.android.tts");

        if (infoGoogle != null) {
            osInfo = "Google App:"+infoGoogle.versionName;
        }
        else {
            osInfo = "Google App:Not install";
        }

        if (infoGms != null) {
            gms0 = "Google TTS Service:"+infoGms.versionName;
        }
        else {
            gms0 = "Google TTS Service:Not install";
        }

        String utilityInfoString = context.getString(ResourceIds2.o1);
        // The first line is a resource prefix, then the version name, then in parentheses the
        // platform name from NaviHelper.
        utilityInfoString += getUtilityInfo(context);
        utilityInfoString += " (" + getAppVersionInfo(context) + ")";
        String userIdString = context.getString(ResourceIds2.r1);
        // This line is labelled as a user id, but its value is the stored map version, or a
        // resource string when none is stored.
        userIdString += getStoredUserId(context);
        String recognizerVersionString = context.getString(ResourceIds2.q1) + getRecognizerInfo();
        String dataDirTitle = context.getString(ResourceIds2.t1);
        String dataDirPath = getDataDirectory(context);
        dataDirString = dataDirTitle+dataDirPath;
        String screenInfoTitle =  context.getString(ResourceIds2.s1);
        Activity activity = (Activity) context;
        // Height is printed before width, for example "1920 * 1080".
        screenInfoString = screenInfoTitle + AppUtils.getDisplaySize(activity).y + " * " +  AppUtils.getDisplaySize(activity).x;
        screenInfoString+= "\nPackageName: "+context.getPackageName();
        screenInfoString+= "\nDevice Brand Name: " + Build.BRAND;
        screenInfoString+= "\nDevice Model: " + Build.MODEL;
        screenInfoString+= "\nAndroid Version: " + Build.VERSION.RELEASE;
        String screenInfo = getScreenInfo(context);
        screenInfoString += "\n" + screenInfo;
        screenInfoString += "\nDID:"+ UtilityApi.getDeviceId(context);

        ip = UtilityApi.getMobileIpAddress();
        String encodedUserId = AppUtils.getEncodedUtilityId(context);
        screenInfoString += "\nIP:"+ip;
        screenInfoString += "\nFID:" + encodedUserId;
        screenInfoString += "\nisRecognitionAvailable:" + isAvailable;
        screenInfoString += "\n" + osInfo;
        screenInfoString += "\n" + gms0;
        // The value shown under the error-code label is the current stage held by
        // VoiceDataManager.
        screenInfoString += "\nGoogle SpeechRecognizer Error Code:" + VoiceDataManager.INSTANCE.getStage();
        screenInfoString += "\n\n";
        return utilityInfoString
                +"\n"+userIdString
                +"\n"+recognizerVersionString
                +"\n"+dataDirString
                +"\n"+screenInfoString;
    }

    /**
     * Both variants start with "<". FeatureFlags.isEnabled chooses which resource follows it, and
     * a second resource is appended after a space.
     */
    public static String buildEmailSubject(Context context) {
        String subject = "<" + context.getString(ResourceIds2.g0);
        if (FeatureFlags.isEnabled()) {
            subject = "<" + context.getString(ResourceIds2.d0);
        }

        return subject+" "+context.getString(ResourceIds2.jf);
    }

    private static String getUtilityInfo(Context context) {
        return UtilityApi.PackageInfoUtil.getVersionName(context);
    }

    private static String getStoredUserId(Context context) {
        String userId = MapVersion.getMapVersion(context);
        if (userId == null) {
            userId = context.getString(ResourceIds2.ri);
        }
        return userId;
    }

    private static String getDataDirectory(Context context) {
        return FilePaths.getMapPath(context);
    }

    /**
     * Density in dpi is density × 160, truncated, so a density of 2.75 reports 440.
     */
    private static String getScreenInfo(Context context) {
        String screenInfo = "smallestScreenWidth:"
                +context.getResources().getConfiguration().smallestScreenWidthDp;
        String densityAppendText = "\ndensityDpi:"
                +(int)(context.getResources().getDisplayMetrics().density*160F);
        screenInfo += densityAppendText;
        return screenInfo;
    }

    private static String getRecognizerInfo() {
        return NaviSettings.getEngineVersion();
    }

    private static String getAppVersionInfo(Context context) {
        return NaviHelper.getPlatformName(context);
    }

    /**
     * True only when FilePaths.listLogFiles returns a non-null, non-empty array.
     */
    private static boolean hasDataFiles(Context context) {
        File[] logFiles = FilePaths.listLogFiles(context);
        if (logFiles==null || logFiles.length<=0) {
            return false;
        }
        return true;
    }

    /**
     * Sends with no attachments and without waiting for a result.
     */
    public static void sendEmail(Activity owner, String[] emailAddress, String subject, String content) {
        FeedbackHelper.sendEmailIntent(owner, emailAddress, subject, content, null, false);
    }

    /**
     * With no log files, or when isShowMailMenu is false, the report is mailed directly to the
     * address in resource qi; otherwise the user is sent to the file selection screen.
     */
    public static void showFeedback(Activity owner, boolean isShowMailMenu) {
        boolean isFilesExist = FeedbackHelper.hasDataFiles(owner);
        if (!isFilesExist || !isShowMailMenu) {
            String[] emailAddress = new String[] {owner.getString(ResourceIds2.qi)};
            String subject = FeedbackHelper.buildEmailSubject(owner);
            String content = FeedbackHelper.buildDeviceInfo(owner);

            FeedbackHelper.sendEmail(owner, emailAddress, subject, content);
        }
        else {
            Intent intent = new Intent(owner, UISelectGpsFiles.class);
            owner.startActivity(intent);
        }
    }

    /**
     * A non-empty attachments list switches the intent to ACTION_SEND_MULTIPLE and passes the list
     * as EXTRA_STREAM, so its elements must be Parcelable. Recipients, subject and body are set
     * the same way in both cases.
     */
    public static void sendEmailIntent( Activity owner,
                                       String[] emailAddress,
                                       String subject,
                                       String content,
                                       ArrayList attachments,
                                       boolean forResult) {
        Intent intent= new Intent(Intent.ACTION_SEND);

        Intent targetIntent = null;
        if (attachments!=null && !attachments.isEmpty()) {
            targetIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            targetIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
        }
        else {
            targetIntent = intent;
        }
        targetIntent.setType("text/plain");
        targetIntent.putExtra(Intent.EXTRA_EMAIL, emailAddress);
        targetIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        targetIntent.putExtra(Intent.EXTRA_TEXT, content);

        // With forResult the chooser starts with request code 100, so the owner's onActivityResult
        // must check for that code.
        if (forResult) {
            owner.startActivityForResult(Intent.createChooser(targetIntent, "Send Email"), 100);
        }
        else {
            owner.startActivity(Intent.createChooser(targetIntent, "Send Email"));
        }
    }
}
