package location;

import android.content.Context;

import app.network.CollectionNetworkInfo;

import com.tortafen.sdk.networkInfoCollection.utils.TelephonyHelper;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.schedulers.Schedulers;

/**
 * Reads the current cell and network state once, off the main thread, and hands the record to the
 * observer (or only completes when TelephonyHelper could not read it).
 */
public abstract class NetworkObservables {

    /**
     * observeOnMain delivers the record on the main thread; otherwise it arrives on the reading
     * thread.
     */
    public static void subscribeNetworkInfo(final Context context, Observer observer, boolean observeOnMain) {
        Observable<CollectionNetworkInfo> source = Observable.<CollectionNetworkInfo>create(emitter -> {
            CollectionNetworkInfo info = TelephonyHelper.getCurrentCellInfo(context);
            if (info != null) {
                emitter.onNext(info);
            }
            emitter.onComplete();
        }).subscribeOn(Schedulers.io());
        if (observeOnMain) {
            source = source.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        }
        source.subscribe(observer);
    }
}
