package app.audio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

/**
 * Follows whether a Wi-Fi network is up, once register has been called with the application.
 */
public class NetworkMonitor {

    private static NetworkMonitor instance;

    private volatile boolean wifiConnected;

    private boolean registered;

    public static synchronized NetworkMonitor getInstance() {
        if (instance == null) instance = new NetworkMonitor();
        return instance;
    }

    /**
     * Listens to Wi-Fi networks coming and going. A second call does nothing.
     */
    public synchronized void register(Context context) {
        if (registered) return;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return;
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();
        manager.registerNetworkCallback(request, new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                wifiConnected = true;
            }

            @Override
            public void onLost(Network network) {
                wifiConnected = false;
            }
        });
        registered = true;
    }

    public boolean isWifiConnected() {
        return wifiConnected;
    }
}
