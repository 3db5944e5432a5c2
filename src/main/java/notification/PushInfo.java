package notification;

/**
 * One received push as its notification shows it: the push id, where the device was when it came,
 * the member's nickname, and the title and text.
 */
public class PushInfo {

    private final String pushId;
    private final double latitude;
    private final double longitude;
    private final String nickname;
    private final String title;
    private final String content;

    public PushInfo(String pushId, double latitude, double longitude, String nickname, String title, String content) {
        this.pushId = pushId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.nickname = nickname;
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
