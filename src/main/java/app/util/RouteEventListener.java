/*
 * Route lifecycle callbacks. Each carries a Bundle except onStatusChanged, and onRouteError takes
 * an error code in place of a route id.
 */
package app.util;

import android.os.Bundle;

public interface RouteEventListener {
	public void onRouteStarted(int routeId, Bundle bundle);
	public void onRouteUpdated(int routeId, Bundle bundle);
	public void onRouteFinished(int routeId, Bundle bundle);
	public void onRouteError(int errorCode, Bundle bundle);
	public void onRouteCancelled(int routeId, Bundle bundle);
	public void onStatusChanged(int routeId);	
}
