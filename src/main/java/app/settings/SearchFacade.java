/*
 * Wraps the engine's NDB search calls in static helpers that return raw ArrayLists of NDB_RESULT.
 * Most searches follow one fixed order on the engine's shared search state: open a db index, reset
 * parameters, set name, kind or admin filters, centre on the car position when one is available,
 * start the search, then read items with NDB_Result_SetType, GetCount and GetItem. Each item gets
 * a db_type tag that buildDetail later uses to choose how to fill a PoiInfo. Nested classes add
 * phonetic candidate lookups, name search, admin area lists and formatting, and conversion of
 * categories to menu items.
 */
package app.settings;

import app.res2.ResourceIds2;
import app.ui.feedback.BuildFlags;
import app.util.CategoryRegistry;
import app.util.DebugUtil;
import app.util.FormatUtils;

import android.content.Context;
import android.graphics.Point;

import com.tortafen.model.GeoPoint;
import com.tortafen.model.MenuItem2;
import com.tortafen.model.PoiInfo;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.navi.jni.EngineApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import kr.co.citus.engine.struct.IPOINT;
import kr.co.citus.engine.struct.NDB_ADMIN_INFO;
import kr.co.citus.engine.struct.NDB_KIND_INFO;
import kr.co.citus.engine.struct.NDB_POI_BODY_INFO;
import kr.co.citus.engine.struct.NDB_RESULT;
import kr.co.citus.engine.wrap.WrapString;

/**
 * Search helpers around the engine's NDB search.
 */
public abstract class SearchFacade {
	/**
	 * Read once when the class loads, so later changes to debuggability are not seen.
	 */
	private static final boolean DEBUG = DebugUtil.isDebuggable();

	/**
	 * Orders results by ascending distance.
	 */
	private static final Comparator<NDB_RESULT> DISTANCE_COMPARATOR = new Comparator<NDB_RESULT>() {
		@Override
		public int compare(NDB_RESULT lhs, NDB_RESULT rhs) {
			return lhs.distance - rhs.distance;
		}
	};

	static boolean isDebug() { return DEBUG; }

	// ==================== POI Search ====================

	/**
	 * Main POI search.
	 */
	public static ArrayList searchPoi(String keyword, int cityIdx) {
		// Reads at most 200 items: type 2 results tagged 2, then type 3 results tagged 3.
		return SearchRunner.searchAndCollect(keyword, 200, cityIdx, null);
	}

	public static int directionAngle(Point center) {
		return EngineApi.Search.NDB_MakeDirectionAngle(center.x, center.y);
	}

	public static int directionAngleOf(GeoPoint center) {
		// The engine takes map coordinates, so the WGS84 point is converted first.
		return directionAngle(CitusApi.convertWgs84LonLatToMap(center));
	}

	/**
	 * Appends up to 200 results of the given result type, tagged with dbType.
	 */
	static void appendResults(ArrayList dst, int type, int dbType) {
		// Selects which result list the following GetCount and GetItem calls read, so it has to
		// come first.
		EngineApi.Search.NDB_Result_SetType(type);
		int count = EngineApi.Search.NDB_Result_GetCount();
		// Three limits apply: the engine count, 200 reads, and 200 entries in dst overall. If dst
		// already holds 150 items and this type has 120, only 50 are appended.
		for (int i = 0; i < count && i < 200 && dst.size() < 200; i++) {
			NDB_RESULT item = new NDB_RESULT();
			EngineApi.Search.NDB_Result_GetItem(i, item);
			item.db_type = dbType;
			dst.add(item);
		}
	}

