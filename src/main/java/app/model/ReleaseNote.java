package app.model;

/**
 * One entry of an asset pack's release_notes.json: the notice text shown for the map data.
 */
public class ReleaseNote {
    private String noticeText;

    public String getNoticeText() {
        return noticeText;
    }
}
