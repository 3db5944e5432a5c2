package events;

import android.os.Bundle;

/**
 * The parameters of the "map_download_fail" analytics event.
 */
public class DownloadFailEvent {

    public Bundle build(int failureCount, String networkType, String errorMessage) {
        Bundle bundle = new Bundle();
        bundle.putInt("fail_count", failureCount);
        bundle.putString("network_type", networkType);
        bundle.putString("error_message", errorMessage);
        return bundle;
    }
}
