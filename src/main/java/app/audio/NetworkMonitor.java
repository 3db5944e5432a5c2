package app.audio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Follows whether a Wi-Fi network is up, once register has been called with the application,
 * and is the main process's client of DownloadService (the ":download" process): it binds to the
 * service while it runs and keeps the status the service sends.
 */
public class NetworkMonitor {

    /* DownloadService's message codes */
    private static final int MSG_GET_STATUS = 0;
    private static final int MSG_SET_RECEIVER = 7;
    private static final int MSG_ALER_READY_DOWNLOAD = 9;
    private static final int DOWNLOAD_SERVICE_ERROR = 17;
    private static final int MSG_NEW_MAP_READY = 18;
    private static final int MSG_CANCEL_DOWNLOAD = 19;

    private volatile Messenger serviceMessenger;

    private volatile boolean downloading;

    private volatile boolean restartRequired;

    private final Messenger replyMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onServiceMessage(msg);
        }
    });

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service == null) return;
            serviceMessenger = new Messenger(service);
            // The service replies to the receiver it is given with its status, then sends each
            // change to it.
            send(MSG_SET_RECEIVER);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The service ends its process when it stops, so its status ends with it.
            serviceMessenger = null;
            downloading = false;
        }
    };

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
        Context appContext = context.getApplicationContext();
        // Without BIND_AUTO_CREATE the connection comes up only while the service has been started.
        Intent intent = new Intent().setClassName(appContext, "com.tortafen.service.DownloadService");
        try {
            appContext.bindService(intent, serviceConnection, 0);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public boolean isWifiConnected() {
        return wifiConnected;
    }

    /** Whether DownloadService is running and bound. */
    public boolean isRunning() {
        return serviceMessenger != null;
    }

    /** Whether DownloadService last reported a download in progress. */
    public boolean isDownloading() {
        return downloading;
    }

    /** Whether a downloaded map waits for the app's next start to be used. */
    public boolean isRestartRequired() {
        return restartRequired;
    }

    /** Asks DownloadService to cancel its download and clear what it saved to resume it. */
    public void cancel() {
        send(MSG_CANCEL_DOWNLOAD);
        downloading = false;
    }

    private void send(int what) {
        Messenger messenger = serviceMessenger;
        if (messenger == null) return;
        Message msg = Message.obtain(null, what);
        msg.replyTo = replyMessenger;
        try {
            messenger.send(msg);
        } catch (RemoteException e) {
            serviceMessenger = null;
        }
    }

    void onServiceMessage(Message msg) {
        Bundle data = msg.getData();
        switch (msg.what) {
            case MSG_GET_STATUS:
            case DOWNLOAD_SERVICE_ERROR:
            case MSG_ALER_READY_DOWNLOAD:
                downloading = data.getBoolean("isDownloading", false);
                break;
            case MSG_NEW_MAP_READY:
                restartRequired = data.getBoolean("setNewMap", false);
                break;
        }
    }
}
