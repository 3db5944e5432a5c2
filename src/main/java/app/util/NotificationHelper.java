/*
 * Builds and posts the app's notifications on one low-importance channel: download progress, a
 * cleanup prompt, push messages and two fixed alerts. Each builder gets a small icon, a red accent
 * and a PendingIntent. Taps open the launcher activity, while the progress cancel action and the
 * cleanup prompt send actions to DownloadService. Methods that return a builder or Notification
 * leave posting to the caller; the show methods post directly through NotificationManager.
 */
package app.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.SystemClock;

import androidx.annotation.StringRes;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.res2.ColorIds;
import app.res2.DrawableRes;
import app.res2.ResourceIds2;
import com.tortafen.OpeningActivity;
import com.tortafen.service.DownloadService;

import notification.NotificationParams;
import notification.PushInfo;

/**
 * Every notification here uses channel "tortafen". Each method calls createChannel first so the
 * channel exists before the builder is used.
 */
public abstract class NotificationHelper {

    /**
     * The caller posts the returned builder. The cancel action is added only when indeterminate is
     * false, and the bar is always determinate whatever that flag says.
     */
    public static NotificationCompat.Builder buildProgressNotification(
            Context context, int notificationId, float percentageProcess,
            String title, String message, boolean indeterminate){

        String channelId = "tortafen";
        createChannel(context);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

        // uptimeMillis cast to int gives a request code that differs between calls. Each stop
        // PendingIntent is therefore a separate entry, not an update of an earlier one.
        int requestCode = (int)SystemClock.uptimeMillis();
        Intent notifyIntent = createMainIntent(context);
        notifyIntent.addFlags(0x00200000);
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent detailedIntent = PendingIntent.getActivity(
                context, 999, notifyIntent, app.push.NotificationHelper.pendingIntentFlags(PendingIntent.FLAG_ONE_SHOT));

        // The stop action goes to DownloadService, which is expected to handle that action string.
        Intent stopIntent = new Intent(context, DownloadService.class);
        stopIntent.setAction("com.tortafen.service.DownloadService.stop");
        PendingIntent stopPendingIntent = PendingIntent.getService(context, requestCode,
                stopIntent, app.push.NotificationHelper.pendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT));

        builder.setSmallIcon(getSmallIcon()).setColor(
                ContextCompat.getColor(context, ColorIds.res2_color_red)
        )
                .setContentTitle(title)
                .setContentIntent(detailedIntent);

        // Values are truncated, so 42.7 shows as 42, and 100 shows a full bar.
        if (percentageProcess == 100) {
            builder.setProgress(100, 100, false);
        } else {
            builder.setProgress(100, (int)percentageProcess, false);
        }

        builder.setContentText(message);

        if (!indeterminate)
            builder.addAction(DrawableRes.cross , context.getString(ResourceIds2.global_cancel), stopPendingIntent);

