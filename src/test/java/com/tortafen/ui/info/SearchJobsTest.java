package com.tortafen.ui.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import app.util.FilePaths;
import app.settings.SearchFacade;

import com.tortafen.AppStart;
import com.tortafen.model.GeoPoint;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.ui.UiInfoPoiSearchList;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import kr.co.citus.engine.struct.NDB_RESULT;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import res.Ids;
import res.StringIds;
import res.Strings;

/** The search jobs of the search menu (UIInfoMain): intersection, coordinates, phone, contacts, chains, addresses (areas, street addresses, a street's numbers), no result, and a place's reviews and photos. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    /** Behind the gate, the search menu's grid item opens its screen. */
    static <T extends Activity> T open(int item, Class<T> type) {
        AppStart.startBehindGate();
        UIInfoMain menu = Robolectric.buildActivity(UIInfoMain.class).setup().get();
        GridView grid = menu.findViewById(ResourceIds.info_grid);
        AppStart.touchRow(grid, item);
        return next(menu, type);
    }

    /** The screen the activity started last, of that type (the menu restarts itself first). */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        while (!next.getComponent().getClassName().equals(type.getName())) next = Shadows.shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, next).setup().get();
    }

    static void await(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    public void anIntersectionSearchListsTheCrossingsByAreaAndOpensOneAtItsPosition() {
        UIInfoIntersection screen = open(3, UIInfoIntersection.class);
        ExpandableListView list = screen.findViewById(Ids.intersectionList);
        type(screen, ResourceIds.input_field, "大道 路");
        ExpandableListAdapter groups = list.getExpandableListAdapter();
        assertEquals(List.of("新北市", "臺中市"), List.of(groups.getGroup(0), groups.getGroup(1)));

        type(screen, ResourceIds.input_field, "基隆路 信義路");
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        AppStart.touchRow(list, 1);
        UIInfoAddressInfo crossing = next(screen, UIInfoAddressInfo.class);
        assertTrue(AppStart.texts(crossing.getWindow().getDecorView()).contains("基隆路 - 信義路"));
        GeoPoint at = crossing.getRouteInfo().getLonLat();
        assertEquals(25.0331, at.getX(), 1E-5);
        assertEquals(121.5578, at.getY(), 1E-5);

        // a crossing typed in the other order is listed in that order; two roads that don't cross say so
        type(screen, ResourceIds.input_field, "信義路 中山南路");
        assertTrue(AppStart.texts(list.getExpandableListAdapter().getChildView(0, 0, true, null, list)).contains("信義路 - 中山南路"));
        type(screen, ResourceIds.input_field, "基隆路 中山路");
        assertEquals(View.GONE, list.getVisibility());
        assertTrue(AppStart.texts(screen.getWindow().getDecorView()).contains(screen.getString(StringIds.strNoSearchResult)));
    }

    /** The key (or cell) showing this text or tagged with it. */
    static View key(View view, String label) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(label) || label.equals(view.getTag())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = key(((ViewGroup) view).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the keys that type this text on a screen's keyboard, a space on its space key, and waits out the search's pause after typing. */
    static void keys(View keyboard, String text) {
        for (char c : text.toCharArray()) AppStart.touch(key(keyboard, c == ' ' ? keyboard.getContext().getString(ResourceIds2.key_enter) : String.valueOf(c)));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    @Test
    public void twoRoadsTypedInQuickPinOnTheIntersectionKeyboardListTheirCrossing() {
        UIInfoIntersection screen = open(3, UIInfoIntersection.class);
        keys(screen.findViewById(Ids.intersectionKeyboard), "ㄐㄌㄌ ㄒㄧㄌ");
        ExpandableListView list = screen.findViewById(Ids.intersectionList);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertTrue(AppStart.texts(list.getExpandableListAdapter().getChildView(0, 0, true, null, list)).contains("基隆路 - 信義路"));
        // a touch on the results hides the keyboard, and the touched row opens
        AppStart.touchRow(list, 1);
        assertEquals(View.GONE, screen.findViewById(Ids.layoutIntetsctionKeyboard).getVisibility());
        assertTrue(AppStart.texts(next(screen, UIInfoAddressInfo.class).getWindow().getDecorView()).contains("基隆路 - 信義路"));
    }

    /** The search button: the title and point of the point screen it opens, or null. */
    static String search(UIInfoLocation screen) {
        AppStart.touch(screen.findViewById(Ids.buttonSearchLocation));
        Intent found = Shadows.shadowOf(screen).getNextStartedActivity();
        while (found != null && !found.hasExtra("WGS84KwPostion")) found = Shadows.shadowOf(screen).getNextStartedActivity();
        if (found == null) return null;
        return found.getStringExtra("WGS84TargetName") + " " + ((GeoPoint) found.getParcelableExtra("WGS84KwPostion")).formatCoordinate();
    }

    static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    @Test
    public void theCoordinatesScreenFindsTwoPointsAndAPoleIdAndRefusesAMalformedOne() {
        UIInfoLocation screen = open(7, UIInfoLocation.class);
        TabWidget tabs = ((TabHost) screen.findViewById(Ids.tabhost_searchLocation)).getTabWidget();
        type(screen, Ids.eastE1, "121.5645");
        type(screen, Ids.northN1, "25.0340");
        assertEquals("E 121.5645, N 25.0340 E 121.564500 ,N 25.034000", search(screen));

        AppStart.touch(tabs.getChildAt(1));
        // each tab shows its own fields
        assertFalse(screen.findViewById(Ids.eastE1).isShown());
        type(screen, Ids.E1Degree, "120");
        type(screen, Ids.E1Min, "41");
        type(screen, Ids.E1Sec, "12");
        type(screen, Ids.N1Degree, "24");
        type(screen, Ids.N1Min, "8");
        type(screen, Ids.N1Sec, "14");
        assertTrue(search(screen).startsWith("E 120° 41' 12\", N 24° 8' 14\" E 120.68"));

        AppStart.touch(tabs.getChildAt(3));
        assertEquals(UIInfoLocationFirstPoleID.class.getName(),
                Shadows.shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        type(screen, Ids.field_search_pole_id, "B8052AB12");
        assertTrue(search(screen).startsWith("B8052AB12 E 12"));
        type(screen, Ids.field_search_pole_id, "B8052A912");
        assertNull(search(screen));
        assertEquals(screen.getString(Strings.input_hint_search_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void twoPhoneNumbersFindTheirPlaces() {
        UIInfoPhone screen = open(6, UIInfoPhone.class);
        ListView list = screen.findViewById(ResourceIds.list_view);
        type(screen, ResourceIds.input_field, "0227370000");
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(AppStart.texts(list).stream().anyMatch(t -> t.contains("基隆路站")));
        type(screen, ResourceIds.input_field, "0223713558");
        ShadowLooper.idleMainLooper();
        assertTrue(AppStart.texts(list).stream().anyMatch(t -> t.contains("臺北車站")));
    }

    /** The phone's contacts provider: one contact, with a phone and a postal address as people write it. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String[] columns = projection != null ? projection : new String[] {"contact_id", "data1", "data2"};
            MatrixCursor cursor = new MatrixCursor(columns);
            if (uri.getPath().endsWith("photo")) return cursor;
            boolean postal = args != null && List.of(args).contains(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                switch (columns[i]) {
                    case "display_name": row[i] = "Amy"; break;
                    case "data1": row[i] = postal ? "110台北市信義區信義路五段7號5樓" : "0227200000"; break;
                    case "data2": row[i] = "1"; break;
                    case "data4": case "data7": case "data8": row[i] = null; break;
                    default: row[i] = 1;
                }
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aContactsAddressOpensOnItsPlace() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppStart.permissions());
        UIInfoContact contacts = open(5, UIInfoContact.class);
        ListView list = contacts.findViewById(ResourceIds.list_view);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        AppStart.touchRow(list, 0);
        UIInfoContactInfo info = next(contacts, UIInfoContactInfo.class);
        NDB_RESULT place = (NDB_RESULT) SearchFacade.searchByUbcode("TPE007").get(0);
        assertEquals(CitusApi.PROJ_MaptoWGS84(place.x, place.y).formatCoordinate(), info.wgs84Position.formatCoordinate());
    }

    /** Behind the gate, the search menu's place (or address) search, this text searched. */
    static UiInfoPoiSearch searchFor(boolean poi, String text) {
        AppStart.startBehindGate();
        UIInfoMain menu = Robolectric.buildActivity(UIInfoMain.class).setup().get();
        UiInfoPoiSearch search = Robolectric.buildActivity(UiInfoPoiSearch.class, UiInfoPoiSearch.createSearchIntent(menu, poi)).setup().get();
        type(search, ResourceIds.editInput, text);
        search.findViewById(ResourceIds.btnSearch).performClick();
        return search;
    }

    @Test
    public void thePlaceSearchKeyboardTypesLettersFindsPlacesInQuickPinAndComposesAPlaceInPhoneticSymbolsWithItsNumber() throws Exception {
        AppStart.startBehindGate();
        UIInfoMain menu = Robolectric.buildActivity(UIInfoMain.class).setup().get();
        // the map data installed, whose version the switch between typing and composing asks for
        File map = new File(FilePaths.getMapFolder(menu));
        map.mkdirs();
        Files.write(new File(map, "Release Note.txt").toPath(), "20240101\n".getBytes());
        UiInfoPoiSearch search = Robolectric.buildActivity(UiInfoPoiSearch.class, UiInfoPoiSearch.createSearchIntent(menu, true)).setup().get();
        View keyboard = search.findViewById(ResourceIds.keyboard);
        EditText field = search.findViewById(ResourceIds.editInput);
        assertTrue(field.getWidth() > search.getWindow().getDecorView().getWidth() / 2);
        AppStart.touch(key(keyboard, search.getString(ResourceIds2.key_english)));
        keys(keyboard, "QW");
        assertEquals("QW", field.getText().toString());
        AppStart.touch(key(keyboard, search.getString(ResourceIds2.key_delete)));
        AppStart.touch(key(keyboard, search.getString(ResourceIds2.key_delete)));
        AppStart.touch(key(keyboard, search.getString(ResourceIds2.key_quick_ping)));
        // quick pin: each key the first phonetic symbol of a character; the places so named are listed, a tap opens one (台北101, 中正紀念堂)
        GridView listed = search.findViewById(ResourceIds.gridSuggest);
        keys(keyboard, "ㄊㄅ");
        AppStart.touch(key(listed, "台北"));
        assertEquals("TPE007", SearchFacade.describeResult(Shadows.shadowOf(search).getNextStartedActivity().getParcelableExtra("ndbResult")));
        keys(keyboard, "ㄗ");
        assertEquals(List.of(search.getString(StringIds.strNoNearbyResult)), AppStart.texts(search.findViewById(ResourceIds.textEmpty)));
        for (int i = 0; i < 3; i++) AppStart.touch(key(keyboard, search.getString(ResourceIds2.key_delete)));
        // the 牛肉麵 branches, which match by their 店, stand as their brand's group, whose name holds no ㄉ
        keys(keyboard, "ㄉ");
        assertEquals(3, search.resultSet.getGroups().get("牛").get(0).group_count);
        AppStart.touch(key(keyboard, search.getString(ResourceIds2.key_delete)));
        keys(keyboard, "ㄓㄓㄐㄋㄊ");
        AppStart.touch(key(listed, "中正紀念堂"));
        assertEquals("TPE002", SearchFacade.describeResult(Shadows.shadowOf(search).getNextStartedActivity().getParcelableExtra("ndbResult")));
        for (int i = 0; i < 5; i++) AppStart.touch(key(keyboard, search.getString(ResourceIds2.key_delete)));
        // the address search's streets too
        UiInfoPoiSearch address = Robolectric.buildActivity(UiInfoPoiSearch.class, UiInfoPoiSearch.createSearchIntent(menu, false)).setup().get();
        keys(address.findViewById(ResourceIds.keyboard), "ㄒㄧㄌ");
        assertEquals(List.of("信義路"), AppStart.texts(address.findViewById(ResourceIds.gridSuggest)));

        // composing: the phonetic symbols of a character, then the character picked from those offered
        AppStart.touch(key(keyboard, search.getString(ResourceIds2.key_language)));
        GridView offered = search.findViewById(ResourceIds.gridZhuin);
        keys(keyboard, "ㄊㄞˊ");
        assertEquals(List.of("臺", "台"), AppStart.texts(offered));
        AppStart.touch(key(offered, "台"));
        keys(keyboard, "ㄅㄟˇ");
        AppStart.touch(key(offered, "北"));
        AppStart.touch(key(keyboard, search.getString(ResourceIds2.key_address)));
        keys(keyboard, "101");
        assertEquals("台北101", field.getText().toString());
        AppStart.touch(search.findViewById(ResourceIds.btnSearch));
        UiInfoPoiSearchList found = next(search, UiInfoPoiSearchList.class);
        assertTrue(AppStart.texts(found.findViewById(ResourceIds.resultListView)).contains("台北101"));
    }

    @Test
    public void aNearbyKindsRowsShowTheirPlacesNamePhoneAndDistanceBesideTheCouponMarkWhereTheRankHasOne() {
        UIInfoAroundQuick around = open(2, UIInfoAroundQuick.class);
        AppStart.touch(key(around.findViewById(ResourceIds.aroundGrid), "餐飲"));
        UIInfoSearchKindResult kind = next(around, UIInfoSearchKindResult.class);
        ListView rows = kind.findViewById(ResourceIds.resultList);
        // No place is picked on the map: no place bar under the list.
        assertFalse(kind.findViewById(ResourceIds.overlayLayout).isShown());
        // 牛肉麵永康店: a coupon, no booking, no congestion; the mark once its rank is in
        await(() -> rows.getChildCount() > 0 && rows.getChildAt(0).findViewById(ResourceIds.itemBadge).isShown());
        View row = rows.getChildAt(0);
        View coupon = row.findViewById(ResourceIds.itemBadge);
        assertTrue(coupon.isShown() && coupon.getWidth() > 0);
        for (int id : new int[] {ResourceIds.itemTitle, ResourceIds.itemName, ResourceIds.itemSubtitle}) {
            View text = row.findViewById(id);
            assertTrue(text.getWidth() > 0 && text.getRight() <= coupon.getLeft());
        }
        assertEquals(List.of("牛肉麵永康店", "02-23511051", " 2.1km"), AppStart.texts(row).subList(0, 3));
        // 牛肉麵信義店: its rank has no coupon
        assertFalse(rows.getChildAt(1).findViewById(ResourceIds.itemBadge).isShown());
    }

    @Test
    public void aChainKeywordOpensTheGroupScreenWithItsBranches() {
        UiInfoPoiSearch search = searchFor(true, "牛肉麵");
        UIInfoSearchByGroupId group = next(search, UIInfoSearchByGroupId.class);
        ShadowLooper.idleMainLooper();
        List<String> texts = AppStart.texts(group.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.stream().filter(t -> t.contains("店")).count() == 3);
    }

    @Test
    public void anUnknownKeywordSaysThereIsNoResult() {
        UiInfoPoiSearchList list = next(searchFor(true, "XYZZY"), UiInfoPoiSearchList.class);
        assertTrue(AppStart.texts(list.getWindow().getDecorView()).contains(list.getString(StringIds.strNoSearchResult)));
    }

    @Test
    public void anAddressSearchOpensAnAreaAStreetAddressAndAStreetsNumber() {
        UiInfoPoiSearch search = searchFor(false, "信義區");
        // One area found: the chooser's first option opens it.
        Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        UIInfoAddressInfo info = next(search, UIInfoAddressInfo.class);
        assertEquals("臺北市,信義區", ((TextView) info.findViewById(ResourceIds.addressRegion)).getText().toString());

        // A street address lists that address, which opens at its place.
        UiInfoPoiSearchList found = next(searchFor(false, "信義路五段7號"), UiInfoPoiSearchList.class);
        ListView list = found.findViewById(ResourceIds.resultListView);
        AppStart.touchRow(list, 0);
        UIInfoAddressInfo address = next(found, UIInfoAddressInfo.class);
        assertEquals("信義路五段7號", ((TextView) address.findViewById(ResourceIds.addressTitle)).getText().toString());
        NDB_RESULT place = (NDB_RESULT) SearchFacade.searchByUbcode("TPE007").get(0);
        assertEquals(CitusApi.PROJ_MaptoWGS84(place.x, place.y).formatCoordinate(), address.getRouteInfo().getLonLat().formatCoordinate());

        // A street without a number: the chooser's second option searches its lanes and numbers, where 7號 opens that address.
        UiInfoPoiSearch street = searchFor(false, "縣民大道");
        Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        UiInfoAddressLaneAndNumberSearch numbers = next(street, UiInfoAddressLaneAndNumberSearch.class);
        keys(numbers.findViewById(ResourceIds.keyboard_widget), "7號");
        AppStart.touch(numbers.findViewById(ResourceIds.search_button));
        assertEquals("縣民大道二段7號", ((TextView) next(numbers, UIInfoAddressInfo.class).findViewById(ResourceIds.addressTitle)).getText().toString());
    }

    @Test
    public void aPlacesReviewsAndPhotosShowAndAPhotoOpensLarge() {
        Activity from = AppStart.startBehindGate();
        Intent intent = PoiInfoActivity2.IntentFactory.createResultIntent(from, UIInfoPOIInfo.class,
                (NDB_RESULT) SearchFacade.searchByUbcode("TPE008").get(0));
        UIInfoPOIInfo info = Robolectric.buildActivity(UIInfoPOIInfo.class, intent).setup().get();
        await(() -> info.findViewById(ResourceIds.review_button).getVisibility() == View.VISIBLE);
        assertTrue(AppStart.texts(info.getWindow().getDecorView()).contains("Quick and friendly."));

        AppStart.touch(info.findViewById(ResourceIds.review_button));
        UIInfoPOIReview reviews = next(info, UIInfoPOIReview.class);
        assertTrue(AppStart.texts(reviews.getWindow().getDecorView()).contains("Queue at rush hour."));

        AppStart.touch(((ViewGroup) ((ViewGroup) info.findViewById(ResourceIds.photo_scroll)).getChildAt(0)).getChildAt(0));
        UIPOIPhotoViewer viewer = next(info, UIPOIPhotoViewer.class);
        ImageView photo = viewer.findViewById(res.ResourceIds.photoImage);
        await(() -> photo.getDrawable() != null);
        assertTrue(AppStart.texts(viewer.getWindow().getDecorView()).contains("Pumps"));
        assertTrue(photo.getDrawable() instanceof BitmapDrawable);

        // A place the server has neither of shows neither button once the server has answered.
        UIInfoPOIInfo none = Robolectric.buildActivity(UIInfoPOIInfo.class, PoiInfoActivity2.IntentFactory.createResultIntent(from,
                UIInfoPOIInfo.class, (NDB_RESULT) SearchFacade.searchByUbcode("TPE001").get(0))).setup().get();
        await(() -> none.poiInfo != null);
        assertEquals(View.GONE, none.findViewById(ResourceIds.photo_button).getVisibility());
        assertEquals(View.GONE, none.findViewById(ResourceIds.review_button).getVisibility());
    }

    /** The reports the server keeps in its state file, none while it has written none. */
    static org.json.JSONArray reports(java.io.File stored) {
        try {
            return new org.json.JSONObject(new String(java.nio.file.Files.readAllBytes(stored.toPath()))).getJSONArray("reports");
        } catch (java.io.IOException | org.json.JSONException e) {
            return new org.json.JSONArray();
        }
    }

    /** A signed-in user reports a review's user: the report dialog's choice is the report the server keeps. */
    @Test
    public void theReportDialogSendsTheChosenReportOfAReview() throws Exception {
        Activity from = AppStart.startBehindGate();
        java.io.File stored = java.io.File.createTempFile("server", ".json");
        stored.delete();
        com.tortafen.StubServer.restart("--state", stored.getPath());
        try {
            com.tortafen.ui.login.SignInTest.signIn(Robolectric.buildActivity(com.tortafen.ui.login.UILoginMain.class).setup().get(),
                    com.tortafen.ui.login.SignInTest.newPhone(), "abcd1234");
            UIInfoPOIInfo info = Robolectric.buildActivity(UIInfoPOIInfo.class, PoiInfoActivity2.IntentFactory.createResultIntent(from,
                    UIInfoPOIInfo.class, (NDB_RESULT) SearchFacade.searchByUbcode("TPE008").get(0))).setup().get();
            ViewGroup reviews = info.findViewById(ResourceIds.review_list);
            await(() -> reviews.getChildCount() > 0);
            AppStart.touch(reviews.getChildAt(0).findViewById(res.ViewIds.reviewAction));
            AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
            AppStart.touch(report.findViewById(ResourceIds.report_user_radio));
            AppStart.touch(report.getButton(AlertDialog.BUTTON_NEGATIVE));
            await(() -> reports(stored).length() > 0);
            org.json.JSONArray key = reports(stored).getJSONObject(0).getJSONArray("key");
            assertEquals("0", key.getString(1));
            assertEquals("R001", key.getString(2));
        } finally {
            com.tortafen.StubServer.restart();
        }
    }
}
