/*
 * Plans a route off the UI thread. doInBackground reads an optional force-refresh flag, and
 * computeRoute plans with the stored avoid limit as the preference index. onPostExecute then hands
 * the WrapInt result to RouteGuide. onRoutePlanSuccess starts the guide demo only when the flag
 * was set, and then marks the map view ready.
 */
package app.settings;

import android.app.Activity;
import android.content.Intent;

import kr.co.citus.engine.wrap.WrapInt;

public abstract class RouteAsyncTask extends NaviAsyncTask {
    boolean forceRefresh;

    public RouteAsyncTask(Activity activity) {
        super(activity);
    }

    @Override
    public void onRoutePlanSuccess() {
        if (forceRefresh)
            RouteGuide.startGuideDemo();

        NaviSettings.markMapViewReady();
    }

    @Override
    public void prepareUi() {
    }

    @Override
    public void onFinished() {
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // Only the first argument is read, and it must be a Boolean for the cast to succeed. With
        // no arguments, forceRefresh keeps its previous value, which starts as false.
        if (objects != null && objects.length > 0)
            forceRefresh = (Boolean) objects[0];

        Object ret = computeRoute();
        return ret;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        RouteGuide.handleRoutePlanResult((WrapInt) o, this);
    }

    WrapInt computeRoute() {
        // The flag passed to planRouteWrap is the result of isStartPosUnset, whatever the local
        // name suggests.
        boolean isStartPointSet = RouteGuide.isStartPosUnset();
        int navState = RouteGuide.getNaviState();
        int preferenceIndex = AvoidRegistry.getAvoidLimit();
        WrapInt res = RouteGuide.planRouteWrap(preferenceIndex, isStartPointSet, this);
        return res;
    }

    @Override
    public void launchIntent(Intent intent) {
    }

}
