// Stand-in for Play asset delivery (com.google.android.play:asset-delivery), which the registry
// does not serve at the versions tried. There is no Play Store on this host to deliver packs:
// no pack is on the device, and each request to the store fails with an AssetPackException
// carrying PLAY_STORE_NOT_FOUND, as on a device without the Play Store.
package com.google.android.play.core.assetpacks;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class StoreLessAssetPackManager implements AssetPackManager {

    /** The error code that the library gives when no Play Store is installed. */
    static final int PLAY_STORE_NOT_FOUND = -11;

    private final List<AssetPackStateUpdateListener> listeners = new CopyOnWriteArrayList<>();

    private static <T> Task<T> storeMissing() {
        return Tasks.forException(new AssetPackException(PLAY_STORE_NOT_FOUND));
    }

    @Override
    public AssetPackLocation getPackLocation(String packName) {
        return null;
    }

    @Override
    public Task<AssetPackStates> fetch(List<String> packNames) {
        return storeMissing();
    }

    @Override
    public Task<AssetPackStates> getPackStates(List<String> packNames) {
        return storeMissing();
    }

    @Override
    public AssetPackStates cancel(List<String> packNames) {
        return new AssetPackStates(Collections.<String, AssetPackState>emptyMap());
    }

    @Override
    public Task<Void> removePack(String packName) {
        return storeMissing();
    }

    @Override
    public Task<Integer> showCellularDataConfirmation(Activity activity) {
        return storeMissing();
    }

    @Override
    public void registerListener(AssetPackStateUpdateListener listener) {
        listeners.add(listener);
    }

    @Override
    public void unregisterListener(AssetPackStateUpdateListener listener) {
        listeners.remove(listener);
    }
}
