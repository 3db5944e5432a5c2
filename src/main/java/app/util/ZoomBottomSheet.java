/*
 * Builds a bottom-sheet dialog holding zoom buttons, a voice toggle, a search button and four
 * segmented option rows. Each click handler restyles views, notifies the OptionListener and
 * collapses the sheet. With a zero peek height, reaching the collapsed state dismisses the dialog,
 * so every collapse closes it. A 5-second timer on the caller's Handler collapses the sheet when
 * idle; zoom clicks restart that timer, and dismissal cancels it and syncs home and settings.
 * createDialog fills the view fields and behavior and must run before any bind or click method;
 * toggleState is static and shared by all instances.
 */
package app.util;

import com.tortafen.api.utility.UtilityApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tortafen.navi.jni.EngineApi;

import app.res.DrawableIds;
import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.StyleIds;
import app.settings.NaviSettings;

public class ZoomBottomSheet {

    public interface OptionListener {
        void onOptionRow4Selected();
        void onZoomIn();
        void onOptionRow1Selected();
        void onOptionRow3Selected();
        void onZoomOut();
        void onOptionRow2Selected();
    }
    private ImageView toggleIcon;
    private ImageView zoomInIcon;
    private ImageView zoomOutIcon;
    private ImageView searchIcon;
    private LinearLayout searchButton;
    private LinearLayout zoomInButton;
    private LinearLayout zoomOutButton;
    private LinearLayout optionRow1;
    private LinearLayout optionRow2;
    private LinearLayout optionRow3;
    private LinearLayout optionRow4;
    /**
     * Assigned in createDialog; the collapse helpers and show listener dereference it.
     */
    private BottomSheetBehavior behavior;
    /**
     * Static, so its value carries over between dialogs; true is saved as navigation voice
     * disabled, because handleToggleClick stores its negation.
     */
    private static boolean toggleState;


    /**
     * removeCallbacksAndMessages(null) clears everything pending on the handler, including 50 ms
     * collapses and anything else the caller posted. A new runnable is made on each call, so the
     * dismiss listener is replaced (overwriting any earlier one on the dialog) to cancel the
     * latest one.
     */
    private void scheduleAutoDismiss(Context context, final Dialog bottomSheet, Handler handler) {
        handler.removeCallbacksAndMessages(null);
        final Runnable collapseRunnable = () -> collapseAfterDelay(bottomSheet);
        bottomSheet.setOnDismissListener(dialog ->
                onDialogDismissed(handler, collapseRunnable, context, dialog));
        handler.postDelayed(collapseRunnable, 5000);
    }

