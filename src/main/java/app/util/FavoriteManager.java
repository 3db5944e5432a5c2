/*
 * Keeps a local store of favorite places and of the tags that group them, turns stored rows into
 * list items for display, and syncs both with a server. Database steps go through one static
 * FavoriteDbAdapter that getDatabase creates and setDatabase replaces; each step opens it, makes
 * one adapter call and releases it. Sync runs on background threads: it reads pending deletes and
 * local rows, posts a SyncRequest, writes the server's answer back, and then rebuilds the tag
 * table from the favorites' own tag lists. The instance methods, the tag insert in syncTagLists
 * and the add-title dialog need getInstance to have run first.
 */
package app.util;

import util.AppUtils;
import location.CurrentLocation;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteReadOnlyDatabaseException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tortafen.model.FavoriteItem;
import com.tortafen.model.FavoriteTag;
import com.tortafen.model.FavoritesSyncResult;
import com.tortafen.model.GeoPoint;
import com.tortafen.model.NaviItem;
import com.tortafen.model.PlaceItem;
import com.tortafen.model.PoiInfo;
import com.tortafen.model.PoiRankResult;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.ui.BaseActivity;
import com.tortafen.widget.DrawableButton;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.Executors;

import app.R;
import app.api.ServerApi;
import app.db.FavoriteDbAdapter;
import app.json.request.SyncRequest;
import app.res.DrawableIds;
import app.settings.RouteGuide;
import app.settings.SearchFacade;

import kr.co.citus.engine.struct.NDB_KIND_INFO;
import kr.co.citus.engine.struct.NDB_POI_BODY_INFO;
import kr.co.citus.engine.struct.NDB_RESULT;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Favorites and tags share one static adapter. The static helpers assume getInstance or
 * getDatabase has set it. The title, memo, keyword, address and phone fields hold the state of the add in
 * progress.
 */
public class FavoriteManager {

	public static final boolean debugMode = AppConfig.isDebug;

	/**
	 * Context kept by the instance and used by its wrappers around FavoriteDbWrapper; because
	 * instance is a singleton, the context of the first getInstance call is the one kept.
	 */
	private Context context;

	/**
	 * Shared adapter for favorites and tags, static so the static helpers and the nested classes
	 * reach it through currentDatabase. It stays null until getDatabase or setDatabase runs, and
	 * the helpers that use it directly do not check for null.
	 */
	private static FavoriteDbAdapter database;

	private static long pendingId = -1L;
	/**
	 * Singleton made by getInstance; getInstanceOrNull returns it as is, so the add-title dialog
	 * and updateTagsFromServer need it to exist already.
	 */
	private static FavoriteManager instance;


	private String title = "";
	private String memo = "";
	/**
	 * Chooses the branch in resolveStatus; updateFavoriteRecord sets it to the matched new address
	 * or to an empty string.
	 */
	private String keyword = "";
	private String address = "";
	private String phone = "";

	/**
	 * True while showEditDialog is open; both of its buttons clear it, and other code reads it
	 * through isDialogShowing.
	 */
	private static boolean dialogShowing;
	
	/**
	 * Stores the context and makes sure the shared adapter exists; an adapter that is already set
	 * is kept.
	 */
	public FavoriteManager(Context context) {

		this.context = context;
		initDatabase(context);

	}


	/**
	 * Orders by updateTime, newest first: times 300, 100, 200 sort to 300, 200, 100. Equal times
	 * return 0, so the stable sort keeps their earlier order.
	 */
	static Comparator timeComparator = new Comparator() {

		public int compareItems(FavoriteItem item1, FavoriteItem item2) {
			if (item1.updateTime == item2.updateTime)
				return 0;
			return item1.updateTime > item2.updateTime ? -1 : 1;
		}

		@Override
		public int compare(Object o1, Object o2) {
			return compareItems((FavoriteItem)o1,(FavoriteItem)o2);	
		}

	};

	/**
	 * Orders by flag, highest first: flags 1, 3, 2 sort to 3, 2, 1.
	 */
	static Comparator rankComparator = new Comparator() {

		public int compareItems(FavoriteItem item1, FavoriteItem item2) {
			if (item1.flag == item2.flag)
				return 0;

			return item1.flag > item2.flag ? -1 : 1;
		}

		@Override
		public int compare(Object o1, Object o2) {
			return compareItems((FavoriteItem)o1,(FavoriteItem)o2);	
		}


	};

	/**
	 * Orders by score ascending, the distance that fillDistances stores: scores 900, 120, 450 sort
	 * to 120, 450, 900.
	 */
	static Comparator distanceComparator = new Comparator() {

		public int compareItems(FavoriteItem item1, FavoriteItem item2) {
			if (item1.score == item2.score)
				return 0;

			return item1.score > item2.score ? 1 : -1;
		}

		@Override
		public int compare(Object o1, Object o2) {
			return compareItems((FavoriteItem)o1,(FavoriteItem)o2);	
		}


	};


	/**
	 * Fills score (distance), flagA (direction angle) and mode for each item in place, measured
	 * from the last known position. Items with a region code are looked up in the search engine by
	 * that code, and the first hit supplies the values. When that search finds nothing, or the
	 * item has no region code and is not a type 5 item, the distance between the last position and
	 * the item's stored latitude and longitude is used instead.
	 */
	public static void fillDistances(Context context, ArrayList<FavoriteItem> items) {

		GeoPoint gpsPoint = CurrentLocation.getLastPosition(context);

		for (int i = 0; i < items.size(); i++) {

			String ubcode = items.get(i).regionCode;
			// regionCode must be non-null; items with an empty code take the name or coordinate
			// branch further down.
			if (ubcode.length() > 0) {

				ArrayList<NDB_RESULT> results = SearchFacade.searchByUbcode(ubcode);
				if (results != null && results.size() > 0) {
					NDB_RESULT result = results.get(0);
					NDB_KIND_INFO kindInfo = RouteGuide.getPoiKindInfo(result);
					PoiInfo poiInfo = SearchFacade.buildDetail(result);
					// In this branch subMode gets the brand code and mode the kind code of the
					// first hit, while the other branches put an icon resource from iconForKind
					// into mode.
					items.get(i).subMode = poiInfo.result.brd_code;
					items.get(i).mode = kindInfo.kind_code;
					if (result != null) {
						items.get(i).score = result.distance;
						items.get(i).flagA = SearchFacade.directionAngle(new Point(result.x, result.y));
					}
				} else {
					// ubcode existed but search result empty.
					GeoPoint point = new GeoPoint(items.get(i).latitude, items.get(i).longitude);
					// Fallback for a code the engine no longer finds: distance from the WGS84
					// coordinates, and an icon chosen from iconType.
					items.get(i).score = CitusApi.calcDistanceByWGS84(gpsPoint, point);
					items.get(i).flagA = SearchFacade.directionAngleOf(point);
					items.get(i).mode = iconForKind(items.get(i).iconType);
				}
			} else {

				// Type 5 items (the bus icon in iconForKind) are found by name and take the first
				// hit's distance and angle; when nothing is found their score and flagA keep their
				// earlier values.
				if (items.get(i).iconType == 5) {
					NDB_RESULT result = SearchFacade.searchFirst(items.get(i).name);
					if (result != null) {
						items.get(i).score = result.distance;
						items.get(i).flagA = SearchFacade.directionAngle(new Point(result.x, result.y));
					}
				} else {
					GeoPoint point = new GeoPoint(items.get(i).latitude, items.get(i).longitude);
					items.get(i).score = CitusApi.calcDistanceByWGS84(gpsPoint, point);
					items.get(i).flagA = SearchFacade.directionAngleOf(point);
				}

				items.get(i).mode = iconForKind(items.get(i).iconType);
				// iconForKind maps type 4 to the default icon, so type 4 items are switched to the
				// navigation icon here.
				if(items.get(i).iconType == 4)
					items.get(i).mode = R.drawable.res_favorite_nav;

			}

		}
		
	}

	/**
	 * Returns the tag's id list without the record's extraFlag, as ArrayList.toString text. Each
	 * entry must parse as a long. Example: ids "3", "7", "9" with extraFlag 7 give "[3, 9]"; when
	 * no id matches, the whole list comes back in the same bracketed form.
	 */
	private static String removeRawId(ArrayList<String> favRawIdList, FavoriteItem recordToDelete) {

		// remove the record's id
		ArrayList<String> tempIdList = new ArrayList<String>();
		for (int j = 0; j < favRawIdList.size(); j++) {
			long a = Long.valueOf(favRawIdList.get(j));
			long b = recordToDelete.extraFlag;
			if (a != b)
				tempIdList.add(favRawIdList.get(j));
		}

		new StringBuilder().append("addFavRawIdToTagTable():").append(tempIdList.toString());

		return tempIdList.toString();

	}

	/**
	 * Stores the id text for one tag row and reports whether the adapter succeeded; a read-only
	 * database error is printed and gives false. It is synchronized on the class, like the other
	 * static tag writes, so those writes run one at a time.
	 */
	public static synchronized boolean updateTagRawIds(long rowId, String favRawIds) {

		boolean ok = false;

		try {
			database.openDatabase();
			ok = database.updateFavRawIdListOfTagDataByTagRawId(rowId, favRawIds);
			database.release();
		} catch (SQLiteReadOnlyDatabaseException e) {
			e.printStackTrace();
		}

		return ok;
	}

	/**
	 * Creates the shared adapter on first use; later calls return that same adapter whatever
	 * context they pass.
	 */
	public static FavoriteDbAdapter getDatabase(Context context) {
		if (database == null)
			database = FavoriteDbAdapter.getInstance(context);
		return database;
	}
	
