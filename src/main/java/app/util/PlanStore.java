/*
 * Keeps a member's travel plans in step between a local plan database, preference lists of plan
 * ids and a plan server. PlanDao wraps one lazily created TripPlanDao and opens and releases it
 * around each query. PlanConverter moves POIs between the day-grouped PoiInfo2 form and the
 * Attraction form that upload requests carry. PlanIdPrefs and the static helpers build the
 * comma-terminated id lists that record which plans still need uploading or downloading again.
 * PlanSyncTasks runs each server call in an AsyncTask: onPreExecute calls the callback's onUpdate,
 * the background step sends a PlanRequest and writes successful results locally, and onPostExecute
 * reports the outcome. The editing helpers change a plan held as JSON in a preference, and
 * savePlanItems writes a plan's items to the database.
 */
package app.util;

import util.AppUtils;
import android.content.Context;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteReadOnlyDatabaseException;
import android.os.AsyncTask;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tortafen.model.Attraction;
import com.tortafen.model.CopyPlanResult;
import com.tortafen.model.DeletePlanResult;
import com.tortafen.model.PlanListResult;
import com.tortafen.model.PlanSummary;
import com.tortafen.model.PoiInfo2;
import com.tortafen.model.PoiResult;
import com.tortafen.model.PoiSummary;
import com.tortafen.model.TravelPlan;
import com.tortafen.model.TripPlanListResult;
import com.tortafen.model.UploadPlanResult;

