// Stand-in for Play asset delivery (com.google.android.play:asset-delivery), which the registry
// does not serve at the versions tried. There is no Play Store on this host to deliver packs:
// the state of one pack, as the app reads it.
package com.google.android.play.core.assetpacks;

public abstract class AssetPackState {

    public abstract String name();

    public abstract int status();

    public abstract int errorCode();

    public abstract long bytesDownloaded();

    public abstract long totalBytesToDownload();
}
