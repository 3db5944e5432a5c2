package ui.reservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.NumberPicker;

import app.db.ReservationDb;
import app.reservation.ReservationHelper;
import app.res2.ResourceIds;
import app.settings.SearchFacade;
import app.util.FilePaths;

import com.tortafen.AppStart;
import com.tortafen.model.FavoriteItem;
import com.tortafen.ui.info.PoiInfoActivity2;
import com.tortafen.ui.info.UIInfoPOIInfo;
import com.tortafen.ui.info.UIInfoReservation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kr.co.citus.engine.struct.NDB_RESULT;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The reservation job: a place's info screen reserves a trip to it for a day and period; the reservation list shows it. */
@RunWith(RobolectricTestRunner.class)
public class ReservationJobTest {

    /** Runs the main looper while background work goes on, until the condition holds (within 10 s). */
    static void await(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    /** The data paths are kept for the process; the next test's sandbox has its own. */
    @After
    public void forgetThePaths() {
        FilePaths.clearCachedPaths(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aReservationMadeFromAPlaceIsKeptWithTheServersIdAndListed() {
        Activity from = AppStart.startBehindGate();
        NDB_RESULT station = (NDB_RESULT) SearchFacade.searchByUbcode("TPE001").get(0);
        Intent intent = PoiInfoActivity2.IntentFactory.createResultIntent(from, UIInfoPOIInfo.class, station);
        UIInfoPOIInfo info = Robolectric.buildActivity(UIInfoPOIInfo.class, intent).setup().get();

        // Tomorrow evening, in the picker.
        AppStart.touch(info.findViewById(ResourceIds.btnCenter));
        Dialog picker = ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        AppStart.find(picker.getWindow().getDecorView(), DatePicker.class)
                .updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        AppStart.find(picker.getWindow().getDecorView(), NumberPicker.class).setValue(2);
        AppStart.touch(((AlertDialog) picker).getButton(Dialog.BUTTON_POSITIVE));

        // The departure-time dialog follows the progress dialog once the server answered the slot's status.
        await(() -> ShadowDialog.getLatestDialog() != picker && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        AlertDialog time = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppStart.texts(time.getWindow().getDecorView()).toString().contains("晚上"));
        AppStart.touch(time.getButton(Dialog.BUTTON_POSITIVE));

        ReservationHelper store = new ReservationHelper(from, new ReservationDb(from));
        Calendar start = Calendar.getInstance();
        start.clear();
        start.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        await(() -> String.valueOf(store.buildSyncPayload("臺北車站", start.getTimeInMillis(), 2)).startsWith("rn-"));
        assertTrue(store.buildSyncPayload("臺北車站", start.getTimeInMillis(), 2).startsWith("rn-"));
        FavoriteItem kept = (FavoriteItem) new ReservationDb(from).findRecent(start.getTimeInMillis(), 2).get(0);
        assertEquals("臺北市中正區北平西路3號", kept.address);

        UIInfoReservation list = Robolectric.buildActivity(UIInfoReservation.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(AppStart.texts(list.getWindow().getDecorView()).contains("臺北車站"));
        for (int button : new int[] {ResourceIds.btnLeft, ResourceIds.btnCenter, ResourceIds.btnRight}) assertNull(list.findViewById(button));
        // Its row shows the place and the day and period where a tap opens the place, and no control it doesn't bind.
        ListView rows = AppStart.find(list.getWindow().getDecorView(), ListView.class);
        View row = rows.getChildAt(0);
        assertEquals(list.getWindow().getDecorView().getWidth(), row.getWidth());
        View place = row.findViewById(ResourceIds.itemClickArea);
        assertEquals(List.of("臺北車站", new SimpleDateFormat("yyyy/MM/dd").format(start.getTime()) + " 晚上"),
                AppStart.texts(place).subList(0, 2));
        List<String> shown = new ArrayList<>(AppStart.texts(place));
        shown.addAll(AppStart.texts(row.findViewById(ResourceIds.itemActionButton)));
        assertEquals(shown, AppStart.texts(row));
        AppStart.touch(place);
        assertEquals(UIInfoPOIInfo.class.getName(), Shadows.shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }
}