import app.api.ServerApi;
import app.db.TripPlanDao;
import app.json.request.PlanRequest;
import app.res2.ResourceIds2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PlanStore {
    /**
     * Plan and day limits shared as mutable statics; DEFAULT_DAY is the day count uploadPlans
     * sends when a stored plan cannot be parsed into a TravelPlan.
     */
    public static int MAX_PLANS = 100;
    public static int MAX_DAYS = 3;
    public static int MIN_DAYS = 2;
    public static int DEFAULT_DAY = 1;
    /**
     * The one DAO every PlanDao method uses. getOrCreateDatabase creates it on first use and
     * initDatabase replaces it; the methods here only release it after each call.
     */
    private static TripPlanDao database;

    // Orders the items of one day by their position.
    static Comparator ITEM_ORDER = new Comparator() {
        // Sorts ascending by the order field. Equal orders return 0, and because Collections.sort
        // is stable, those items keep the order they had when grouped.
        public int compareOrder(PoiInfo2 first, PoiInfo2 second) {
            int firstOrder = first.order;
            int secondOrder = second.order;
            if(firstOrder == secondOrder) {
                return 0;
            } else {
                return firstOrder > secondOrder?1:-1;
            }
        }

        @Override
        public int compare(Object first, Object second) {
            // The raw Comparator receives Objects, so an element that is not a PoiInfo2 fails here
            // with a ClassCastException.
            return this.compareOrder((PoiInfo2)first, (PoiInfo2)second);
        }
    };

    /**
     * Static converters between the stored plan JSON, its PoiInfo2 day items and the Attraction
     * items that upload requests carry.
     */
    public abstract static class PlanConverter {
        /**
         * dayIndex is the zero-based day tab and the item stores it one-based, so tab 0 becomes
         * day 1. The order is copied unchanged, and addPoiToPlan may replace it.
         */
        public static PoiInfo2 toPlanItem(Attraction attraction, int dayIndex) {
            PoiInfo2 planItem = new PoiInfo2();
            planItem.address = attraction.address;
            planItem.poiName = attraction.name;
            planItem.lon = attraction.lon;
            planItem.lat = attraction.lat;
            planItem.phone = attraction.phone;
            planItem.day = dayIndex + 1;
            planItem.order = attraction.order;
            planItem.imageUrl = attraction.photo;
            planItem.poiId = attraction.poiId;
            return planItem;
        }

        /**
         * Never returns null: null or empty text, or JSON that fails to parse, yields an empty
         * TravelPlan, so callers can call groupPoisByDay without a check.
         */
        public static TravelPlan parsePlanDays(String planInfo) {
            TravelPlan planDays = new TravelPlan();
            if(planInfo != null && planInfo.length() > 0) {
                try {
                    JSONObject planJson = new JSONObject(planInfo);
                    planDays = new TravelPlan(planJson);
                } catch (JSONException jsonEx) {
                    jsonEx.printStackTrace();
                }
            }

            return planDays;
        }

        /**
         * Keeps the day grouping: the result holds one Attraction list per input day, in the same
         * order, and a null input gives an empty list. Day and order are copied as stored;
         * uploadPlans renumbers them afterwards.
         */
        public static ArrayList toPlanItemInputs(ArrayList days) {
            ArrayList attractions = new ArrayList();
            if(days == null) {
                return attractions;
            } else {
                for (int dayIndex = 0; dayIndex < days.size(); ++dayIndex) {
                    ArrayList planItems = (ArrayList) days.get(dayIndex);
                    ArrayList dayAttractions = new ArrayList();
                    for (int poiIndex = 0; poiIndex < planItems.size(); ++poiIndex) {
                        PoiInfo2 poi = (PoiInfo2) planItems.get(poiIndex);
                        Attraction attraction = new Attraction(
                                poi.poiName, poi.lon, poi.lat, poi.phone,
                                poi.address, poi.day, poi.order,
                                poi.imageUrl, poi.poiId);
                        dayAttractions.add(attraction);
                    }

                    attractions.add(dayAttractions);
                }

                return attractions;
            }
        }
    }

    /**
     * Database access for plan records. Each method opens the shared DAO, runs one query or
     * update, then releases it; the synchronized ones lock the PlanDao class, so writes from the
     * sync tasks' pool threads do not interleave with each other.
     */
    public abstract static class PlanDao {
        /**
         * Plans of the current display name as listed by listPlansWithTemp; syncAllPlans reads
         * this after deleting server-removed plans, so its id lists are built from the rows that
         * remain.
         */
        public static ArrayList getPlans(Context context) {
            String displayName = NavigationHelper.getDisplayName(context);
            TripPlanDao database = PlanStore.getDatabase(context);
            database.openDatabase();
            ArrayList savedPlans = database.listPlansWithTemp(displayName);
            database.release();
            return savedPlans;
        }

        /**
         * Plans stored under the current display name. A read-only database is logged and an empty
         * list is returned instead of an exception.
         */
        public static ArrayList getLocalPlans(Context context) {
            String displayName = NavigationHelper.getDisplayName(context);
            ArrayList localPlans = new ArrayList();
            try {
                TripPlanDao database = PlanStore.getDatabase(context);
                database.openDatabase();
                localPlans = database.listPlansByMember(displayName);
                database.release();
            } catch (SQLiteReadOnlyDatabaseException e) {
                e.printStackTrace();
            }
            return localPlans;
        }

        /**
         * The sync tasks read this record before rewriting it under a server-assigned id.
         */
        public static PlanSummary getPlan(Context context, String planId) {
            TripPlanDao database = PlanStore.getDatabase(context);
            database.openDatabase();
            PlanSummary record = database.findByPlanId(planId);
            database.release();
            return record;
        }

        public static PlanSummary getPlanByKey(Context context, String key) {
            TripPlanDao database = PlanStore.getDatabase(context);
            database.openDatabase();
            PlanSummary plan = database.findByReplacePlanId(key);
            database.release();
            return plan;
        }

        /**
         * Plans stored under the fixed owner "suggest_paln", the owner fetchPlanList stamps on
         * suggested plans. Any failure is logged and null is returned, so callers must handle
         * null.
         */
        public static ArrayList getSuggestPlans(Context context) {
            ArrayList suggestPlans = null;
            try {
                TripPlanDao database = PlanStore.getDatabase(context);
                database.openDatabase();
                suggestPlans = database.listAllByMember("suggest_paln");
                database.release();
            } catch (SQLiteReadOnlyDatabaseException sqlEx) {
                sqlEx.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return suggestPlans;
        }

        /**
         * Deletes through deleteAll, with no member filter applied here.
         */
        public static synchronized void clearAll(Context context) {
            TripPlanDao database = PlanStore.getDatabase(context);
            database.openDatabase();
            database.deleteAll();
            database.release();
        }

        /**
         * Hands the old id, the new key, the member name and a number to replacePlan; the upload
         * paths call it to move a record from its local id to the id the server returned, passing
         * the server update time as the number.
         */
        public static void updatePlanFields(Context context, String planId, String key, String mUserId, int planStatus) {
            try {
                TripPlanDao database = PlanStore.getDatabase(context);
                database.openDatabase();
                database.replacePlan(planId, key, mUserId, planStatus);
                database.release();
            } catch (SQLiteReadOnlyDatabaseException e) {
                e.printStackTrace();
            }
        }

        /**
         * Writes a plan's JSON, a number and the sync flag through updatePlanDetail; the fetch
         * paths pass 0 and false, savePlanItems passes true.
         */
        public static synchronized void updatePlanTime(Context context, String planId, String planInfo, int planStatus, boolean sync) {
            try {
                TripPlanDao database = PlanStore.getDatabase(context);
                database.openDatabase();
                database.updatePlanDetail(planId, planInfo, planStatus, sync);
                database.release();
            } catch (SQLiteReadOnlyDatabaseException e) {
                e.printStackTrace();
            }
        }

        /**
         * planIds and planInfos are parallel lists: entry i of each belongs to the same plan, so
         * planInfos must be at least as long as planIds. The DAO stays open for the whole batch.
         */
        public static synchronized void updatePlanTimes(Context context, ArrayList planIds, ArrayList planInfos, int planStatus, boolean isSync) {
            try {
                TripPlanDao tripPlanDao = PlanStore.getDatabase(context);
                tripPlanDao.openDatabase();
                for (int i = 0; i < planIds.size(); ++i) {
                    tripPlanDao.updatePlanDetail((String) planIds.get(i), (String) planInfos.get(i), planStatus, isSync);
                }
                tripPlanDao.release();
            } catch (SQLiteReadOnlyDatabaseException e) {
                e.printStackTrace();
            }
        }

        public static synchronized void updatePlanFlag(Context context, String planId, String flag, boolean isSync) {
            try {
                TripPlanDao database = PlanStore.getDatabase(context);
                database.openDatabase();
                database.updatePlanName(planId, flag, isSync);
                database.release();
            } catch (SQLiteReadOnlyDatabaseException e) {
                e.printStackTrace();
            }
        }

        /**
         * Null or empty input does nothing. A record whose id is in the pending-upload list is not
         * passed to savePlan, so a server copy does not replace a local plan still waiting to
         * upload. An error is logged, sent to Crashlytics, and ends the loop, leaving later
         * records unsaved.
         */
        public static synchronized void savePlans(Context context, ArrayList planRecords) {
            if (planRecords != null && !planRecords.isEmpty()) {
                // For an empty preference this array holds one empty string, which matches only an
                // empty plan id.
                String[] deletedPlanIds = PlanIdPrefs.getDeletedIds(context);
                try {
                    TripPlanDao tripPlanDao = PlanStore.getDatabase(context);
                    for (int i = 0; i < planRecords.size(); ++i) {
                        boolean shouldSave = true;
                        if (deletedPlanIds != null) {
                            for (String planId : deletedPlanIds) {
                                // The scan continues after a match; the flag only ever turns
                                // false.
                                if (planId.equals(((PlanSummary) planRecords.get(i)).planId)) {
                                    shouldSave = false;
                                }
                            }
                        }
                        if (shouldSave) {
                            tripPlanDao.savePlan((PlanSummary) planRecords.get(i));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }

        /**
         * planIds must not be null, since it is iterated directly; every id is deleted inside one
         * open and release.
         */
        public static synchronized void deletePlans(Context context, ArrayList planIds) {
            try {
                TripPlanDao database = PlanStore.getDatabase(context);
                database.openDatabase();
                Iterator planIdIterator = planIds.iterator();
                while (planIdIterator.hasNext()) {
                    String planId = (String) planIdIterator.next();
                    database.deleteByPlanId(planId);
                }
                database.release();
            } catch (SQLiteReadOnlyDatabaseException sqEx) {
                sqEx.printStackTrace();
            }
        }
    }

    /**
     * Reads and writes the comma-terminated id lists kept in SettingsStore.FavoritePrefs. Each
     * entry is an id followed by a comma, e.g. "p1,p2,", so appending is plain concatenation and
     * splitting drops the trailing empty part.
     */
    public abstract static class PlanIdPrefs {
        /**
         * Replaces local member plans with the given server JSON records and rebuilds the member
         * redownload list from them.
         */
        public static void resetPlanSync(Context context, ArrayList records) {
            String userName = NavigationHelper.getDisplayName(context);
            ArrayList planRecords = PlanStore.toPlanRecords(records, userName);
            markSyncTime(planRecords);
            // The snapshot is read before savePlans, so savePlanIds compares the server list with
            // the rows as they were before this save.
            ArrayList localPlanRecords = PlanDao.getPlans(context);
            PlanDao.savePlans(context, planRecords);
            // Cleared only after the save above, which still read the old list and so kept pending
            // plans from being overwritten.
            SettingsStore.FavoritePrefs.setMemberNeedUploadPlanId(context, "");
            savePlanIds(context, planRecords, localPlanRecords);
        }

        /**
         * Copies each record's updateTimeUtc into timestamp, changing the records in place.
         */
        public static void markSyncTime(ArrayList planRecords) {
            Iterator planIterator = planRecords.iterator();
            while (planIterator.hasNext()) {
                PlanSummary planSummary = (PlanSummary) planIterator.next();
                planSummary.timestamp = planSummary.updateTimeUtc;
            }
        }

        /**
         * Stores, replacing the previous value, the ids of server plans whose local copy is older
         * or has no JSON as the member redownload list.
         */
        static void savePlanIds(Context context, ArrayList planRecords, ArrayList localPlanRecords) {
            String ids = PlanStore.buildIdList(context, planRecords, localPlanRecords);
            SettingsStore.FavoritePrefs.setMemberRedownloadPlanId(context, ids);
        }

        /**
         * A JSONException ends the loop and keeps the objects read so far; null or empty input
         * gives an empty list.
         */
        public static ArrayList toJsonObjectList(JSONArray jsonArray) {
            ArrayList objectList = new ArrayList();
            if (jsonArray != null && jsonArray.length() > 0) {
                try {
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        objectList.add(jsonArray.getJSONObject(i));
                    }
                } catch (JSONException jsonEx) {
                    jsonEx.printStackTrace();
                }
            }
            return objectList;
        }

        /**
         * No duplicate check is made; e.g. "a," with "b" appended becomes "a,b,".
         */
        public static void appendPlanId(Context context, String planId) {
            String ids = SettingsStore.FavoritePrefs.getMemberRedownloadPlanId(context);
            ids = ids + planId + ",";
            SettingsStore.FavoritePrefs.setMemberRedownloadPlanId(context, ids);
        }

        /**
         * Splits the pending-upload list. String.split drops trailing empty strings, so "a,b,"
         * gives [a, b], while an empty list gives [""], one empty string, never an empty array.
         */
        public static String[] getDeletedIds(Context context) {
            String deletedIds = SettingsStore.FavoritePrefs.getMemberNeedUploadPlanId(context);
            String[] ids = deletedIds.split(",");
            int count = ids.length;
            if(ids.length == 1 && ids[0].length() == 0) {
                ;
            }

            return ids;
        }

        /**
         * type 0 reads the member redownload list and type 1 the suggested-plan redownload list;
         * any other type splits an empty string. The split behaves as in getDeletedIds.
         */
        public static String[] getPlanIds(Context context, int type) {
            String s = "";
            switch(type) {
                case 0:
                    s = SettingsStore.FavoritePrefs.getMemberRedownloadPlanId(context);
                    break;
                case 1:
                    s = SettingsStore.FavoritePrefs.getSuggestRedownloadPlanId(context);

            }
            String[] ids = s.split(",");
            int count = ids.length;
            if(ids.length == 1 && ids[0].length() == 0) {
                ;
            }
            return ids;
        }
    }

    /**
     * Server round trips, each an AsyncTask run on a newly created cached thread pool.
     * onPreExecute and onPostExecute run on the main thread and call the TripCallback; the request
     * and the local writes run on the pool thread.
     */
    public abstract static class PlanSyncTasks {
        /**
         * Uploads one plan's attractions with a type 2 request. planIds must hold at least five
         * strings: the local plan id followed by four fields copied as they stand into the
         * request.
         */
        public static void updatePlanDetail(Context context, TripCallback callback, ArrayList planIds, ArrayList attractions) {
            (new AsyncTask() {
                // Starts a detail fetch for the new id, which drives the callback from then on.
                // The toast shows only for a non-null empty id, and the fetch still runs after it.
                void showPlanDetail(Context context, String planId) {
                    if(planId != null && planId.isEmpty()) {
                        Toast.makeText(context, "Plan id is null", 0).show();
                    }

                    PlanSyncTasks.fetchPlanDetail(context, new String[]{planId}, callback);
                }

                protected UploadPlanResult updateInBackground(Void... params) {
                    String[] ids = new String[0];
                    // A local id with the "temp_crate_plan_id" prefix is sent as an empty id; the
                    // other four entries go unchanged.
                    if (((String)planIds.get(0)).startsWith("temp_crate_plan_id")) {
                        ids = new String[]{"", (String)planIds.get(1), (String)planIds.get(2), (String)planIds.get(3), (String)planIds.get(4)};
                    } else {
                        ids = new String[]{(String)planIds.get(0), (String)planIds.get(1), (String)planIds.get(2), (String)planIds.get(3), (String)planIds.get(4)};
                    }
                    PlanRequest request = new PlanRequest("", 2, ids, attractions);
                    UploadPlanResult uploadPlanResult = ServerApi.PlanApi.uploadPlan(context, request);
                    if(uploadPlanResult != null && uploadPlanResult.getResultCode() == 1) {
                        applyUpdate(uploadPlanResult);
                    }

                    return uploadPlanResult;
                }

                // Runs on the background thread after code 1 and rewrites the local row found by
                // planIds[0] under the server's id, with the member name and the server update
                // time. Both branches do the same work: a prefixed id needs only a non-empty
                // server id, any other also needs a non-empty local id.
                void applyUpdate(UploadPlanResult uploadPlanResult) {
                    if (((String)planIds.get(0)).startsWith("temp_crate_plan_id")) {
                        if (!uploadPlanResult.getPlanId().isEmpty()) {
                            PlanSummary planSummary = PlanDao.getPlan(context, (String)planIds.get(0));
                            planSummary.planId = uploadPlanResult.getPlanId();
                            planSummary.detailText = NavigationHelper.getDisplayName(context);
                            planSummary.updateTimeUtc = uploadPlanResult.getUpdateTime();
                            planSummary.updateTime = FormatUtils.formatDateTime(planSummary.updateTimeUtc, true);
                            PlanDao.updatePlanFields(context, (String)planIds.get(0), planSummary.planId, planSummary.detailText, planSummary.updateTimeUtc);
                        }
                    } else if (!((String)planIds.get(0)).isEmpty() && !uploadPlanResult.getPlanId().isEmpty()) {
                        PlanSummary planSummary = PlanDao.getPlan(context, (String)planIds.get(0));
                        planSummary.planId = uploadPlanResult.getPlanId();
                        planSummary.detailText = NavigationHelper.getDisplayName(context);
                        planSummary.updateTimeUtc = uploadPlanResult.getUpdateTime();
                        planSummary.updateTime = FormatUtils.formatDateTime(planSummary.updateTimeUtc, true);
                        PlanDao.updatePlanFields(context, (String)planIds.get(0), planSummary.planId, planSummary.detailText, planSummary.updateTimeUtc);
                    }

                }

                // Appends planIds[0] to the pending-upload list so a later syncAllPlans uploads it
                // again, e.g. "a," becomes "a,p9,".
                void appendFailedId() {
                    String currentUpload = SettingsStore.FavoritePrefs.getMemberNeedUploadPlanId(context);
                    currentUpload = currentUpload + (String)planIds.get(0) + ",";
                    SettingsStore.FavoritePrefs.setMemberNeedUploadPlanId(context, currentUpload);
                }

                @Override
                protected Object doInBackground(Object[] params) {
                    // The raw AsyncTask passes an Object array; the cast to Void[] holds because
                    // the task is always started with new Void[0].
                    return this.updateInBackground((Void[])params);
                }

                // Failure, meaning null or a code other than 1, records the id for retry and calls
                // onStop. Success hands over to fetchPlanDetail, which calls onUpdate again and
                // then onStart or onStop; a success whose branch condition fails calls no further
                // callback.
                protected void onUpdateDone(UploadPlanResult uploadPlanResult) {
                    if(uploadPlanResult == null || uploadPlanResult.getResultCode() != 1) {
                        this.appendFailedId();
                        callback.onStop();
                    } else {
                        if (((String)planIds.get(0)).startsWith("temp_crate_plan_id")) {
                            if (!uploadPlanResult.getPlanId().isEmpty()) {
                                this.showPlanDetail(context, uploadPlanResult.getPlanId());
                            }
                        } else if (!((String)planIds.get(0)).isEmpty() && !uploadPlanResult.getPlanId().isEmpty()) {
                            this.showPlanDetail(context, uploadPlanResult.getPlanId());
                        }
                    }
                }

                @Override
                protected void onPostExecute(Object result) {
                    this.onUpdateDone((UploadPlanResult)result);
                }

                @Override
                protected void onPreExecute() {
                    callback.onUpdate();
                }
            }).executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
        }

        /**
         * Copies plan planId on the server with a type 3 request, stores the copy locally under
         * the new id, then fetches its detail.
         */
        public static void createPlan(Context context, String planId, TripCallback callback) {
            (new AsyncTask() {
                // An empty or null new id calls DebugFlags.reportMissing and stores nothing.
                void cacheCreatedPlan(CopyPlanResult copyPlanResult) {
                    String newPlanId = copyPlanResult.getPlanId();
                    int updateTime = copyPlanResult.getUpdateTime();
                    if(newPlanId != null && !newPlanId.isEmpty()) {
                        this.saveNewPlan(newPlanId, updateTime);
                        this.fetchPlanDetailById(context, newPlanId);
                    } else {
                        DebugFlags.reportMissing();
                    }
                }

                // Loads the source record, gives it the new id and the current member, zeroes
                // status and timestamp, and saves it through savePlans.
                void saveNewPlan(String newPlanId, int updateTime) {
                    PlanSummary plan = PlanDao.getPlan(context, planId);
                    plan.planId = newPlanId;
                    plan.detailText = NavigationHelper.getDisplayName(context);
                    plan.updateTimeUtc = updateTime;
                    plan.status = 0;
                    plan.timestamp = 0L;
                    String planInfo = plan.rawPlanJson;
                    if(planInfo != null && !planInfo.isEmpty()) {
                        // String.replace changes every exact "status":1 in the stored JSON text to
                        // "status":0 before the text is parsed below; other spacing is left as it
                        // is.
                        planInfo = planInfo.replace("\"status\":1", "\"status\":0");
                        plan.rawPlanJson = planInfo;
                    }

                    // Parsing after the replacement keeps that change; planShare is cleared before
                    // the plan is written back as JSON.
                    TravelPlan travelPlan = plan.parseTravelPlan();
                    travelPlan.planShare = "";
                    plan.rawPlanJson = travelPlan.toJsonString();
                    ArrayList planRecords = new ArrayList();
                    planRecords.add(plan);
                    PlanDao.savePlans(context, planRecords);
                }

                // Starts the detail fetch from the background thread; that task then calls the
                // callback's onStart or onStop.
                void fetchPlanDetailById(Context context, String newPlanId) {
                    PlanSyncTasks.fetchPlanDetail(context, new String[]{newPlanId}, callback);
                }

                protected CopyPlanResult createInBackground(Void... params) {
                    String[] ids = new String[]{planId};
                    PlanRequest request = new PlanRequest("", 3, ids);
                    CopyPlanResult copyPlanResult = ServerApi.PlanApi.copyPlan(context, request);
                    if(copyPlanResult != null && copyPlanResult.getResultCode() == 1) {
                        this.cacheCreatedPlan(copyPlanResult);
                    }

                    return copyPlanResult;
                }

                @Override
                protected Object doInBackground(Object[] params) {
                    return this.createInBackground((Void[])params);
                }

                // Only failure is reported here; on success the nested detail fetch reports the
                // outcome.
                protected void handleCreateResult(CopyPlanResult copyPlanResult) {
                    if(copyPlanResult == null || copyPlanResult.getResultCode() != 1) {
                        callback.onStop();
                    }

                }

                @Override
                protected void onPostExecute(Object result) {
                    this.handleCreateResult((CopyPlanResult)result);
                }

                @Override
                protected void onPreExecute() {
                    callback.onUpdate();
                }
            }).executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
        }

        /**
         * Downloads full plan JSON for the given ids with a type 1 request and stores each plan's
         * JSON in its local row. callback may be null.
         */
        public static void fetchPlanDetail(Context context, String[] planIds, TripCallback callback) {
            (new AsyncTask() {
                // Each returned JSON object is stored under the planId parsed from it;
                // updatePlanTimes then writes all of them with 0 and sync false.
                void saveDetails(TripPlanListResult result) {
                    ArrayList dataList = result.getPlans();
                    ArrayList planIds = new ArrayList();
                    ArrayList planInfos = new ArrayList();
                    for (JSONObject jsonObject : (ArrayList<JSONObject>) dataList) {
                        TravelPlan planDays = new TravelPlan((JSONObject) jsonObject);
                        planIds.add(planDays.planId);
                        planInfos.add(jsonObject.toString());
                    }

                    PlanDao.updatePlanTimes(context, planIds, planInfos, 0, false);
                }

                protected TripPlanListResult fetchInBackground(Void... params) {
                    PlanRequest request = new PlanRequest("", 1, planIds);
                    TripPlanListResult getPlanDetailResult = ServerApi.PlanApi.getPlanDetail(context, request);
                    if(getPlanDetailResult != null && getPlanDetailResult.getResultCode() == 1) {
                        this.saveDetails(getPlanDetailResult);
                    }

                    return getPlanDetailResult;
                }

                @Override
                protected Object doInBackground(Object[] params) {
                    return this.fetchInBackground((Void[])params);
                }

                // A null result calls no callback; code 1 calls onStart and any other code calls
                // onStop.
                protected void handleDetailResult(TripPlanListResult getPlanDetailResult) {
                    if(getPlanDetailResult != null && !getPlanDetailResult.equals("[]")) {
                        int resultCode = getPlanDetailResult.getResultCode();
                        if(resultCode != 1) {
                            if(callback != null) {
                                callback.onStop();
                            }
                        } else if(callback != null) {
                            callback.onStart();
                        }

                    }
                }

                @Override
                protected void onPostExecute(Object getPlanDetailResult) {
                    this.handleDetailResult((TripPlanListResult) getPlanDetailResult);
                }

                @Override
                protected void onPreExecute() {
                    if(callback != null) {
                        callback.onUpdate();
                    }

                }
            }).executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
        }

        /**
         * Downloads the suggested-plan list with a type 0 request, stores it under the
         * "suggest_paln" owner, and when showSuggest is set fetches details for suggested plans
         * whose local copy is stale.
         */
        public static void fetchPlanList(Context context, TripCallback callback, boolean showSuggest) {
            (new AsyncTask() {
                void saveList(PlanListResult getTravelPlanListResult) {
                    this.updateSuggestPlans(getTravelPlanListResult);
                }

                // Compares against localRecords, the snapshot read before saving, and stores the
                // result as the suggest redownload list.
                void saveSuggestIds(ArrayList records, ArrayList localRecords) {
                    String ids = PlanStore.buildIdList(context, records, localRecords);
                    SettingsStore.FavoritePrefs.setSuggestRedownloadPlanId(context, ids);
                }

                protected PlanListResult fetchInBackground(Void... params) {
                    String[] planIds = new String[0];
                    PlanRequest request = new PlanRequest("", 0, planIds);
                    PlanListResult getTravelPlanListResult = ServerApi.PlanApi.getTravelPlanList(context, request);
                    if(getTravelPlanListResult != null && getTravelPlanListResult.getResultCode() == 1) {
                        this.saveList(getTravelPlanListResult);
                    }

                    return getTravelPlanListResult;
                }

                // Records in HasGetServerSuggestList whether the list arrived: false for a null
                // result or a code other than 1, true for code 1.
                protected void handleResult(PlanListResult getTravelPlanListResult) {
                    if(getTravelPlanListResult == null) {
                        if(callback != null) {
                            callback.onStop();
                        }

                        SettingsStore.FavoritePrefs.setHasGetServerSuggestList(context, false);
                        return;
                    }

                    if(getTravelPlanListResult.getResultCode() != 1) {
                        if(callback != null) {
                            callback.onStop();
                        }

                        SettingsStore.FavoritePrefs.setHasGetServerSuggestList(context, false);
                    } else {
                        SettingsStore.FavoritePrefs.setHasGetServerSuggestList(context, true);
                        if(showSuggest) {
                            // Reads the list that saveSuggestIds wrote on the background thread
                            // before this method ran.
                            String[] planIds = PlanIdPrefs.getPlanIds(context, 1);
                            PlanSyncTasks.fetchPlanDetail(context, planIds, callback);
                        }
                    }

                }

                // The local suggest plans are read before savePlans runs, so saveSuggestIds
                // compares the server list with the rows as they were before this download.
                void updateSuggestPlans(PlanListResult getTravelPlanListResult) {
                    ArrayList localRecords = PlanDao.getSuggestPlans(context);
                    ArrayList planRecords = PlanStore.toPlanRecords(getTravelPlanListResult.getPlans(), "suggest_paln");
                    PlanDao.savePlans(context, planRecords);
                    this.saveSuggestIds(planRecords, localRecords);
                }

                @Override
                protected Object doInBackground(Object[] params) {
                    return this.fetchInBackground((Void[])params);
                }

                @Override
                protected void onPostExecute(Object result) {
                    this.handleResult((PlanListResult)result);
                }

                @Override
                protected void onPreExecute() {
                    // Cleared at the start so the flag reads false until handleResult sets it.
                    SettingsStore.FavoritePrefs.setHasGetServerSuggestList(context, false);
                    if(callback != null) {
                        callback.onUpdate();
                    }

                }
            }).executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
        }

        /**
         * Uploads each pending local plan, then downloads details for the member redownload list,
         * and calls onStart at the end whatever the outcome; callback must not be null.
         */
        public static void uploadPlans(Context context, TripCallback callback, String[] uploadIds, String[] removedIds) {
            (new AsyncTask() {
                // Renumbers every item by day and position and returns them as one list.
                ArrayList flattenDays(ArrayList dayItems) {
                    ArrayList result = new ArrayList();
                    if (dayItems == null) {
                        return result;
                    }
                    // Numbers are one-based list positions, e.g. the second item of the first day
                    // gets day 1, order 2. Items are changed in place, so dayItems shows the new
                    // numbers too, and null days are skipped.
                    for (int dayIndex = 0; dayIndex < dayItems.size(); ++dayIndex) {
                        ArrayList currentDay = (ArrayList) dayItems.get(dayIndex);
                        if (currentDay != null) {
                            for (int itemIndex = 0; itemIndex < currentDay.size(); ++itemIndex) {
                                Attraction item = (Attraction) currentDay.get(itemIndex);
                                item.order = itemIndex + 1;
                                item.day = dayIndex + 1;
                                ((Attraction) ((ArrayList) dayItems.get(dayIndex)).get(itemIndex)).order = item.order;
                                ((Attraction) ((ArrayList) dayItems.get(dayIndex)).get(itemIndex)).day = item.day;
                                result.add(item);
                            }
                        }
                    }
                    return result;
                }

                // Appends the id to the pending-upload list after a failed upload, e.g. "" becomes
                // "p1,".
                void appendPendingId(String pendingId) {
                    String updated = SettingsStore.FavoritePrefs.getMemberNeedUploadPlanId(context);
                    updated = updated + pendingId + ",";
                    SettingsStore.FavoritePrefs.setMemberNeedUploadPlanId(context, updated);
                }

                // Does nothing when the server returns an empty id. Otherwise moves the local row
                // from localId to the server id and adds the server id to the member redownload
                // list, so syncDetails in this same task downloads the server's copy.
                void applyUploadResult(UploadPlanResult uploadPlanResult, String localId, PlanSummary localSummary) {
                    if (!uploadPlanResult.getPlanId().isEmpty()) {
                        localSummary.planId = uploadPlanResult.getPlanId();
                        localSummary.detailText = NavigationHelper.getDisplayName(context);
                        localSummary.updateTimeUtc = uploadPlanResult.getUpdateTime();
                        localSummary.updateTime = FormatUtils.formatDateTime(localSummary.updateTimeUtc, true);
                        PlanDao.updatePlanFields(context, localId, localSummary.planId, localSummary.detailText, localSummary.updateTimeUtc);
                        PlanIdPrefs.appendPlanId(context, uploadPlanResult.getPlanId());
                    }
                }

                // Removes each whole entry for memberId from the pending-upload list. The
                // lookbehind needs the start or a comma before the id and the pattern takes its
                // trailing comma, so removing "b" from "a,b,ab," gives "a,ab,"; Pattern.quote
                // stops characters in the id acting as regex syntax.
                void removeFromMember(Context context, String memberId) {
                    String memberIds = SettingsStore.FavoritePrefs.getMemberNeedUploadPlanId(context);
                    memberIds = memberIds.replaceAll("(?<=^|,)" + Pattern.quote(memberId) + ",", "");
                    SettingsStore.FavoritePrefs.setMemberNeedUploadPlanId(context, memberIds);
                }

                // Downloads details for every id in the member redownload list, including any that
                // applyUploadResult has just added.
                void syncDetails() {
                    String[] planIds = PlanIdPrefs.getPlanIds(context, 0);
                    // An empty preference splits to [""], which Arrays.toString prints as "[]", so
                    // that case returns without a request.
                    if(planIds == null || planIds.length < 0 || Arrays.toString(planIds).equals("[]")) {
                        return;
                    }

                    PlanRequest request = new PlanRequest("", 1, planIds);
                    TripPlanListResult getPlanDetailResult = ServerApi.PlanApi.getPlanDetail(context, request);
                    if(getPlanDetailResult != null && !getPlanDetailResult.equals("[]")) {
                        int resultCode = getPlanDetailResult.getResultCode();
                        if(resultCode == 1) {
                            this.saveDetails(getPlanDetailResult);
                        }

                    }
                }

                // Same storing step as in fetchPlanDetail: each returned JSON is written to the
                // row of the planId parsed from it, with 0 and sync false.
                void saveDetails(TripPlanListResult getPlanDetailResult) {
                    ArrayList planDataList = getPlanDetailResult.getPlans();
                    ArrayList planIds = new ArrayList();
                    ArrayList planInfos = new ArrayList();
                    for (JSONObject data : (ArrayList<JSONObject>) planDataList) {
                        TravelPlan planDays = new TravelPlan((JSONObject) data);
                        planIds.add(planDays.planId);
                        planInfos.add(data.toString());
                    }

                    PlanDao.updatePlanTimes(context, planIds, planInfos, 0, false);
                }

                // For each non-empty pending id, loads the record, rebuilds its items in day and
                // order sequence, and uploads them with a type 2 request whose ids are the server
                // id, the name, an empty field, the day count and the plan type.
                void uploadLocalPlans() {
                    if (uploadIds == null || uploadIds.length == 0) {
                        return;
                    }

                    try {
                        for (int i = 0; i < uploadIds.length; ++i) {
                            if (!uploadIds[i].isEmpty()) {
                                PlanSummary selectedPlanRecord = PlanDao.getPlan(context, uploadIds[i]);
                                // A record missing locally is dropped from the pending list and
                                // the method returns.
                                if (selectedPlanRecord == null) {
                                    removeFromMember(context, uploadIds[i]);
                                    return;
                                }

                                // getSortedPlanDays sorts each day by order first, so flattenDays
                                // hands out 1, 2, 3 in that sequence.
                                ArrayList allPlanItems = PlanStore.getSortedPlanDays(context, uploadIds[i]);
                                ArrayList plan = new ArrayList();
                                plan = PlanConverter.toPlanItemInputs(allPlanItems);
                                plan = this.flattenDays(plan);
                                String mUserId = selectedPlanRecord.planId;
                                // A local id with this prefix is uploaded as an empty id.
                                if (mUserId.startsWith("temp_crate_plan_id")) {
                                    mUserId = "";
                                }

                                // Falls back to DEFAULT_DAY, 1, when the stored JSON cannot be
                                // parsed into a TravelPlan.
                                int planStatus = PlanStore.DEFAULT_DAY;
                                TravelPlan planDays = selectedPlanRecord.parseTravelPlan();
                                if(planDays != null) {
                                    planStatus = planDays.days;
                                }

                                String[] planIds = new String[]{mUserId, selectedPlanRecord.name, "", String.valueOf(planStatus), String.valueOf(selectedPlanRecord.planType)};
                                PlanRequest request = new PlanRequest("", 2, planIds, plan);
                                UploadPlanResult uploadPlanResult = ServerApi.PlanApi.uploadPlan(context, request);
                                // Success moves the row to the server id and drops the local id
                                // from the pending list; failure appends the id to the pending
                                // list.
                                if(uploadPlanResult != null && uploadPlanResult.getResultCode() == 1) {
                                    this.applyUploadResult(uploadPlanResult, uploadIds[i], selectedPlanRecord);
                                    this.removeFromMember(context, uploadIds[i]);
                                } else {
                                    this.appendPendingId(uploadIds[i]);
                                }
                            }
                        }
                    } catch (SQLiteDatabaseLockedException ex) {
                        ex.printStackTrace();
                    }

                }

                // Uploads run first so that plans given a server id are already in the redownload
                // list when syncDetails reads it; the returned 0 is not read.
                protected Integer uploadInBackground(Void... params) {
                    this.uploadLocalPlans();
                    this.syncDetails();
                    return 0;
                }

                @Override
                protected Object doInBackground(Object[] params) {
                    return this.uploadInBackground((Void[])params);
                }

                // Calls onStart even when uploads failed; failures show only in the pending-upload
                // list.
                protected void onUploadDone(Integer result) {
                    callback.onStart();
                }

                @Override
                protected void onPostExecute(Object result) {
                    this.onUploadDone((Integer)result);
                }

                @Override
                protected void onPreExecute() {
                    callback.onUpdate();
                }
            }).executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
        }

        /**
         * Deletes a plan on the server with a type 4 request; the local row and its pending-upload
         * entry are removed only when the server answers code 1.
         */
        public static void deletePlan(Context context, String planId, TripCallback callback) {
            (new AsyncTask() {
                void removeLocal() {
                    String deletedIds = SettingsStore.FavoritePrefs.getMemberNeedUploadPlanId(context);
                    // Same whole-entry removal as removeFromMember in uploadPlans: the id with its
                    // comma, only where it starts the list or follows a comma.
                    deletedIds = deletedIds.replaceAll("(?<=^|,)" + Pattern.quote(planId) + ",", "");
                    SettingsStore.FavoritePrefs.setMemberNeedUploadPlanId(context, deletedIds);
                }

                void removeFromDb() {
                    ArrayList deletedIds = new ArrayList();
                    deletedIds.add(planId);
                    PlanStore.PlanDao.deletePlans(context, deletedIds);
                    this.removeLocal();
                }

                protected DeletePlanResult deleteInBackground(Void... params) {
                    String[] ids = new String[]{planId};
                    PlanRequest request = new PlanRequest("", 4, ids);
                    DeletePlanResult deletePlanResult = ServerApi.PlanApi.deletePlan(context, request);
                    if(deletePlanResult != null && deletePlanResult.getResultCode() == 1) {
                        this.removeFromDb();
                    }

                    return deletePlanResult;
                }

                @Override
                protected Object doInBackground(Object[] params) {
                    return this.deleteInBackground((Void[])params);
                }

                // Code 1 calls onStart; a null result or any other code calls onStop. callback
                // must not be null.
                protected void handleDeleteResult(DeletePlanResult deletePlanResult) {
                    if(deletePlanResult == null || deletePlanResult.getResultCode() != 1) {
                        callback.onStop();
                    } else {
                        callback.onStart();
                    }

                }

                @Override
                protected void onPostExecute(Object result) {
                    this.handleDeleteResult((DeletePlanResult)result);
                }

                @Override
                protected void onPreExecute() {
                    callback.onUpdate();
                }
            }).executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
        }

        /**
         * Full member sync: fetches the server plan list, brings local rows and both id lists in
         * line with it, then hands pending uploads and stale downloads to uploadPlans.
         */
        public static void syncAllPlans(Context context, TripCallback callback) {
            (new AsyncTask() {
                void updateUploadIds(ArrayList records, ArrayList localRecords) {
                    String uploadIds = PlanStore.buildUploadIds(records, localRecords);
                    SettingsStore.FavoritePrefs.setMemberNeedUploadPlanId(context, uploadIds);
                }

                void saveMemberIds(Context context, ArrayList records, ArrayList localRecords) {
                    String memberIds = PlanStore.buildIdList(context, records, localRecords);
                    SettingsStore.FavoritePrefs.setMemberRedownloadPlanId(context, memberIds);
                }

                // Plans missing on the server are deleted first, the remaining rows are read, both
                // id lists are built from them, and only then are the server records saved. Saving
                // last lets savePlans skip ids that updateUploadIds has just marked pending, so
                // newer local edits stay, and both comparisons use local update times from before
                // the save.
                void updateLocalPlans(PlanListResult getTravelPlanListResult) {
                    String userName = NavigationHelper.getDisplayName(context);
                    ArrayList records = PlanStore.toPlanRecords(getTravelPlanListResult.getPlans(), userName);
                    ArrayList localRecords = PlanStore.PlanDao.getLocalPlans(context);
                    PlanStore.deleteRemovedPlans(context, records, localRecords);
                    ArrayList savedRecords = PlanStore.PlanDao.getPlans(context);
                    this.saveMemberIds(context, records, savedRecords);
                    this.updateUploadIds(records, savedRecords);
                    PlanStore.PlanDao.savePlans(context, records);
                }

                void handleListResult(PlanListResult getTravelPlanListResult) {
                    if(getTravelPlanListResult == null) {
                        return;
                    }

                    if(getTravelPlanListResult.getResultCode() == 1) {
                        this.updateLocalPlans(getTravelPlanListResult);
                    }

                }

                // The list is applied on the background thread, so finishSync on the main thread
                // reads the updated preferences.
                protected PlanListResult fetchInBackground(Void... params) {
                    String[] planIds = new String[0];
                    PlanRequest request = new PlanRequest("", 0, planIds);
                    PlanListResult getTravelPlanListResult = ServerApi.PlanApi.getPlanList(context, request);
                    this.handleListResult(getTravelPlanListResult);
                    return getTravelPlanListResult;
                }

                // Runs even when the list fetch failed, using whatever id lists are stored. With
                // work pending, the pending-upload ids go to uploadPlans as the plans to upload,
                // and that task calls onUpdate again and later onStart.
                void finishSync(PlanListResult getTravelPlanListResult) {
                    String[] detailIds = PlanStore.PlanIdPrefs.getPlanIds(context, 0);
                    String[] pendingIds = PlanStore.PlanIdPrefs.getDeletedIds(context);
                    if(AppUtils.isEmptyArray(pendingIds) && AppUtils.isEmptyArray(detailIds)) {
                        if(callback != null) {
                            callback.onStart();
                        }

                    } else {
                        PlanSyncTasks.uploadPlans(context, callback, pendingIds, detailIds);
                    }
                }

                @Override
                protected Object doInBackground(Object[] params) {
                    return this.fetchInBackground((Void[])params);
                }

                @Override
                protected void onPostExecute(Object result) {
                    this.finishSync((PlanListResult)result);
                }

                @Override
                protected void onPreExecute() {
                    if(callback != null) {
                        callback.onUpdate();
                    }

                }
            }).executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
        }
    }

    /**
     * Package-private access to the shared DAO; the context is used only if the DAO does not exist
     * yet.
     */
    static TripPlanDao getDatabase(Context context) {
        return getOrCreateDatabase(context);
    }

    /**
     * Creates the DAO only while the field is null; later calls ignore the context argument.
     */
    private static TripPlanDao getOrCreateDatabase(Context context) {
        if(database == null) {
            initDatabase(context);
        }

        return database;
    }

    /**
     * Adds an attraction to the last selected day tab of the plan being edited, which is held as
     * JSON in OriginalRawPlanDetail rather than in the database. The selected page index is
     * zero-based.
     */
    public static void addPoiToPlan(Context context, String planId, Attraction attraction) {
        String planInfo = SettingsStore.FavoritePrefs.getOriginalRawPlanDetail(context);
        int index = SettingsStore.FavoritePrefs.getSelectedPageIndex(context);
        TravelPlan allPlanItems = PlanConverter.parsePlanDays(planInfo);
        PoiInfo2 poiInfo2 = PlanConverter.toPlanItem(attraction, index);
        ArrayList planItems = allPlanItems.groupPoisByDay();
        if(planItems != null && planItems.size() >= index + 1) {
            // Appends after the existing items, e.g. a day with 3 items gives the new one order 4;
            // on an empty day the attraction's own order is kept.
            if(((ArrayList)planItems.get(index)).size() > 0) {
                poiInfo2.order = ((ArrayList)planItems.get(index)).size() + 1;
            }

            ((ArrayList)planItems.get(index)).add(poiInfo2);
        } else {
            // When the plan has fewer days than the tab, empty days are added up to it, e.g. index
            // 2 on a one-day plan adds two days and places the item in the third.
            if(planItems == null) {
                planItems = new ArrayList();
            }
            while(planItems.size() < index + 1) {
                planItems.add(new ArrayList());
            }
            ((ArrayList)planItems.get(index)).add(poiInfo2);
        }

        saveEditedPlanDays(context, allPlanItems, planItems);
    }

    /**
     * Flattens the days back into the plan's one row list and keeps the result in the editing
     * preference, not the database.
     */
    private static void saveEditedPlanDays(Context context, TravelPlan plan, ArrayList planItems) {
        // Rows follow day order and then position within the day; an item whose JSON fails to
        // parse is left out.
        ArrayList planInputRows = new ArrayList();
        Iterator inputIterator = planItems.iterator();

        while(inputIterator.hasNext()) {
            ArrayList dayItems = (ArrayList)inputIterator.next();
            Iterator poiIterator = dayItems.iterator();

            while(poiIterator.hasNext()) {
                PoiInfo2 dayPoi = (PoiInfo2)poiIterator.next();

                try {
                    JSONObject planRow = new JSONObject(dayPoi.toJson());
                    planInputRows.add(planRow);
                } catch (JSONException jsonEx) {
                    jsonEx.printStackTrace();
                }
            }
        }

        plan.setPois(planInputRows);
        SettingsStore.FavoritePrefs.setOriginalRawPlanDetail(context, plan.toJsonString());
    }

    /**
     * Writes the given attractions to the database as the plan's whole item list, reusing matching
     * items from the editing JSON and adding cached POI details.
     */
    public static void savePlanItems(Context context, String planId, ArrayList attractions) {
        PlanSummary selectedPlanRecord = PlanDao.getPlan(context, planId);
        String planInfo = SettingsStore.FavoritePrefs.getOriginalRawPlanDetail(context);
        TravelPlan allPlanItems;
        if(planInfo != null && planInfo.length() > 0) {
            try {
                JSONObject planJson = new JSONObject(planInfo);
                allPlanItems = new TravelPlan(planJson);
            } catch (JSONException jsonEx) {
                allPlanItems = new TravelPlan();
            }
        } else {
            allPlanItems = new TravelPlan();
        }
        ArrayList planItems = allPlanItems.groupPoisByDay();
        if(planItems == null) {
            planItems = new ArrayList();
        }

        ArrayList planInputRows = new ArrayList();

        // Each attraction is checked against every item of every day: name and address must be
        // equal, and poiId must also be equal when both sides have one. The last match found wins.
        for (int i = 0; i < attractions.size(); ++i) {
            PoiInfo2 selectedPoi = new PoiInfo2();
            Iterator dayIterator = planItems.iterator();
            boolean match = false;
            while(dayIterator.hasNext()) {
                ArrayList dayItems = (ArrayList)dayIterator.next();
                Iterator dayPoiIterator = dayItems.iterator();

                while(dayPoiIterator.hasNext()) {
                    PoiInfo2 dayPoi = (PoiInfo2) dayPoiIterator.next();
                    boolean nameMatch = dayPoi.poiName.equals(((Attraction) attractions.get(i)).name);
                    boolean addressMatch = dayPoi.address.equals(((Attraction) attractions.get(i)).address);
                    boolean relationMatch = true;
                    if (dayPoi.poiId != null && ((Attraction) attractions.get(i)).poiId != null) {
                         relationMatch = dayPoi.poiId.equals(((Attraction) attractions.get(i)).poiId);
                    }

                    if(nameMatch && addressMatch && relationMatch) {
                        match = true;
                        selectedPoi = dayPoi;
                    }
                }
            }

            // A matched item keeps its other stored fields and takes only the new day and order;
            // an unmatched attraction becomes a new item built from its own fields.
            if(match) {
                selectedPoi.order = ((Attraction)attractions.get(i)).order;
                selectedPoi.day = ((Attraction)attractions.get(i)).day;
            } else {
                selectedPoi.poiName = ((Attraction)attractions.get(i)).name;
                selectedPoi.lon = ((Attraction)attractions.get(i)).lon;
                selectedPoi.lat = ((Attraction)attractions.get(i)).lat;
                selectedPoi.phone = ((Attraction)attractions.get(i)).phone;
                selectedPoi.address = ((Attraction)attractions.get(i)).address;
                selectedPoi.day = ((Attraction)attractions.get(i)).day;
                selectedPoi.order = ((Attraction)attractions.get(i)).order;
                selectedPoi.imageUrl = ((Attraction)attractions.get(i)).photo;
                selectedPoi.poiId = ((Attraction)attractions.get(i)).poiId;
            }

            // Adds the description and review count from the web cache entry kept under the item's
            // poiId; without an entry the item is stored as it is.
            PoiResult poiResult = PlanStore.getPlanInfo(context, selectedPoi.poiId);
            if(poiResult != null) {
                PoiSummary poiInfo = poiResult.getPoiInfo();
                if(poiInfo != null) {
                    selectedPoi.intro = poiInfo.getDescription();
                }

                if(poiResult.getReviews() != null && poiResult.getReviews().getReviewList() != null) {
                    selectedPoi.reviewsCount = poiResult.getReviews().getReviewList().size();
                }
            }

            // An item whose JSON fails to parse is left out of the saved plan.
            try {
                JSONObject planRow = new JSONObject(selectedPoi.toJson());
                planInputRows.add(planRow);
            } catch (JSONException jsonEx) {
                jsonEx.printStackTrace();
            }
        }

        allPlanItems.setPois(planInputRows);
        // Passes the record's updateTimeUtc plus one, e.g. 1000 becomes 1001, together with sync
        // true.
        PlanStore.PlanDao.updatePlanTime(context, planId, allPlanItems.toJsonString(), selectedPlanRecord.updateTimeUtc + 1, true);
    }

    /**
     * Deletes each local plan whose id is absent from the server plans, e.g. local A and B against
     * server A deletes B. Returns an empty string in every case; neither list may be null.
     */
    public static String deleteRemovedPlans(Context context, ArrayList serverPlans, ArrayList localPlans) {
        int count = localPlans != null ? localPlans.size() : 0;
        ArrayList deletedPlans = new ArrayList();
        Iterator localPlanIterator = localPlans.iterator();

        while(localPlanIterator.hasNext()) {
            boolean localPlan = true;
            PlanSummary localPlanSummary = (PlanSummary)localPlanIterator.next();

            Iterator serverIterator = serverPlans.iterator();
            while(serverIterator.hasNext()) {
                PlanSummary serverPlanSummary = (PlanSummary)serverIterator.next();
                if(serverPlanSummary.planId.equals(localPlanSummary.planId)) {
                    localPlan = false;
                }
            }

            if(localPlan) {
                deletedPlans.add(localPlanSummary.planId);
            }
        }

        // The DAO is opened only when there is something to delete.
        if(deletedPlans.size() > 0) {
            PlanDao.deletePlans(context, deletedPlans);
        }

        return "";
    }

    // Ids of local plans that are missing on the server or newer than the server copy.
    public static String buildUploadIds(ArrayList planInfo, ArrayList localRecords) {
        int count = localRecords != null ? localRecords.size() : 0;
        String uploadIds = "";
        Iterator localIterator = localRecords.iterator();

        // Local A at 10 against server A at 8 is listed; server A at 10 or later is not; a local C
        // absent from the server is listed, giving "A,C,". localRecords must not be null.
        while(localIterator.hasNext()) {
            PlanSummary localPlanSummary = (PlanSummary)localIterator.next();
            boolean needsUpload = true;

            Iterator serverIterator = planInfo.iterator();
            while(serverIterator.hasNext()) {
                PlanSummary planSummary = (PlanSummary)serverIterator.next();
                if(planSummary.planId.equals(localPlanSummary.planId)) {
                    if(planSummary.updateTimeUtc >= localPlanSummary.updateTimeUtc) {
                        needsUpload = false;
                    }
                }
            }

            if(needsUpload) {
                uploadIds = uploadIds + localPlanSummary.planId + ",";
            }
        }

        return uploadIds;
    }

    /**
     * Clears the current plan id and the editing JSON; the database row is left as it is.
     */
    public static void clearPlan(Context context, String mUID) {
        SettingsStore.FavoritePrefs.setCurrentPlanId(context, "");
        SettingsStore.FavoritePrefs.setOriginalRawPlanDetail(context, "");
    }

    /**
     * day and order are zero-based list positions in the grouped days, not the stored order field.
     * Out-of-range positions remove nothing but the plan is still written back, and the remaining
     * items keep their old order numbers.
     */
    public static void deletePoiFromPlan(Context context, String planId, int day, int order) {
        String orderMsg = "delete Poi Order Inplan:" + planId;
        String planInfo = SettingsStore.FavoritePrefs.getOriginalRawPlanDetail(context);
        Object planDays = null;
        if(planInfo != null && planInfo.length() > 0) {
            try {
                JSONObject allPlanItems = new JSONObject(planInfo);
                planDays = new TravelPlan(allPlanItems);
            } catch (JSONException jsonEx) {
                jsonEx.printStackTrace();
            }
        }
        // Null text, empty text or invalid JSON leaves the editing plan unchanged.
        if(planDays == null) {
            return;
        }

        ArrayList planItems = ((TravelPlan)planDays).groupPoisByDay();
        if(planItems == null) {
            return;
        }
        if(planItems.size() > day && ((ArrayList)planItems.get(day)).size() > order) {
            ((ArrayList)planItems.get(day)).remove(order);
        }

        saveEditedPlanDays(context, (TravelPlan)planDays, planItems);
    }

    /**
     * Moves a POI of the editing plan's day as the list's drag does, and numbers that day's orders
     * from 1 again, so deletePoiFromPlan's positions keep matching the list. day, from and to are
     * zero-based; out-of-range values move nothing. The database is not touched.
     */
    public static void movePoiInPlan(Context context, int day, int from, int to) {
        TravelPlan planDays = PlanConverter.parsePlanDays(SettingsStore.FavoritePrefs.getOriginalRawPlanDetail(context));
        ArrayList planItems = planDays.groupPoisByDay();
        if(planItems == null || planItems.size() <= day || ((ArrayList)planItems.get(day)).size() <= Math.max(from, to)) {
            return;
        }
        ArrayList dayItems = (ArrayList)planItems.get(day);
        // Removes, then inserts at the target, e.g. [a,b,c] moved from 0 to 2 gives [b,c,a], which
        // the loop numbers 1, 2, 3.
        dayItems.add(to, dayItems.remove(from));
        for(int j = 0; j < dayItems.size(); j++) {
            ((PoiInfo2)dayItems.get(j)).order = j + 1;
        }

        saveEditedPlanDays(context, planDays, planItems);
    }

    /**
     * Replaces the shared DAO unconditionally with one built for this context.
     */
    public static void initDatabase(Context context) {
        database = new TripPlanDao(context);
    }

    /**
     * Shows a confirm dialog with fixed title and text resources and no button listeners.
     */
    public static void showMessage(Context context) {
        AppDialogs.showConfirmResDialog(context, ResourceIds2.messageTitle, ResourceIds2.messageText, null, null);
    }

    /**
     * Converts server plan JSON objects into PlanSummary records, storing mUID in each one's
     * detailText. A failing record ends the loop and the records built before it are returned.
     */
    public static ArrayList toPlanRecords(ArrayList planInfos, String mUID) {
        ArrayList planRecords = new ArrayList();
        if(planInfos != null && planInfos.size() > 0) {
            try {
                for (int i = 0; i < planInfos.size(); ++i) {
                    PlanSummary planSummary = new PlanSummary((JSONObject) planInfos.get(i));
                    planSummary.detailText = mUID;
                    planRecords.add(planSummary);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return planRecords;
    }

    /**
     * Returns null when the record is missing or its JSON does not parse; otherwise the items
     * grouped by day, each day sorted by ascending order.
     */
    public static ArrayList getSortedPlanDays(Context context, String planId) {
        PlanSummary planSummary = PlanDao.getPlan(context, planId);
        if(planSummary == null) {
            return null;
        }

        TravelPlan planDays = planSummary.parseTravelPlan();
        if(planDays == null) {
            return null;
        }

        ArrayList planItems = planDays.groupPoisByDay();
        if(planItems != null) {
            for (int i = 0; i < planItems.size(); ++i) {
                Collections.sort((List)planItems.get(i), ITEM_ORDER);
            }
        }

        return planItems;
    }

    /**
     * The key looks up WebCachePrefs, and savePlanItems passes a POI id here; a missing entry
     * gives null.
     */
    public static PoiResult getPlanInfo(Context context, String planId) {
        String cacheString = SettingsStore.WebCachePrefs.getWebCache(context, planId);
        PoiResult result = cacheString != null?new PoiResult(cacheString):null;
        return result;
    }

    // Ids of server plans whose local copy is older or has no plan content yet.
    public static String buildIdList(Context context, ArrayList planInfo, ArrayList localRecords) {
        int count = localRecords != null ? localRecords.size() : 0;
        String ids = "";
        Iterator recordIterator = planInfo.iterator();

        while(recordIterator.hasNext()) {
            PlanSummary planSummary = (PlanSummary)recordIterator.next();

            // A server plan is listed unless a local row has the same id, an update time at least
            // as new, and non-empty JSON. E.g. for server A at 10, a local A at 12 with JSON is
            // skipped, while local A at 8, local A at 12 with empty JSON, or no local A is listed.
            boolean hasPendingLocal = true;
            // localRecords must not be null, since it is iterated once for every server plan.
            for (PlanSummary localRecord : (ArrayList<PlanSummary>)localRecords) {
                if(planSummary.planId.equals(localRecord.planId) && planSummary.updateTimeUtc <= localRecord.updateTimeUtc) {
                    String localInfo = localRecord.rawPlanJson;
                    if(localInfo != null && !localInfo.equals("")) {
                        hasPendingLocal = false;
                    }
                }
            }

            if(hasPendingLocal) {
                String idEntry = planSummary.planId + ",";
                ids = ids + idEntry;
            }
        }
        return ids;
    }
}
