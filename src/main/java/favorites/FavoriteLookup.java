package favorites;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;

import app.api.ServerApi;
import app.json.request.UkCodeSubmitRequest;
import com.tortafen.model.PoiListResult;

/**
 * The car parks' live details (GetParkingByUKs) for the car parks of a search result, keyed by
 * ubcode, shared by the result list and the parking map. Also tells which search kinds are car
 * parks, the kinds that get the parking map menu.
 */
public class FavoriteLookup {

    public interface ParkingCallback {
        void onStart();

        void onSuccess();

        void onFailure();
    }

    private static FavoriteLookup instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** ubcode -> PoiItem of the last answer, null until one arrives. */
    private HashMap parkingMap;
    /** The last request failed. */
    private boolean lastFailed;

    public static synchronized FavoriteLookup getInstance() {
        if (instance == null) {
            instance = new FavoriteLookup();
        }
        return instance;
    }

    /** True for a car-park kind ("停車場"). */
    public boolean isFavorite(Context context, String kindName) {
        return kindName != null && kindName.contains("停車");
    }

    public synchronized HashMap getParkingDataMap() {
        return parkingMap;
    }

    /** False once a request has failed, until a later one succeeds. */
    public synchronized boolean canAddFavorite(Context context) {
        return !lastFailed;
    }

    public synchronized void clearCache() {
        parkingMap = null;
        lastFailed = false;
    }

    /**
     * Asks the server for the car parks of roadItems (RoadListRequest.RoadItem, one per result of
     * results) on a worker thread; the callback is told on the main thread.
     */
    public void requestParkingData(Context context, final ArrayList roadItems, ArrayList results, final ParkingCallback callback) {
        final Context appContext = context.getApplicationContext();
        callback.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap parks = null;
                try {
                    PoiListResult result = ServerApi.getParkingByUks(appContext, new UkCodeSubmitRequest("", roadItems));
                    if (result.isSuccess()) {
                        parks = result.getPoiMap();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean loaded = parks != null;
                synchronized (FavoriteLookup.this) {
                    if (loaded) {
                        parkingMap = parks;
                    }
                    lastFailed = !loaded;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure();
                        }
                    }
                });
            }
        }).start();
    }
}
