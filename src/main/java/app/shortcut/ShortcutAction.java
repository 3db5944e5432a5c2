/*
 * Keeps the launch shortcut code in one static field shared by the whole process, with -1 meaning
 * none. parseShortcutAction2 sets it from an Intent extra, so it has to run before the other
 * methods read it. Code 0 makes createLaunchPoint target the office location and isStartAction
 * true. Code 1 makes isNavigateAction true. Code 2 makes getLaunchClass pick MapViewActivity and
 * then clear the code.
 */
package app.shortcut;

import app.favorite.FavoritePlace;
import app.util.AppConfig;
import app.util.SettingsStore;

import android.content.Context;
import android.content.Intent;

import com.tortafen.model.TargetPoint;
import com.tortafen.ui.UIHome;
import com.tortafen.ui.navi.MapViewActivity;

public abstract class ShortcutAction {
    public static int action = -1;

    public static void reset() {
        action = -1;
    }

    public static TargetPoint createLaunchPoint(Context appContext) {
        FavoritePlace homeLocation = SettingsStore.getHomeLocation(appContext);

        // Defaults to the home location; only code 0 switches to the office location. The chosen
        // place is dereferenced without a null check.
        if (ShortcutAction.action == 0)
            homeLocation = SettingsStore.getOfficeLocation(appContext);

        return new TargetPoint(homeLocation.citusX, homeLocation.citusY, homeLocation.roadId, homeLocation.name);
    }

    public static Class getLaunchClass(Context appContext) {
        Class toLaunchClass = UIHome.class;

        // Code 2 is used up here: reset makes the next call return UIHome.
        if (ShortcutAction.action == 2) {
            toLaunchClass = MapViewActivity.class;
            reset();
        }

        return toLaunchClass;
    }

    public static boolean hasShortcutAction2() {
        boolean debug = AppConfig.debug;
        boolean debugLog = AppConfig.debug;
        new StringBuilder().append("hasShortcutAction(), mShortcutAction:").append(ShortcutAction.action);

        // True only for 0 and above, so -1 (no action) gives false.
        boolean result = ShortcutAction.action > -1;

        return result;
    }

    public static boolean isNavigateAction() {

        boolean result = action == 1;

        return result;
    }

    public static boolean isStartAction() {
        boolean result = action == 0;

        return result;
    }

    public static boolean parseShortcutAction2(Intent intent) {
        int shortcutAction = -1;

        // Without an intent or extras, the stored code is left untouched (an earlier code
        // survives), but the method still returns false.
        if (intent != null && intent.getExtras() != null) {
            // A missing extra gives -1, which is then stored and clears any earlier code.
            shortcutAction = intent.getExtras().getInt("android.shortcut.naviking", -1);

            boolean debug = AppConfig.debug;
            boolean debugLog = AppConfig.debug;
            new StringBuilder().append("intent.getExtras():").append(intent.getExtras().toString());

            setShortcutAction(shortcutAction);
        }

        boolean debug = AppConfig.debug;
        boolean debugLog = AppConfig.debug;
        new StringBuilder().append("parseShortcutAction(), action:").append(shortcutAction);

        // True for any code of 0 or more, including codes that no method here acts on.
        return shortcutAction > -1;
    }

    public static void setShortcutAction(int action) {
        ShortcutAction.action = action;
    }
}
