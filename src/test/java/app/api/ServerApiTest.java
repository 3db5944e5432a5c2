package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.util.FavoriteManager;
import app.util.NavigationHelper;
import app.util.ProgressListener;
import app.util.SettingsStore;

import com.tortafen.AppStart;
import com.tortafen.StubServer;
import com.tortafen.model.FavoriteItem;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * ServerApi as the app joins it: a member signed in with a third-party account, whose favourites the app syncs
 * with the backend replacement (stubs/server) as it does after the sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerApiTest {

    private final String member = "openid-" + UUID.randomUUID();
    private Context app;

    @Before
    public void startApp() throws Exception {
        StubServer.start();
        app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppStart.permissions());
        AppStart.start();
        // The favourites store is one static adapter, kept from the test before: empty it, as on a new install.
        FavoriteManager.clearLocalFavorites(app);
        FavoriteManager.resetDatabaseSync();
        // The member registered on another phone; the app keeps the member as the third-party sign-in does.
        String phone = code(post("GetPass", "", new JSONObject().put("type", 3).put("did", "other-phone")));
        post("CreateLocalPlayAccount", phone, new JSONObject().put("openid", member).put("username", "Mei"));
        SettingsStore.UserInfoPrefs.setFacebookMember(app, member, "Mei", "", "", "", "");
    }

    @Test
    public void theFirstCallSignsInAndTheNextOneKeepsTheCode() {
        assertEquals("", SettingsStore.UserInfoPrefs.getPassword(app));
        assertTrue(sync());
        String code = SettingsStore.UserInfoPrefs.getPassword(app);
        assertFalse(code.isEmpty());
        assertTrue(sync());
        assertEquals(code, SettingsStore.UserInfoPrefs.getPassword(app));
    }

    @Test
    public void aFavouriteStoredOnTheServerComesBackFromTheSync() throws Exception {
        String onOtherPhone = code(post("GetPass", "", new JSONObject().put("type", 1).put("did", "other-phone")
                .put("token", member)));
        JSONObject favourite = new JSONObject().put("POIName", "Harbour Market").put("POIImageID", 0)
                .put("POIImageName", "").put("PhotoPath", "").put("CategoryName", "").put("PhoneNumber", "")
                .put("Location", "3 Harbour Rd").put("Lat", 22.6273).put("Lon", 120.265).put("BufferString", "")
                .put("BufferIndex", 0).put("BasicOption", 0).put("ExtraOption", 0).put("Region", "").put("CRoad", 0)
                .put("CreatedTime", "2026-12-01 10:00:00").put("ClickCount", 0).put("UUID", UUID.randomUUID())
                .put("UpdateTime", 1764583200).put("Tags", new JSONArray());
        post("NaviKingFavoritesSync", onOtherPhone, new JSONObject().put("version", 1).put("server_last_sync_utc", 0)
                .put("delete", new JSONArray()).put("update", new JSONArray().put(favourite)));

        assertTrue(sync());

        List<String> names = new ArrayList<>();
        for (FavoriteItem item : FavoriteManager.getInstance(app).getLocalFavorites()) names.add(item.name);
        assertEquals(List.of("Harbour Market"), names);
    }

    @Test
    public void aCodeTheServerNoLongerKnowsGetsOneNewSignInAndTheCallIsRetried() {
        assertTrue(sync());
        String stale = SettingsStore.UserInfoPrefs.getPassword(app);
        StubServer.restart();

        assertTrue(sync());

        String code = SettingsStore.UserInfoPrefs.getPassword(app);
        assertNotEquals(stale, code);
        assertFalse(code.isEmpty());
        // The rejected code signed the member out, with the notice for it; the retry ran as this device.
        assertTrue(SettingsStore.UserInfoPrefs.isShowLogoutDialog(app));
        assertFalse(NavigationHelper.isLoggedIn(app));
    }

    @Test
    public void aMemberTheServerRefusesIsSignedOutAndTheCallRunsAsThisDevice() {
        SettingsStore.UserInfoPrefs.setFacebookMember(app, "openid-never-registered", "Lee", "", "", "", "");

        assertTrue(sync());

        assertFalse(SettingsStore.UserInfoPrefs.getPassword(app).isEmpty());
        assertTrue(SettingsStore.UserInfoPrefs.isShowLogoutDialog(app));
        assertFalse(NavigationHelper.isLoggedIn(app));
    }

    /** The favourites sync as the member's sign-in runs it; true when the server's answer was applied. */
    private boolean sync() {
        final Boolean[] applied = {null};
        FavoriteManager.syncFavorites(app, true, new ProgressListener() {
            @Override
            public void onProgress(long progress, int total) {
                applied[0] = false;
            }

            @Override
            public void onStart() {
                applied[0] = false;
            }

            @Override
            public void onComplete() {
                applied[0] = true;
            }
        }, true, false, false);
        long end = System.currentTimeMillis() + 20000;
        while (applied[0] == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return Boolean.TRUE.equals(applied[0]);
    }

    private static JSONObject post(String action, String code, JSONObject data) throws Exception {
        String body = new JSONObject().put("input_code", code).put("input_datas", new JSONArray().put(data)).toString();
        return new JSONObject(ApiHttpClient.postBody(new ApiRequest(action, StubServer.start() + "api/cht/"), body));
    }

    private static String code(JSONObject reply) throws Exception {
        return reply.getJSONArray("output_data").getJSONObject(0).getString("code");
    }
}
