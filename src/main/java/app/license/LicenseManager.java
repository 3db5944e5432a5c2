/*
 * Keeps member licence state in static fields and SettingsStore preferences, and refreshes it with
 * a background server check. checkLicense queries the device's activation state off the main
 * thread. Back on the main thread it verifies the returned licence and voice keys with
 * LicenseKeys, records success flags and the check and next-check timestamps, and reports to a
 * LicenseCallback: onBegin, then onAllowed, onDenied or onResultCode, then onComplete. The
 * timestamp helpers derive remaining days, the validity midpoint and expiry from the stored times,
 * and the renewal methods combine these to decide whether, and which, renewal dialog to build.
 */
package app.license;

import app.api.ServerApi;
import app.model.DeviceActiveResult;
import app.util.AppConfig;
import app.util.AppDialogs;
import util.AppUtils;
import app.util.ErrorReporter;
import app.util.FormatUtils;
import app.util.SettingsStore;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.tortafen.api.utility.UtilityApi;

import java.util.concurrent.Executors;

/**
 * 會員服務授權管理器，處理會員授權檢查流程。
 */
public abstract class LicenseManager {

    /**
     * 記錄用標籤。
     */
	public static String logTag = "LocalKingMemberPermission";
	
    /**
     * 會員授權功能旗標。
     */
	public static boolean enabled = AppConfig.flagO; 
	
	/**
	 * Five minutes in seconds: 5 * 60 = 300.
	 */
	public static int timeoutSeconds = 5 *  60;
	/**
	 * 強制檢查旗標。
	 */
	public static boolean forceCheck = false;
	
	/**
	 * Cached voice licence flag. It is assigned only by refreshVoiceAllowed, which copies the
	 * preference that a successful voice-key check sets, so it stays false in a new process until
	 * that method runs.
	 */
	private static boolean voiceAllowed = false;
	
	/**
	 * 試用模式狀態
	 */
	private static boolean trialMode = false;
	
	/**
	 * Status code from the last response handled by handleLicense, with -99 meaning none yet. It
	 * keeps its previous value when the response is missing or its result code is not 1, because
	 * handleLicense is skipped in those cases.
	 */
	private static int resultCode	= -99;
	/**
	 * Holds the diagnostic summary that saveLicenseData builds after a key mismatch; null until
	 * then.
	 */
	private static String authKey = null;
	
	/**
	 * Returns the in-memory flag without consulting the context, so a state saved in an earlier
	 * session shows only after refreshVoiceAllowed.
	 */
	public static boolean isVoiceAllowed(Context context) {
		return voiceAllowed;
	}
	
	static void setAuthKey(String authKey) {
		LicenseManager.authKey = authKey;
	}
	
	public static String getAuthKey(Context context) {
		return authKey;
	}
	
	static void setResultCode(int resultCode) {
		LicenseManager.resultCode = resultCode;
	}
	
	/**
	 * 取得上次檢查的狀態碼。
	 *
	 * @param context Android 環境
	 * @return 狀態碼（-99 = 未檢查）
	 */
	public static int getResultCode(Context context) {
		return resultCode;
	}
	
	/**
	 * 取得有效期剩餘天數。
	 *
	 * @param context Android 環境
	 * @return 剩餘天數
	 */
	public static int getRemainingDays(Context context) {
		// Both stored times are in seconds, so dividing their difference by 86400 gives whole
		// days, truncated toward zero. For example, check 1,000,000 and next check 1,259,200 give
		// 259,200 / 86400 = 3. The span runs from the stored check time, not from the current
		// clock.
		long checkTime = SettingsStore.MemberLicensePrefs.getMemberCheckTime(context);
		long nextCheckTime = SettingsStore.MemberLicensePrefs.getMemberNextCheckTime(context);
		long diff = nextCheckTime - checkTime;
		return (int) (diff / 86400);
	}
	
	/**
	 * 取得檢查成功的快取狀態。
	 *
	 * @param context Android 環境
	 * @return 若快取顯示檢查成功則為 TRUE；否則為 FALSE
	 */
	public static boolean isLicensed(Context context) {
		return SettingsStore.MemberLicensePrefs.isMemberSuccess(context);
	}
	
