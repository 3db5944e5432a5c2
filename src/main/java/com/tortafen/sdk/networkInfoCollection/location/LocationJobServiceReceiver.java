package com.tortafen.sdk.networkInfoCollection.location;

import dao.CellInfoDao;

import location.LocationPicker;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import app.network.CellLocation2;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.tortafen.sdk.networkInfoCollection.SdkHelper;
import com.tortafen.sdk.networkInfoCollection.room.AppDatabase;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Receives fused location updates through a broadcast PendingIntent. It keeps one location in the
 * database and then unregisters the updates.
 */
public class LocationJobServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
        // extractResult gives null when the intent carries no location result, and then nothing is
        // saved.
        final LocationResult result = LocationResult.extractResult(intent);
        int code = 88;
        String action = intent.getAction();

        // FLAG_NO_CREATE looks up the PendingIntent already registered with request code 88 and a
        // matching intent. It does not create one, and it is null if none exists. Matching ignores
        // extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, code, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);

        // Only this action triggers a save. Other intents still reach the removal at the end.
        if ("LocationJobServiceReceiver.ACTION".equals(action)) {
            if (result != null) {
                // The save starts 20 seconds after subscription, on the io scheduler. onReceive
                // returns without waiting for it.
                Single.create(new SingleOnSubscribe<CellLocation2>() {
                    @Override
                    public void subscribe(SingleEmitter<CellLocation2> emitter) {
                        List<Location> locations = result.getLocations();
                        Location location;

                        // When several fixes arrive, LocationPicker chooses one. An empty list
                        // falls back to the last location.
                        if (!locations.isEmpty()) {
                            location = LocationPicker.Companion.pickMostAccurate(locations);
                        } else {
                            location = result.getLastLocation();
                        }

                        // speed is converted from m/s to km/h
                        CellLocation2 cellLocation2 = new CellLocation2(location.getLatitude(), location.getLongitude(), location.getAccuracy(), location.getSpeed() * 3.6f);
                        // The stored speed is in km/h, for example 10 m/s is stored as 36.
                        emitter.onSuccess(cellLocation2);
                    }
                })
                        .delaySubscription(20, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .subscribe(new SingleObserver<CellLocation2>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onSuccess(CellLocation2 cellLocation) {
                                saveLocation(cellLocation);
                            }

                            private void saveLocation(CellLocation2 cellLocation) {
                                try {
                                    CellInfoDao dao = AppDatabase.getInstance(context).getNetworkInfoDao();
                                    // A row is inserted only while the table is empty. After that
                                    // the existing row is updated, so rows do not accumulate.
                                    if (dao.countLocations() == 0) {
                                        dao.insertLocation(cellLocation);
                                    } else {
                                        dao.updateLocation(cellLocation);
                                    }

                                } catch (Exception e) {
                                    // Failures go to the host's crash callback only when the
                                    // SdkHelper singleton exists. Otherwise they are dropped.
                                    if (SdkHelper.newInstance() != null)
                                        SdkHelper.newInstance().getCrashCallback().showError(e);
                                }
                            }

                            // Errors from the Single are ignored.
                            @Override
                            public void onError(Throwable e) {

                            }
                        });
            }
        }

        // Runs for every broadcast, whatever the action or result, so updates stop after the first
        // delivery.
        fusedLocationProviderClient.removeLocationUpdates(pendingIntent);
    }


}
