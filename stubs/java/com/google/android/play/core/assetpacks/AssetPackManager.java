// Stand-in for Play asset delivery (com.google.android.play:asset-delivery), which the registry
// does not serve at the versions tried. There is no Play Store on this host to deliver packs:
// the calls the app makes on the manager.
package com.google.android.play.core.assetpacks;

import android.app.Activity;

import com.google.android.gms.tasks.Task;

import java.util.List;

public interface AssetPackManager {

    AssetPackLocation getPackLocation(String packName);

    Task<AssetPackStates> fetch(List<String> packNames);

    Task<AssetPackStates> getPackStates(List<String> packNames);

    AssetPackStates cancel(List<String> packNames);

    Task<Void> removePack(String packName);

    Task<Integer> showCellularDataConfirmation(Activity activity);

    void registerListener(AssetPackStateUpdateListener listener);

    void unregisterListener(AssetPackStateUpdateListener listener);
}
