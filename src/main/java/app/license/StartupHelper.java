/*
 * Chooses the activity to open at startup and handles MATSU registration through NFC deep links.
 * An NDEF launch intent is parsed into a registration ID and code held in static fields, checked
 * locally against a salted MD5, then sent to the server by checkRegistration or persisted by
 * saveRegistration. verifyMatsuPermission re-checks a saved entitlement and clears it when the
 * server reports -3. getStartIntent weighs registration, home-location and declaration state to
 * pick the opening screen or the main UI, updating the shared launched and homeReady flags.
 */
package app.license;

import app.api.ServerApi;
import app.json.request.NfcRequest;
import app.res2.ResourceIds2;
import app.settings.RouteGuide;
import app.util.AppConfig;
import app.util.DebugUtil;
import app.util.PackageVariant;
import app.util.SettingsStore;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.widget.Toast;

import com.tortafen.NaviKing;
import com.tortafen.OpeningActivity;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.model.NfcRegisterResult;
import com.tortafen.ui.UIDeclareActivity;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * 啟動流程輔助類別，處理應用程式啟動與註冊邏輯。
 */
public abstract class StartupHelper {
	/** 啟動旗標 */
	private static boolean launched = false;
	/** Home 畫面就緒旗標 */
	private static boolean homeReady = false;	
	/** MATSU 註冊碼 */
	private static String regCode	= "";
	/** MATSU 註冊識別碼 */
	private static String regId		= "";
	/** 除錯模式旗標 */
	static final boolean checkDebug = AppConfig.flagD && DebugUtil.isDebugMode();

	/**
	 * Both accessors return what handleRegistrationUri last parsed; the fields start empty, so
	 * checkRegistration needs a registration URI handled first.
	 */
	static String getRegistrationCode() {
		return regCode;
	}

	static String getRegistrationId() {
		return regId;
	}
	
	/**
	 * 檢查啟動 Intent 是否為限定變體下的 NFC 註冊啟動。
	 *
	 * @param context Android 環境
	 * @param intent 啟動 Intent
	 * @return 若為限定變體且註冊碼有效則為 TRUE；否則為 FALSE
	 */
	public static boolean checkLaunchIntent(Context context, Intent intent) {
		// The limit applies only to variants 50, 0 and 60. For these, a valid NFC registration
		// intent marks the app launched and tells the caller to show a dialog.
		boolean showDialog = false;
		
		// 限定的變體代碼
		boolean govLimit = PackageVariant.getVariantId(context) == 50;
		boolean softBankLimit = PackageVariant.getVariantId(context) == 0;
		boolean sbNaviLimit = PackageVariant.getVariantId(context) == 60;
		boolean shouldDoLimit = govLimit || softBankLimit || sbNaviLimit; 
		// Runs for every variant and, as a side effect, stores the parsed ID and code in the
		// static fields.
		boolean isRegisteredUse = isRegistrationIntent(intent);
		
		if (shouldDoLimit && isRegisteredUse) {
			setLaunched(true);
			showDialog = true;
		}
		return showDialog;
	}
	
	/**
	 * 重置導航引擎會話狀態。
	 *
	 * @param context Android 環境
	 */
	public static void resetSessions(Context context) {
		RouteGuide.getPrimaryOptions().reset();
		RouteGuide.getSecondaryOptions().reset();
	}

