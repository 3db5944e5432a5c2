// Stand-in for Play asset delivery (com.google.android.play:asset-delivery), which the registry
// does not serve at the versions tried. There is no Play Store on this host to deliver packs:
// the error a failed request carries.
package com.google.android.play.core.assetpacks;

public class AssetPackException extends RuntimeException {

    private final int errorCode;

    public AssetPackException(int errorCode) {
        super("Asset Pack Download Error(" + errorCode + ")");
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
