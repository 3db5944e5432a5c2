package data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.ServerApi;
import app.json.request.BareRequest;
import app.util.SettingsStore;
import com.tortafen.model.LocationRecord;
import com.tortafen.model.OilPriceResult;

/**
 * This week's fuel prices from the server (GetOilPrice), kept in SettingsStore.OilPricePrefs so the
 * gas-station list and the price screen can show them offline.
 */
public class OilPriceManager {

    public interface Callback {
        void onStart();

        void onSuccess();

        void onFailure();

        /** The server answered with no price. */
        void onNoData();
    }

    private static OilPriceManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LocationRecord stationInfo;

    public static synchronized OilPriceManager getInstance() {
        if (instance == null) {
            instance = new OilPriceManager();
        }
        return instance;
    }

    /** Fetches the prices on a worker thread; the callback is told on the main thread. */
    public void refresh(final Context context, final Callback callback) {
        final Context appContext = context.getApplicationContext();
        callback.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                int outcome;
                try {
                    OilPriceResult result = ServerApi.getOilPrice(appContext, new BareRequest(""));
                    if (!result.isSuccess()) {
                        outcome = 0;
                    } else if (result.getRawJson() == null) {
                        outcome = 2;
                    } else {
                        SettingsStore.OilPricePrefs.setOilPriceData(appContext, result.getRawJson());
                        SettingsStore.OilPricePrefs.setOilPriceLastUpdated(appContext, System.currentTimeMillis());
                        synchronized (OilPriceManager.this) {
                            stationInfo = result.getOilPrice();
                        }
                        outcome = 1;
                    }
                } catch (Exception e) {
                    outcome = 0;
                }
                final int finalOutcome = outcome;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalOutcome == 1) {
                            callback.onSuccess();
                        } else if (finalOutcome == 2) {
                            callback.onNoData();
                        } else {
                            callback.onFailure();
                        }
                    }
                });
            }
        }).start();
    }

    /** The last prices fetched, or null before the first fetch. */
    public synchronized LocationRecord getStationInfo() {
        return stationInfo;
    }

    /** Prices are shown for fuel kinds only ("加油站" and its brands), once some are stored. */
    public boolean hasDataFor(Context context, String kindName) {
        if (kindName == null || !kindName.contains("加油")) {
            return false;
        }
        if (getStationInfo() != null) {
            return true;
        }
        String cached = SettingsStore.OilPricePrefs.getOilPriceData(context);
        if (cached == null || cached.isEmpty()) {
            return false;
        }
        try {
            LocationRecord record = OilPriceResult.parseOilPrice(new JSONObject(cached));
            synchronized (this) {
                stationInfo = record;
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }
}
