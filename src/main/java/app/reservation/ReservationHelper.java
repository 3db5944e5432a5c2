package app.reservation;

import app.db.ReservationDb;
import app.settings.SearchFacade;

import android.content.Context;

import com.tortafen.model.FavoriteItem;

import java.util.ArrayList;
import java.util.Calendar;

import kr.co.citus.engine.struct.NDB_RESULT;

/**
 * The stored reservations (app.db.ReservationDb) as ReservationManager and UIInfoReservation use
 * them. A reservation is keyed by place name, the chosen day (create_time, the start of the day in
 * milliseconds) and the slot (use_frequency: 0 morning, 1 afternoon, 2 evening); its Tags column
 * holds the server's rnId, empty until the server answers. A reservation picked from the reminder
 * list, or opened on the map, is marked so the reminder no longer offers it.
 */
public class ReservationHelper {

    private final ReservationDb db;
    /** The reservations due in the current slot of today, as the last refresh found them. */
    private ArrayList items = new ArrayList();

    public ReservationHelper(Context context, ReservationDb db) {
        this.db = db;
    }

    /** Drops the reservations of past days and reloads those due in the current slot. */
    public void refresh() {
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int slot = hour < 12 ? 0 : (hour < 18 ? 1 : 2);
        long today = startOfDay(now);
        db.openDatabase();
        db.deleteOlderThan(today);
        items = db.findRecent(today, slot);
    }

    public ArrayList loadItems() {
        return items;
    }

    /** The latest reservation time among the loaded items, 0 when there is none. */
    public long latestTime() {
        long latest = 0;
        for (Object o : items) {
            latest = Math.max(latest, ((FavoriteItem) o).updateTime);
        }
        return latest;
    }

    /** True when the table is full, so a new reservation pushes out the oldest one. */
    public boolean needsConfirmation() {
        db.openDatabase();
        return db.count() >= db.maxRecords;
    }

    public boolean exists(String name, long time, int period) {
        db.openDatabase();
        return db.exists(name, time, period);
    }

    /** Stores a search result or a place; type is the icon kind the list shows it with. */
    public void saveRecord(Object target, int type, long time, int period, String rnId) {
        db.openDatabase();
        if (target instanceof NDB_RESULT) {
            db.insertSearchResult(SearchFacade.buildDetail((NDB_RESULT) target), type, time, period, rnId);
        } else if (target instanceof FavoriteItem) {
            FavoriteItem item = (FavoriteItem) target;
            item.iconType = type;
            db.insertRecord(item, time, period, rnId);
        }
    }

    public boolean removeRecord(String name, long time, int period) {
        db.openDatabase();
        return db.deleteByName(name, time, period);
    }

    /** Keeps the rnId the server gave the reservation. */
    public void updateRecord(String name, long time, int period, String rnId) {
        db.openDatabase();
        db.updateRecordWithTags(name, time, period, rnId);
    }

    /** Marks the reservation as taken, so the reminder list leaves it out. */
    public void saveChoice(String name, long time, int period) {
        db.openDatabase();
        db.updateRecord(name, time, period);
    }

    /** The rnId of the reservation, which the server's cancel request names. */
    public String buildSyncPayload(String name, long time, int period) {
        db.openDatabase();
        return db.getTags(name, time, period);
    }

    /** All reservations, newest first; getIds then gives their row ids in the same order. */
    public ArrayList loadAll() {
        return db.loadAll();
    }

    public ArrayList getIds() {
        return db.getIds();
    }

    public void deleteItems(ArrayList ids) {
        db.openDatabase();
        for (Object id : ids) {
            db.deleteById((Long) id);
        }
    }

    public void clearAll() {
        db.openDatabase();
        db.deleteAll();
    }

    private static long startOfDay(Calendar calendar) {
        Calendar day = (Calendar) calendar.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }
}