        return builder;
    }

    /**
     * Removes only the notification posted under id 255, so the poster must use that same id.
     */
    public static void cancelNotification(Activity activity) {
        NotificationManager notificationManager = getNotificationManager(activity);
        notificationManager.cancel(255);
    }

    public static NotificationCompat.Builder buildCleanNotification(Context context){

        String channelId = "tortafen";
        createChannel(context);

        // One PendingIntent serves both the tap and the action button, and both send the clean
        // action to DownloadService. FLAG_CANCEL_CURRENT replaces any earlier one with the same
        // request code.
        int requestCode = (int)SystemClock.uptimeMillis();
        Intent notifyIntent = new Intent(context, DownloadService.class);
        notifyIntent.setAction("com.tortafen.service.DownloadService.clean.notification");
        PendingIntent cleanNotificationPendingIntent = PendingIntent.getService(context, requestCode,
                notifyIntent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setSmallIcon(
                DrawableRes.ic_stat_notify
        )
                .setColor(
                        ContextCompat.getColor(context, ColorIds.res2_color_red)
                )
                .setContentTitle(context.getString(ResourceIds2.res2_global_prompt))
                        .setContentText(context.getString(ResourceIds2.res2_global_explanation))
                .setContentIntent(cleanNotificationPendingIntent)
                .setAutoCancel(true)
                .addAction(0, context.getString(ResourceIds2.res2_global_cancelNotification),
                        cleanNotificationPendingIntent);

        // Big-text style lets the explanation expand beyond a single line.
        NotificationCompat.BigTextStyle inboxStyle = new NotificationCompat.BigTextStyle();
        inboxStyle.bigText(context.getString(ResourceIds2.res2_global_explanation));

        builder.setStyle(inboxStyle);

        return builder;
    }

    /**
     * Builds but does not post; a tap opens the launcher activity through getLaunchPendingIntent.
     */
    public static Notification buildNotification(Context context, @StringRes int title, @StringRes int descriptionResId){

        String channelId = "tortafen";
        createChannel(context);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
           .setSmallIcon(getSmallIcon()).setContentTitle(context.getString(title)).setContentText(context.getString(descriptionResId));

        builder.setColor(ContextCompat.getColor(context, ColorIds.res2_color_red));
        builder.setContentIntent(getLaunchPendingIntent(context));

        return builder.build();
    }

    private static PendingIntent getLaunchPendingIntent(Context context) {
        Intent openIntent = new Intent(context, OpeningActivity.class);
        openIntent.setAction(Intent.ACTION_MAIN);
        openIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // From Android S on, a mutability flag is required; here the intent is mutable and can
        // fire more than once. Earlier versions get a one-shot immutable intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return PendingIntent.getActivity(context, 999, openIntent, PendingIntent.FLAG_MUTABLE);
        } else {
            return PendingIntent.getActivity(context, 999, openIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        }
    }

    /**
     * "notification" is the value of Context.NOTIFICATION_SERVICE, so this returns the same
     * manager the other methods use.
     */
    static NotificationManager getNotificationManager(Activity activity) {
        String notificationService = "notification";
        return (NotificationManager) activity.getSystemService(notificationService);
    }

    private static int getSmallIcon() {
        return DrawableRes.ic_stat_notify;
    }

    static Intent createMainIntent(Context context) {
        Intent mainIntent = new Intent(context, OpeningActivity.class);
        mainIntent.setAction(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        return mainIntent;
    }

    /**
     * Creating a channel whose id already exists adds no second channel, so calling this before
     * every build still leaves one channel.
     */
    public static void createChannel(Context context)
    {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        String channelId = "tortafen"; // The id of the channel.
        CharSequence name = "app_channel_name"; // The user-visible name of the channel.
        int NOTIFICATION_IMPORTANCE = 2;  // IMPORTANCE_LOW
        NotificationChannel
                mChannel = new NotificationChannel(channelId, name, NOTIFICATION_IMPORTANCE);

        if (notificationManager != null) {
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Posts a push message with the given builder: its title and text, the icons and colour of
     * params, and intent opened on a tap. Each push gets its own notification and tap intent.
     */
    public static void showNotification(Context context, Intent intent, PushInfo pushInfo, NotificationParams params, NotificationCompat.Builder builder) {
        // The same uptime value is both the request code and the notification id, so two calls in
        // the same millisecond would share both. This method does not create the channel; the
        // builder passed in must already carry a channel id.
        int requestCode = (int)SystemClock.uptimeMillis();
        PendingIntent contentIntent = PendingIntent.getActivity(context, requestCode, intent,
                app.push.NotificationHelper.pendingIntentFlags(PendingIntent.FLAG_ONE_SHOT));

        // params supplies resource ids: the large icon is decoded to a bitmap and the colour is
        // resolved from its id.
        builder.setSmallIcon(params.getSmallIcon())
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), params.getLargeIcon()))
                .setColor(ContextCompat.getColor(context, params.getColor()))
                .setContentTitle(pushInfo.getTitle())
                .setContentText(pushInfo.getContent())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(pushInfo.getContent()))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null)
            notificationManager.notify(requestCode, builder.build());
    }

    /**
     * Posts under the fixed id 0xAB, so a repeated alert replaces the previous one. PRIORITY_HIGH
     * only matters on Android versions before channels; with channels, the low channel importance
     * governs.
     */
    public static void showAlertNotification(Context context) {
        String channelId = "tortafen";
        createChannel(context);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

        Intent notifyIntent = createMainIntent(context);

        // Launch the activity in a new task
        notifyIntent.addFlags(0x00200000);
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent notifyPendingIntent =
                PendingIntent.getActivity(
                        context, 999, notifyIntent, app.push.NotificationHelper.pendingIntentFlags(PendingIntent.FLAG_ONE_SHOT));

        builder.setSmallIcon(getSmallIcon())
                .setColor(ContextCompat.getColor(context, ColorIds.res2_color_red))
                .setContentTitle(context.getString(ResourceIds2.res2_global_hint))
                .setContentText(context.getString(ResourceIds2.res2_global_dataUpdateFail))
                .setContentIntent(notifyPendingIntent)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null)
            notificationManager.notify(0xAB, builder.build());
    }

    /**
     * Same layout as the alert above but with the data-missing strings, and under its own id 0xAC
     * so both alerts can show at once.
     */
    public static void showAlternateNotification(Context context) {
        String channelId = "tortafen";
        createChannel(context);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

        Intent notifyIntent = createMainIntent(context);

        // Launch the activity in a new task
        notifyIntent.addFlags(0x00200000);
        notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent notifyPendingIntent =
                PendingIntent.getActivity(
                        context, 999, notifyIntent, app.push.NotificationHelper.pendingIntentFlags(PendingIntent.FLAG_ONE_SHOT));

        builder.setSmallIcon(getSmallIcon())
                .setColor(ContextCompat.getColor(context, ColorIds.res2_color_red))
                .setContentTitle(context.getString(ResourceIds2.coolMap_headDataMissing))
                .setContentText(context.getString(ResourceIds2.coolMap_bodyDataMissing))
                .setContentIntent(notifyPendingIntent)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null)
            notificationManager.notify(0xAC, builder.build());
    }
}
