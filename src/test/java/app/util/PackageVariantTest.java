package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageVariantTest {

    @Test
    public void theManifestsVersionNameMakesThePlayProBuild() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(PackageVariant.V1_2502, PackageVariant.getVariantId(app));
        assertFalse(PackageVariant.ChannelCheck.isNotStore(app));
    }

    @Test
    public void aBuildNumberOutsideEveryRangeOfThePackageMatchesNoVariant() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "3.50.0";
        assertEquals(-1, PackageVariant.getVariantId(app));
    }
}
