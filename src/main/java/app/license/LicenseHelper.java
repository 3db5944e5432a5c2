/*
 * Runs a Google Play licensing check and forwards the library's allow or deny verdict to a
 * LicenseListener. checkLicense stores the listener in a static field that MarketLicenseCallback
 * reads back through getListener, so only the most recent caller's listener receives results. The
 * ServerManagedPolicy caches responses through an AES wrapper keyed with MarketLicenseCheck.SALT,
 * the package name and ANDROID_ID.
 */
package app.license;

import app.res.LicenseResources;
import app.util.DebugConfig;

import android.content.Context;
import android.provider.Settings;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;
import com.tortafen.utility.auther.MarketLicenseCheck;

public abstract class LicenseHelper {
	
	private static final boolean debugMode = DebugConfig.licenseDebug;
	
	/**
	 * Held in static fields so the checker and its callback stay referenced while the asynchronous
	 * check runs.
	 */
	private static LicenseChecker checker;
	private static LicenseCheckerCallback callback;
	private static LicenseListener listener;
	
	static LicenseListener getListener() {
		return listener;
	}

	public static void checkLicense(Context context, LicenseListener licenseListener){
		
		callback = new MarketLicenseCallback();
		// Each call replaces the listener, so a result from an earlier, still-running check is
		// delivered to the newest listener.
		listener = licenseListener;
		
		String base64Key = context.getString(LicenseResources.license_key);
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		checker = new LicenseChecker(context,
										new ServerManagedPolicy(context,
										new AESObfuscator(MarketLicenseCheck.SALT, context.getPackageName(), androidId)),
										base64Key);
		
		checker.checkAccess(callback);
	}

	public static class MarketLicenseCallback implements LicenseCheckerCallback {

		@Override
		public void allow() {
			LicenseHelper.getListener().onAllowed();
		}

		@Override
		public void applicationError(LicenseCheckerCallback.ApplicationErrorCode error){}

		@Override
		public void dontAllow() {
			LicenseHelper.getListener().onDenied();
		}
	}
}