	/**
	 * Fetch detailed PoiInfo from NDB.
	 */
	public static PoiInfo buildDetail(NDB_RESULT result) {
		// A non-null result always gives a PoiInfo; if a lookup throws, fields set before the
		// exception remain and the rest keep what the constructor gave them.
		if (result == null) return null;

		PoiInfo poi = new PoiInfo(result);

		// Body info supplies the kind and admin indexes used by the next two lookups, so these
		// calls must run in this order.
		if (result.db_type == 7) {
			try {
				NDB_POI_BODY_INFO body = new NDB_POI_BODY_INFO();
				NDB_KIND_INFO kindInfo = new NDB_KIND_INFO();
				NDB_ADMIN_INFO admin = new NDB_ADMIN_INFO();

				EngineApi.Search.NDB_Poi_GetBody(result.body_idx, body);
				EngineApi.Search.NDB_Kind_GetInfo(body.kind_idx, kindInfo);
				EngineApi.Search.NDB_Admin_GetInfo(0, body.admin_idx, admin);

				poi.title = body.name1 + body.name2;
				poi.category = kindInfo.kind1_name + " > " + kindInfo.kind2_name;
				poi.address = admin.admin1_name + admin.admin2_name + admin.admin3_name + body.address;
				poi.tel = body.tel;
				poi.areaName = admin.admin1_name + "," + admin.admin2_name;

				poi.bodyInfo = body;
				poi.kindInfo = kindInfo;
				poi.adminInfo = admin;

				poi.result.brd_code = EngineApi.Search.NDB_Kind_GetCode(body.brd_idx);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (result.db_type == 3 || result.db_type == 2) {
			try {
				NDB_ADMIN_INFO admin = new NDB_ADMIN_INFO();
				EngineApi.Search.NDB_Admin_GetInfo(3, result.admin_idx, admin);

				NDB_RESULT r = poi.result;
				r.admin1 = admin.admin1_name;
				r.admin2 = admin.admin2_name;
				r.admin3 = admin.admin3_name;
				r.admin1_idx = admin.admin1_idx;
				r.admin2_idx = admin.admin2_idx;
				r.admin3_idx = admin.admin3_idx;

				// If the result's own admin index is the level-3 one, admin3 is blanked;
				// otherwise, if it matches level 2, admin2 is blanked.
				if (r.admin_idx == r.admin3_idx) r.admin3 = "";
				else if (r.admin_idx == r.admin2_idx) r.admin2 = "";

				poi.title = result.name1 + result.name2;
				poi.memo = FormatUtils.formatDistance(result.distance);
				poi.adminInfo = admin;
				poi.address = admin.admin1_name;
				// The second admin name is appended after a comma only when non-empty, e.g. "A"
				// and "B" give "A,B", "A" and "" give "A".
				if (admin.admin2_name.length() > 0)
					poi.address = poi.address + "," + admin.admin2_name;
				// tel and areaName both receive the address text.
				poi.tel = poi.areaName = poi.address;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (result.db_type == 4) {
			try {
				NDB_ADMIN_INFO admin = new NDB_ADMIN_INFO();
				EngineApi.Search.NDB_Admin_GetInfo(4, result.admin_idx, admin);
				poi.title = result.name1 + " - " + result.name2;
				poi.tel = poi.areaName = poi.address = admin.admin1_name + "," + admin.admin2_name;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return poi;
	}

	/**
	 * Simple POI search returning first result.
	 */
	public static NDB_RESULT searchFirst(String keyword) {
		// Returns null without touching the engine for a null or empty keyword.
		if (keyword == null || keyword.length() == 0) return null;
		// Same search path as the main POI search, limited to one result
		ArrayList list = SearchRunner.searchAndCollect(keyword, 1, -1, null);
		if (list != null && list.size() > 0)
			return (NDB_RESULT) list.get(0);
		return null;
	}

	// ==================== Category Search ====================

	/**
	 * Search category by brandType code + admin index.
	 * Uses dbIdx=6, kind by brand type.
	 */
	public static ArrayList searchByKindAndAdmin(int brandTypeCode, int adminIdx) {
		// Opens db index 6, but results are tagged 7 so buildDetail handles them as POIs.
		EngineApi.Search.NDB_Open(6);
		EngineApi.Search.NDB_Param_Reset();
		int kindIdx = EngineApi.Search.NDB_Kind_FindByCode(brandTypeCode);
		EngineApi.Search.NDB_Param_AddKind(kindIdx);
		EngineApi.Search.NDB_Param_AddAdmin(adminIdx);
		IPOINT cpt = EngineApi.Search.SYS_GetCarPos_ForSearch();
		if (cpt != null)
			EngineApi.Search.NDB_Param_SetRadius(cpt.x, cpt.y, 0);
		EngineApi.Search.NDB_SearchStart(6, 200, 0);
		ArrayList dst = new ArrayList();
		appendResults(dst, 0, 7);
		// Joins name2 onto name1 and clears name2, so name1 holds the whole name.
		for (NDB_RESULT r : (ArrayList<NDB_RESULT>) dst) {
			if (r != null) {
				r.name1 = r.name1 + r.name2;
				r.name2 = "";
			}
		}
		return dst;
	}

	/**
	 * Searches by the body's ubcode and returns the first result.
	 */
	public static NDB_RESULT findAdminResult(int bodyIdx) {
		NDB_POI_BODY_INFO body = new NDB_POI_BODY_INFO();
		EngineApi.Search.NDB_Poi_GetBody(bodyIdx, body);
		ArrayList adminList = searchByUbcode(body.ubcode);
		if (adminList != null && adminList.size() > 0) return (NDB_RESULT) adminList.get(0);
		return null;
	}

	/**
	 * UBC search; each result's name2 becomes its name1.
	 */
	public static ArrayList searchByUbcode(String ubcode) {
		// Returns null rather than an empty list for missing input; findAdminResult checks for
		// both.
		if (ubcode == null || ubcode.length() == 0) return null;
		EngineApi.Search.NDB_Open(3);
		EngineApi.Search.NDB_Param_Reset();
		EngineApi.Search.NDB_Param_SetName(ubcode.toUpperCase(), "");
		IPOINT cpt = EngineApi.Search.SYS_GetCarPos_ForSearch();
		if (cpt != null)
			EngineApi.Search.NDB_Param_SetRadius(cpt.x, cpt.y, 0);
		EngineApi.Search.NDB_SearchStart(3, 200, 0);
		ArrayList tmpList = new ArrayList();
		appendResults(tmpList, 0, 7);
		for (NDB_RESULT r : (ArrayList<NDB_RESULT>) tmpList) {
			if (r != null) {
				// name1 is replaced by name2, not joined with it.
				r.name1 = r.name2;
				r.name2 = "";
			}
		}
		return tmpList;
	}

	/**
	 * Address search through the main search path, limited to three results.
	 */
	public static ArrayList searchAddressList(String keyword) {
		if (keyword == null || keyword.length() == 0) return null;
		ArrayList list = SearchRunner.searchAndCollect(keyword, 3, -1, null);
		if (list != null) {
			int count = list.size();
		}
		return list;
	}

	// ==================== Name Search ====================

	/**
	 * POI search by name around the car position.
	 */
	public static ArrayList searchPoiByName(String keyword) {
		// keyword must be non-null, since toUpperCase is called on it.
		EngineApi.Search.NDB_Open(2);
		EngineApi.Search.NDB_Param_Reset();
		EngineApi.Search.NDB_Param_SetName(keyword.toUpperCase(), "");
		IPOINT cpt = EngineApi.Search.SYS_GetCarPos_ForSearch();
		if (cpt != null)
			EngineApi.Search.NDB_Param_SetRadius(cpt.x, cpt.y, 0);
		// Keywords longer than five characters request 200 results, shorter ones 10; e.g. "ABCDEF"
		// asks for 200.
		int count = (keyword.length() > 5) ? 200 : 10;
		EngineApi.Search.NDB_SearchStart(2, count, 0);
		ArrayList tmpList = new ArrayList();
		// Reads result type 5 with no 200 cap, only the engine count, and tags every item 7.
		EngineApi.Search.NDB_Result_SetType(5);
		count = EngineApi.Search.NDB_Result_GetCount();
		for (int i = 0; i < count; i++) {
			NDB_RESULT item = new NDB_RESULT();
			EngineApi.Search.NDB_Result_GetItem(i, item);
			NDB_POI_BODY_INFO body = new NDB_POI_BODY_INFO();
			EngineApi.Search.NDB_Poi_GetBody(item.body_idx, body);
			item.db_type = 7;
			tmpList.add(item);
		}
		onResultsReady(tmpList);
		return tmpList;
	}

	// ==================== Generic Search with Mode ====================

	/**
	 * POI search through SearchRunner.searchAll.
	 */
	public static ArrayList searchPoiAll(String keyword, int cityIdx) {
		return SearchRunner.searchAll(keyword, 200, cityIdx, null);
	}

	/**
	 * Generic search with configurable mode.
	 * @param searchMode true uses searchAll, false uses searchAndCollect
	 */
	public static ArrayList searchWithMode(String keyword, int cityIdx, boolean searchMode) {
		if (searchMode) {
			return SearchRunner.searchAll(keyword, 200, cityIdx, null);
		} else {
			return SearchRunner.searchAndCollect(keyword, 200, cityIdx, null);
		}
	}

	// ==================== Group Items ====================

	/**
	 * Get items from a search result group.
	 */
	public static ArrayList groupItems(int groupIdx, int count) {
		// Does not open or reset a search; it reads groups left by the previous search.
		IPOINT cpt = EngineApi.Search.SYS_GetCarPos_ForSearch();
		if (cpt != null)
			EngineApi.Search.NDB_Param_SetRadius(cpt.x, cpt.y, 0);
		ArrayList tmpList = new ArrayList();
		// Reads min(count, 100) items from the group.
		for (int i = 0; i < count && i < 100; i++) {
			NDB_RESULT item = new NDB_RESULT();
			EngineApi.Search.NDB_Result_Group_GetItem(groupIdx, i, item);
			item.db_type = 7;
			tmpList.add(item);
		}
		if (BuildFlags.postProcessResults) {
			onResultsReady(tmpList);
		}
		return tmpList;
	}

	// ==================== Classification ====================

	/**
	 * Returns the ubcode of the result's detail, or null for a null result.
	 */
	public static String describeResult(NDB_RESULT item) {
		if (item == null) return null;
		// buildDetail never returns null for a non-null item, so getUbCode is safe to call here.
		PoiInfo info = buildDetail(item);
		return info.getUbCode();
	}

	/**
	 * Check if result is an address result (db type 3 or 2).
	 */
	public static boolean isAddressResult(NDB_RESULT item) {
		return item != null && (item.db_type == 3 || item.db_type == 2);
	}

	// ==================== Search State ====================

	public static void resetSearch() {
		EngineApi.Search.NDB_Open(0);
		EngineApi.Search.NDB_Param_Reset();
	}

	/**
	 * Run-query builder.
	 */
	public abstract static class SearchRunner {
		/**
		 * cityIdx is added as an admin filter in every case, including -1, and the keyword is
		 * uppercased before being set.
		 */
		private static void startSearch(boolean testEachTime, String keyword, int count, int cityIdx, int[] kinds) {
			String strKinds = kinds != null ? kinds.toString() : "null";
			if (isDebug()) {
				String msg = "dbOpenNSearchTotal:" + "0" + "," + keyword + "," + count + ",cityIdx:" + cityIdx + ",kinds:" + strKinds;
			}
			EngineApi.Search.NDB_Open(0);
			EngineApi.Search.NDB_Param_Reset();
			EngineApi.Search.NDB_Param_AddAdmin(cityIdx);
			EngineApi.Search.NDB_Param_SetName(keyword.toUpperCase(), "");
			if (kinds != null) {
				for (int k : kinds) {
					EngineApi.Search.NDB_Param_AddKind(k);
				}
			}

			IPOINT cpt = EngineApi.Search.SYS_GetCarPos_ForSearch();
			if (cpt != null)
				EngineApi.Search.NDB_Param_SetRadius(cpt.x, cpt.y, 0);

			// The first argument is 0 when testEachTime is true and 7 otherwise.
			EngineApi.Search.NDB_SearchStart(testEachTime ? 0 : 7, count, 200);
		}

		/**
		 * Synchronized on SearchRunner's class, so starting the search and collecting results
		 * happen as one step among synchronized callers.
		 */
		public static synchronized ArrayList searchAndCollect(String keyword, int count, int cityIdx, int[] kinds) {
			startSearch(true, keyword, count, cityIdx, kinds);
			return collectResults(2, 2);
		}

		/**
		 * typeA is the engine result type and typeB the db_type tag written on each item.
		 */
		static synchronized ArrayList collectResults(int typeA, int typeB) {
			ArrayList dst = new ArrayList();

			appendResults(dst, typeA, typeB);
			// Only for type 2 are type 3 results appended as well, sharing the 200-item cap.
			if (typeA == 2) {
				appendResults(dst, 3, 3);
			}
			if (BuildFlags.postProcessResults) {
				onResultsReady(dst);
			}
			return dst;
		}

		public static ArrayList searchAll(String keyword, int count, int cityIdx, int[] kinds) {
			startSearch(true, keyword, count, cityIdx, kinds);
			// Collects only type 7 results, all tagged 7.
			return collectResults(7, 7);
		}
	}
	
	/**
	 * 注音搜尋/輸入法轉換.
	 */
	public abstract static class PhoneticSearch {
		/**
		 * Convert Bopomofo tone marks to NDB key code digits.
		 * Replaces: ˊ → 6, ˇ → 3, ˋ → 4, ˙ → 7.
		 */
		static String toKeyCode(String phonetic) {
			// Walks the string one character at a time and copies every other character unchanged,
			// e.g. "ㄇㄚˇ" becomes "ㄇㄚ3". A null input throws.
			int strIdx = 0;
			String keyword;
			String keyCode = "";

			while (strIdx < phonetic.length()) {
				keyword = phonetic.substring(strIdx, strIdx + 1);

				if (keyword.equals("\u02ca")) keyword = "6";
				else if (keyword.equals("\u02c7")) keyword = "3";
				else if (keyword.equals("\u02cb")) keyword = "4";
				else if (keyword.equals("\u02d9")) keyword = "7";

				strIdx++;
				keyCode += keyword;
			}
			return keyCode;
		}

		/**
		 * Split char array into list of single-character strings.
		 */
		static ArrayList splitChars(char[] src) {
			ArrayList dst = new ArrayList();
			try {
				// split("") yields one string per char; a leading empty element, which some Java
				// versions produce, is dropped. A null array throws inside valueOf and gives an
				// empty list.
				String[] splited = String.valueOf(src).split("");
				dst = new ArrayList(Arrays.asList(splited));
				if (dst.isEmpty()) return dst;
				String first = (String) dst.get(0);
				if (first.isEmpty()) dst.remove(0);
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			return dst;
		}

		/**
		 * Each phonetic lookup converts tone marks first, then splits the engine's char array into
		 * single-character strings.
		 */
		public static synchronized ArrayList candidates(String phonetic, int maxRow) {
			String keyword = toKeyCode(phonetic);
			char[] ret = EngineApi.Search.NDB_SearchPoiCandidate(keyword, maxRow);
			return splitChars(ret);
		}

		public static synchronized ArrayList chineseOf(String phonetic) {
			String keyword = toKeyCode(phonetic);
			char[] ret = EngineApi.Search.NDB_Bopomofo_GetChinese(keyword);
			return splitChars(ret);
		}

		public static synchronized ArrayList addressCandidates(String phonetic, int maxRow) {
			String keyword = toKeyCode(phonetic);
			char[] ret = EngineApi.Search.NDB_SearchAddressCandidate(keyword, maxRow);
			return splitChars(ret);
		}
	}

	/**
	 * 檢索指定名稱.
	 */
	public abstract static class NameSearch {
		public static ArrayList searchByNames(String name1, String name2) {
			// Unlike the other searches, this also calls NDB_Clear and takes the car position from
			// SYS_GetCarPos. Both names must be non-null; results are tagged 4 for buildDetail.
			EngineApi.Search.NDB_Open(4);
			EngineApi.Search.NDB_Clear();
			EngineApi.Search.NDB_Param_Reset();
			EngineApi.Search.NDB_Param_SetName(name1.toUpperCase(), name2.toUpperCase());
			IPOINT cpt = EngineApi.SYS_GetCarPos();
			if (cpt != null)
				EngineApi.Search.NDB_Param_SetRadius(cpt.x, cpt.y, 0);
			EngineApi.Search.NDB_SearchStart(4, 200, 2);
			ArrayList tmpList = new ArrayList();
			appendResults(tmpList, 4, 4);
			onResultsReady(tmpList);
			return tmpList;
		}
	}
	
	/**
	 * AdminAreas.
	 */
	public abstract static class AdminAreas {
		public static ArrayList topAdminList(Context context) {
			// Index 0 is a header entry carrying only the resource title, so real areas start at
			// index 1.
			ArrayList<NDB_ADMIN_INFO> dst = new ArrayList<>();
			NDB_ADMIN_INFO info = new NDB_ADMIN_INFO();
			info.admin1_name = context.getString(ResourceIds2.admin1_header);
			dst.add(info);

			EngineApi.Search.NDB_Open(0);
			int count = EngineApi.Search.NDB_Admin_GetChildNum(0, -1);
			for (int i = 0; i < count; i++) {
				NDB_ADMIN_INFO item = new NDB_ADMIN_INFO();
				// The return value of GetChildInfo is stored as the item's admin index.
				item.admin_idx = EngineApi.Search.NDB_Admin_GetChildInfo(0, -1, i, item);
				dst.add(item);
			}
			return dst;
		}

		public static ArrayList childAdminList(Context context, int parentIdx) {
			ArrayList<NDB_ADMIN_INFO> dst = new ArrayList<>();
			NDB_ADMIN_INFO info = new NDB_ADMIN_INFO();
			// Child lists also begin with a header entry, here with admin2_name set.
			info.admin2_name = context.getString(ResourceIds2.admin2_header);
			dst.add(info);

			EngineApi.Search.NDB_Open(0);
			int count = EngineApi.Search.NDB_Admin_GetChildNum(0, parentIdx);
			for (int i = 0; i < count; i++) {
				NDB_ADMIN_INFO item = new NDB_ADMIN_INFO();
				item.admin_idx = EngineApi.Search.NDB_Admin_GetChildInfo(0, parentIdx, i, item);
				dst.add(item);
			}
			return dst;
		}

		public static String adminNameAt(float lon, float lat) {
			// Converts to map coordinates, reads the admin name through the WrapString out
			// parameter, then formats it.
			Point pt = CitusApi.convertWgs84LonLatToMap(lon, lat);
			WrapString wsAdmin = new WrapString("");
			EngineApi.ADMIN_GetName(pt.x, pt.y, wsAdmin);
			return formatAdmin(wsAdmin.value);
		}

		/**
		 * 取得指定位置縣市資訊.
		 */
		public static String adminNameOf(GeoPoint location) {
			// GeoPoint's Y is longitude and X is latitude, passed in adminNameAt's lon, lat order.
			return adminNameAt((float) location.getY(), (float) location.getX());
		}

		public static String formatAdmin(String admin) {
			if (admin == null)
				return null;

			// After spaces are removed, names of 5 to 8 characters with no comma get a comma after
			// the first three characters, e.g. "ABCDEFG" becomes "ABC,DEFG"; replace adds it after
			// every occurrence of those three characters.
			admin = admin.replace(" ", "");
			int adminLen = admin.length();
			if (adminLen >= 5 && adminLen <= 8 && !admin.contains(",")) {
				try {
					String name1 = (String) admin.subSequence(0, 3);
					admin = admin.replace(name1, name1 + ",");
				} catch (StringIndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			}
			return admin;
		}

		public static boolean isPostalCode(String frontInputBuf) {
			// Only the length is checked: exactly six characters, with no test for digits.
			return frontInputBuf != null && frontInputBuf.length() == 6;
		}
	}

	/**
	 * 分類轉換.
	 */
	public abstract static class ResultConverter {
		public static ArrayList toModels(ArrayList dst) {
			ArrayList<MenuItem2> model = new ArrayList<>();
			// Every element must be a CategoryRegistry.Category or the cast throws.
			for (CategoryRegistry.Category c : (ArrayList<CategoryRegistry.Category>) dst) {
				model.add(toModel(c.categoryId, c.categoryName));
			}
			return model;
		}

		public static MenuItem2 toModel(String categoryId, String categoryName) {
			// The icon is looked up from the category id and the label is the category name.
			int iconIdx = MenuItem2.resolveIconResource(categoryId);
			return new MenuItem2(categoryName, iconIdx);
		}
	}

	/**
	 * Hook called with collected results; does nothing.
	 */
	static void onResultsReady(ArrayList<NDB_RESULT> results) {
	}
}