	/**
	 * 檢查試用模式狀態。
	 *
	 * @param context Android 環境
	 * @return 若在試用模式則為 TRUE；否則為 FALSE
	 */
	public static boolean isTrialMode(Context context) {
		return trialMode;
	}
	
	/**
	 * 設定試用模式狀態。
	 *
	 * @param context Android 環境
	 * @param isTrialMode 是否為試用模式
	 */
	public static void setTrialMode(Context context, boolean isTrialMode) {
		trialMode = isTrialMode;
	}
	
	/**
	 * 由偏好設定重新讀取語音的授權狀態。
	 *
	 * @param context Android 環境
	 */
	public static void refreshVoiceAllowed(Context context) {
		voiceAllowed = SettingsStore.MemberLicensePrefs.isMemberSuccessVoice(context);
	}
	
	/**
	 * 取得有效使用期限的一半（換發點）。
	 *
	 * @param context Android 環境
	 * @return 有效期限中間點（時間戳）
	 */
	public static long getHalfValidExpiredTime(Context context) {
		
		long checkTime	= SettingsStore.MemberLicensePrefs.getMemberCheckTime(context);
		long nextCheckTime = SettingsStore.MemberLicensePrefs.getMemberNextCheckTime(context);
		// Averages the two stored times. With check 1,000,000 and next check 1,259,200 the
		// midpoint is 1,129,600, which isLicenseActive compares against.
		long halfExpredTime = (checkTime + nextCheckTime) / 2;
		
		new StringBuilder()
			.append("getHalfVaildExpiredTime:").append(halfExpredTime)
			.append(",data:").append(FormatUtils.formatDate(halfExpredTime))
			;
		return halfExpredTime;
	}
	
	/**
	 * 檢查會員授權是否有效。
	 *
	 * @param context Android 環境
	 * @param callback 檢查結果回呼
	 */
	
