package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.tortafen.AppStart;
import com.tortafen.model.FavoriteItem;
import com.tortafen.model.FavoriteTag;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The rules the favourites and tags screens rest on: tags follow the favourites they hold, and a synced tag list replaces the local one. */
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
}
