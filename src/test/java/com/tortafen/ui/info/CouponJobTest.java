package com.tortafen.ui.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;

import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import app.util.FilePaths;

import com.tortafen.AppStart;
import com.tortafen.model.CouponResult;
import com.tortafen.ui.login.SignInTest;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

/** The coupon jobs: a coupon from the list opens its detail with its places, the detail its precautions, and a members' coupon is redeemed in the companion app. */
@RunWith(RobolectricTestRunner.class)
public class CouponJobTest {

    /** The data paths are kept for the process; the next test's sandbox has its own. */
    @After
    public void forgetThePaths() {
        FilePaths.clearCachedPaths(RuntimeEnvironment.getApplication());
    }

    @Test
    public void twoCouponsOpenTheirDetailPrecautionsAndRedeem() {
        AppStart.startBehindGate();
        // The companion app, where a coupon is redeemed, is installed.
        ShadowPackageManager apps = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo companion = new PackageInfo();
        companion.packageName = "com.tortafen.localkingfun.tw";
        apps.installPackage(companion);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = companion.packageName;
        launcher.activityInfo.name = companion.packageName + ".Main";
        apps.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(companion.packageName), launcher);

        UIInfoCouponList list = Robolectric.buildActivity(UIInfoCouponList.class).setup().get();
        ListView coupons = list.findViewById(ResourceIds.coupon_list_view);
        SignInTest.await(() -> coupons.getAdapter() != null && coupons.getAdapter().getCount() == 2);
        // the rows take the screen's width
        assertEquals(list.getWindow().getDecorView().getWidth(), coupons.getChildAt(0).getWidth());
        Set<String> contents = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            AppStart.touchRow(coupons, i);
            UIInfoCoupon coupon = Robolectric.buildActivity(UIInfoCoupon.class, Shadows.shadowOf(list).getNextStartedActivity()).setup().get();
            SignInTest.await(() -> coupon.couponDetail != null);
            CouponResult.Coupon detail = coupon.couponDetail;
            contents.add(detail.content);
            assertTrue(AppStart.texts(coupon.getWindow().getDecorView()).contains(detail.content));
            // Its places box lists its place.
            assertTrue(AppStart.texts(coupon.findViewById(ResourceIds.coupon_poi_container)).contains(detail.name));

            AppStart.touch(coupon.findViewById(ResourceIds.coupon_precaution_text));
            UIInfoCouponPrecautions precautions = Robolectric.buildActivity(UIInfoCouponPrecautions.class,
                    Shadows.shadowOf(coupon).getNextStartedActivity()).setup().get();
            assertTrue(AppStart.texts(precautions.getWindow().getDecorView()).contains(precautions.getString(
                    detail.isForMember() ? ResourceIds2.coupon_for_member : ResourceIds2.coupon_not_for_member)));

            // Only a members' coupon offers redeeming, which the companion app is handed.
            View redeem = coupon.findViewById(ResourceIds.coupon_action_button);
            assertEquals(detail.isForMember() ? View.VISIBLE : View.GONE, redeem.getVisibility());
            if (detail.isForMember()) {
                AppStart.touch(redeem);
                Intent handed = Shadows.shadowOf(coupon).getNextStartedActivity();
                assertEquals(companion.packageName, handed.getComponent().getPackageName());
                assertEquals(String.valueOf(detail.cpId), handed.getStringExtra("coupon_id"));
            }
        }
        assertEquals(Set.of("Show this coupon at the counter.", "One side dish with any noodle bowl."), contents);
    }
}
