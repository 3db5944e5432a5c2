package assets;

/**
 * The Play asset pack that holds the map data and its release notes.
 */
public abstract class AssetPackNames {
    public static final String packName = "map_data";
}
