/*
 * Runs the same Play licensing check as LicenseHelper but keys the policy cache with
 * MarketLicenseCheckN5.SALT. It reuses one lazily built AES wrapper across calls, while each call
 * builds a new checker. The listener and callback are static, so results go to the latest
 * listener, and application errors reach no listener.
 */
package app.license;

import app.res.LicenseResources;
import app.util.DebugConfig;

import android.content.Context;
import android.provider.Settings;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.Obfuscator;
import com.android.vending.licensing.ServerManagedPolicy;
import com.tortafen.utility.auther.MarketLicenseCheckN5;

public abstract class PlatformLicenseHelper {
	
	private static final boolean debugMode = DebugConfig.licenseDebug;
	
	private static LicenseChecker checker;
	private static LicenseCheckerCallback callback;
	private static LicenseListener listener;
	private static Obfuscator obfuscator;
	
	static boolean isDebugMode() {
		return debugMode;
	}
	
	static LicenseListener getListener() {
		return listener;
	}

	public static Obfuscator getObfuscator(Context context) {
		// Built once per process from the first caller's package name and ANDROID_ID; later calls
		// reuse it whatever context they pass.
		if (obfuscator == null) {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			obfuscator = new AESObfuscator(MarketLicenseCheckN5.SALT, context.getPackageName(), androidId);
		}

		return obfuscator;
	}


	public static void checkLicense(final Context context, LicenseListener licenseListener) {
		
		// The listener is stored before checkAccess starts, because the callback reads it through
		// getListener when the result arrives.
		listener = licenseListener;
		callback = new PlatformLicenseCallback();
		
		String base64Key = context.getString(LicenseResources.license_key);

		checker = new LicenseChecker(context, new ServerManagedPolicy(context, getObfuscator(context)), base64Key);
		checker.checkAccess(callback);
	}
	
	public static class PlatformLicenseCallback implements LicenseCheckerCallback {

		@Override
		public void allow() {
			LicenseListener listener = PlatformLicenseHelper.getListener();
			listener.onAllowed();
			
			isDebugMode();
		}

		@Override
		public void applicationError(ApplicationErrorCode errorCode) {
			// Errors are not passed to the listener, so it receives neither onAllowed nor
			// onDenied.
			isDebugMode();
		}

		@Override
		public void dontAllow() {
			LicenseListener listener = PlatformLicenseHelper.getListener();
			listener.onDenied();
			
			isDebugMode();
		}
	}
}