	/**
	 * 依 MATSU 權益驗證結果處理授權狀態。
	 *
	 * @param context Android 環境
	 */
	public static void verifyMatsuPermission(Context context) {
		// Runs on its own new cached thread pool and sends the saved MATSU value and record with
		// the device ID. Only result code 1 with result -3 changes state, clearing the saved
		// entitlement; any other outcome, including a null response, leaves it as is.
		new AsyncTask<String, Void, NfcRegisterResult>() {
			@Override  
			protected NfcRegisterResult doInBackground(String... szs) {  
				return runQuery(szs);
			}  
			
			protected NfcRegisterResult runQuery(String... szs) {
				return requestRegistration();
			}  
			
			NfcRegisterResult requestRegistration() {
				String deviceId = UtilityApi.getDeviceId(context);
				String matsuCode = SettingsStore.GoogleStdMatsuPurchase.getGoogleStdMatsuValue(context);
				String matsuCodeHash = SettingsStore.GoogleStdMatsuPurchase.getGoogleStdMatsuRecord(context);
				NfcRequest request = new NfcRequest("", matsuCode, matsuCodeHash, deviceId);
				
				return ServerApi.NfcServiceApi.registerNfc(context, request);
			}
			
			@Override  
			protected void onPostExecute(NfcRegisterResult result) {   
				handleResponse(result);
				
			}  
			
			protected void handleResponse(NfcRegisterResult result) {
				super.onPostExecute(result);
				
				boolean isOK = result != null && result.getResultCode() == 1;
				
				if (isOK) {
					if (checkDebug) {
						new StringBuilder()
							.append("result.getResultStatus():").append(result.getResult())
							;
					}
					
					if (result.getResult() == -3) {
						SettingsStore.GoogleStdMatsuPurchase.clearGoogleStdMatsuState(context);
						
						new StringBuilder().append("Clear MATSU permission" 
								+ " ," + "getResultStatus")
							.append(result.getResult())
							;
					}
					
				}
			}  
			
		}.executeOnExecutor(Executors.newCachedThreadPool());
	}

	/**
	 * 需要時才執行 MATSU 權益驗證。
	 *
	 * @param context Android 環境
	 */
	public static void verifyMatsuPermissionIfNeeded(Context context) {
		boolean isMatsuEnabled = SettingsStore.GoogleStdMatsuPurchase.isGoogleStdMatsuState(context);
		
		if (isMatsuEnabled) {
			verifyMatsuPermission(context);
		}
	}
	
	/**
	 * MATSU 登錄流程。
	 *
	 * @param context Android 環境
	 * @param listener 登錄結果回呼
	 */
	public static void checkRegistration(Context context, final StartupListener listener) {
		// listener must be non-null: onStart fires on the main thread before the query, and
		// exactly one of onSuccess or onFailure fires after it.
		new AsyncTask<String, Void, NfcRegisterResult>() {

			protected void onPreExecute() {
				super.onPreExecute();
				
				listener.onStart();
			}
			
			@Override  
			protected NfcRegisterResult doInBackground(String... szs) {  
				return runQuery(szs);
			}  
			
			protected NfcRegisterResult runQuery(String... szs) {
				return requestStatus();
			}  
			
			protected void onPostExecute(NfcRegisterResult result) {   
				handleResponse(result);
				
			}

			NfcRegisterResult requestStatus() {
				String deviceId = UtilityApi.getDeviceId(context);
				NfcRequest request = new NfcRequest("", getRegistrationId(), getRegistrationCode(), deviceId);
				
				return ServerApi.NfcServiceApi.registerNfc(context, request);
			}

			protected void handleResponse(NfcRegisterResult result) {
				super.onPostExecute(result);
				
				// Success needs result code 1 and result 1. Result code 1 with result -3 gives
				// onCodeRequired followed by onFailure; a null response gives only onFailure.
				boolean isOK = (result != null && result.getResultCode() == 1);
				boolean success = false;
				
				if (isOK) {
					if (result.getResult() == 1) {
						success = true;
					}
					if (result.getResult() == -3) {
						listener.onCodeRequired(UtilityApi.getDeviceId(context), getRegistrationId());
					}
				}
				
				if (success) {
					listener.onSuccess();
				} else {
					listener.onFailure();
				}
			}
			
		}.executeOnExecutor(Executors.newCachedThreadPool());
	}

	/**
	 * 登錄檢查流程的回呼介面。
	 */
	public interface StartupListener {
		void onStart();
		void onCodeRequired(String id, String regId);
		void onSuccess();
		void onFailure();
	}

	private static String truncateKey(String key) {
		// Keeps the first 16 characters upper-cased, which is half of a 32-character MD5 hex
		// string; anything shorter gives the empty string.
		if (key == null || key.length() < 16) return "";
		return key.substring(0, 16).toUpperCase();
	}

	// 加上固定前綴後計算 MD5 十六進位字串
	private static String computeMd5Key(String key) {
		String source = "SALT_PLACEHOLDER" + key;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(source.getBytes());
			byte[] bytes = digest.digest();
			StringBuilder hex = new StringBuilder();

			for (byte b : bytes) {
				// Masking with 0xff avoids sign extension on negative bytes, and padding keeps two
				// digits per byte, so the 16-byte digest becomes 32 lowercase hex characters.
				String val = Integer.toHexString(0xff & b);
				while (val.length() < 2) val = "0" + val;
				hex.append(val);
			}

			return hex.toString();
		} catch (NoSuchAlgorithmException error) {
			error.printStackTrace();
		}

