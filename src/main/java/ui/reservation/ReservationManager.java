/*
 * Books a trip to a place for a chosen day and part of the day, and reminds the user of stored
 * bookings. startDatePicker opens a picker limited to the next 90 days. onDatePicked accepts a
 * slot that has not yet ended and may ask for confirmation. handleReservation then either asks the
 * server for that slot's status on an io thread or, when offline, goes straight to the time
 * dialog, whose positive button stores the record and requests a server id. requestReservation
 * reads the alarm flag, the skip mark and the stored items, and shows a list dialog with server
 * status when it can get one. The fields keep the current target, slot and step number so resume
 * can reopen the picker or the time dialog.
 */
package ui.reservation;

import app.adapter.ReservationAdapter;
import app.api.ServerApi;
import common.StringIds;
import app.db.ReservationDb;
import picker.ReservationPickerBuilder;
import pickerview.ReservationPicker;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import res.StringRes;
import app.settings.SearchFacade;
import app.util.AnalyticsLogger;
import util.AppUtils;
import app.util.FavoriteManager;
import app.util.SettingsStore;

import app.reservation.ReservationHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.model.FavoriteItem;
import com.tortafen.model.GeoPoint;
import com.tortafen.model.PoiInfo;
import com.tortafen.model.reservation.GetReservationStatus;
import com.tortafen.model.reservation.ReservationInput;
import com.tortafen.model.reservation.RnIdResponse;
import com.tortafen.navi.jni.CitusApi;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kr.co.citus.engine.struct.NDB_RESULT;

public class ReservationManager {
    /**
     * Key in the "NaviKing2_Settings" preferences that holds the latest booking time the user
     * chose to skip; 0 means no skip is active.
     */
    private final String skipTimeKey = "reservation_skip_time";
    /**
     * Every local record read and write goes through this helper, which is backed by
     * ReservationDb.
     */
    private ReservationHelper reservationRepository;
    /**
     * Place being booked, as passed to startDatePicker; the request-building code handles
     * NDB_RESULT and FavoriteItem. This and the following fields are kept only so resume can
     * rebuild the picker or the time dialog.
     */
    private Object reservationTarget;
    private long selectedTime = 0;
    private int selectedPeriod = 0;
    private String placeName = "";
    private String placeAddress = "";
    private int targetType = 0;
    private String memo = "";
    private String colorHex = "";
    /**
     * Step values; setStep is called with the raw numbers 0 to 3, which match these constants:
     * idle, picker shown, time dialog shown, list dialog shown.
     */
    private final int STATE_IDLE = 0;
    private final int STATE_PICKING = 1;
    private final int STATE_CONFIRMING = 2;
    private final int STATE_DISMISSED = 3;
    private int state = STATE_IDLE;
    /**
     * Set by showProgress and dismissed by dismissProgress; a second showProgress overwrites the
     * reference.
     */
    private ProgressDialog progressDialog;

    /**
     * The activity serves as the context for both the helper and its database.
     */
    public ReservationManager(Activity activity) {
        reservationRepository = new ReservationHelper(activity, new ReservationDb(activity));
    }

    /**
     * Returns 0 when no skip mark was ever stored.
     */
    private long getSkipTime(Context context) {
        return SettingsStore.getSettingsPreferences(context, "NaviKing2_Settings")
                .getLong(skipTimeKey, 0L);
    }

