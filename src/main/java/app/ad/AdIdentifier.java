package app.ad;

/**
 * The id of an ad placement, as the ad server numbers them.
 */
public class AdIdentifier {

    private final int id;

    public AdIdentifier(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