	public static void checkLicense(final Context context, final LicenseCallback callback) {

		// Each call creates a fresh task on its own new cached thread pool, so overlapping calls
		// run in parallel instead of queueing on AsyncTask's shared serial executor.
		new AsyncTask<Void, Void, DeviceActiveResult>() {  

			@Override  
			protected void onPreExecute() {
				super.onPreExecute();
				
				// onPreExecute runs on the main thread, so onBegin fires before the background
				// query starts.
				if (callback != null) {
					callback.onBegin();
				}

			}  
			
			@Override  
			protected DeviceActiveResult doInBackground(Void... voids) {
				return fetchResult(voids);
			}
			
			protected DeviceActiveResult fetchResult(Void... voids) {
				String deviceId = UtilityApi.getDeviceId(context);
				// The server query runs here, off the main thread; its result is passed to
				// onPostExecute on the main thread.
				return ServerApi.DeviceActiveApi.checkDeviceActiveState(context, deviceId);
			}  
			
			@Override  
			protected void onPostExecute(DeviceActiveResult result) {
				processResult(result);
				
			}
			
			protected void processResult(DeviceActiveResult result) {
				
				super.onPostExecute(result);
				
				// Only a non-null response with result code 1 goes on to key verification. A
				// missing response or any other code calls onDenied instead, and onComplete
				// follows in both cases.
				if (result != null && result.getResultCode() == 1) {
					handleResult(result);
				} else {
					if (callback != null) {
						callback.onDenied();
					}
				}
				
				notifyCallback();
			}
			
			/**
			 * 通知回呼結束
			 */
			private void notifyCallback() {
				if (callback != null) {
					callback.onComplete();
				}
			}
			
			// Order matters: the licence step stores resultCode and may mark success, then the
			// voice key is checked, and only then are the timestamps saved. Verification therefore
			// uses the next-check time carried in the response, not the stored one.
			void handleResult(DeviceActiveResult result) {
				handleLicense(result);
				handleVoiceKey(result);
				saveTimestamps(result);
			}
			
			void handleLicense(DeviceActiveResult result) {
				// A licence is verified only when its key is non-empty and the status code is 6.
				// For example, status 6 with key "abc" goes to verifyKey, while status 6 with an
				// empty key, or status 5 with any key, goes straight to onResultCode.
				boolean hasMemberKey		= (result.getLicense() != null && result.getLicense().length() > 0);
				boolean isStatsOkOrUnknow	= (result.getStatusCode() == 6);
				
				boolean memberSuccess		= (isStatsOkOrUnknow && hasMemberKey);
				
				boolean isKeyValid		= false;

				// Stored before verification, so getResultCode reflects this response whether or
				// not the key turns out valid.
				setResultCode(result.getStatusCode());
					
				if (memberSuccess && hasMemberKey == true) {
					// verifyKey receives the next-check time together with the key. On a mismatch,
					// saveLicenseData reports the raw response and keeps a summary in authKey.
					isKeyValid = LicenseKeys.verifyKey(context, result.getNextCheckTime(), result.getLicense());
					if (isKeyValid == false) {
						// 金鑰不符時回報伺服器回應以便除錯
						saveLicenseData(context, result);
					}
				}
				
				// Only a verified key sets the success preference and calls onAllowed. Every other
				// outcome, including status 6 with a bad key, reports the status through
				// onResultCode, and the stored success flag is left as it was.
				if (isKeyValid) {
					// 註冊成功
					SettingsStore.MemberLicensePrefs.markMemberSuccess(context);
					
					if (callback != null) {
						callback.onAllowed();
					}
					
				} else {
					if (callback != null) {
						callback.onResultCode(result.getStatusCode());
					}
				}
			}
			
			void handleVoiceKey(DeviceActiveResult result) {
				// The voice key is checked independently of the member licence, using
				// verifyGuestKey. The local voiceAllowed shadows the static field. A missing,
				// empty or failing key leaves both the preference and the field unchanged.
				boolean hasVoiceKey		= (result.getVoiceKey() != null && result.getVoiceKey().length() > 0);
				boolean voiceAllowed		= false;
				
				if (hasVoiceKey) {
					voiceAllowed = LicenseKeys.verifyGuestKey(context, result.getNextCheckTime(), result.getVoiceKey());
				}
				
				if (voiceAllowed) {
					// 註冊成功
					SettingsStore.MemberLicensePrefs.setMemberSuccessVoice(context);
					refreshVoiceAllowed(context);
				}
			}
			
			/**
			 * 儲存檢查時間與有效期限。
			 *
			 * @param result 伺服器回應
			 */
			void saveTimestamps(DeviceActiveResult result) {
				long checkTime = result.getCheckTime();
				// Non-positive times are skipped, so a response without a timestamp does not
				// overwrite the stored one that getRemainingDays, getHalfValidExpiredTime and
				// isExpired read.
				if (checkTime > 0) {
					SettingsStore.MemberLicensePrefs.setMemberCheckTime(context, checkTime);
				}
				
				long nextCheckTime = result.getNextCheckTime();
				if (nextCheckTime > 0) {
					SettingsStore.MemberLicensePrefs.setMemberNextCheckTime(context, nextCheckTime);
				}
			}

			/**
			 * 回報伺服器原始回應，並保存授權資料摘要。
			 *
			 * @param context Android 環境
			 * @param result 伺服器回應
			 */
			void saveLicenseData(Context context, DeviceActiveResult result) {
				long nextCheckTime = result.getNextCheckTime();
				
				// The report carries the raw response, the device ID and the key derived locally
				// for the same next-check time.
				String localAuthKey = LicenseKeys.getKey(context, nextCheckTime);
				String deviceId = UtilityApi.getDeviceId(context);
				ErrorReporter.ErrorUploader.reportResponse(context, result.getRawData(), deviceId, localAuthKey);
				
				// Licence, voice key, check time, next-check time and local key go on separate
				// lines; the result becomes the value getAuthKey returns.
				StringBuilder keyBuilder = new StringBuilder();
				keyBuilder.append("license:"		).append(result.getLicense()		).append("\n");
				keyBuilder.append("voice:"			).append(result.getVoiceKey()		).append("\n");
				keyBuilder.append("checkTime:"		).append(result.getCheckTime()		).append("\n");
				keyBuilder.append("nextCheckTime:"	).append(result.getNextCheckTime()	).append("\n");
				keyBuilder.append("localAuthKey:"	).append(localAuthKey	);
				
				setAuthKey(keyBuilder.toString());
			}
		}.executeOnExecutor(Executors.newCachedThreadPool());
	}
	
