// Stand-in for Play asset delivery (com.google.android.play:asset-delivery), which the registry
// does not serve at the versions tried. There is no Play Store on this host to deliver packs:
// where an installed pack's files are; with no store, none is ever installed.
package com.google.android.play.core.assetpacks;

public abstract class AssetPackLocation {

    public abstract String assetsPath();
}
