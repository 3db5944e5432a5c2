package app.favorite;

/**
 * The home or office place: its kind, name, address, administrative area and position in map
 * coordinates, with the road it lies on.
 */
public class FavoritePlace {

    public int type = -1;
    public String name = "";
    /** A name the user gave the place; empty shows the name instead. */
    public String alias = "";
    public String address = "";
    /** An address to show in place of the address; empty shows the address instead. */
    public String displayAddress = "";
    public String adminArea = "";
    public int citusX;
    public int citusY;
    public int roadId;

    /**
     * A zero on either axis means no position has been set.
     */
    public boolean isValid() {
        return citusX != 0 && citusY != 0;
    }
}