    /**
     * Skips dismissal once the activity is finishing or when no progress dialog was ever shown.
     */
    private void dismissProgress(Activity activity) {
        if (!activity.isFinishing() && progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * The skip mark silences the reminder only while it equals the newest booking time. Example:
     * latest 1000 and skip 1000 gives true; latest 2000 and skip 1000 means a newer booking
     * exists, so the mark is cleared and false is returned; a skip of 0 gives false.
     */
    private boolean isReminderSkipped(Context context) {
        long latest = reservationRepository.latestTime();
        long skip = SettingsStore.getSettingsPreferences(context, "NaviKing2_Settings")
                .getLong(skipTimeKey, 0L);
        if (skip == 0) return false;
        if (latest == skip) return true;
        if (skip < latest) clearSkipTime(context);
        return false;
    }

    /**
     * Runs on an io thread through saveReservation. It builds the server request from the target,
     * with milliseconds turned into seconds (90000 becomes 90). It stores the local record and,
     * when the server accepts the request, attaches the returned id.
     */
    private void saveReservationInBackground(Object target, long time, int period, int type, Context appContext, ObservableEmitter emitter) {
        String name = "";
        ReservationInput input = null;
        // Coordinates here come from GeoPoint.fromNdbResult, while submitReservation converts the
        // same map values with CitusApi.PROJ_MaptoWGS84.
        if (target instanceof NDB_RESULT) {
            NDB_RESULT ndb = (NDB_RESULT) target;
            PoiInfo details = SearchFacade.buildDetail(ndb);
            GeoPoint converted = GeoPoint.fromNdbResult(ndb);
            name = details.title;
            input = new ReservationInput(details.getUbCode(), details.title, details.tel,
                    converted.getX(), converted.getY(), ndb.roadid_and_se,
                    (long) (time / 1000), period);
        } else if (target instanceof FavoriteItem) {
            FavoriteItem item = (FavoriteItem) target;
            name = item.name;
            input = new ReservationInput(item.regionCode, item.name, item.address,
                    item.latitude, item.longitude, item.roadId,
                    (long) (time / 1000), period);
        }

        // Deleting any record with the same name, time and period first makes a repeated booking
        // of one slot replace the old record.
        if (reservationRepository.exists(name, time, period)) {
            reservationRepository.removeRecord(name, time, period);
        }
        // The record is saved with an empty id before the network call, so it exists locally even
        // if the server call fails. A target of any other type leaves name empty and input null,
        // so only this local save happens.
        reservationRepository.saveRecord(target, type, time, period, "");

        if (input != null) {
            // Blocking call on the io thread; on success the server id is written into the record
            // matched by name, time and period.
            RnIdResponse response = ServerApi.ReservationApi.getReservation(appContext, input);
            if (response.isSuccess()) {
                reservationRepository.updateRecord(name, time, period, response.rnId);
            }
        }
    }

    /**
     * Called on an io thread from sendUpdate; the server's answer is not used.
     */
    private static void requestServerUpdate(Context context, String serializedData, ObservableEmitter emitter) {
        ServerApi.ReservationApi.makeReservation(context, serializedData);
    }

    /**
     * Negative-button handler of the confirmation dialog; it only closes it.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Blocking status search for all inputs at once; the raw result string is wrapped in
     * GetReservationStatus and emitted once.
     */
    private static void queryReservationStatus(Context context, ArrayList items, ObservableEmitter emitter) {
        String result = ServerApi.ReservationApi.searchReservations(context, items);
        emitter.onNext(new GetReservationStatus(result));
    }

    /**
     * Positive-button callback of the confirmation dialog; continues with the picked date as epoch
     * milliseconds.
     */
    private void proceedWithTime(Activity activity, Object target, int type, String name, String address, Date date, int period, DialogInterface dialog, int which) {
        handleReservation(activity, target, type, name, address, date.getTime(), period);
    }

    /**
     * Picker callback. A slot whose end has passed is rejected with a toast. Otherwise the period
     * and time are saved for resume, and the flow goes through the confirmation dialog only when
     * the helper asks for one.
     */
    private void onDatePicked(Activity activity, Object spot, int prefId, String locationName, String locationAddress, Date date, int period, View anchor) {
        if (isSlotInFuture(date.getTime(), period)) {
            selectedPeriod = period;
            selectedTime = date.getTime();
            if (reservationRepository.needsConfirmation()) {
                ReservationManager manager = this;
                buildConfirmDialog(activity, (dialog, which) -> manager.proceedWithTime(activity, spot, prefId, locationName, locationAddress, date, period, dialog, which)).show();
            } else {
                handleReservation(activity, spot, prefId, locationName, locationAddress, date.getTime(), period);
            }
        } else {
            showToast(activity, "請確認預約日期與時段");
        }
    }

    /**
     * Resets the step to 0 so resume will not reopen the picker.
     */
    private void onPickerDismissed(Object dialog) {
        setStep(0);
    }

    /**
     * Saves the memo and color and sets step 2, so resume can redraw this dialog as it was. slot
     * indexes the three labels, so only 0 to 2 are valid: slot 1, for example, shows the month and
     * day as MM月dd日 followed by 下午(12:00-18:00).
     */
    private void showConfirmDialog(Context context, Object spot, int prefId, long timestamp, int slot, String name, String message, String color) {
        memo = message;
        colorHex = color;
        setStep(2);
        View view = LayoutInflater.from(context).inflate(LayoutIds.reservationTimeDialog, null);
        TextView dateView = (TextView) view.findViewById(ResourceIds.dateText);
        TextView memoView = (TextView) view.findViewById(ResourceIds.memoText);
        List<String> periods = Arrays.asList("上午(00:00-12:00)", "下午(12:00-18:00)", "晚上(18:00-00:00)");
        String dateStr = new SimpleDateFormat("MM月dd日", Locale.TAIWAN).format(Long.valueOf(timestamp)) + " " + periods.get(slot);
        dateView.setText(dateStr);
        // The color arrives as hex digits without the '#'; an unparsable value is only logged, and
        // the default text color stays.
        if (color.length() > 0) {
            try {
                memoView.setTextColor(Color.parseColor("#" + color));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // A null or empty memo hides the memo view (8 is View.GONE).
        if (message != null && message.length() > 0) {
            memoView.setText(message);
        } else {
            memoView.setVisibility(8);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("設定出發時間");
        builder.setView(view);
        ReservationManager manager = this;
        // Neutral closes without booking; positive stores the booking.
        builder.setNeutralButton(context.getString(StringRes.timeNeutralButton), (dialog, which) -> manager.onNeutralClicked(context, dialog, which));
        builder.setPositiveButton("預約", (dialog, which) -> manager.onPositiveClicked(context, spot, prefId, timestamp, slot, name, dialog, which));
        Dialog alert = builder.create();
        // Tapping outside does not close the dialog, so only its buttons end this step.
        alert.setCanceledOnTouchOutside(false);
        alert.show();
        showMessage(context, context.getString(StringRes.categoryReservationTime), StringRes.actionTimeShown);
    }

    private void showToast(Context context, String message) {
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(context, message, 1).show();
    }

    /**
     * Marks the current newest booking time as skipped; isReminderSkipped compares against this
     * value.
     */
    private void saveSkipTime(Context context) {
        long latest = reservationRepository.latestTime();
        SharedPreferences.Editor editor = SettingsStore.getSettingsPreferences(context, "NaviKing2_Settings").edit();
        editor.putLong(skipTimeKey, latest);
        editor.apply();
    }

    /**
     * Shows progress, builds a single request and asks the server for that slot's status. Every
     * outcome then opens the time dialog, with the server's text and color only when a first
     * status entry exists.
     */
    private void submitReservation(Activity activity, Object spot, int prefId, long timestamp, int slot, String name, String address) {
        showProgress(activity);
        ReservationInput input = null;
        if (spot instanceof NDB_RESULT) {
            NDB_RESULT ndb = (NDB_RESULT) spot;
            PoiInfo details = SearchFacade.buildDetail(ndb);
            // The map-projected x and y are converted to WGS84 coordinates for the request.
            GeoPoint point = CitusApi.PROJ_MaptoWGS84(ndb.x, ndb.y);
            input = new ReservationInput(details.getUbCode(), details.title, details.tel,
                    point.getX(), point.getY(), ndb.roadid_and_se,
                    (long) (timestamp / 1000), slot);
        } else if (spot instanceof FavoriteItem) {
            FavoriteItem item = (FavoriteItem) spot;
            input = new ReservationInput(item.regionCode, item.name, item.address,
                    item.latitude, item.longitude, item.roadId,
                    (long) (timestamp / 1000), slot);
        }
        if (input != null) {
            subscribeSingle(activity, input, new Observer<GetReservationStatus>() {
                @Override
                public void onComplete() {}

                @Override
                public void onError(Throwable t) {
                    // A failed query still opens the dialog without a memo, so network errors do
                    // not block booking.
                    dismissProgress(activity);
                    showConfirmDialog(activity, spot, prefId, timestamp, slot, name, "", "");
                }

                @Override
                public void onNext(GetReservationStatus result) {
                    dismissProgress(activity);
                    // Null, failed, empty or null-first results all fall back to a blank memo.
                    // Only the first entry is read because exactly one input was sent.
                    if (result == null || !result.isSuccess() || result.getList().size() <= 0 || result.getList().get(0) == null) {
                        showConfirmDialog(activity, spot, prefId, timestamp, slot, name, "", "");
                    } else {
                        String msg = ((GetReservationStatus.StatusInfo) result.getList().get(0)).displayText;
                        String color = ((GetReservationStatus.StatusInfo) result.getList().get(0)).color;
                        showConfirmDialog(activity, spot, prefId, timestamp, slot, name, msg, color);
                    }
                }

                @Override
                public void onSubscribe(Disposable d) {}
            });
        }
    }

    /**
     * When offline, the status query is skipped and the time dialog opens directly.
     */
    private void handleReservation(Activity activity, Object spot, int prefId, String name, String address, long timestamp, int slot) {
        if (AppUtils.isNetworkConnected(activity)) {
            submitReservation(activity, spot, prefId, timestamp, slot, name, address);
        } else {
            showConfirmDialog(activity, spot, prefId, timestamp, slot, name, "", "");
        }
    }

    /**
     * Title and message come from string resources; the negative button just dismisses, and the
     * positive button runs the given callback.
     */
    private AlertDialog.Builder buildConfirmDialog(Context context, DialogInterface.OnClickListener callback) {
        AlertDialog.Builder builder = createAlertBuilder(context, StringRes.confirmTitle, StringRes.confirmMessage);
        builder.setNegativeButton(StringRes.confirmNegativeButton, (dialog, which) -> dismissDialog(dialog, which));
        builder.setPositiveButton(StringRes.confirmPositiveButton, callback);
        return builder;
    }

    /**
     * Logs the neutral choice and returns the step to idle, so resume shows nothing.
     */
    private void onNeutralClicked(Context context, DialogInterface dialog, int which) {
        dialog.dismiss();
        showMessage(context, context.getString(StringRes.categoryReservationTime), StringRes.actionTimeNeutral);
        setStep(0);
    }

    /**
     * Online, saveReservation stores the record and asks the server for an id in the background.
     * Offline, only the local replace-and-save runs, with an empty id.
     */
    private void onPositiveClicked(Context context, Object spot, int prefId, long timestamp, int slot, String name, DialogInterface dialog, int which) {
        if (AppUtils.isNetworkConnected(context)) {
            saveReservation(context, spot, prefId, timestamp, slot);
        } else {
            if (reservationRepository.exists(name, timestamp, slot)) {
                reservationRepository.removeRecord(name, timestamp, slot);
            }
            reservationRepository.saveRecord(spot, prefId, timestamp, slot, "");
        }
        // The success toast appears without waiting for the background save.
        showToast(context, "預約成功");
        dialog.dismiss();
        showMessage(context, context.getString(StringRes.categoryReservationTime), StringRes.actionTimeReserved);
        setStep(0);
    }

    /**
     * Reads the flag from "reservation_sp", which defaults to false; while it is true,
     * requestReservation cancels at once.
     */
    public boolean hasAlarm(Context context) {
        return SettingsStore.getSettingsPreferences(context, "reservation_sp")
                .getBoolean("reservation_has_alarm", false);
    }

    /**
     * Writes 0, which isReminderSkipped treats as no skip.
     */
    private void clearSkipTime(Context context) {
        SharedPreferences.Editor editor = SettingsStore.getSettingsPreferences(context, "NaviKing2_Settings").edit();
        editor.putLong(skipTimeKey, 0L);
        editor.apply();
    }

    /**
     * Marks the reminder as handled; clearAlarmFlag sets it back to false.
     */
    private void setAlarmFlag(Context context) {
        SharedPreferences.Editor editor = SettingsStore.getSettingsPreferences(context, "reservation_sp").edit();
        editor.putBoolean("reservation_has_alarm", true);
        editor.apply();
    }

    /**
     * Wraps the single input in a list so one query path serves both cases.
     */
    public void subscribeSingle(Context context, ReservationInput input, Observer observer) {
        ArrayList items = new ArrayList();
        items.add(input);
        subscribeList(context, items, observer);
    }

    /**
     * The query runs on an io thread and the observer is called on the main thread with one
     * GetReservationStatus or an error.
     */
    public void subscribeList(Context context, ArrayList items, Observer observer) {
        Observable.create(emitter -> queryReservationStatus(context, items, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Inner class, so its handlers share the manager's preferences helpers, analytics and step.
     */
    private class ReservationListDialog {
        private Context context;

        private ReservationListDialog(Context context) {
            this.context = context;
        }

        /**
         * Distances are filled in before the display items are built from the same list. A single
         * item hides the multi-item view, the list allows one choice (mode 1), and server statuses
         * go to the adapter only when the list is non-empty.
         */
        private Dialog buildListDialog(ArrayList items, SelectionListener listener, ArrayList statusList) {
            View view = LayoutInflater.from(context).inflate(LayoutIds.reservationListDialog, null);
            ReservationListDialog dialog = this;
            FavoriteManager.fillDistances(context, items);
            ArrayList titles = FavoriteManager.toDisplayItems(items);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            ListView listView = (ListView) view.findViewById(ResourceIds.reservationList);
            if (items.size() == 1) {
                view.findViewById(ResourceIds.multiItemView).setVisibility(8);
            }
            CheckBox checkbox = (CheckBox) view.findViewById(ResourceIds.skipCheckBox);
            checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> dialog.onCheckChanged(buttonView, isChecked));
            listView.setChoiceMode(1);
            ReservationAdapter adapter = new ReservationAdapter(context, titles);
            adapter.enableSelection();
            listView.setAdapter(adapter);
            if (statusList != null && statusList.size() > 0) {
                adapter.setItems2(statusList);
            }
            builder.setTitle("預約前往");
            builder.setView(view);
            builder.setNegativeButton("關閉", (dialog2, which) -> dialog.onNegativeClicked(listener, dialog2, which));
            builder.setNeutralButton("立即前往", (dialog2, which) -> dialog.onChooseNow(adapter, items, listener, dialog2, which));
            return builder.create();
        }

        /**
         * Checking the box stores the newest booking time as the skip mark, so the reminder stays
         * silent until a newer booking appears; unchecking clears the mark.
         */
        private void onCheckChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                saveSkipTime(context);
                showMessage(context, context.getString(StringRes.categoryReservationList), StringRes.actionListSkip);
            } else {
                clearSkipTime(context);
            }
        }

        /**
         * Closing notifies the listener, sets the alarm flag so the reminder does not come back,
         * logs the event and resets the step.
         */
        private void onNegativeClicked(SelectionListener listener, DialogInterface dialog, int which) {
            if (listener != null) {
                listener.onCancel();
            }
            setAlarmFlag(context);
            showMessage(context, context.getString(StringRes.categoryReservationList), StringRes.actionListClose);
            setStep(0);
        }

        /**
         * The adapter's selected index picks the item from the same list the dialog was built
         * with. The choice is recorded through the helper before the listener receives that item.
         */
        private void onChooseNow(ReservationAdapter adapter, ArrayList items, SelectionListener listener, DialogInterface dialog, int which) {
            int index = adapter.getSelectedIndex();
            reservationRepository.saveChoice(((FavoriteItem) items.get(index)).name, ((FavoriteItem) items.get(index)).updateTime, ((FavoriteItem) items.get(index)).flag);
            if (listener != null) {
                listener.onSelected((FavoriteItem) items.get(index));
            }
            setAlarmFlag(context);
            dialog.dismiss();
            showMessage(context, context.getString(StringRes.categoryReservationList), StringRes.actionListGoNow);
            setStep(0);
        }

        /**
         * Same as showDialogWithSelection but with no statuses. Every dismissal sets the alarm
         * flag, and the step becomes 3, which resume ignores.
         */
        private void showDialog(ArrayList items, SelectionListener listener) {
            Dialog dialog = buildListDialog(items, listener, new ArrayList());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    setAlarmFlag(context);
                }
            });
            dialog.show();
            setStep(3);
        }

        private void showDialogWithSelection(ArrayList items, SelectionListener listener, ArrayList statusList) {
            Dialog dialog = buildListDialog(items, listener, statusList);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    setAlarmFlag(context);
                }
            });
            dialog.show();
            setStep(3);
        }
    }

    // A slot stays bookable until its end: 12:00, 18:00 or midnight of the chosen day
    private boolean isSlotInFuture(long timestamp, int slot) {
        long current = System.currentTimeMillis();
        // The picked date is moved to the end of its slot. With the date at midnight: slot 0 adds
        // 43200000 ms (12 h), slot 1 adds 64800000 (18 h) and slot 2 adds 86400000 (24 h). At
        // 13:00 on that day, slot 0 ends at 12:00 and fails, while slot 1 passes; other slot
        // values add nothing.
        if (slot == 1) {
            timestamp += 64800000;
        } else if (slot == 2) {
            timestamp += 86400000;
        } else if (slot == 0) {
            timestamp += 43200000;
        }
        return timestamp > current;
    }

    /**
     * Static so callers without a manager can make requestReservation show the list again.
     */
    public static void clearAlarmFlag(Context context) {
        SharedPreferences.Editor editor = SettingsStore.getSettingsPreferences(context, "reservation_sp").edit();
        editor.putBoolean("reservation_has_alarm", false);
        editor.apply();
    }

    private void setStep(int step) {
        this.state = step;
    }

    /**
     * Indeterminate and not cancelable by the user (true, false).
     */
    private void showProgress(Context context) {
        progressDialog = ProgressDialog.show(context, null, context.getString(StringIds.progressMessage), true, false);
    }

    /**
     * A title id of -1 means the dialog gets no title.
     */
    AlertDialog.Builder createAlertBuilder(Context context, int t, int m) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (t != -1) {
            builder.setTitle(t);
        }
        builder.setMessage(m);
        return builder;
    }

    /**
     * Sends an analytics event with the category and the action's string; nothing is shown on
     * screen.
     */
    private void showMessage(Context context, String category, int action) {
        AnalyticsLogger.logEvent2(context, category, context.getString(action), null);
    }

    /**
     * Saves the arguments for resume, sets step 1 and opens a picker with the three period labels,
     * ranging from now to 90 days ahead.
     */
    public void startDatePicker(Activity activity, Object spot, int prefId, String locationName, String locationAddress) {
        reservationTarget = spot;
        placeName = locationName;
        placeAddress = locationAddress;
        targetType = prefId;
        setStep(1);
        ArrayList<String> periods = new ArrayList();
        periods.add("上午(00:00-12:00)");
        periods.add("下午(12:00-18:00)");
        periods.add("晚上(18:00-00:00)");
        Calendar minDate = Calendar.getInstance();
        Calendar maxDate = Calendar.getInstance();
        // Dates can be picked up to 90 days ahead
        long durationInMillis = 7776000000L;
        // 7776000000 ms equals 90 × 86400000, i.e. 90 days.
        long maxTime = minDate.getTimeInMillis() + durationInMillis;
        maxDate.setTimeInMillis(maxTime);
        ReservationManager manager = this;
        ReservationPicker picker = new ReservationPickerBuilder(activity, (date, period, anchor) -> manager.onDatePicked(activity, spot, prefId, locationName, locationAddress, date, period, anchor))
                .setRange(minDate, maxDate)
                .build();
        // Dismissing the picker resets the step, so resume will not reopen it.
        picker.setOnDismissListener(dialog -> manager.onPickerDismissed(dialog));
        picker.setPeriods(periods);
        picker.show();
    }

    /**
     * The order of checks matters. A set alarm flag cancels at once. Otherwise stored records are
     * refreshed, a stale skip mark is cleared, and a skip or an empty list sets the alarm flag
     * without calling the listener. Only after these checks is the list dialog shown, enriched
     * with server status when online.
     */
    public void requestReservation(Context context, SelectionListener listener) {
        if (hasAlarm(context)) {
            listener.onCancel();
        } else {
            // Refresh first so latestTime and loadItems reflect the current records.
            this.reservationRepository.refresh();
            if (this.reservationRepository.latestTime() > getSkipTime(context)) {
                clearSkipTime(context);
            }
            if (isReminderSkipped(context)) {
                setAlarmFlag(context);
            } else {
                ArrayList items = this.reservationRepository.loadItems();
                if (items.size() == 0) {
                    setAlarmFlag(context);
                } else {
                    if (AppUtils.isNetworkConnected(context)) {
                        ArrayList subs = new ArrayList();
                        Iterator i = items.iterator();
                        while (i.hasNext()) {
                            FavoriteItem item = (FavoriteItem) i.next();
                            // Each stored item becomes a request: updateTime is turned from
                            // milliseconds into seconds and flag is sent as the period.
                            subs.add(new ReservationInput(item.regionCode, item.name, item.address, item.latitude, item.longitude, item.roadId, (long) (item.updateTime / 1000), item.flag));
                        }
                        subscribeList(context, subs, new Observer<GetReservationStatus>() {
                            @Override
                            public void onComplete() {}

                            @Override
                            public void onError(Throwable t) {
                                // A failed status query still shows the plain list.
                                new ReservationListDialog(context).showDialog(items, listener);
                                ReservationManager.this.showMessage(context, context.getString(StringRes.categoryReservationList), StringRes.actionListShown);
                            }

                            @Override
                            public void onNext(GetReservationStatus result) {
                                ReservationListDialog dialog = new ReservationListDialog(context);
                                if (result.isSuccess()) {
                                    dialog.showDialogWithSelection(items, listener, result.getList());
                                } else {
                                    dialog.showDialog(items, listener);
                                }
                                ReservationManager.this.showMessage(context, context.getString(StringRes.categoryReservationList), StringRes.actionListShown);
                            }

                            @Override
                            public void onSubscribe(Disposable d) {}
                        });
                    } else {
                        new ReservationListDialog(context).showDialog(items, listener);
                        showMessage(context, context.getString(StringRes.categoryReservationList), StringRes.actionListShown);
                    }
                }
            }
        }
    }

    /**
     * Fire-and-forget: the work runs on an io thread and the observer ignores every signal,
     * including errors.
     */
    public void saveReservation(Context context, Object spot, int flag, long time, int period) {
        ReservationManager manager = this;
        Observable.<Void>create(emitter -> manager.saveReservationInBackground(spot, time, period, flag, context, emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Void>() {
            @Override
            public void onComplete() {}

            @Override
            public void onError(Throwable t) {}

            @Override
            public void onNext(Void aVoid) {}

            @Override
            public void onSubscribe(Disposable d) {}
        });
    }

    /**
     * Step 1 reopens the picker with the saved target. Step 2 redraws the time dialog with the
     * saved time, period, memo and color. Steps 0 and 3 do nothing.
     */
    public void resume(Activity activity) {
        int i = this.state;
        if (i == 1) {
            startDatePicker(activity, reservationTarget, targetType, placeName, placeAddress);
        } else if (i == 2) {
            showConfirmDialog(activity, reservationTarget, targetType, selectedTime, selectedPeriod, placeName, memo, colorHex);
        }
    }

    /**
     * onCancel is called when the alarm flag is already set or the list is closed; onSelected is
     * called with the item chosen by "go now".
     */
    public interface SelectionListener {
        void onCancel();

        void onSelected(FavoriteItem item);
    }

    /**
     * Sends the serialized data on an io thread; the observer ignores every result and error.
     */
    public void sendUpdate(Context context, String data) {
        Observable.<Void>create(emitter -> requestServerUpdate(context, data, emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Void>() {
            @Override
            public void onComplete() {}

            @Override
            public void onError(Throwable t) {}

            @Override
            public void onNext(Void aVoid) {}

            @Override
            public void onSubscribe(Disposable d) {}
        });
    }
}
