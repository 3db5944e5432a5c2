package ui.reservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import app.db.ReservationDb;
import app.reservation.ReservationHelper;
import app.settings.SearchFacade;
import app.util.FilePaths;

import com.tortafen.AppStart;
import com.tortafen.model.FavoriteItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The reminder rule the reservations rest on: a reservation due now is offered at start until the user goes. */
@RunWith(RobolectricTestRunner.class)
public class ReservationRulesTest {

    /** The data paths are kept for the process; the next test's sandbox has its own. */
    @After
    public void forgetThePaths() {
        FilePaths.clearCachedPaths(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aReservationTakenWithGoNowIsNotOfferedAgain() {
        Activity activity = AppStart.startBehindGate();
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int slot = hour < 12 ? 0 : (hour < 18 ? 1 : 2);
        Calendar today = (Calendar) now.clone();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        new ReservationHelper(activity, new ReservationDb(activity)).saveRecord(SearchFacade.searchByUbcode("TPE004").get(0), 4,
                today.getTimeInMillis(), slot, "");

        List<FavoriteItem> chosen = new ArrayList<>();
        ReservationManager.SelectionListener listener = new ReservationManager.SelectionListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onSelected(FavoriteItem item) {
                chosen.add(item);
            }
        };
        ShadowDialog.reset();
        new ReservationManager(activity).requestReservation(activity, listener);
        ReservationJobTest.await(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppStart.texts(offer.getWindow().getDecorView()).contains("預約前往"));
        AppStart.touch(offer.getButton(Dialog.BUTTON_NEUTRAL));
        ReservationJobTest.await(() -> !chosen.isEmpty());
        assertEquals(1, chosen.size());

        // The next start, its reminder allowed again, offers nothing.
        ShadowDialog.reset();
        ReservationManager.clearAlarmFlag(activity);
        new ReservationManager(activity).requestReservation(activity, listener);
        ReservationJobTest.await(() -> ShadowDialog.getLatestDialog() != null);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
