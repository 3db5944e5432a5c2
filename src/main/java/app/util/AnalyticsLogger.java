/*
 * Sends Firebase Analytics events built from a name plus an optional action, label and numeric
 * value, and sets the current screen name. Event, action and screen names have spaces turned into
 * underscores. Any exception from Firebase is printed instead of thrown. logTypeEvent picks a
 * label string resource from an integer type code and then delegates through logEvent2.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.tortafen.api.utility.UtilityApi;

import app.res2.ResourceIds2;

public abstract class AnalyticsLogger {
    public static void logEvent2(Context context, String str, String str2, String str3) {
        logEventWithValue(context, str, str2, str3, null);
    }

    /**
     * A null or empty name logs nothing. The label and action are added only when
     * UtilityApi.isValidString accepts them. The label goes in unchanged, while the action has its
     * spaces replaced. The Long value is stored as a double under "value".
     */
    public static void logEventWithValue(Context context, String str, String str2, String str3, Long l) {
        String str4 = str;
        if (str4 != null && !str.isEmpty()) {
            try {
                Bundle bundle = new Bundle();
                if (UtilityApi.isValidString(str3)) {
                    bundle.putString("label", str3);
                }
                if (l != null) {
                    bundle.putDouble("value", (double) l.longValue());
                }
                if (UtilityApi.isValidString(str2)) {
                    bundle.putString("action", str2.replace(" ", "_"));
                }
                FirebaseAnalytics.getInstance(context).logEvent(str4.replace(" ", "_"), bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes the name and bundle through untouched, without the empty-name check or the underscore
     * rewrite.
     */
    public static void logEventBundle(Context context, String str, Bundle bundle) {
        try {
            FirebaseAnalytics.getInstance(context).logEvent(str, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logTypeEvent(Context context, int i) {
        String string = context.getString(ResourceIds2.analyticsCategory);
        String string2 = context.getString(ResourceIds2.analyticsAction);
        String string3 = context.getString(ResourceIds2.labelDefault);
        // Each of the codes 2 and 3, and each of the pairs 5 or 7 and 11 or 12, gets its own label
        // resource; anything else keeps the default. For example, 7 yields label5Or7 and 4 yields
        // labelDefault.
        if (i != 2) {
            if (i != 3) {
                if (!(i == 5 || i == 7)) {
                    if (!(i == 11 || i == 12)) {
                        string3 = context.getString(ResourceIds2.labelDefault);
                    } else {
                        string3 = context.getString(ResourceIds2.label11Or12);
                    }
                } else {
                    string3 = context.getString(ResourceIds2.label5Or7);
                }
            } else {
                string3 = context.getString(ResourceIds2.label3);
            }
        } else {
            string3 = context.getString(ResourceIds2.label2);
        }
        // Any context works here, since logEvent2 accepts a plain Context.
        logEvent2(context, string, string2, string3);
    }

    public static void setScreenName(Activity activity, String str) {
        if (str != null && !str.isEmpty()) {
            try {
                FirebaseAnalytics.getInstance(activity).setCurrentScreen(activity, str.replace(" ", "_"), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
