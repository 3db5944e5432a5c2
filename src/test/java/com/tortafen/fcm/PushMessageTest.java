package com.tortafen.fcm;

import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.tortafen.AppStart;
import com.tortafen.OpeningActivity;
import com.tortafen.StubServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * Push messages: a message from the push service is shown as a notification whose tap opens the app; a new push token
 * is registered with the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Test
    public void aPushMessageIsShownAsANotificationThatOpensTheApp() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppStart.permissions());
        AppStart.start();
        StubServer.start();
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("push@fcm.googleapis.com")
                .addData("PushID", "7").addData("title", "Road works").addData("body", "Exit 12 is closed tonight").build());

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = Shadows.shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("Road works", notification.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals("Exit 12 is closed tonight", notification.extras.getString(NotificationCompat.EXTRA_TEXT));
        assertEquals(OpeningActivity.class.getName(),
                Shadows.shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aNewPushTokenIsRegisteredWithTheBackend() throws InterruptedException {
        AppStart.startBehindGate();
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-42");
        SharedPreferences fcm = RuntimeEnvironment.getApplication().getSharedPreferences("fcm_common_settings", 0);
        for (int i = 0; i < 100 && fcm.getString("reg_id", null) == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The app keeps the token as its registration only once the backend has accepted it.
        assertEquals("token-42", fcm.getString("reg_id", null));
    }
}
