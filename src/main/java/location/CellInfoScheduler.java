package location;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.tortafen.sdk.networkInfoCollection.location.LocationJobServiceReceiver;

/**
 * Asks the fused location provider for a fix for the network-info collection; the fix is
 * delivered to LocationJobServiceReceiver (request code 88, its ACTION), which stores it and
 * removes the request again.
 */
public abstract class CellInfoScheduler {

    @SuppressLint("MissingPermission")
    public static void schedule(Context context) {
        if (!PermissionUtil.hasLocationPermission(context)) return;

        Intent intent = new Intent(context, LocationJobServiceReceiver.class);
        intent.setAction("LocationJobServiceReceiver.ACTION");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 88, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        LocationRequest request = new LocationRequest.Builder(Priority.PRIORITY_BALANCED_POWER_ACCURACY, 10000L).build();
        LocationServices.getFusedLocationProviderClient(context).requestLocationUpdates(request, pendingIntent);
    }
}