	/**
	 * Forwards to FavoriteDbMaintenance.deleteById, which stores the id through
	 * updateSyncServerTime and refuses an id of 0.
	 */
	public static void deleteRecordById(long id) {
		FavoriteDbMaintenance.deleteById(id);
	}

	public static boolean isDialogShowing() {
		return dialogShowing;
	}

	/**
	 * Rebuilds the tag rows from the favorites table: each favorite's tag names are grouped by
	 * name, and every favorite's extraFlag is collected as a string id. Example: favorite 3 tagged
	 * home and work and favorite 7 tagged work give home with id 3 and work with ids 3 and 7.
	 * syncTagLists then deletes, inserts or updates tag rows to match.
	 */
	public static void rebuildTagTable(Context context) {

		// got all fav data
		ArrayList<FavoriteItem> items = FavoriteDbWrapper.loadAll(context);

		// section 1: build distinct tag name from fav items
		ArrayList<String> distinctTagList = new ArrayList<String>();
		ArrayList<FavoriteTag> tagsToInsert = new ArrayList<FavoriteTag>();
		for (int i = 0; i < items.size(); i++) {

			ArrayList<String> items_string = items.get(i).getTags();
			String favRawId = String.valueOf(items.get(i).extraFlag);

			for (int j = 0; j < items_string.size(); j++) {

				// indexOf on the names keeps one FavoriteTag per distinct name; a repeated name
				// appends this favorite's id to the tag already queued instead of queuing a second
				// tag.
				int existedPos = distinctTagList.indexOf(items_string.get(j));

				if (existedPos < 0) {
					distinctTagList.add(items_string.get(j));

					tagsToInsert.add(new FavoriteTag(-1L, items_string.get(j), favRawId));

				} else {

					for (FavoriteTag favTag : tagsToInsert) {
						if (favTag.name.equals(items_string.get(j))) {
							favTag.tags.add(favRawId);
						}
					} // end for

				}

			} // end for j

		} // end for i

		// section 2: check tag table
		ArrayList<FavoriteTag> existedTagList = getAllFavorites(false);

		// section 3: update existed data
		syncTagLists(existedTagList, tagsToInsert);

	}

	/**
	 * Maps a stored icon type to a drawable: 5 gives the bus icon, 9 and 13 the place icon, 15 the
	 * navigation icon, and every other value, including 6 and 10, the default icon.
	 */
	public static int iconForKind(final int uiKind) {
		switch (uiKind) {
		case 5:
			return R.drawable.res_favorite_bus;
		case 9:
		case 13:
			return R.drawable.res_favorite_place;
		case 15:
			return R.drawable.res_favorite_nav;
		case 6:
		case 10:
		default:
			return R.drawable.res_favorite_default;
		}
	}

	/**
	 * Creates the singleton on the first call with that call's context; the constructor also sets
	 * up the shared adapter, so this call readies the static helpers too.
	 */
	public static FavoriteManager getInstance(Context context) {
		if (instance == null) {
			instance = new FavoriteManager(context);
		}
		return instance;
	}

	private void initDatabase(Context context) {
		getDatabase(context);
	}

	/**
	 * True when the search engine finds at least one POI for the code. It searches on every call,
	 * so the display converters below run one search per item.
	 */
	public static boolean hasFavoriteTag(final String value) {
		final ArrayList<NDB_RESULT> resList = SearchFacade.searchByUbcode(value);
		return resList != null && resList.size() > 0;
	}

	/**
	 * An item counts as plain unless its icon type is 1, 2, 4 or 6 and it also has a region code.
	 * Example: type 4 with a region code is not plain, while type 4 without one, or type 9 with
	 * one, is plain. regionCode must be non-null.
	 */
	public static boolean isPlainItem(FavoriteItem item) {
		return (item.iconType != 4 &&
				item.iconType != 2 &&
				item.iconType != 1 &&
				item.iconType != 6) || item.regionCode.length() <= 0;
	}

	/**
	 * First dialog button: starts a sync with isCustomUrl set, which sends an empty list with
	 * setRequireAll, then closes the dialog. The sync runs in the background, so the dialog closes
	 * before the sync finishes.
	 */
	private static void onFirstOptionClick(Context context, ProgressListener listener, AlertDialog dialog, View v) {
		syncFavorites(context, false, listener, false, false, true);
		dialog.dismiss();
	}

	/**
	 * Second dialog button: starts a sync with isSnyc set, which sends every local favorite with
	 * setServerRemoveAll, then closes the dialog.
	 */
	private static void onSecondOptionClick(Context context, ProgressListener listener, AlertDialog dialog, View v) {
		syncFavorites(context, false, listener, false, true, false);
		dialog.dismiss();
	}

	/**
	 * Makes the tag table match newTagList by name. Existing names missing from the new list are
	 * deleted, new names are inserted through insertTag on the singleton, and names found in both
	 * keep their row id and get their id list replaced. Example: existing home and gym with new
	 * home and work delete gym, update home and insert work.
	 */
	public static void syncTagLists(ArrayList<FavoriteTag> existedTagList, ArrayList<FavoriteTag> newTagList) {

		// exsited tag name list
		ArrayList<String> rawExistedTagList = new ArrayList<String>();
		for (int i = 0; i < existedTagList.size(); i++) {
			rawExistedTagList.add(existedTagList.get(i).name);
		}

		// new tag name list
		ArrayList<String> rawNewTagList = new ArrayList<String>();
		for (int i = 0; i < newTagList.size(); i++) {
			rawNewTagList.add(newTagList.get(i).name);
		}

		// delete tag section
		ArrayList<String> tagsToBeDeleted = new ArrayList<String>();
		for (int i = 0; i < rawExistedTagList.size(); i++) {
			// Positions in rawExistedTagList line up with existedTagList, so index i also picks
			// the row id to delete.
			int pos = rawNewTagList.indexOf(rawExistedTagList.get(i));
			if ( pos < 0) {

				tagsToBeDeleted.add(rawExistedTagList.get(i));
				deleteTagById(existedTagList.get(i).tagId);

				new StringBuilder().append("name:").append(existedTagList.get(i).name).append("id:")
				.append(existedTagList.get(i).tagId);

			}
		}


		for (int i = 0; i < rawNewTagList.size(); i++) {

			long rowId = -1;
			// With no existing tags every name is inserted; otherwise the first existing row with
			// the same name is reused.
			if (!rawExistedTagList.isEmpty()) {

				int existedPos = rawExistedTagList.indexOf(rawNewTagList.get(i));
				if (existedPos >= 0) {
					rowId = existedTagList.get(existedPos).tagId;
				}
			}

			if (rowId < 0) { // insert new
				// insertTag strips brackets and spaces before storing, so ids [3, 7] are stored as
				// 3,7.
				instance.insertTag(newTagList.get(i).name, newTagList.get(i).tags);
				new StringBuilder().append("insert() name:").append(newTagList.get(i).name).append("favRawIdList:")
				.append(newTagList.get(i).tags.toString());
			} else { // update exsited
				// The id list goes to updateTagRawIds in its toString form, for example [3, 7].
				updateTagRawIds(rowId, newTagList.get(i).tags.toString());
				new StringBuilder().append("update() name:").append(newTagList.get(i).name).append(",id:")
				.append(rowId).append(", favRawIdList:").append(newTagList.get(i).tags.toString());
			}

		}

	}

	/**
	 * Deletes every favorite row when storage permission is granted; tag rows stay until
	 * rebuildTagTable runs.
	 */
	public static void clearLocalFavorites(Context context) {
		FavoriteDbWrapper.clearDatabase2(context);
	}

	/**
	 * Resets the adapter's sync state; applyResult calls this right after clearLocalFavorites when
	 * the server reply asks to replace everything.
	 */
	public static void resetDatabaseSync() {
		database.openDatabase();
		database.resetSync();
		database.release();
	}

	/**
	 * Deletes the favorite row with this id through existsRecord2, whose adapter call is
	 * deleteRow, and returns that result; without storage permission it returns false.
	 */
	public static boolean removeFromLocal(Context context, long id) {
		return FavoriteDbWrapper.existsRecord2(context, id);
	}

	/**
	 * Gives the nested helper classes access to the shared adapter; the value is null until
	 * getDatabase or setDatabase runs.
	 */
	static FavoriteDbAdapter currentDatabase() {
		return database;
	}

	/**
	 * Deletes every tag row whose id list is null or empty, such as tags whose last favorite was
	 * removed by removeAllFavorites.
	 */
	public static synchronized void removeEmptyTags() {

		ArrayList<FavoriteTag> tagList = getAllFavorites(false);
		for (int i = 0; i < tagList.size(); i++) {

			if (tagList.get(i).tags == null || tagList.get(i).tags.size() == 0)
				deleteTagById(tagList.get(i).tagId);
		}

	}
	
	static FavoriteManager getInstanceOrNull() {
		return instance;
	}

	/**
	 * Removes the favorite's extraFlag from every tag's id list and writes each list back,
	 * including lists that did not change; tags left empty remain until removeEmptyTags runs.
	 */
	private static void removeRawFromTags(FavoriteItem record) {

		// get exsisted tag list
		ArrayList<FavoriteTag> favoriteList = getAllFavorites(false);

		// remove fav raw id from fav tag
		for (int i = 0; i < favoriteList.size(); i++) {

			String newRawId = removeRawId(favoriteList.get(i).tags, record); 

			updateTagRawIds(favoriteList.get(i).tagId, newRawId);

		}

	}

