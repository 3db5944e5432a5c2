/*
 * Gets exactly one call per finished route plan from handleRoutePlanResult.
 */
package app.settings;

public interface RoutePlanCallback {

    void onRoutePlanError(ResultCode error);

    void onRoutePlanSuccess();

}
