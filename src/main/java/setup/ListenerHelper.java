package setup;

import android.content.Context;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Network;

import app.network.CollectionNetworkInfo;

import com.tortafen.sdk.networkInfoCollection.room.AppDatabase;
import com.tortafen.sdk.networkInfoCollection.utils.TelephonyHelper;

import io.reactivex.observers.DisposableObserver;
import location.NetworkObservables;

/**
 * The network-info collection's listeners, started while the app runs: a new default network, or
 * an audio output or input device coming or going, each stores one record of the mobile network
 * (as the periodic job JobMapCheckUpdate does) while the device is on mobile data.
 */
public class ListenerHelper {

    private final Context context;

    public ListenerHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public void startNetworkListener() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return;
        manager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                collect();
            }
        });
    }

    public void startAudioOutputListener() {
        startAudioListener(true);
    }

    public void startAudioInputListener() {
        startAudioListener(false);
    }

    /**
     * Outputs are the devices that are sinks, inputs the ones that are sources. The system reports
     * the devices present when the listener is registered as added.
     */
    private void startAudioListener(final boolean outputs) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (manager == null) return;
        manager.registerAudioDeviceCallback(new AudioDeviceCallback() {
            @Override
            public void onAudioDevicesAdded(AudioDeviceInfo[] devices) {
                onDevicesChanged(devices);
            }

            @Override
            public void onAudioDevicesRemoved(AudioDeviceInfo[] devices) {
                onDevicesChanged(devices);
            }

            private void onDevicesChanged(AudioDeviceInfo[] devices) {
                for (AudioDeviceInfo device : devices) {
                    if (outputs ? device.isSink() : device.isSource()) {
                        collect();
                        return;
                    }
                }
            }
        }, null);
    }

    private void collect() {
        if (!TelephonyHelper.isConnectedMobile(context)) return;
        NetworkObservables.subscribeNetworkInfo(context, new DisposableObserver<CollectionNetworkInfo>() {
            @Override
            public void onNext(CollectionNetworkInfo info) {
                AppDatabase.getInstance(context).getNetworkInfoDao().insertNetworkInfo(info);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        }, false);
    }
}