	/**
	 * Replaces the shared adapter; the wrapper helpers call it with getDatabase's result, which is
	 * the same adapter once one exists.
	 */
	static void setDatabase(FavoriteDbAdapter database) {
		FavoriteManager.database = database;
	}

	/**
	 * Removes the items one at a time; each removal rewrites every tag row before it deletes the
	 * favorite row.
	 */
	public static void removeAllFavorites(Context c, ArrayList<FavoriteItem> items) {
		for (int i = 0; i < items.size(); i++)
			removeFavorite(c, items.get(i));
	}

	/**
	 * Tags are cleaned first, so no tag keeps the id of the row deleted next; the row is then
	 * removed by its extraFlag.
	 */
	public static void removeFavorite(Context c, FavoriteItem item) {
		removeRawFromTags(item);
		removeFromLocal(c, item.extraFlag);
	}

	/**
	 * Deletes one tag row; returns false when the adapter reports failure or the database is
	 * read-only.
	 */
	public static synchronized boolean deleteTagById(long id) {

		boolean ok = false;

		try {
			database.openDatabase();
			ok = database.removeTagById2(id);
			database.release();
		} catch (SQLiteReadOnlyDatabaseException e) {
			e.printStackTrace();
		}

		return ok;

	}

	/**
	 * Makes one list row per tag, with the tag name as the value and the tag's getDisplayText as
	 * the count column; the other fields are blank or zero.
	 */
	public static ArrayList<NaviItem> toFavoriteItems(final Context context, final ArrayList<FavoriteTag> items) {

		ArrayList<NaviItem> naviItems = new ArrayList<NaviItem>();

		for (int i = 0; i < items.size(); i++) {
			String value = items.get(i).name;
			String count = items.get(i).getDisplayText(context);
			naviItems.add(new NaviItem(0, value, count, "", "", 0));
		}

		return naviItems;

	}

	/**
	 * Wraps each favorite for display. The state is set to the item's mode when the item is plain
	 * or its region code finds no POI, and selection is cleared. mode is the value fillDistances
	 * stores.
	 */
	public static ArrayList<NaviItem> toDisplayItems(ArrayList<FavoriteItem> items) {
		ArrayList<NaviItem> naviItems = new ArrayList<NaviItem>();
		for (int i = 0; i < items.size(); i++) {
			NaviItem item = new NaviItem(items.get(i));
			if (isPlainItem(items.get(i))) {
				item.setState(items.get(i).mode);
			}
			if (!hasFavoriteTag(items.get(i).regionCode)) {
				item.setState(items.get(i).mode);
			}
			item.setSelected(false);
			naviItems.add(item);
		}
		return naviItems;
	}

	public static void setDialogShowing(boolean showing) {
		dialogShowing = showing;
	}


	/**
	 * rankInfos may lack a ubcode, in which case setPayload receives null. Items without a ubcode
	 * keep the default rank visibility.
	 */
	public static ArrayList<NaviItem> toDisplayItemsWithIcons(final ArrayList<FavoriteItem> items, final HashMap<String, PoiRankResult.RankInfo> rankInfos) {

		ArrayList<NaviItem> naviItems = new ArrayList<NaviItem>();
		for (int i = 0; i < items.size(); i++) {
			NaviItem item = new NaviItem(items.get(i));
			String ubcode = items.get(i).regionCode;
			if (ubcode.length() > 0) {

				PoiRankResult.RankInfo rankInfo = rankInfos.get(ubcode);
				// A region code the search engine does not find shows the mode state and is
				// unselected; a found code carries the rank info stored under the same code.
				if (!hasFavoriteTag(ubcode)) {
					item.setSelected(false);
					item.setState(items.get(i).mode);

				} else {
		
					item.setPayload(rankInfo);
					
				}
			}
			
			// Plain items get the mode state even when they also carry a payload.
			if (isPlainItem(items.get(i))) {
				item.setState(items.get(i).mode);
			}
			
			naviItems.add(item);
		}
		return naviItems;

	}

	/**
	 * Shows a non-cancelable dialog for a new tag name, with the keyboard opened. OK checks the
	 * name in this order: not empty, no comma, not already a tag name (through the singleton), at
	 * most 15 characters; the first failed check shows a toast. An accepted name goes to
	 * callback.onFailed, and Cancel calls callback.onCompleted. Example: a 20-character name that
	 * contains a comma is refused for the comma before its length is checked.
	 */
	public static void showAddTitleDialog(final Context context, int titleResId, final LoadCallback callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		final View dialogView = inflater.inflate(R.layout.res_favorite_tag_add, null);
		builder.setView(dialogView);
		builder.setTitle(context.getString(titleResId));
		builder.setPositiveButton(context.getString(R.string.res_ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				EditText title = (EditText)dialogView.findViewById(R.id.editTextTag);
				TextView textView = (TextView)dialogView.findViewById(R.id.textView1);
				String s = title.getText().toString();
				if (s.length() > 0) {

					if (!s.contains(",")) {
						boolean exsitedTitle = getInstanceOrNull().hasTitle(title.getText().toString());
						// Length is counted by String.length, so a name of exactly 15 characters
						// passes.
						boolean tooLong = s.length() > 15;
						if (exsitedTitle) {
							Toast.makeText(context, R.string.res_favorite_tag_title_exist, Toast.LENGTH_SHORT).show();
						} else if (tooLong) {
							Toast.makeText(context, R.string.res_favorite_tag_title_length_over_15, Toast.LENGTH_SHORT).show();
						} else {
							callback.onFailed(title.getText().toString());
							dialog.dismiss();
						}
					} else {
						Toast.makeText(context, R.string.res_favorite_tag_title_invalid_comma, Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(context, R.string.res_favorite_tag_title_no_empty, Toast.LENGTH_SHORT).show();
				}
			}

		});

		builder.setNegativeButton(context.getString(R.string.res_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				callback.onCompleted();
			}

		});

		builder.setCancelable(false);

		final Dialog dialog = builder.create();
		// The window exists once create has run, so the soft-input mode is set before show.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dialog.show();

	}

	/**
	 * Shows a two-button dialog comparing server and local favorites. The title gives the server
	 * save time from timestamp and loadedCount, or a fixed message when loadedCount is 0. The
	 * message gives the local time and local row count, or a fixed message when there are no local
	 * rows. The buttons start the two syncs described at onFirstOptionClick and
	 * onSecondOptionClick.
	 */
	public static void showSyncDialog(Context context, long timestamp, int loadedCount, ProgressListener listener) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View dialogView = inflater.inflate(R.layout.res_fav_2016_dialog_1, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setView(dialogView);
		Button buttonFirst = (Button)dialogView.findViewById(R.id.res_fav_2016_button_first);
		Button buttonSecond =(Button)dialogView.findViewById(R.id.res_fav_2016_button_second);
		TextView titleTextView = (TextView)dialogView.findViewById(R.id.res_fav_2016_dialog_title);
		TextView messageTextView = (TextView)dialogView.findViewById(R.id.res_fav_2016_dialog_detail);

		// The local time shown is the value from getCount, which is the adapter's last sync server
		// time; when that value is 0 or less, the current time in seconds is shown instead.
		final long favCount = FavoriteDbMaintenance.getCount();

		final Object[] loadTime = new Object[] { FormatUtils.formatDateTime(
				favCount <= 0 ? System.currentTimeMillis() / 1000 : favCount, false) };

		final Object[] saveTime = new Object[] { FormatUtils.formatDateTime(timestamp, false) };
		String d1 = context.getString(R.string.res_fav_server_time, saveTime);
		String d2 = context.getString(R.string.res_fav_server_count, loadedCount + "");

		String d3 = context.getString(R.string.res_fav_download_local_time, loadTime);
		final int localCount = FavoriteDbWrapper.getFavoriteCount(context);
		String d4 = context.getString(R.string.res_fav_server_count,
				localCount + "");

		final String dialogTitle = loadedCount == 0 ? context.getString(R.string.res_fav_local_empty_server_empty)
				: d1 + d2;
		final String dialogMessage = localCount == 0 ? context.getString(R.string.res_fav_local_empty)
				: d3 + d4;


		titleTextView.setText(dialogTitle);
		messageTextView.setText(dialogMessage);

		AlertDialog dialog = builder.show();
		dialog.setCancelable(false);

		// The listeners are attached after show; each lambda captures this dialog so its button
		// can dismiss it.
		buttonFirst.setOnClickListener(v -> onFirstOptionClick(context, listener, dialog, v));
		buttonSecond.setOnClickListener(v -> onSecondOptionClick(context, listener, dialog, v));

		dialog.show();

	}

	/**
	 * Edits an existing tag name: the field is prefilled with value (empty for null) and the
	 * cursor is placed at its end. OK passes non-blank text to callback.onFailed and otherwise
	 * shows a toast; Cancel calls callback.onCompleted. Both buttons clear dialogShowing, which is
	 * set after the dialog is shown.
	 */
	public static void showEditDialog(final Context context, final String value, final LoadCallback callback) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		
		final View dialogView = inflater.inflate(R.layout.res_favorite_tag_edit, null);

