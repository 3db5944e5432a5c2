package notification;

/**
 * The look of a push notification: small icon and large icon (drawable ids) and accent colour (a
 * colour resource id).
 */
public class NotificationParams {

    private final int smallIcon;
    private final int largeIcon;
    private final int color;

    public NotificationParams(int smallIcon, int largeIcon, int color) {
        this.smallIcon = smallIcon;
        this.largeIcon = largeIcon;
        this.color = color;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public int getLargeIcon() {
        return largeIcon;
    }

    public int getColor() {
        return color;
    }
}
