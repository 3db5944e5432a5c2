/*
 * Turns each incoming Firebase Cloud Messaging message into a PushMessage and shows it as a system
 * notification that opens the intent the message builds. It then logs the receipt through
 * FcmManager.sendPushReceiveLog with the push id, the user's nickname and the device's last known
 * position. The notification and the receipt log each read the location on their own, so the two
 * can differ if the position changes in between. Each new registration token is handed to
 * FcmManager.uploadToken.
 */
package com.tortafen.fcm;

import notification.NotificationParams;
import notification.PushInfo;

import app.push.FcmManager;
import app.util.NotificationHelper;
import app.res2.ColorIds;
import app.res2.DrawableRes;
import location.CurrentLocation;
import app.util.NavigationHelper;

import message.PushMessage;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import appres.DrawableIds;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        // A null message is dropped, so it produces neither a notification nor a receipt log.
        if (message == null) return;

        PushMessage pushMessage = PushMessage.fromRemoteMessage(message);

        showPushNotification(this, pushMessage, pushMessage.createIntent(this));
    }

    @Override
    public void onNewToken(String token) {
        FcmManager.uploadToken(this, token, null, Boolean.FALSE);
    }

    // get data than show notification with intent
    public static void showPushNotification(Context context, PushMessage pushMessage, Intent intent) {
        String poiId = pushMessage.getPushId();
        String mSN = NavigationHelper.getNickname(context);
        String title = pushMessage.getTitle();
        String content = pushMessage.getBody();

        // The coordinates stay 0,0 when there is no last known location, and reportLocation uses
        // the same fallback.
        double mUserLat = 0, mUserLng = 0;

        Location location = CurrentLocation.findLastKnownLocation(context);

        if (location != null) {
            try {
                mUserLat = location.getLatitude();
                mUserLng = location.getLongitude();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        PushInfo pushInfo = new PushInfo(poiId, mUserLat, mUserLng, mSN, title, content);
        NotificationParams params = new NotificationParams(DrawableIds.notificationIcon, DrawableRes.notificationLargeIcon, ColorIds.notificationColor);

        // The notification channel is set up before the notification is posted, and the builder
        // below targets the channel id tortafen.
        NotificationHelper.createChannel(context);

        // 處理 data 的顯示
        NotificationHelper.showNotification(context, intent, pushInfo, params, new NotificationCompat.Builder(context, "tortafen"));

        // The receipt log is sent after the notification is shown, and only if showNotification
        // returns normally.
        reportLocation(context, pushMessage);
    }

    public static void reportLocation(Context context, PushMessage pushMessage) {
        String poiId = pushMessage.getPushId();
        String mSN = NavigationHelper.getNickname(context);
        double mUserLat = 0, mUserLng = 0;

        Location location;
        location = CurrentLocation.findLastKnownLocation(context);

        if (location != null) {
            try {
                mUserLat = location.getLatitude();
                mUserLng = location.getLongitude();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The push id must parse as a decimal int, since a null or non-numeric id makes parseInt
        // throw NumberFormatException, which is not caught here.
        FcmManager.sendPushReceiveLog(context, Integer.parseInt(poiId), mUserLat, mUserLng, mSN);
    }
}
