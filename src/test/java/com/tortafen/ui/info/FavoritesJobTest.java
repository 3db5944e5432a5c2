package com.tortafen.ui.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import app.res2.ResourceIds;
import app.settings.SearchFacade;
import app.util.FavoriteManager;
import app.util.FilePaths;
import app.util.FormatUtils;

import com.tortafen.AppStart;
import com.tortafen.model.FavoriteItem;
import com.tortafen.model.FavoriteTag;
import com.tortafen.model.NaviItem;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.ui.login.UILoginMain;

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

/** The favourites and history jobs: a place's info screen adds it to the favourites, under a new tag if asked, and to the history; the lists show it, a favourite's row opens it, its distance and direction are from the car. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesJobTest {

    /** The place's info screen, its favourite button tapped: the add-favourite screen it opens. */
    static UIInfoFavTagAddNewFav openAddFavourite(String ubcode) {
        Activity from = AppStart.startBehindGate();
        NDB_RESULT place = (NDB_RESULT) SearchFacade.searchByUbcode(ubcode).get(0);
        Intent intent = PoiInfoActivity2.IntentFactory.createResultIntent(from, UIInfoPOIInfo.class, place);
        UIInfoPOIInfo info = Robolectric.buildActivity(UIInfoPOIInfo.class, intent).setup().get();
        AppStart.touch(info.findViewById(ResourceIds.btnLeft));
        // The member prompt first: "later", and the button again.
        AppStart.touch(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE));
        AppStart.touch(info.findViewById(ResourceIds.btnLeft));
        Intent addIntent = Shadows.shadowOf(info).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(UIInfoFavTagAddNewFav.class, addIntent).setup().get();
    }

    /** The data paths are kept for the process; the next test's sandbox has its own. */
    @After
    public void forgetThePaths() {
        FilePaths.clearCachedPaths(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aPlaceAddedFromItsInfoScreenIsInTheFavouritesList() {
        UIInfoFavTagAddNewFav add = openAddFavourite("TPE001");
        int before = FavoriteManager.getInstance(add).getLocalFavorites().size();
        assertEquals("臺北車站", ((android.widget.TextView) add.findViewById(ResourceIds.nameInput)).getText().toString());
        assertEquals(add.getWindow().getDecorView().getWidth(), add.findViewById(ResourceIds.nameInput).getWidth());
        Shadows.shadowOf(add).clickMenuItem(256);
        ShadowLooper.idleMainLooper();
        assertTrue(add.isFinishing());

        List<FavoriteItem> stored = FavoriteManager.getInstance(add).getLocalFavorites();
        assertEquals(before + 1, stored.size());
        assertTrue(stored.stream().anyMatch(f -> "臺北車站".equals(f.name)));

        UIInfoFav list = Robolectric.buildActivity(UIInfoFav.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(AppStart.texts(list.getWindow().getDecorView()).contains("臺北車站"));

        // A tap on its row opens the place; the search box filters the rows.
        AppStart.touchRow(((ListView) list.findViewById(ResourceIds.list_view)), 0);
        Intent opened = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(UIInfoPOIInfo.class.getName(), opened.getComponent().getClassName());
        assertEquals("臺北車站", opened.getStringExtra("FavItemName"));
        ((EditText) list.findViewById(ResourceIds.input_field)).setText("中正");
        assertFalse(AppStart.texts(list.getWindow().getDecorView()).contains("臺北車站"));
        ((EditText) list.findViewById(ResourceIds.input_field)).setText("");

        // The menu's manager (of the rows the search box leaves): its rows take the screen's width, and a row opens the favourite's edit screen.
        Shadows.shadowOf(list).clickMenuItem(257);
        UIInfoFavManager manager = Robolectric.buildActivity(UIInfoFavManager.class, Shadows.shadowOf(list).getNextStartedActivity()).setup().get();
        ListView rows = manager.findViewById(ResourceIds.list_view);
        ShadowLooper.idleMainLooper();
        assertEquals(manager.getWindow().getDecorView().getWidth(), rows.getChildAt(0).getWidth());
        AppStart.touchRow(rows, 0);
        assertEquals(UIInfoFavTagEditFavData.class.getName(), Shadows.shadowOf(manager).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aFavouritesDistanceAndDirectionAreFromTheCar() {
        Activity from = AppStart.startBehindGate();
        // A favourite of a point (no place code) where 台北101 stands.
        NDB_RESULT place = (NDB_RESULT) SearchFacade.searchByUbcode("TPE007").get(0);
        FavoriteManager.getInstance(from).insertFavorite(new FavoriteItem("101", CitusApi.PROJ_MaptoWGS84(place.x, place.y), "", 13));
        UIInfoFav list = Robolectric.buildActivity(UIInfoFav.class).setup().get();
        NaviItem row = (NaviItem) ((ListView) list.findViewById(ResourceIds.list_view)).getAdapter().getItem(0);
        assertEquals(FormatUtils.formatDistance(place.distance), row.getSubtitle());
        assertEquals(SearchFacade.directionAngle(new Point(place.x, place.y)), row.getDistance());
        // the row shows its lines one below the other
        ShadowLooper.idleMainLooper();
        android.view.View shown = ((ListView) list.findViewById(ResourceIds.list_view)).getChildAt(0);
        assertTrue(shown.findViewById(ResourceIds.itemSubtitle).getTop() >= shown.findViewById(ResourceIds.itemName).getBottom());
    }

    @Test
    public void aFavouriteAddedUnderANewTagIsShownUnderThatTagWhereAGuestsDownloadOpensSignIn() {
        UIInfoFavTagAddNewFav add = openAddFavourite("TPE002");
        AppStart.touch(add.findViewById(ResourceIds.headerAddTagButton));
        AlertDialog tagDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        AppStart.find(tagDialog.getWindow().getDecorView(), EditText.class).setText("Weekend");
        AppStart.touch(tagDialog.getButton(Dialog.BUTTON_POSITIVE));
        ShadowLooper.idleMainLooper();
        Shadows.shadowOf(add).clickMenuItem(256);
        assertTrue(add.isFinishing());

        FavoriteTag weekend = FavoriteManager.getAllFavorites(false).stream().filter(t -> "Weekend".equals(t.name)).findFirst().get();
        assertEquals(1, weekend.tags.size());
        FavoriteItem stored = FavoriteManager.getInstance(add).getFavoriteById(Long.parseLong((String) weekend.tags.get(0)));
        assertEquals("中正紀念堂", stored.name);

        UIInfoFavTag tags = Robolectric.buildActivity(UIInfoFavTag.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(AppStart.texts(tags.getWindow().getDecorView()).contains("中正紀念堂"));
        // its search field, the list's header, takes the screen's width
        assertTrue(tags.findViewById(ResourceIds.searchInput).getWidth() > tags.getWindow().getDecorView().getWidth() / 2);
        // a guest's Download opens sign-in
        AppStart.touch(tags.findViewById(ResourceIds.downloadButton));
        assertEquals(UILoginMain.class.getName(), Shadows.shadowOf(tags).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRenamedTagKeepsItsFavouritesAndItsSpaces() {
        UIInfoFavTagAddNewFav add = openAddFavourite("TPE005");
        AppStart.touch(add.findViewById(ResourceIds.headerAddTagButton));
        AlertDialog tagDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        AppStart.find(tagDialog.getWindow().getDecorView(), EditText.class).setText("Day Out");
        AppStart.touch(tagDialog.getButton(Dialog.BUTTON_POSITIVE));
        ShadowLooper.idleMainLooper();
        Shadows.shadowOf(add).clickMenuItem(256);

        // The tag list: its header picks the tag, the menu opens its manager, whose header renames it.
        UIInfoFavTag tags = Robolectric.buildActivity(UIInfoFavTag.class).setup().get();
        AppStart.touch(tags.findViewById(ResourceIds.favTagHeader));
        AlertDialog tabs = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < tabs.getListView().getCount(); i++) {
            if (tabs.getListView().getItemAtPosition(i).toString().startsWith("Day Out")) Shadows.shadowOf(tabs).clickOnItem(i);
        }
        Shadows.shadowOf(tags).clickMenuItem(257);
        UIInfoFavTagManager manager = Robolectric.buildActivity(UIInfoFavTagManager.class,
                Shadows.shadowOf(tags).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        // its favourite's row takes the screen's width
        assertEquals(manager.getWindow().getDecorView().getWidth(), ((ListView) manager.findViewById(ResourceIds.list_view)).getChildAt(1).getWidth());
        AppStart.touch(manager.findViewById(ResourceIds.header_tag_layout));
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(ResourceIds.edit_name)).setText("Day Trip");
        AppStart.touch(rename.getButton(Dialog.BUTTON_POSITIVE));
        ShadowLooper.idleMainLooper();

        FavoriteTag renamed = FavoriteManager.getAllFavorites(false).stream().filter(t -> "Day Trip".equals(t.name)).findFirst().get();
        assertEquals(1, renamed.tags.size());
        FavoriteItem stored = FavoriteManager.getInstance(add).getFavoriteById(Long.parseLong((String) renamed.tags.get(0)));
        assertEquals(List.of("Day Trip"), stored.getTags());
    }

    @Test
    public void aPlaceWhoseInfoScreenWasOpenedIsInTheHistory() {
        Activity from = AppStart.startBehindGate();
        NDB_RESULT place = (NDB_RESULT) SearchFacade.searchByUbcode("TPE003").get(0);
        Robolectric.buildActivity(UIInfoPOIInfo.class,
                PoiInfoActivity2.IntentFactory.createResultIntent(from, UIInfoPOIInfo.class, place)).setup();

        UIInfoHistory history = Robolectric.buildActivity(UIInfoHistory.class).setup().get();
        ShadowLooper.idleMainLooper();
        List<String> shown = AppStart.texts(history.getWindow().getDecorView());
        assertTrue(shown.stream().anyMatch(t -> t.contains(place.name1)));
        assertTrue(shown.stream().anyMatch(t -> t.contains("忠孝西路一段50號")));
    }

    @Test
    public void aSearchMatchingNoFavouriteSaysSoAndAGuestsSignInButtonOpensSignIn() {
        Activity from = AppStart.startBehindGate();
        NDB_RESULT place = (NDB_RESULT) SearchFacade.searchByUbcode("TPE005").get(0);
        FavoriteManager.getInstance(from).insertFavorite(new FavoriteItem("Noodles", CitusApi.PROJ_MaptoWGS84(place.x, place.y), "", 13));
        UIInfoFav list = Robolectric.buildActivity(UIInfoFav.class).setup().get();
        View noMatch = list.findViewById(ResourceIds.favLoadingLayout);
        EditText search = list.findViewById(ResourceIds.input_field);
        search.setText("zzz");
        ShadowLooper.idleMainLooper();
        assertFalse(AppStart.texts(list.getWindow().getDecorView()).contains("Noodles"));
        assertTrue(noMatch.isShown() && !AppStart.texts(noMatch).isEmpty());
        search.setText("");
        ShadowLooper.idleMainLooper();
        assertTrue(AppStart.texts(list.getWindow().getDecorView()).contains("Noodles"));
        assertFalse(noMatch.isShown());

        AppStart.touch(list.findViewById(ResourceIds.favRetryButton));
        assertEquals(UILoginMain.class.getName(), Shadows.shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }
}