    /**
     * The isShowing guard keeps a delayed post that arrives after dismissal from changing the
     * sheet's state.
     */
    private void collapseIfShowing(Dialog bottomSheet) {
        if (bottomSheet.isShowing()) {
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Expands on show, because with a zero peek height the collapsed state is invisible. Dragging
     * is disabled, so the sheet closes by collapse, back or touch outside.
     */
    private void onSheetShown(DialogInterface dialog) {
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.setDraggable(false);
    }
    /**
     * Run by the 5-second timer; same guard as collapseIfShowing.
     */
    private void collapseAfterDelay(Dialog bottomSheet) {
        if (bottomSheet.isShowing()) {
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }
    /**
     * Removes the pending timer so it cannot fire after dismissal, then syncs home and settings.
     */
    private static void onDialogDismissed(Handler handler, Runnable runnable, Context context, DialogInterface dialog) {
        handler.removeCallbacks(runnable);
        NavigationHelper.syncHomeAndSettings(context);
    }
    /**
     * Only resets the search icon's focus and background before collapsing; the listener is not
     * called.
     */
    private void handleSearchClick(Dialog bottomSheet, Handler handler, View v) {
        searchIcon.clearFocus();
        searchIcon.setBackgroundResource(DrawableIds.searchIconBackground);
        scheduleCollapse(bottomSheet, handler);
    }

    /**
     * Flips the shared state, saves its inverse as the voice setting and swaps the icon. It then
     * collapses right away if showing, and again after 50 ms.
     */
    private void handleToggleClick(Context context, Dialog bottomSheet, Handler collapseHandler, View v) {
        toggleState = !toggleState; // Toggle state
        NaviSettings.NavigationVoice.saveNavigationVoiceEnabled(context, !toggleState);

        if (toggleState) {
            toggleIcon.setBackgroundResource(DrawableRes.toggleOn);
        } else {
            toggleIcon.setBackgroundResource(DrawableRes.toggleOff);
        }

        // Collapse
        if (bottomSheet.isShowing()) {
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        scheduleCollapse(bottomSheet, collapseHandler);
    }

    /**
     * Connectivity is rechecked at click time rather than taken from the layout chosen in
     * createDialog. Online, row 2 gets the first-segment drawable and row 1 is left untouched,
     * with day or night variants. Offline, all four rows are restyled with the non-day set.
     */
    private void handleOptionRow3Click(Context context, boolean nightMode, OptionListener listener, Dialog bottomSheet, Handler collapseHandler, View v) {
        if (UtilityApi.isNetworkConnected(context)) {
            if (nightMode) {
                optionRow2.setBackgroundResource(DrawableRes.segmentFirst);
                optionRow3.setBackgroundResource(DrawableIds.segmentMiddleSelected);
                optionRow4.setBackgroundResource(DrawableRes.segmentLast);
            } else {
                optionRow2.setBackgroundResource(DrawableRes.segmentFirstDay);
                optionRow3.setBackgroundResource(DrawableIds.segmentMiddleSelectedDay);
                optionRow4.setBackgroundResource(DrawableRes.segmentLastDay);
            }
        } else {
            optionRow1.setBackgroundResource(DrawableRes.segmentFirst);
            optionRow2.setBackgroundResource(DrawableRes.segmentMiddle);
            optionRow3.setBackgroundResource(DrawableIds.segmentMiddleSelected);
            optionRow4.setBackgroundResource(DrawableRes.segmentLast);
        }
        listener.onOptionRow3Selected();
        scheduleCollapse(bottomSheet, collapseHandler);
    }

    /**
     * Same branching as row 3; row 4 gets the selected last-segment drawable and rows 2 and 3 are
     * reset.
     */
    private void handleOptionRow4Click(Context context, boolean nightMode, OptionListener listener, Dialog bottomSheet, Handler collapseHandler, View v) {
        if (UtilityApi.isNetworkConnected(context)) {
            if (nightMode) {
                optionRow2.setBackgroundResource(DrawableRes.segmentFirst);
                optionRow4.setBackgroundResource(DrawableIds.segmentLastSelected);
                optionRow3.setBackgroundResource(DrawableRes.segmentMiddle);
            } else {
                optionRow2.setBackgroundResource(DrawableRes.segmentFirstDay);
                optionRow3.setBackgroundResource(DrawableRes.segmentMiddleDay);
                optionRow4.setBackgroundResource(DrawableIds.segmentLastSelectedDay);
            }
        } else {
            optionRow1.setBackgroundResource(DrawableRes.segmentFirst);
            optionRow2.setBackgroundResource(DrawableRes.segmentMiddle);
            optionRow3.setBackgroundResource(DrawableRes.segmentMiddle);
            optionRow4.setBackgroundResource(DrawableIds.segmentLastSelected);
        }
        listener.onOptionRow4Selected();
        scheduleCollapse(bottomSheet, collapseHandler);
    }

    /**
     * Row 1 is marked selected only when offline; rows 3 and 4 are reset in either case.
     */
    private void handleOptionRow1Click(Context context, OptionListener listener, Dialog bottomSheet, Handler collapseHandler, View v) {
        if (!UtilityApi.isNetworkConnected(context)) {
            optionRow1.setBackgroundResource(DrawableRes.segmentFirstSelected);
            optionRow2.setBackgroundResource(DrawableRes.segmentMiddle);
        }
        optionRow3.setBackgroundResource(DrawableRes.segmentMiddle);
        optionRow4.setBackgroundResource(DrawableRes.segmentLast);
        listener.onOptionRow1Selected();
        scheduleCollapse(bottomSheet, collapseHandler);
    }

    /**
     * Online, row 2 takes the selected first-segment look; offline, it takes the selected middle
     * look because row 1 is first.
     */
    private void handleOptionRow2Click(Context context, boolean nightMode, OptionListener listener, Dialog bottomSheet, Handler collapseHandler, View v) {
        if (UtilityApi.isNetworkConnected(context)) {
            if (nightMode) {
                optionRow2.setBackgroundResource(DrawableRes.segmentFirstSelected);
                optionRow3.setBackgroundResource(DrawableRes.segmentMiddle);
                optionRow4.setBackgroundResource(DrawableRes.segmentLast);
            } else {
                optionRow2.setBackgroundResource(DrawableRes.segmentFirstSelectedDay);
                optionRow3.setBackgroundResource(DrawableRes.segmentMiddleDay);
                optionRow4.setBackgroundResource(DrawableRes.segmentLastDay);
            }
        } else {
            optionRow1.setBackgroundResource(DrawableRes.segmentFirst);
            optionRow2.setBackgroundResource(DrawableIds.segmentMiddleSelected);
            optionRow3.setBackgroundResource(DrawableRes.segmentMiddle);
            optionRow4.setBackgroundResource(DrawableRes.segmentLast);
        }
        listener.onOptionRow2Selected();
        scheduleCollapse(bottomSheet, collapseHandler);
    }

    /**
     * The engine's zoom limits are read after the listener zooms, so the icons match the new
     * level. The 5-second timer restarts instead of collapsing, so repeated zooms keep the sheet
     * open.
     */
    private void handleZoomInClick(OptionListener listener, Context context, Dialog bottomSheet, Handler collapseHandler, View v) {
        listener.onZoomIn();
        updateZoomIcons();

        ZoomBottomSheet.this.scheduleAutoDismiss(context, bottomSheet, collapseHandler);
    }

    private void handleZoomOutClick(OptionListener listener,Context context, Dialog bottomSheet, Handler collapseHandler, View v) {
        listener.onZoomOut();
        updateZoomIcons();
        ZoomBottomSheet.this.scheduleAutoDismiss(context, bottomSheet, collapseHandler);
    }

    /**
     * --- Search ---
     */
    void bindSearchButton(Context context, Dialog bottomSheet, Handler collapseHandler) {
        searchButton.setOnClickListener(v -> handleSearchClick(bottomSheet, collapseHandler, v));
    }

    /**
     * --- Toggle ---
     */
    void bindToggleButton(Context context, Dialog bottomSheet, Handler collapseHandler) {

        // The initial look comes from toggleState, which createDialog sets before binding.
        toggleIcon.setOnClickListener(v -> handleToggleClick(context, bottomSheet, collapseHandler, v));

        if (toggleState) {
            toggleIcon.setBackgroundResource(DrawableRes.toggleOn);
        } else {
            toggleIcon.setBackgroundResource(DrawableRes.toggleOff);
        }
    }

    /**
     * Only the row matching currentMode is given a selected background; other rows keep their
     * layout defaults.
     */
    void bindOptionRows(Context context, final Dialog bottomSheet, Handler collapseHandler, int currentMode, boolean nightMode, OptionListener listener) {
        optionRow1.setOnClickListener(v -> handleOptionRow1Click(context, listener, bottomSheet, collapseHandler, v));
        optionRow2.setOnClickListener(v -> handleOptionRow2Click(context, nightMode, listener, bottomSheet, collapseHandler, v));
        optionRow3.setOnClickListener(v -> handleOptionRow3Click(context, nightMode, listener, bottomSheet, collapseHandler, v));
        optionRow4.setOnClickListener(v -> handleOptionRow4Click(context, nightMode, listener, bottomSheet, collapseHandler, v));
        // Mode 4 or 1 selects row 1, 0 selects row 2, 2 selects row 3 and 3 selects row 4; any
        // other value selects none. For example, mode 2 online at night gives row 3 the night
        // middle-selected drawable.
        if (currentMode == 4 || currentMode == 1) {
            optionRow1.setBackgroundResource(DrawableRes.segmentFirstSelected);
        } else if (currentMode == 0) {
            if (UtilityApi.isNetworkConnected(context)) {
                if (nightMode) {
                    optionRow2.setBackgroundResource(DrawableRes.segmentFirstSelected);
                } else {
                    optionRow2.setBackgroundResource(DrawableRes.segmentFirstSelectedDay);
                }
            } else {
                optionRow2.setBackgroundResource(DrawableIds.segmentMiddleSelected);
            }
        } else if (currentMode == 2) {
            if (UtilityApi.isNetworkConnected(context)) {
                if (nightMode) {
                    optionRow3.setBackgroundResource(DrawableIds.segmentMiddleSelected);
                } else {
                    optionRow3.setBackgroundResource(DrawableIds.segmentMiddleSelectedDay);
                }
            } else {
                optionRow3.setBackgroundResource(DrawableIds.segmentMiddleSelected);
            }
        } else if (currentMode == 3) {
            if (UtilityApi.isNetworkConnected(context)) {
                if (nightMode) {
                    optionRow4.setBackgroundResource(DrawableIds.segmentLastSelected);
                } else {
                    optionRow4.setBackgroundResource(DrawableIds.segmentLastSelectedDay);
                }
            } else {
                optionRow4.setBackgroundResource(DrawableIds.segmentLastSelected);
            }
        }
    }

    void bindZoomButtons(Context context, Dialog bottomSheet, Handler collapseHandler, OptionListener listener) {
        // Icons reflect the engine's current limits before any click.
        updateZoomIcons();

        zoomInButton.setOnClickListener(v -> handleZoomInClick(listener, context, bottomSheet, collapseHandler, v));
        zoomOutButton.setOnClickListener(v -> handleZoomOutClick(listener, context, bottomSheet, collapseHandler, v));
    }

    /**
     * Queries the engine on every call instead of caching the limits.
     */
    void updateZoomIcons() {
        if (!EngineApi.MV3D_IsCanZoomIn()) {
            zoomInIcon.setImageResource(DrawableIds.zoomInDisabled);
        } else {
            zoomInIcon.setImageResource(DrawableIds.zoomInEnabled);
        }

        if (!EngineApi.MV3D_IsCanZoomOut()) {
            zoomOutIcon.setImageResource(DrawableIds.zoomOutDisabled);
        } else {
            zoomOutIcon.setImageResource(DrawableIds.zoomOutEnabled);
        }
    }

    /**
     * The 50 ms collapse can be cancelled by a later scheduleAutoDismiss, which clears all
     * callbacks on this handler.
     */
    void scheduleCollapse(Dialog bottomSheet, Handler collapseHandler) {
        collapseHandler.postDelayed(() -> {
            collapseIfShowing(bottomSheet);
        }, 50);
    }

    public BottomSheetDialog createDialog(Context context, Handler handler, int currentMode, boolean initToggleState, boolean nightMode, OptionListener listener) {

        // Overwrites the static state for every instance before the toggle is bound.
        toggleState = initToggleState;

        BottomSheetDialog dialog = new BottomSheetDialog(context, StyleIds.bottomSheetDialogTheme);

        boolean online = UtilityApi.isNetworkConnected(context);


        // The online or offline layout is fixed at creation; it is inflated with no parent and
        // attached by setContentView.
        View view = LayoutInflater.from(context)
                .inflate(online
                                ? LayoutIds.zoomSheetOnline : LayoutIds.zoomSheetOffline,
                        null);

        zoomInButton = view.findViewById(ResourceIds.zoomInButton);
        zoomInIcon = view.findViewById(ResourceIds.zoomInIcon);
        zoomOutButton = view.findViewById(ResourceIds.zoomOutButton);
        zoomOutIcon = view.findViewById(ResourceIds.zoomOutIcon);

        toggleIcon = view.findViewById(ResourceIds.toggleIcon);

        searchButton = view.findViewById(ResourceIds.searchButton);
        searchIcon = view.findViewById(ResourceIds.searchIcon);

        optionRow1 = view.findViewById(ResourceIds.optionRow1);
        optionRow2 = view.findViewById(ResourceIds.optionRow2);
        optionRow3 = view.findViewById(ResourceIds.optionRow3);
        optionRow4 = view.findViewById(ResourceIds.optionRow4);

        // Wire up events
        bindSearchButton(context, dialog, handler);
        bindToggleButton(context, dialog, handler);
        bindZoomButtons(context, dialog, handler, listener);
        bindOptionRows(context, dialog, handler, currentMode, nightMode, listener);

        dialog.setContentView(view);

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        behavior = dialog.getBehavior();
        // A zero peek height makes the collapsed state fully hidden, which is why the callback
        // below dismisses on collapse.
        behavior.setPeekHeight(0);


        // The 5-second timer starts here at creation, not when the caller shows the dialog.
        scheduleAutoDismiss(context, dialog, handler);


        dialog.setOnShowListener(d -> {
            onSheetShown(d);
        });

        // Any route to the collapsed state, whether the timer, a click handler or the behavior,
        // ends in dismiss, which then runs the dismiss listener.
        behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // With a zero peek height, collapsing hides the sheet
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
        return dialog;
    }
}