		return "";
	}

	private static Intent createMainIntent(Context context) {
		Intent appIntent = UIDeclareActivity.createIntent(context);
		appIntent.setAction(Intent.ACTION_MAIN);
		appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// FLAG_ACTIVITY_NEW_TASK lets this intent be started from a non-activity context.
		appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		return appIntent;
	}
	
	/**
	 * 依登錄與啟動狀態判定應開啟的 Intent。
	 *
	 * @param context Android 環境
	 * @return 目標啟動 Intent
	 */
	public static Intent getStartIntent(Context context) {
		boolean hasRegistered	= AccessGate.hasPermission(context);
		boolean isEngineReady	= RouteGuide.isUiInitialized();
		boolean hasSettingHome	= !StartupHelper.isFirstRun(context);
		boolean hasShowedDeclard = SettingsStore.isDeclareScreen(context);
		boolean isUiHomeOnTop	= isHomeOnTop(context);

		boolean launche = true;
		// Every call marks the app launched before any branch is chosen.
		setLaunched(launche);
		
		Intent openingIntent = createOpeningIntent(context);
		
		Intent targetIntent	= null;
		
		targetIntent = openingIntent;
		
		new StringBuilder().append("hasRegistered :").append(hasRegistered)
			.append("\nisEngineReady :").append(isEngineReady)
			.append("\nhasSettingHome :").append(hasSettingHome)
			.append("\nhasShowedDeclard :").append(hasShowedDeclard)
			.append("\nisUiHomeOnTop:").append(isUiHomeOnTop)
			;
			
		// Unregistered devices always go to the opening screen and homeReady is cleared. When the
		// UI is already initialised, reset-task and new-task flags are added as well.
		if (hasRegistered == false) {
			// 未註冊
			targetIntent = openingIntent;
			
			setHomeReady(false);
			
			boolean isOpeningOnTop	= isEngineReady;
			
			if (isOpeningOnTop)
			{
				targetIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			
		} else {
			
			// 已註冊
			targetIntent = UIDeclareActivity.createIntent(context);
			// Registered devices start from the intent UIDeclareActivity.createIntent returns.
			// When it targets NaviKing and a declaration update is pending, an extra requests the
			// update screen.
			if (targetIntent.getComponent() != null && NaviKing.class.getName().equals(targetIntent.getComponent().getClassName())
					&& SettingsStore.isDeclareUpdateRequired(context)) {
				targetIntent.putExtra("extra_show_declare_update", true);
			}
			
			// Replaces the intent with a new main intent, so the update extra set above does not
			// carry over.
			if(!hasShowedDeclard){
				targetIntent = createMainIntent(context);
			}
			
			// With a home location set, sessions are reset and homeReady becomes true; without one
			// a toast is shown and homeReady keeps its previous value.
			if (hasSettingHome) {
				// 已設過Home
				resetSessions(context);
			
				setHomeReady(true);
				
			} else {
				// 未設定過Home
				Toast.makeText(context, ResourceIds2.Ub, Toast.LENGTH_SHORT).show();
			}
		}
		
		return targetIntent;
	}	
	
	/**
	 * 檢查 Home 是否就緒。
	 *
	 * @return 若 Home 就緒則為 TRUE；否則為 FALSE
	 */
	public static boolean isHomeReady() {
		return homeReady;
	}
	
	/**
	 * 檢查是否已標記為啟動。
	 *
	 * @return 若已啟動則為 TRUE；否則為 FALSE
	 */
	public static boolean isLaunched() {
		return launched;
	}	
	
	private static Intent createOpeningIntent(Context context) {
		Intent openingIntent = new Intent(context, OpeningActivity.class);
		openingIntent.setAction(Intent.ACTION_MAIN);
		openingIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		
		return openingIntent;
	}
	/**
	 * 依家位置設定判定狀態。
	 *
	 * @param context Android 環境
	 * @return 家位置設定物件回報未設定時為 TRUE；否則為 FALSE
	 */
	public static boolean isFirstRun(Context context) {
		return !SettingsStore.getHomeLocation(context).isValid();
	}
	
	/**
	 * 確認 UI Home 畫面是否在最上層。
	 *
	 * @param context Android 環境
	 * @return 若 Home 在最上層則為 TRUE；否則為 FALSE
	 */
	private static boolean isHomeOnTop(Context context) {
		boolean retVal = false;
		
		try {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Asks for at most one task, the top one; since Android 5.0 this covers only the
			// caller's own tasks. The match is a substring test, so any top class name containing
			// UIHome counts.
			List<ActivityManager.RunningTaskInfo> taskInfoList = activityManager.getRunningTasks(1);
			ComponentName componentName = taskInfoList.get(0).topActivity;
		 
			String classPath = componentName.getClassName();
			
			retVal = classPath.contains("UIHome");
		} catch (IndexOutOfBoundsException e) {
			// 沒有執行中的工作時清單為空
			e.printStackTrace();
		}
	
		return retVal;
	}
	
	/**
	 * 處理 deeplink URI 以完成 MATSU 登錄。
	 *
	 * @param uri 登錄用 deep link Uri
	 * @return 若登錄成功則為 TRUE；否則為 FALSE
	 */
	public static boolean handleRegistrationUri(Uri uri) {
		
		boolean success = false;
		
		if (uri == null) {
			return false;
		}
		String query = uri.getEncodedQuery();
		
		// The encoded query is split on '&' and its first two pieces are taken as ID and code,
		// still URL-encoded; for example, "abc&DEF" gives regId abc and regCode DEF. The static
		// fields are overwritten before verification, so they keep the parsed values even when the
		// check fails.
		if (query != null && query.contains("&")) {
			String[] szs = query.split("&");
			regId = szs[0];
			regCode = szs[1];
			
			success = verifyRegistration(regId, regCode);
		}
		
		return success;
	}
	
	/**
	 * 判定 Intent 是否包含 NFC 註冊 URI。
	 *
	 * @param intent 收到的 Intent
	 * @return 若 Intent 為有效註冊 URI 則為 TRUE；否則為 FALSE
	 */
	public static boolean isRegistrationIntent(Intent intent) {
		boolean isPersonalizeIntent	= intent != null;
		// Only ACTION_NDEF_DISCOVERED intents qualify; their data URI must then parse and verify.
		boolean isIntentFromNFC		= isPersonalizeIntent && intent.getAction() != null && intent.getAction().equals(NfcAdapter.ACTION_NDEF_DISCOVERED);
		
		boolean status = isPersonalizeIntent && isIntentFromNFC;
		
		if (status) {
			status &= handleRegistrationUri(intent.getData());
		}
		return status;
	}

	/**
	 * 標記 Home 是否就緒。
	 *
	 * @param state Home 就緒狀態旗標
	 */
	public static void setHomeReady(boolean state) {
		homeReady = state;
	}
	
	/**
	 * 設定應用程式啟動狀態。
	 *
	 * @param state 是否已啟動
	 */
	public static void setLaunched(boolean state) {
		launched = state;
	}	
	
	/**
	 * 儲存目前註冊資訊於偏好設定。
	 *
	 * @param context Android 環境
	 */
	public static void saveRegistration(Context context) {
		// Persists regCode as the MATSU value and regId as the record, beside the state flag that
		// verifyMatsuPermissionIfNeeded checks. Call it after a registration URI has been parsed,
		// or both stored values are empty.
		SettingsStore.GoogleStdMatsuPurchase.markGoogleStdMatsuState(context);
		SettingsStore.GoogleStdMatsuPurchase.setGoogleStdMatsuValue(context, regCode);
		
		SettingsStore.GoogleStdMatsuPurchase.setGoogleStdMatsuRecord(context, regId);
	}
	
	/**
	 * 驗證註冊碼是否與註冊 ID 相符。
	 *
	 * @param regId 註冊 ID
	 * @param code 註冊碼
	 * @return 若輸入有效則為 TRUE；否則為 FALSE
	 */
	private static boolean verifyRegistration(String regId, String code) {
		boolean valid = false;
		
		if (regId != null && code != null) {
			// Valid when the code equals the first 16 upper-cased hex characters of the salted MD5
			// of the ID, so a code in lower case never matches.
			valid = truncateKey(computeMd5Key(regId)).equals(code);
		}
		return valid;
	}	

}
