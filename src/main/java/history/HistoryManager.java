package history;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;

import app.api.ServerApi;
import app.json.request.UkCodeRequest;
import com.tortafen.model.GasStationList;
import com.tortafen.model.MapPickInfoCopy;

/**
 * The gas stations' live details (business list and self-service prices, GetGasStationsByUKs) for
 * the stations of a search result, keyed by ukcode, shared by the result list and the station map.
 * Also tells which search kinds are gas stations, the kinds that get the station map menu.
 */
public class HistoryManager {

    public interface LoadListener {
        void onStart();

        void onLoaded();

        void onFailed();
    }

    private static HistoryManager instance;
    /** The result list's picked station, kept here across the activity's recreation. */
    private static MapPickInfoCopy savedSelection;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** ukcode -> GasStationInfo of the last answer, null until one arrives. */
    private HashMap stationMap;
    /** The last request failed, and its stations are still owed. */
    private boolean pendingUpdate;

    public static synchronized HistoryManager getInstance() {
        if (instance == null) {
            instance = new HistoryManager();
        }
        return instance;
    }

    /** Drops the stations and the pending flag of the last search. */
    public static synchronized void reset() {
        instance = null;
    }

    public static void saveSelection(MapPickInfoCopy selection) {
        savedSelection = selection;
    }

    public static MapPickInfoCopy loadSelection() {
        return savedSelection;
    }

    /** True for a gas-station kind ("加油站" and its brands' kinds). */
    public boolean isHistory(Context context, String kindName) {
        return kindName != null && kindName.contains("加油");
    }

    public synchronized HashMap getFavoriteMap() {
        return stationMap;
    }

    public synchronized boolean isDataReady(Context context) {
        return stationMap != null && !stationMap.isEmpty();
    }

    public synchronized boolean hasPendingUpdate() {
        return pendingUpdate;
    }

    public synchronized void clearPending() {
        pendingUpdate = false;
    }

    public synchronized void clearAll() {
        stationMap = null;
        pendingUpdate = false;
    }

    /**
     * Asks the server for the stations of roadItems (RoadListRequest.RoadItem, one per result of
     * results) on a worker thread; the listener is told on the main thread.
     */
    public void requestStations(Context context, final ArrayList roadItems, ArrayList results, final LoadListener listener) {
        final Context appContext = context.getApplicationContext();
        listener.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap stations = null;
                try {
                    GasStationList list = ServerApi.getGasStationsByUks(appContext, new UkCodeRequest("", roadItems));
                    if (list.isSuccess()) {
                        stations = list.getStations();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean loaded = stations != null;
                synchronized (HistoryManager.this) {
                    if (loaded) {
                        stationMap = stations;
                    }
                    pendingUpdate = !loaded;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded) {
                            listener.onLoaded();
                        } else {
                            listener.onFailed();
                        }
                    }
                });
            }
        }).start();
    }
}
