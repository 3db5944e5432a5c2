package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.widget.EditText;

import app.R;

import com.tortafen.AppStart;
import com.tortafen.model.FavoriteItem;
import com.tortafen.model.FavoriteTag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The rules the favourites and tags screens rest on: tags follow the favourites they hold, a synced tag list replaces the local one, and a new tag's name is checked. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteManagerRulesTest {

    private Application app;
    private FavoriteManager favourites;

    @Before
    public void start() {
        AppStart.start();
        app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(AppStart.permissions());
        favourites = FavoriteManager.getInstance(app);
    }

    private long add(String name) {
        FavoriteItem item = new FavoriteItem();
        item.name = name;
        item.address = name;
        item.latitude = 25.04;
        item.longitude = 121.51;
        return favourites.insertFavorite(item);
    }

    private static ArrayList<String> ids(long... ids) {
        ArrayList<String> out = new ArrayList<>();
        for (long id : ids) out.add(String.valueOf(id));
        return out;
    }

    private static FavoriteTag tag(String name) {
        return FavoriteManager.getAllFavorites(false).stream().filter(t -> name.equals(t.name)).findFirst().orElse(null);
    }

    @Test
    public void removingAFavouriteTakesItOutOfItsTagsAndATagLeftEmptyGoes() {
        long kept = add("Kept place");
        long gone = add("Gone place");
        favourites.insertTag("Both places", ids(kept, gone));
        favourites.insertTag("Gone only", ids(gone));

        FavoriteManager.removeFavorite(app, favourites.getFavoriteById(gone));
        FavoriteManager.removeEmptyTags();

        assertNull(favourites.getFavoriteById(gone));
        assertEquals(ids(kept), tag("Both places").tags);
        assertNull(tag("Gone only"));
    }

    @Test
    public void aSyncedTagListDropsTheMissingTagsRewritesTheKeptAndAddsTheNew() {
        long a = add("Synced A");
        long b = add("Synced B");
        favourites.insertTag("Dropped tag", ids(a));
        favourites.insertTag("Kept tag", ids(a));

        FavoriteManager.syncTagLists(FavoriteManager.getAllFavorites(false), new ArrayList<>(Arrays.asList(
                new FavoriteTag(0, "Kept tag", a + "," + b), new FavoriteTag(0, "New tag", String.valueOf(b)))));

        assertNull(tag("Dropped tag"));
        assertEquals(ids(a, b), tag("Kept tag").tags);
        assertEquals(ids(b), tag("New tag").tags);
    }

    @Test
    public void aTagNameWithACommaATakenNameOrOverFifteenCharactersIsRefused() {
        favourites.insertTag("Taken tag", ids());
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> accepted = new ArrayList<>();
        LoadCallback callback = new LoadCallback() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onFailed(String title) {
                accepted.add(title);
            }
        };
        for (String name : new String[] {"Food,Drink", "Taken tag", "Sixteen chars ab", "Fifteen chars a"}) {
            FavoriteManager.showAddTitleDialog(screen, R.string.res_ok, callback);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.editTextTag)).setText(name);
            AppStart.touch(dialog.getButton(Dialog.BUTTON_POSITIVE));
            ShadowLooper.idleMainLooper();
        }
        assertEquals(Arrays.asList("Fifteen chars a"), accepted);
    }
}
