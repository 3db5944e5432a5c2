package map.vehicle;

/**
 * One vehicle the map can show: its three name strings, the preference key of its mark, its type
 * code, its icon, the asset folder of its marks, its place in the vehicle list and its display
 * code.
 */
public class VehicleType {
    final int titleRes;
    final int subtitleRes;
    final int descriptionRes;
    final String markKey;
    final int type;
    final int icon;
    final String assetPath;
    final int order;
    final int displayCode;

    public VehicleType(int titleRes, int subtitleRes, int descriptionRes, String markKey, int type,
                       int icon, String assetPath, int order, int displayCode) {
        this.titleRes = titleRes;
        this.subtitleRes = subtitleRes;
        this.descriptionRes = descriptionRes;
        this.markKey = markKey;
        this.type = type;
        this.icon = icon;
        this.assetPath = assetPath;
        this.order = order;
        this.displayCode = displayCode;
    }

    public int getTitle() {
        return titleRes;
    }

    public int getIconRes() {
        return icon;
    }

    public String getAssetPath() {
        return assetPath;
    }

    public int getValue() {
        return type;
    }
}
