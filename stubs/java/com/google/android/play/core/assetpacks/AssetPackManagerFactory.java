// Stand-in for Play asset delivery (com.google.android.play:asset-delivery), which the registry
// does not serve at the versions tried. There is no Play Store on this host to deliver packs:
// every manager is a StoreLessAssetPackManager.
package com.google.android.play.core.assetpacks;

import android.content.Context;

public final class AssetPackManagerFactory {

    private AssetPackManagerFactory() {
    }

    public static synchronized AssetPackManager getInstance(Context context) {
        return new StoreLessAssetPackManager();
    }
}