		builder.setView(dialogView);
		builder.setTitle(context.getString(R.string.res_fav_open_edit_dialog));
		builder.setPositiveButton(context.getString(R.string.res_ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				EditText editText = (EditText) dialogView.findViewById(R.id.editTextTagEdit);
				if (editText != null && !FormatUtils.isBlank(editText.getText().toString())) {
					callback.onFailed(editText.getText().toString());
				} else {
					Toast.makeText(context, R.string.res_favorite_tag_title_cannot_empty, Toast.LENGTH_SHORT).show();
				}
				FavoriteManager.setDialogShowing(false);
			}
		});

		builder.setNegativeButton(context.getString(R.string.res_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				callback.onCompleted();
				FavoriteManager.setDialogShowing(false);

			}
		});

		builder.setCancelable(false);

		builder.show();
		setDialogShowing(true);


		// The view was inflated before show, so its field can be filled after the dialog is up.
		EditText editText = (EditText)dialogView.findViewById(R.id.editTextTagEdit);
		editText.setText(value == null ? "" : value);
		editText.setSelection(value == null ? 0 : value.length());

	}

	/**
	 * Sorts in place. Mode 0 sorts by time, newest first, with equal times ordered by distance;
	 * mode 1 sorts by distance, mode 2 by flag, and any other value keeps the order. Mode 0 relies
	 * on Collections.sort being stable: items with times 5, 5, 9 and scores 40, 10, 0 end as the
	 * time-9 item, then the two time-5 items with scores 10 and 40.
	 */
	public static void sortFavorites(ArrayList<FavoriteItem> items, int sort) {
		switch (sort) {
		case 0:
			Collections.sort(items, distanceComparator);
			Collections.sort(items, timeComparator);
			break;
		case 1:
			Collections.sort(items, distanceComparator);
			break;
		case 2:
			Collections.sort(items, rankComparator);
			break;
		default:
			break;
		}
	}

	/**
	 * Returns all tag rows, led by the tag from createAllTag when needAllTag is set. On a
	 * read-only error or with no rows, the list holds only that tag, or nothing at all.
	 */
	public static synchronized ArrayList<FavoriteTag> getAllFavorites(boolean needAllTag) {

		ArrayList<FavoriteTag> tags = new ArrayList<FavoriteTag>();
		
		if(needAllTag) {
			FavoriteTag allTag = createAllTag();		
			tags.add(allTag);
		}

		try {
				
			database.openDatabase();
			ArrayList<FavoriteTag> records = database.getAllTags();
			database.release();
	
			if (records != null && records.size() > 0) {
				tags.addAll(records);
			}
					
		} catch (SQLiteReadOnlyDatabaseException e) {
			e.printStackTrace();
		}

		return tags;

	}

	/**
	 * Posts favJson as the delete list with an empty data array, on a new cached thread pool for
	 * each call. With checkRemoteChange the request also calls setReplyOldVersionAndMerge. On
	 * error code 1, the saved pending deletes are cleared when the server returned any, and the
	 * server's last sync time is stored.
	 */
	public static void uploadFavorites(Context context, JSONArray favJson, boolean checkRemoteChange) {
		new AsyncTask<Object, Object, FavoritesSyncResult>() {

			@Override
			protected void onPostExecute(FavoritesSyncResult result) {
				super.onPostExecute(result);
			}

			// Counts favJson entries, in order, that appear in the server's delete list, stops at
			// the first one that does not, and reports a match when the count equals favJson's
			// length. With a null or empty delete list the count is 0, so only an empty favJson
			// matches.
			private boolean allMatch(JSONArray deleteFavJsonArray) {

				boolean match = false;
				int foundCount = 0;

				if (deleteFavJsonArray != null && deleteFavJsonArray.length() > 0) {

					try {

						ArrayList<String> deleteList = new ArrayList<String>();
						for (int i = 0; i < deleteFavJsonArray.length(); i++) {
							deleteList.add(deleteFavJsonArray.getString(i));
						}

						for (int i = 0; i < deleteList.size(); i++) {
							if (deleteList.indexOf(favJson.getString(i)) >= 0)
								foundCount++;
							else
								break;
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				if (foundCount == favJson.length()) {
					match = true;
				}

				return match;
			}

			@Override
            protected FavoritesSyncResult doInBackground(Object... arg0) {

				// getLatestId first makes sure a sync timestamp exists, then reads the last client
				// update time.
				long latestId = FavoriteDbMaintenance.getLatestId();

				String emptyData = new JSONArray().toString();
				SyncRequest sendData = new SyncRequest("", 1, latestId, favJson, emptyData);
				if (checkRemoteChange) {
					sendData.setReplyOldVersionAndMerge();
				}

				FavoritesSyncResult result = ServerApi.FavoritesSyncApi.syncFavorites(context, sendData);

				if (result.getErrorCode() == 1) {
					onUploaded(result);
				}

				return result;

			}

			private void onUploaded(FavoritesSyncResult result) {

				JSONArray loadedFavJson = result.getDeleteArray();
				if (loadedFavJson != null && loadedFavJson.length() != 0) {
					SettingsStore.UserInfoPrefs.clearDeleteFavJson(context);
				}

				// deleteById stores this time through updateSyncServerTime; a time of 0 is not
				// stored.
				FavoriteDbMaintenance.deleteById(result.getLastSyncUtcTime());

				this.allMatch(result.getDeleteArray());

			}

		}.executeOnExecutor(Executors.newCachedThreadPool());
	}

	/**
	 * Runs one sync round off the UI thread. isSnyc sends all local data with setServerRemoveAll;
	 * isCustomUrl sends "[]" with setRequireAll; otherwise only newer cloud data is sent. For
	 * example the sync dialog's first button passes forceUpload false, isSnyc false, isCustomUrl
	 * true, so the server gets an empty list and is asked for its own data.
	 */
	public static synchronized void syncFavorites(Context context, boolean forceUpload, ProgressListener listener,
			boolean checkRemoteChange, boolean isSnyc, boolean isCustomUrl) {

		new AsyncTask<Object, Object, FavoritesSyncResult>() {

			// Writes the server's update array into the favorites table through
			// importEntriesFromJson; nothing is written without storage permission.
			void saveServerIds(JSONArray ids) {
				FavoriteDbWrapper.saveRemoteIds2(context, ids);
			}

			// Passes each name in serverTags to updateTagRecord with the sync time and sync
			// version; an entry that cannot be read as a string is printed and skipped. The
			// singleton must exist.
			void updateTagsFromServer(JSONArray serverTags, long timestamp, int count) {

				if (serverTags != null && serverTags.length() > 0) {
					for (int i = 0; i < serverTags.length(); i++) {

						try {
							final String tagName = serverTags.getString(i);
							getInstanceOrNull().updateTagRecord(tagName, timestamp, count);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}

			}

			// Removes every local favorite whose serverId is in the server's delete list, and
			// afterwards any tag left with no ids.
			private void removeDeletedLocally(JSONArray deleteFavJsonArray) {

				// get all local fav items
				ArrayList<FavoriteItem> localFavList = FavoriteDbWrapper.loadAll(context);
				ArrayList<FavoriteItem> favsToDelete = new ArrayList<FavoriteItem>();

				ArrayList<String> deleteList = new ArrayList<String>();

				if (deleteFavJsonArray != null) {

					for (int i = 0; i < deleteFavJsonArray.length(); i++) {
						try {
							deleteList.add(deleteFavJsonArray.getString(i));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}

				if (localFavList != null) {
					for (FavoriteItem localFavItem : localFavList) {

						// Matches on memo, the field the server delete list is compared against;
						// each local row whose memo is listed is removed.
						int pos = deleteList.indexOf(localFavItem.memo);

						if (pos >= 0) {
							favsToDelete.add(localFavItem);
						}

					}
				}

				// remove local fav
				FavoriteManager.removeAllFavorites(context, favsToDelete);

				// remove empty tag
				removeEmptyTags();

			}

			@Override
			protected void onPostExecute(FavoritesSyncResult result) {
				super.onPostExecute(result);

				// On success with an old-version reply, while the activity is not finishing, the
				// listener gets onProgress with the server's last upload time and count; any other
				// success gives onComplete. A null result or another error code gives onStart. The
				// context must be an Activity for the finishing check.
				if (result != null && result.getErrorCode() == 1) {
					if (listener != null) {
						if (result.isOldVersion() && (!((Activity) context).isFinishing())) {
							listener.onProgress(result.getLastUploadTime(), result.getCount());
						} else {
							listener.onComplete();
						}

					}

				} else {
					if (listener != null) {
						listener.onStart();
					}
				}

			}

			// True when any local favorite has an empty memo, the field that removeDeletedLocally
			// compares with the server's delete list; such rows make the request call setMerge.
			boolean hasUnsyncedItems() {
				ArrayList<FavoriteItem> localItems = FavoriteManager.getInstance(context).getLocalFavorites();
				if (localItems != null && localItems.size() > 0) {
					for (FavoriteItem item : localItems) {
						if (item.memo.length() == 0)
							return true;
					}
				}
				return false;
			}

			@Override
            protected FavoritesSyncResult doInBackground(Object... arg0) {

				boolean unSynced = hasUnsyncedItems();

				JSONArray deleteFavJson = loadFavoriteJson(context);

				long latestId = FavoriteDbMaintenance.getLatestId();

				// Example: forceUpload false gives newCloudOnly true, but isSnyc overrides that to
				// false so every row is exported.
				boolean onlySync = !forceUpload;
				boolean newCloudOnly = isSnyc ? false : onlySync;

				// Without storage permission this string is the marker "NO_SD_PERMISSION" from
				// readJsonString.
				String dataToSend = FavoriteManager.getInstance(context).getFavoriteString(newCloudOnly);
				if (isCustomUrl) {
					dataToSend = "[]";
				}

				SyncRequest sendData = new SyncRequest("", 1, latestId, deleteFavJson, dataToSend);

				if (isSnyc) {
					sendData.setServerRemoveAll();
				} else {
					if (isCustomUrl) {
						sendData.setRequireAll();
					} else {
						if (unSynced) {
							sendData.setMerge();
						}

						// Also asks for the full server set when checkRemoteChange is set or no
						// sync time exists yet (latestId 0 or less).
						if (checkRemoteChange || latestId <= 0) {
							sendData.setReplyOldAndRequireAll();
						}
					}
				}

				FavoritesSyncResult result = ServerApi.FavoritesSyncApi.syncFavorites(context, sendData);

				// On success, the saved pending deletes are cleared when the server's delete array
				// has entries; that array must be present for this check.
				if (result.getErrorCode() == 1) {

					if (result.getDeleteArray().length() != 0)
						SettingsStore.UserInfoPrefs.clearDeleteFavJson(context);

					// Old-version replies are not applied here; onPostExecute hands them to the
					// listener instead.
					if (!result.isOldVersion()) {
						applyResult(result);
					}
				}

				return result;

			}

			// Applies a reply in a fixed order: store the sync time; wipe local rows and reset
			// sync state when the reply asks to replace everything or checkRemoteChange is set;
			// import the server's updates; delete rows the server lists as deleted; update tag
			// sync info; rebuild the tags. The wipe must come before the import or the imported
			// rows would be deleted, and the rebuild comes last so the tags match the final rows.
			private void applyResult(FavoritesSyncResult result) {

				if (!result.isOldVersion()) {

					FavoriteDbMaintenance.deleteById(result.getLastSyncUtcTime());

					if (result.isReplaceAll() || checkRemoteChange) {
						FavoriteManager.clearLocalFavorites(context);
						FavoriteManager.resetDatabaseSync();
					}

					saveServerIds(result.getUpdateArray());
					removeDeletedLocally(result.getDeleteArray());
					updateTagsFromServer(result.getDoneUpdateArray(), result.getLastSyncUtcTime(), result.getSyncVersion());

					FavoriteManager.rebuildTagTable(context);

				} else {

					FavoriteDbMaintenance.deleteById(result.getLastSyncUtcTime());

					if (result.isReplaceAll()) {
						FavoriteManager.clearLocalFavorites(context);
						FavoriteManager.resetDatabaseSync();
					}

					saveServerIds(result.getUpdateArray());
					removeDeletedLocally(result.getDeleteArray());
					updateTagsFromServer(result.getDoneUpdateArray(), result.getLastSyncUtcTime(), result.getSyncVersion());

					FavoriteManager.rebuildTagTable(context);

				}

			}
		}.executeOnExecutor(Executors.newCachedThreadPool());

	}

	/**
	 * Reads the saved pending-delete ids from preferences. Text that cannot be parsed gives an
	 * empty array; running out of memory also gives an empty array, after the error is reported to
	 * Crashlytics.
	 */
	public static JSONArray loadFavoriteJson(Context context) {

		JSONArray rtn = new JSONArray();
		try {
			String json = SettingsStore.UserInfoPrefs.getDeleteFavJsonArray(context);
			rtn = new JSONArray(json);

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e2) {
			e2.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(e2);
		}

		return rtn;

	}

	/**
	 * Applies the same display rule as toDisplayItems, here to a list of roads.
	 */
	public static ArrayList<NaviItem> toDisplayItemsList(ArrayList<FavoriteItem> roads) {
		ArrayList<NaviItem> naviItems = new ArrayList<NaviItem>();
		for (int i = 0; i < roads.size(); i++) {
			NaviItem navi = new NaviItem(roads.get(i));
			if (isPlainItem(roads.get(i))) {
				navi.setState(roads.get(i).mode);
			}
			if (!hasFavoriteTag(roads.get(i).regionCode)) {
				navi.setState(roads.get(i).mode);
			}

			navi.setSelected(false);
			naviItems.add(navi);
		}
		return naviItems;
	}

	/**
	 * Sync bookkeeping on the shared adapter; the class is abstract and has only static members,
	 * so it is never instantiated.
	 */
	public abstract static class FavoriteDbMaintenance {

		/**
		 * Uses two separate open and release rounds: first it makes sure a sync timestamp exists,
		 * then it reads the last client update time. Returns 0 on a read-only error.
		 */
		public static synchronized long getLatestId() {

			long latestId = 0L;

			try {

				currentDatabase().openDatabase();
				currentDatabase().ensureSyncTimeStamp();
				currentDatabase().release();

				currentDatabase().openDatabase();
				latestId = currentDatabase().getLastUpdateClientTime();
				currentDatabase().release();

			} catch (SQLiteReadOnlyDatabaseException e) {
				e.printStackTrace();
			}

			return latestId;
		}

		/**
		 * Returns the adapter's last sync server time, which showSyncDialog formats as a time;
		 * returns 0 on a read-only error.
		 */
		public static synchronized long getCount() {

			long count = 0L;

			try {

				currentDatabase().openDatabase();
				count = currentDatabase().getLastSyncServerTime();
				currentDatabase().release();

			} catch (SQLiteReadOnlyDatabaseException e) {
				e.printStackTrace();
			}

			return count;
		}

		/**
		 * True when the adapter reports stored sync info; false on a read-only error.
		 */
		public static boolean hasPendingSync() {

			boolean hasPendingSync = false;

			try {
				currentDatabase().openDatabase();
				hasPendingSync = currentDatabase().hasSyncInfo();
				currentDatabase().release();
			} catch (SQLiteReadOnlyDatabaseException e) {
				e.printStackTrace();
			}

			return hasPendingSync;
		}

		/**
		 * Stores the id as the last sync server time. An id of 0 is refused with false, so a reply
		 * without a sync time keeps the stored one.
		 */
		public static boolean deleteById(long id) {

			if (id == 0L)
				return false;

			boolean ok = false;

			try {
				currentDatabase().openDatabase();
				ok = currentDatabase().updateSyncServerTime(id);
				currentDatabase().release();

			} catch (SQLiteReadOnlyDatabaseException e) {
				e.printStackTrace();
			}

			return ok;
		}

	}

	/**
	 * Builds the tag that getAllFavorites(true) puts first; row id -1 and an empty id string mark
	 * it as a tag that is not stored.
	 */
	public static FavoriteTag createAllTag() {
		return new FavoriteTag(-1L, "所有最愛", "");
	}

	/**
	 * Database steps for favorite rows. Most helpers check storage permission, point the shared
	 * adapter at getDatabase's result, open it, make one call and release it; without permission
	 * they return a default (-1, 0, false, an empty list or a marker string) and leave the
	 * database untouched. The package-level methods only forward to the private ones.
	 */
	public static abstract class FavoriteDbWrapper {
		

		/**
		 * Counts favorite rows; 0 without permission or on a read-only error.
		 */
		private static int countFavorites(Context context) {
			int count = 0;
			if (PermissionHelper.hasStoragePermission(context)) {
				try {
					setDatabase(getDatabase(context));
					currentDatabase().openDatabase();
					count = currentDatabase().countRows();
					currentDatabase().release();
				} catch (SQLiteReadOnlyDatabaseException e) {
					e.printStackTrace();
				}

			}
			return count;
		}

		/**
		 * Has no permission check and uses the shared adapter as it is; returns whatever
		 * getFavDataById2 gives, or an empty FavoriteItem on a read-only error.
		 */
		private static FavoriteItem loadRecord(long recordId) {
			FavoriteItem retval = new FavoriteItem();
			try {
				currentDatabase().openDatabase();
				retval = currentDatabase().getFavDataById2(recordId);
				currentDatabase().release();
			} catch (SQLiteReadOnlyDatabaseException e) {
				e.printStackTrace();
			}
			return retval;
		}
		

		private static String readJsonString(Context context, boolean newCloudOnly) {

			// Marker returned as the data string when storage permission is missing.
			String retval = "NO_SD_PERMISSION";

			if (PermissionHelper.hasStoragePermission(context)) {

				setDatabase(getDatabase(context));
				try {
					currentDatabase().openDatabase();
					retval = currentDatabase().exportFavoritesJson(newCloudOnly);
					currentDatabase().release();
				} catch (SQLiteReadOnlyDatabaseException e) {
					e.printStackTrace();
				}

			}
			return retval;
		}

		/**
		 * The four add helpers below return the id from the adapter's matching find lookup, or -1
		 * without permission or on a read-only error.
		 */
		private static long addPoiRecord(Context c, String keyword, String ubcode) {
			long result = -1;

			if (PermissionHelper.hasStoragePermission(c)) {
				try {
					setDatabase(getDatabase(c));
					currentDatabase().openDatabase();
					result = currentDatabase().findIdByNameAndLocation(keyword, ubcode);
					currentDatabase().release();
				} catch (SQLiteReadOnlyDatabaseException e) {
					e.printStackTrace();
				}
			}
			return result;

		}

		private static long addRoadRecord(Context context, String roadName, String coord) {
			long result = -1;

			if (PermissionHelper.hasStoragePermission(context)) {
				try {
					setDatabase(getDatabase(context));
					currentDatabase().openDatabase();
					result = currentDatabase().findIdByLocation(roadName, coord);
					currentDatabase().release();
				} catch (SQLiteReadOnlyDatabaseException e) {
					e.printStackTrace();
				}
			}
			return result;
		}
		
		private static long addCoordRecord(Context c, String adminArea, double wgsX, double wgsY) {

			long result = -1;

			if (PermissionHelper.hasStoragePermission(c)) {
				try {
					setDatabase(getDatabase(c));
					currentDatabase().openDatabase();
					result = currentDatabase().findIdByCoords(adminArea, wgsX, wgsY);
					currentDatabase().release();
				} catch (SQLiteReadOnlyDatabaseException e) {
					e.printStackTrace();
				}
			}

			return result;
		}

		private static long addKeywordRecord(Context c, String keyword) {

			long result = -1;

			if (PermissionHelper.hasStoragePermission(c)) {
				try {
					setDatabase(getDatabase(c));
					currentDatabase().openDatabase();
					result = currentDatabase().findIdByBuffer(keyword);
					currentDatabase().release();
				} catch (SQLiteReadOnlyDatabaseException e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		/**
		 * remoteChanged is passed on unchanged to insertEntriesFromJson.
		 */
		private static void saveJsonArray(Context c, JSONArray jsonArray, boolean remoteChanged) {

			if (PermissionHelper.hasStoragePermission(c)) {
				try {
					setDatabase(getDatabase(c));
					currentDatabase().openDatabase();
					currentDatabase().insertEntriesFromJson(jsonArray, remoteChanged);
					currentDatabase().release();
				} catch (SQLiteReadOnlyDatabaseException e) {
					e.printStackTrace();
				}

			}
		}

		private static void saveRemoteIds(Context c, JSONArray syncJsonArray) {

			if (PermissionHelper.hasStoragePermission(c)) {
				try {
					setDatabase(getDatabase(c));
					currentDatabase().openDatabase();
					currentDatabase().importEntriesFromJson(syncJsonArray);
					currentDatabase().release();
				} catch (SQLiteReadOnlyDatabaseException e) {
					e.printStackTrace();
				}
			}
		}

		private static void clearDatabase(Context context) {
			if (PermissionHelper.hasStoragePermission(context)) {
				
				try {
					setDatabase(getDatabase(context));
					currentDatabase().openDatabase();
					currentDatabase().deleteAll();
					currentDatabase().release();
				} catch (SQLiteReadOnlyDatabaseException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Returns the adapter's deleteRow result for the row, or false without permission;
		 * removeFromLocal relies on it to delete a favorite.
		 */
		private static boolean existsRecord(Context context, long rowId) {
			boolean result = false;

			if (PermissionHelper.hasStoragePermission(context)) {
				try {
					setDatabase(getDatabase(context));
					currentDatabase().openDatabase();
					result = currentDatabase().deleteRow(rowId);
					currentDatabase().release();
				} catch (SQLiteReadOnlyDatabaseException e) {
					e.printStackTrace();
				}
			}

			return result;
		}
		
		private static void updateRecordDb(Context c, FavoriteItem item) {
			if (PermissionHelper.hasStoragePermission(c)) {
				try {
					setDatabase(getDatabase(c));
					currentDatabase().openDatabase();
					currentDatabase().updateEntryFrequency(item);
					currentDatabase().release();
				} catch (SQLiteReadOnlyDatabaseException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * The insert entry points that take a FavoriteDbAdapter use that adapter instead of the
		 * shared one.
		 */
		static long insertRecord(Context c, FavoriteItem item) {
			return insertRecordDb(c, item);
		}

		static long insertHistory(Context context, FavoriteDbAdapter database, PlaceItem item) {
			return insertHistoryDb(context, database, item);
		}

		static long insertAddress(Context context, PoiInfo poiInfo, String memo) {
			return insertAddressDb(context, poiInfo, memo);
		}

		static long insertRoute(Context context, FavoriteDbAdapter database, String keyword, String memo, GeoPoint homeGeoPoint, int resIconId,
				int distance, String rawKeyword) {
			return insertRouteDb(context, database, keyword, memo, homeGeoPoint, resIconId, distance, rawKeyword);
		}

		static long insertSearch(Context context, FavoriteDbAdapter database, String keyword, boolean isClickEvent, String memo,
				GeoPoint wgsPoint) {
			return insertSearchDb(context, database, keyword, isClickEvent, memo, wgsPoint);
		}

		static long insertPlace(Context context, FavoriteDbAdapter database, String placeName, String keyword, String memo, GeoPoint wgsPoint) {
			return insertPlaceDb(context, database, placeName, keyword, memo, wgsPoint);
		}

		static ArrayList<FavoriteItem> loadAll(Context context) {
			return loadAllRecords(context);
		}

		static int getFavoriteCount(Context c) {
			return countFavorites(c);
		}

		static FavoriteItem loadRecordById(long id) {
			return loadRecord(id);
		}

		static String getJsonString(Context context, boolean newCloudOnly) {
			return readJsonString(context, newCloudOnly);
		}

		static long addPoiByName(Context c, String keyword, String ubcode) {
			return addPoiRecord(c, keyword, ubcode);
		}

		static long addRoadByName(Context context, String roadName, String coord) {
			return addRoadRecord(context, roadName, coord);
		}
		
		static long addByCoordinate(Context c, String roadName, double wgsX, double wgsY) {
			return addCoordRecord(c, roadName, wgsX, wgsY);
		}

		static long addByKeyword(Context c, String keyword) {
			return addKeywordRecord(c, keyword);
		}

		static void saveJsonArray2(Context c, JSONArray jsonArray, boolean remoteChanged) {
			saveJsonArray(c, jsonArray, remoteChanged);
		}

		static void saveRemoteIds2(Context c, JSONArray syncJsonArray) {
			saveRemoteIds(c, syncJsonArray);
		}

		static void clearDatabase2(Context context) {
			clearDatabase(context);
		}

		static boolean existsRecord2(Context c, long rowId) {
			return existsRecord(c, rowId);
		}
		
		static void updateRecord(Context c, FavoriteItem item) {
			updateRecordDb(c, item);
		}
		
		private static long insertRecordDb(Context c, FavoriteItem item) {
	
			long result = -1;
	
			if (PermissionHelper.hasStoragePermission(c)) {
				try {
					setDatabase(getDatabase(c));
					currentDatabase().openDatabase();
					result = currentDatabase().insertItem(item);
					currentDatabase().release();
				} catch (SQLiteReadOnlyDatabaseException e) {
					e.printStackTrace();
				}
			}
			return result;
		}
		
		/**
		 * Stores the place item through insertPoi with type 4, using the adapter passed in.
		 */
		private static long insertHistoryDb(Context context, FavoriteDbAdapter database, PlaceItem item) {
	
			long result = -1;
	
			if (PermissionHelper.hasStoragePermission(context)) {
				try {
					database.openDatabase();
					result = database.insertPoi(item, 4);
					database.release();
				} catch (SQLiteReadOnlyDatabaseException e) {
					e.printStackTrace();
				}
	
			}
			return result;
		}
		
		/**
		 * Uses the shared adapter without pointing it at getDatabase first, so that adapter must
		 * already be set; alternate is passed to insertResultNamed along with the POI.
		 */
		private static long insertAddressDb(Context context, PoiInfo poiInfo, String alternate) {
	
			long result = -1;
	
			if (PermissionHelper.hasStoragePermission(context)) {
	
				try {
					currentDatabase().openDatabase();
					result = currentDatabase().insertResultNamed(poiInfo, alternate);
					currentDatabase().release();
				} catch (SQLiteReadOnlyDatabaseException e) {
					e.printStackTrace();
				}
	
			}
			return result;
		}
		
		
		/**
		 * Builds a route favorite: keyword becomes the name, memo (the admin area from
		 * addFavorite) the address, resIconId the icon type (15 or 13 from compareIcon),
		 * rawKeyword the extra text, and the distance argument the road id.
		 */
		private static long insertRouteDb(Context c, FavoriteDbAdapter database, String keyword, String memo, GeoPoint homeGeoPoint, int resIconId,
				int distance, String rawKeyword) {
	
			FavoriteItem route = new FavoriteItem();
			route.setName(keyword);
			route.setAddressText("");
			route.setAddress(memo);
			route.setIconType(resIconId);
			route.setLocation(homeGeoPoint);
			route.extra = rawKeyword;
			route.setRoadId(distance);
	
			long result = -1;
	
			if (PermissionHelper.hasStoragePermission(c)) {
	
				try {
					database.openDatabase();
					result = database.insertItem(route);
					database.release();
				} catch (SQLiteReadOnlyDatabaseException e) {
					e.printStackTrace();
				}
	
			}
	
			return result;
		}
		
		/**
		 * Builds a search favorite with icon type 6 whether isClickEvent is set or not; extra
		 * holds the formatted coordinate, or an empty string when wgsPoint is null.
		 */
		private static long insertSearchDb(Context context, FavoriteDbAdapter database, String keyword, boolean isClickEvent, String memo,
				GeoPoint wgsPoint) {
			FavoriteItem search = new FavoriteItem();
			search.setName(keyword);
			search.setAddressText("");// subTitle
			search.extra = wgsPoint != null ? wgsPoint.formatCoordinate() : "";
			search.setAddress(memo);// googleAddr
			if (isClickEvent) {
				search.setIconType(6);
			} else {
				search.setIconType(6);
			}
			search.setLocation(wgsPoint);
			long result = -1;
	
			if (PermissionHelper.hasStoragePermission(context)) {
			try {
				database.openDatabase();
				result = database.insertItem(search);
				database.release();
			} catch (SQLiteReadOnlyDatabaseException e) {
				e.printStackTrace();
			}
		}
			return result;
		}
		
		/**
		 * addFavorite passes keyword, the admin area and rawKeyword, so the admin area becomes the
		 * address and rawKeyword the extra text; the icon type is 9, the place icon.
		 */
		private static long insertPlaceDb(Context context, FavoriteDbAdapter database, String keyword, String memo, String subTitle,
				GeoPoint wgsPoint) {
	
			FavoriteItem placeItem = new FavoriteItem();
	
			placeItem.setName(keyword);
			placeItem.setAddressText("");
			placeItem.extra = subTitle;
			placeItem.setAddress(memo);
			placeItem.setIconType(9);
			placeItem.setLocation(wgsPoint);
	
			long result = -1;
	
			if (PermissionHelper.hasStoragePermission(context)) {
			try {
				database.openDatabase();
				result = database.insertItem(placeItem);
				database.release();
			} catch (SQLiteReadOnlyDatabaseException e) {
				e.printStackTrace();
			}
		}
			return result;
		}
		
		/**
		 * Returns an empty list without permission or on a read-only error.
		 */
		private static ArrayList<FavoriteItem> loadAllRecords(Context context) {

			ArrayList<FavoriteItem> results = new ArrayList<FavoriteItem>();

			if (PermissionHelper.hasStoragePermission(context)) {
				try {
					setDatabase(getDatabase(context));
					currentDatabase().openDatabase();
					results = currentDatabase().loadAll();
					currentDatabase().release();
				} catch (SQLiteReadOnlyDatabaseException e) {
					e.printStackTrace();
				}
			}

			return results;

		}

	}

	public ArrayList<FavoriteTag> findByKeyword(String keyword) {
		
		database.openDatabase();
		ArrayList<FavoriteTag> favoriteTags = database.searchByName(keyword);
		database.release();
		
		return favoriteTags;
		
	}


	/**
	 * Writes server sync info for the tag named name; true when the adapter changed at least one
	 * row.
	 */
	public synchronized boolean updateTagRecord(String name, long id, int count) {

		boolean ok = false;

		try {
			database.openDatabase();
			long n = database.updateServerSyncInfoByUuid(name, id, count);
			if ( n > 0) {
				ok = true;
			}
			database.release();
		} catch (SQLiteReadOnlyDatabaseException e) {
			e.printStackTrace();
		}

		return ok;

	}

	/**
	 * Returns null when the lookup fails on a read-only database.
	 */
	public synchronized FavoriteTag findById(Long id) {

		FavoriteTag fav = null;

		try {
			database.openDatabase();
			fav = database.getFavTagById(id);
			database.release();
		} catch (SQLiteReadOnlyDatabaseException e) {
			e.printStackTrace();
		}

		return fav;

	}

	
	/**
	 * Renames tag row id to newTitle through renameTag; false on failure or a read-only error.
	 */
	public boolean updateAddressById(long id, String newTitle) {
		
		boolean ok = false;
		
		try {
			
			database.openDatabase();
			ok = database.renameTag(id, newTitle);
			database.release();
			
		} catch (SQLiteReadOnlyDatabaseException e) {
			e.printStackTrace();
		}
		
		return ok;
		
	}
	
	/**
	 * Picks the add status from the current keyword. A click with a keyword, or any history item,
	 * gives 4 when poiInfo carries a 6-character ubcode and 1 otherwise; a click with an empty
	 * keyword gives 3; everything else gives 2. && binds tighter than ||, so isHistory alone
	 * reaches the first branch. Example: a history item whose ubcode has 5 characters gives 1.
	 */
	public int resolveStatus(boolean isClickEvent, boolean isHistory, boolean isSmallRoad, PoiInfo poiInfo, GeoPoint wgsPoint) {

		if(isClickEvent && keyword.length() > 0 || isHistory) {
			if (poiInfo == null || poiInfo.getUbCode() == null || poiInfo.getUbCode().length() != 6) {
				return 1;
			}
			return 4;

		} else if (isClickEvent && keyword.length() == 0) {
			return 3;
		} else {

			if (wgsPoint != null && wgsPoint.getX() != 0.0) {
				wgsPoint.getY();
			}
			return 2;

		}

	}

	public String getAddress() {
		return address;
	}

	public String getFavoriteString(boolean newCloudOnly) {
		return FavoriteDbWrapper.getJsonString(context, newCloudOnly);
	}

	/**
	 * Inserts through the shared adapter without the storage-permission check that
	 * insertFavoriteRecord makes; returns the new row id.
	 */
	public long insertFavorite(FavoriteItem record) {

		long id = -1;

		database.openDatabase();
		id = database.insertItem(record);
		database.release();

		return id;

	}

	/**
	 * Stores the ids comma-joined: [3, 7] becomes 3,7 before insertNewTag2. Returns the new row
	 * id, or -1 on a read-only error.
	 */
	public synchronized long insertTag(String name, ArrayList<String> favRawIds) {

		long id = -1;

		try {

			database.openDatabase();
			final String NON_SPACE_REGEX = "";
			String favRawId = favRawIds.toString().replace(" ", NON_SPACE_REGEX).replace("[", NON_SPACE_REGEX)
					.replace("]", NON_SPACE_REGEX);
			id = database.insertNewTag2(name, favRawId);

			database.release();

		} catch (SQLiteReadOnlyDatabaseException e) {
			e.printStackTrace();
		}

		return id;

	}

	public long addPoiByName(String keyword, String ubcode) {
		return FavoriteDbWrapper.addPoiByName(context, keyword, ubcode);
	}

	public long addRoadByName(String roadName, String coord) {
		return FavoriteDbWrapper.addRoadByName(context, roadName, coord);
	}
	
	public long addByCoordinate(String adminArea, double wgsX, double wgsY) {
		return FavoriteDbWrapper.addByCoordinate(context, adminArea, wgsX, wgsY);
	}

	/**
	 * True when a favorite row with this id exists.
	 */
	public boolean existsById(long rowId) {

		boolean result = false;

		database.openDatabase();
		result = database.exists(rowId);
		database.release();

		return result;

	}
	
	public long addByKeyword(String keyword) {
		return FavoriteDbWrapper.addByKeyword(context, keyword);
	}

	/**
	 * Lets the add-title dialog refuse a repeated name; a read-only error gives false, so the name
	 * is accepted.
	 */
	public synchronized boolean hasTitle(String title) {
		boolean result = false;

		try {
			database.openDatabase();

			result = database.isTagExist2(title);

			database.release();

		} catch (SQLiteReadOnlyDatabaseException e) {

			e.printStackTrace();

		}

		return result;
	}


	/**
	 * isSync is passed on as the remoteChanged flag of insertEntriesFromJson.
	 */
	public void saveRemoteFavorites(JSONArray unzipRootJson, boolean isSync) {
		FavoriteDbWrapper.saveJsonArray2(context, unzipRootJson, isSync);
	}

	public long insertFavoriteRecord(FavoriteItem favoriteItem) {
		return FavoriteDbWrapper.insertRecord(context, favoriteItem);
	}

	public long insertPoiAddress(PoiInfo poiInfo, String googleAddr) {
		return FavoriteDbWrapper.insertAddress(context, poiInfo, googleAddr);
	}
	
	
	/**
	 * Inserts a favorite chosen by status. Status 1 stores the POI, with the pending memo when one
	 * is set, and keyword as its address text. Status 2 stores the map point converted to WGS84
	 * with its admin area, road id and icon type. Status 4 stores the history item or, without
	 * one, a search result at location; status 5 stores a named place at location. Any other
	 * status inserts nothing and returns -1.
	 */
	public long addFavorite(Context context, String keyword, PlaceItem item, GeoPoint location, PoiInfo poiInfo, int status, 
			Bitmap existIcon, String rawKeyword, boolean isClickEvent) {

		if(DebugFlags.isEnabled() && status == 0) {
			AppUtils.showShortToast((Activity) this.context, this.context.getResources().getString(R.string.res_headline_add_fav_from_navi_bar_debug_mode));
		}

		long result = -1;

		switch (status) {
		case 1:

			// poiInfo must be non-null for statuses 1 and 2; a memo set through setMemo replaces
			// the POI's own memo.
			if(memo.length() != 0) poiInfo.memo = memo; 
			 
			result = insertPoiAddress(poiInfo, keyword);
			
			break;

		case 2:
			
			// Without a search result nothing is stored and -1 is returned.
			if (poiInfo.result == null)
				break;
			GeoPoint wgsPoint = CitusApi.PROJ_MaptoWGS84(poiInfo.result.x, poiInfo.result.y);
			String adminArea = SearchFacade.AdminAreas.adminNameOf(wgsPoint);
			
			int roadId = 0;
			// A road id of 0 or less is stored as 0.
			if(poiInfo.result != null && poiInfo.result.roadid_and_se > 0)
				roadId = poiInfo.result.roadid_and_se;
			
			// existIcon must be non-null; its pixels decide between the navigation type 15 and the
			// place type 13.
			final int resIconId = compareIcon(this.context, existIcon);
			
			result = FavoriteDbWrapper.insertRoute(context, database, keyword, adminArea, wgsPoint, resIconId, roadId, rawKeyword);
			
			break;

		case 4:

			// The history path stores the item itself and ignores keyword and location.
			if (item != null) {
				result = FavoriteDbWrapper.insertHistory(context, database, item);
			} else {
				adminArea = SearchFacade.AdminAreas.adminNameOf(location);
				result = FavoriteDbWrapper.insertSearch(context, database, keyword, isClickEvent, adminArea, location);
			}
			break;

		case 5:
			adminArea = SearchFacade.AdminAreas.adminNameOf(location);
			result = FavoriteDbWrapper.insertPlace(context, database, keyword, adminArea, rawKeyword, location);
			break;

		default:
			break;

		}

		return result;

	}
	
	/**
	 * Detaches tag oldName from the listed favorites through removeTagFromEntries; false on
	 * failure or a read-only error.
	 */
	public synchronized boolean updateTagList(String oldName, ArrayList<String> favIdList) {
		boolean ok = false;

		try {
			database.openDatabase();
			ok = database.removeTagFromEntries(oldName, favIdList);
			database.release();
		} catch (SQLiteReadOnlyDatabaseException e) {
			e.printStackTrace();
		}

		return ok;
	}

	/**
	 * Attaches tag oldName to the listed favorites through addTagToEntries; false on failure or a
	 * read-only error.
	 */
	public synchronized boolean replaceTagList(String oldName, ArrayList<String> favIdList) {
		boolean ok = false;

		try {
			database.openDatabase();
			ok = database.addTagToEntries(oldName, favIdList);
			database.release();
		} catch (SQLiteReadOnlyDatabaseException e) {
			e.printStackTrace();
		}

		return ok;
	}

	

	/**
	 * Deletes each tag whose ids all point at rows that no longer exist; a tag with at least one
	 * surviving id is left as it is. Each id check opens and releases the adapter on its own.
	 * Example: a tag with ids 3 and 7 where only 7 exists is kept with both ids.
	 */
	public void pruneMissingRawIds() {

		ArrayList<FavoriteTag> favoriteList = getAllFavorites(false);
		for (int i = 0; i < favoriteList.size(); i++) {

			FavoriteTag record = favoriteList.get(i);

			ArrayList<String> favoriteRowIds = new ArrayList<String>();
			long id = 0L;
			for (int j = 0; j < record.tags.size(); j++) {
				database.openDatabase();
				id = Long.valueOf((String) record.tags.get(j));
				boolean ok = database.exists(id);
				database.release();

				if (ok) {
					favoriteRowIds.add((String) record.tags.get(j));
				}
			}

			if (favoriteRowIds.isEmpty()) {
				deleteTagById(record.tagId);
			}

		}

	}

	/**
	 * Looks up an existing favorite and records the outcome in keyword. With a non-empty newAddr
	 * it searches by oldAddr and newAddr, and keeps newAddr when an id above 0 is found; otherwise
	 * it searches oldAddr at wgsPoint, passing Y before X, and leaves keyword empty. Returns
	 * whether a match was found, or false when there is no adapter. keyword then steers
	 * resolveStatus.
	 */
	public boolean updateFavoriteRecord(String oldAddr, String newAddr, GeoPoint wgsPoint) {

		boolean result = false;

		if (BaseActivity.isNotNull(database)) {
			database.openDatabase();
			setKeyword("");
			if (newAddr.length() > 0) {
				if (database.findIdByLocation(oldAddr, newAddr) > 0L) {
					setKeyword(newAddr);
					result = true;
				}
			} else if (database.findIdByCoords(oldAddr, wgsPoint.getY(), wgsPoint.getX()) > 0L) {
				setKeyword("");
				result = true;
			}

			database.release();
		}

		return result;

	}
	
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * The limit is 10000 rows: 9999 rows give false, 10000 give true. With no adapter the result
	 * is false.
	 */
	public boolean isFull() {
		boolean max = false;
		if (database != null) {
			database.openDatabase();
			max = database.countRows() >= 10000;
			database.release();
		}

		return max;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	/**
	 * Builds for channels other than the store put the icon left of the text, all others above it;
	 * the label switches between the added text and the add text.
	 */
	public void setBookmarkIcon(Context c, DrawableButton button, boolean isFavorite) {
		if (isFavorite) {

			if (PackageVariant.ChannelCheck.isNotStore(c)) {
				button.setLeftDrawable(DrawableIds.ic_favorite_added);
			} else {
				button.setTopDrawable(DrawableIds.ic_favorite_added);
			}

			button.setText(R.string.res_already_set_as_favorite);
		} else {
			if (PackageVariant.ChannelCheck.isNotStore(c)) {
				button.setLeftDrawable(DrawableIds.ic_favorite_add);
			} else {
				button.setTopDrawable(DrawableIds.ic_favorite_add);
			}

			button.setText(R.string.res_add_into_favorite);
		}
	}

	public void setTitle(String title) {
		this.title = title;
	}
	

	/**
	 * Classifies the target. A click with a non-empty body ubcode gives 1, a click whose result
	 * has non-zero x and y gives 2, and any other click gives 0. A history item gives 3, an item
	 * view of info type 1 with a point gives 5, and an address with a point or a small road gives
	 * 4; anything else gives 0. A click without a body ubcode needs poiInfo.result to be non-null.
	 */
	public int resolveKind(boolean isClickEvent, boolean isHistory, boolean isSmallRoad, boolean isAddress, PoiInfo poiInfo, 
			NDB_RESULT resultFirst, GeoPoint wgsPoint, PoiItemView piv) {
		
		int kind = 0;

		if (isClickEvent) {
			
			if (isClickEvent) {
				NDB_POI_BODY_INFO body = poiInfo.bodyInfo;
				if (body != null && body.ubcode.length() != 0) {
					return 1;
				}
			}

			NDB_RESULT poiResult = poiInfo.result;
			if (poiResult.x != 0 && poiResult.y != 0) {
				kind = 2;
			}
			
		} else if (isHistory) {
			
				kind = 3;
			
		} else if (piv != null && piv.infoType == 1 && wgsPoint != null) {

			kind = 5;

		} else if ((isAddress && wgsPoint != null) || isSmallRoad) {

			kind = 4;

		}

		return kind;
		
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getKeyword() {
		return keyword;
	}

	public String getMemo() {
		return memo;
	}
	
	public ArrayList<FavoriteItem> getLocalFavorites() {
		return FavoriteDbWrapper.loadAll(context);
	}


	public synchronized ArrayList<FavoriteItem> getFavoritesByIds(ArrayList<String> validIdList) {
		
		ArrayList<FavoriteItem> result = new ArrayList<FavoriteItem>();

		try {

			database.openDatabase();
			result = database.getFavDataByRawIds(validIdList);
			database.release();
			
		} catch (SQLiteReadOnlyDatabaseException e) {
			e.printStackTrace();
		}

		return result;

	}

	// 15 when the icon is the navigation icon, 13 for any other icon
	public int compareIcon(final Context c, final Bitmap existIcon) {
		// Compares raw pixel bytes, so the icons match only when their height, row size and every
		// byte agree with the decoded navigation resource. If copying runs out of memory, a toast
		// is shown and 15 is kept.
		Bitmap routeBitmap = BitmapFactory.decodeResource(c.getResources(), R.drawable.res_favorite_nav);

		int iconType = 15;
		try {
			ByteBuffer buffer1 = ByteBuffer.allocate(existIcon.getHeight() * existIcon.getRowBytes());
			existIcon.copyPixelsToBuffer(buffer1);

			ByteBuffer buffer2 = ByteBuffer.allocate(routeBitmap.getHeight() * routeBitmap.getRowBytes());
			routeBitmap.copyPixelsToBuffer(buffer2);

			if (!Arrays.equals(buffer1.array(), buffer2.array())) {
				iconType = 13;
			}
		} catch (OutOfMemoryError e) {
			AppUtils.showShortToast((Activity) c, "add favorite error!");
			e.printStackTrace();
		}

		return iconType;
	}

	/**
	 * The checks run in order. A click with a body ubcode gives 1 before the result is tested; a
	 * click with resultFirst and a non-zero poiInfo result point gives 2; history with a non-null
	 * keyword gives 3; otherwise the result is 4 when there is a point or a small road, and 0 if
	 * not. The click paths need a non-null poiInfo, and the second one needs poiInfo.result. The
	 * keyword parameter hides the field of the same name.
	 */
	public int resolveStatusCode(boolean isClickEvent, boolean isHistory, boolean isSmallRoad, PoiInfo poiInfo,
			NDB_RESULT resultFirst, GeoPoint wgsPoint, String keyword) {

		if (isClickEvent && poiInfo.bodyInfo != null && poiInfo.bodyInfo.ubcode != null && poiInfo.bodyInfo.ubcode.length() != 0) {
			return 1;
		} else if (isClickEvent && resultFirst != null && poiInfo.result.x != 0 && poiInfo.result.y != 0) {
			return 2;
		} else if (isHistory && keyword != null) {
			return 3;
		} else {
			return wgsPoint != null || isSmallRoad ? 4 : 0;
		}

	}

	public void setMemoFromCache(String memo) {
		this.memo = memo;
	}

	/**
	 * Writes the item through updateEntryFrequency; nothing is written without storage permission.
	 */
	public void saveFavorite(FavoriteItem record) {
		FavoriteDbWrapper.updateRecord(context, record);
	}

	public int getFavoriteCount() {
		return FavoriteDbWrapper.getFavoriteCount(context);
	}

	/**
	 * Writes memo for rowId through updateFavDataTags; false on failure or a read-only error.
	 */
	public synchronized boolean updateMemoById(long rowId, String memo) {
		boolean ok = false;

		try {
			database.openDatabase();
			ok = database.updateFavDataTags(rowId, memo);
			database.release();
		} catch (SQLiteReadOnlyDatabaseException e) {
			e.printStackTrace();
		}

		return ok;
	}

	public FavoriteItem getFavoriteById(long rowId) {
		return FavoriteDbWrapper.loadRecordById(rowId);
	}

	/**
	 * Writes the item's tags and name for rowId through updateFavDataTagsAndName; false on failure
	 * or a read-only error.
	 */
	public synchronized boolean updateRecordById(long rowId, FavoriteItem item) {
		boolean ok = false;

		try {
			database.openDatabase();
			ok = database.updateFavDataTagsAndName(rowId, item);
			database.release();
		} catch (SQLiteReadOnlyDatabaseException e) {
			e.printStackTrace();
		}

		return ok;

	}

}
