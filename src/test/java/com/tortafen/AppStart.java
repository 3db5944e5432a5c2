package com.tortafen;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.tortafen.service.EngineService;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README): runs the app in Robolectric as Android would, the Application and the launcher
 * activity that the manifest names, follows each screen it starts, and prints the screen it reaches: the
 * activity and its visible texts, and those of a dialog it shows. Tests use {@link #start()} to begin where the
 * program begins.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** The activities the start went through, the last one the screen it reached. */
    public static List<Activity> start() {
        if (Boolean.getBoolean("naviking.grant")) {
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions());
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        Intent next = main.setClassName(RuntimeEnvironment.getApplication(), launchers.get(0).activityInfo.name);
        List<Activity> screens = new ArrayList<>();
        while (next != null && screens.size() < 20) {
            Activity activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
            screens.add(activity);
            ShadowLooper.idleMainLooper();
            next = Shadows.shadowOf(activity).getNextStartedActivity();
        }
        return screens;
    }

    /** The permissions the manifest asks for, as a user who allows them all grants them. */
    public static String[] permissions() {
        try {
            android.app.Application app = RuntimeEnvironment.getApplication();
            return app.getPackageManager().getPackageInfo(app.getPackageName(),
                    android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The start, then behind the licence gate: the engine service is bound to the app and booted as NaviKing's boot does for a licensed user. */
    public static Activity startBehindGate() {
        StubServer.start();
        List<Activity> screens = start();
        Activity from = screens.get(screens.size() - 1);
        android.app.Application app = RuntimeEnvironment.getApplication();
        EngineService service = Robolectric.buildService(EngineService.class).create().get();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EngineService.class),
                service.onBind(new Intent()));
        EngineService.ServiceLauncher.bindAndStart((MyApplication) app, app.getResources().getDisplayMetrics(),
                from.getWindowManager().getDefaultDisplay(), () -> { });
        ShadowLooper.idleMainLooper();
        return from;
    }

    @SuppressWarnings("unchecked")
    public static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The visible texts of a view tree, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    /** The first view of a type in a view tree, depth first. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * A finger's tap: a touch down and up at the middle of the view's place on its laid-out window (a dialog's
     * too), scrolled into sight first as a finger scrolls; it reaches whatever view would take that touch. A view
     * that has no size or isn't shown can't be touched.
     */
    public static void touch(View view) {
        ShadowLooper.idleMainLooper();
        view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
        ShadowLooper.idleMainLooper();
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            throw new AssertionError("can't be touched (" + view.getWidth() + "x" + view.getHeight() + "): " + view);
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // A list or grid shows a row or cell pressed for a moment before it hands on the item click.
        ShadowLooper.idleMainLooper(android.view.ViewConfiguration.getPressedStateDuration(), java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** A finger's tap on a list's row: the list scrolled to it, then the row touched. */
    public static void touchRow(android.widget.AbsListView list, int position) {
        list.setSelection(position);
        ShadowLooper.idleMainLooper();
        touch(list.getChildAt(position - list.getFirstVisiblePosition()));
    }

    private static void collect(View view, List<String> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void printsTheScreenItReaches() {
        List<Activity> screens = start();
        for (Activity a : screens) System.out.println("started: " + a.getClass().getName());
        Activity last = screens.get(screens.size() - 1);
        System.out.println("screen: " + last.getClass().getName() + (last.isFinishing() ? " (finishing)" : ""));
        for (String t : texts(last.getWindow().getDecorView())) System.out.println("  " + t);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            for (String t : texts(dialog.getWindow().getDecorView())) System.out.println("  " + t);
        }
    }
}
