package message;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.tortafen.OpeningActivity;

import java.util.Map;

/**
 * A received FCM message: its push id (data key "PushID", the key the receive log sends it under),
 * and its title and body, from the notification part when it has one, else from the data keys
 * "title" and "body".
 */
public class PushMessage {

    private final String pushId;
    private final String title;
    private final String body;

    PushMessage(String pushId, String title, String body) {
        this.pushId = pushId;
        this.title = title;
        this.body = body;
    }

    public static PushMessage fromRemoteMessage(RemoteMessage message) {
        Map<String, String> data = message.getData();
        RemoteMessage.Notification notification = message.getNotification();
        if (notification != null) {
            return new PushMessage(data.get("PushID"), notification.getTitle(), notification.getBody());
        }
        return new PushMessage(data.get("PushID"), data.get("title"), data.get("body"));
    }

    public String getPushId() {
        return pushId;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    /**
     * The tap on the notification opens the app from its launcher activity, in a new task.
     */
    public Intent createIntent(Context context) {
        Intent intent = new Intent(context, OpeningActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
