// Stand-in for the Google Play licensing library (com.android.vending.licensing, LVL), which the
// registry does not serve. No licence server can be reached here, so this stand-in always refuses.
// checkAccess answers through the callback's dontAllow, as a refusing licence server would.
package com.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow();
    }
}