	/**
	 * Expiry takes precedence: an expired licence gets the memory-warning dialog with the expired
	 * listeners. Otherwise a licence past its midpoint gets the negative-first dialog with the
	 * valid listeners. In any other state null is returned, so callers must check for it.
	 */
	public static AlertDialog.Builder buildRenewalDialog(	Context context,
															DialogInterface.OnClickListener firstValidListener,
															DialogInterface.OnClickListener secondValidListener,
															DialogInterface.OnClickListener firstExpiredListener,
															DialogInterface.OnClickListener secondExpiredListener
															) {
		
		boolean isValid			= isLicenseActive(context);
		boolean isExpired		= isExpired(context);
		
		AlertDialog.Builder builder = null;
		
		if (isExpired) {
			builder = AppDialogs.createMemoryWarningDialog(context, firstExpiredListener, secondExpiredListener);
		} else if (isValid) {
			builder = AppDialogs.createNegativeFirstDialog(context, firstValidListener, secondValidListener);
		}
		
		return builder;
	}
	
	/**
	 * 檢查會員是否需要顯示續約對話方塊。
	 *
	 * @param context Android 環境
	 * @return 若狀態需要提示續約則為 TRUE；否則為 FALSE
	 */
	public static boolean shouldPromptRenewal(Context context) {
		boolean isOnline		= AppUtils.isNetworkConnected(context);
		boolean isValid			= isLicenseActive(context);
		boolean isExpired		= isExpired(context);
		// Prompts only when success is cached, the device is offline, and the licence is expired
		// or past its midpoint; with a network connection this always returns false.
		boolean showDialog		= (true == isLicensed(context) ) && !isOnline && (isExpired|| isValid);
		
		return showDialog;
	}
	
	/**
	 * 檢查會員授權是否已超過有效期限中間點。
	 *
	 * @param context Android 環境
	 * @return 若會員成功且上次檢查時間與目前時間的較大者已過中間點則為 TRUE
	 */
	public static boolean isLicenseActive(Context context) {
		boolean state = isLicensed(context);
		
		long currentTime, lastCheckTime;
		currentTime = System.currentTimeMillis() / 1000;
		lastCheckTime = SettingsStore.MemberLicensePrefs.getMemberCheckTime(context);
		
		// The later of the current time (milliseconds divided down to seconds) and the stored
		// check time is compared with the midpoint. With check 1,000,000 and next check 1,259,200
		// the midpoint is 1,129,600: a current time of 1,130,000 gives true, and 1,100,000 gives
		// false.
		if (currentTime > lastCheckTime) {
			lastCheckTime = currentTime;
		}
		
		state = state && (lastCheckTime > getHalfValidExpiredTime(context));
		
		return state;
	}
	
	/**
	 * 檢查會員授權是否已過期。
	 *
	 * @param context Android 環境
	 * @return 若授權已過期則為 TRUE，表示需要續約
	 */
	public static boolean isExpired(Context context) {
		long currentTimesInSeconds	= System.currentTimeMillis() / 1000;
		
		SettingsStore.MemberLicensePrefs.getMemberCheckTime(context);
		long nextCheckTime			= SettingsStore.MemberLicensePrefs.getMemberNextCheckTime(context);
		
		// Strictly less than: a next-check time equal to the current second does not yet count as
		// expired.
		boolean isExpired			= nextCheckTime < currentTimesInSeconds;
		
		return isExpired;
	}
}
