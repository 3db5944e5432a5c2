/*
 * Fetches server time and expiry data for this device on a background thread and stores them in
 * registration preferences. onPreExecute optionally shows a non-cancelable progress dialog and
 * bumps a counter for variant 0. doInBackground picks one of two requests by package variant.
 * onPostExecute dismisses the dialog, then either decodes and saves two comma-separated fields and
 * calls the listener's onStop, or calls onStart, which is how failure is signalled.
 */
package app.license;

import app.api.ServerApi;
import app.codec.HashUtil;
import app.json.request.MultiModeRequest;
import app.res2.ResourceIds2;
import util.AppUtils;
import app.util.PackageVariant;
import app.util.SettingsStore;
import app.util.TimerListener;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.tortafen.api.utility.UtilityApi;
import com.tortafen.model.CodeResult;

/**
 * 向伺服器取得註冊時間資料的背景工作。
 */
public class ServerCheckTask extends AsyncTask<Object, Void, CodeResult> {
	/** 啟動若為 TRUE 顯示進度對話方塊 */
	boolean		showProgress;
	/** 呼叫端 Context */
	Context		appContext;
	/** 結果回呼 */
	TimerListener listener;
	/** 進度對話方塊 */
	ProgressDialog progressDialog;
	/** 名稱索引 */
	int nameIndex = NaviHelper.Levels.levelLow;
	/** 數值索引 */
	int valueIndex = NaviHelper.Levels.levelMid;
	
	/**
	 * @param appContext 呼叫端 Context，失敗時會轉型為 Activity 顯示訊息
	 * @param listener 回呼監聽器
	 * @param showProgress 啟動時是否顯示進度
	 */
	public ServerCheckTask(Context appContext, TimerListener listener, boolean showProgress) {
		this.appContext = appContext;
		this.listener = listener;
		this.showProgress = showProgress;
	}
	
	/**
	 * 檢查伺服器回應是否有效。
	 *
	 * @param response 伺服器回應字串（逗號分隔）
	 * @return 若回應有效則為 TRUE
	 */
	private boolean isValidResponse(String response) {
		boolean validResponse = false;
		
		if (response != null) {
			String[] serverInfo = response.split(",");
			// Valid only when the comma split yields exactly NaviHelper.Levels.levelHigh fields.
			// String.split drops trailing empty strings, so a response ending in commas counts
			// fewer fields.
			if (serverInfo != null && serverInfo.length == NaviHelper.Levels.levelHigh) {
				validResponse = true;
			}
		}
		
		return validResponse;
	}
	
	/**
	 * 將伺服器回應內容解碼並儲存。
	 *
	 * @param context Android 環境
	 * @param response 伺服器回應字串
	 */
	private void saveResponse(Context context, String response) {
		
		if (isValidResponse(response)) {
			String[] serverInfo = response.split(",");
			
			// The fields at nameIndex and valueIndex are decoded with HashUtil before saving. The
			// split is repeated because isValidResponse returns only a boolean.
			String serverTime = serverInfo[nameIndex];
			String expiredTime = serverInfo[valueIndex];
			
			SettingsStore.RegisterPrefs.RegisterTimePrefs.setServerTime(context, HashUtil.decode(serverTime));
			SettingsStore.RegisterPrefs.RegisterTimePrefs.setExpiredTime(context, HashUtil.decode(expiredTime));
			
			if (listener != null) {
				listener.onStop();
			}
			
		} else {
			// A malformed response reports failure through onStart, as a non-1 result code does,
			// and nothing is stored.
			if (listener != null) {
				listener.onStart();
				new StringBuilder()
					.append("resultMsg:").append(response)
					;
			}
		}
	}
	
	/**
	 * 變體代碼為 0 時遞增計數。
	 */
	void ensurePermission() {
		boolean isBasicVersion		= PackageVariant.getVariantId(appContext)	== 0;
		if (isBasicVersion) {
			NaviHelper.Counter.increment();
		}
	}
	
	/**
	 * 執行背景請求以取得註冊時間資料。
	 *
	 * @param params 由 AsyncTask 配置的參數陣列
	 * @return 伺服器回應
	 */
	@Override
	protected CodeResult doInBackground(Object... params) {  
		
		// The execute arguments are ignored; the default request carries only the device ID.
		String[] requestParams = { UtilityApi.getDeviceId(appContext) };
		
		int varientId = PackageVariant.getVariantId(appContext);
		return dispatchRequest(varientId, requestParams);
		
	}
	
	/**
	 * 以模式 4 向伺服器查詢。
	 *
	 * @param requestParams 請求參數
	 * @return 伺服器回應
	 */
	CodeResult requestLicense(String[] requestParams) {
		MultiModeRequest multiModeRequest = new MultiModeRequest("", 4, requestParams);
		CodeResult result = ServerApi.NfcServiceApi.check3dLite(appContext, multiModeRequest);
		return result;
	}
	
	/**
	 * 以模式 7 向伺服器查詢。
	 *
	 * @param params 請求參數
	 * @return 伺服器回應
	 */
	CodeResult requestUpgrade(String[] params) {
		MultiModeRequest request = new MultiModeRequest("", 7, params);
		return ServerApi.NfcServiceApi.N5LiteServiceApi.checkN5Lite(appContext, request);
	}

	/**
	 * 建構包含裝置 ID 與版本資訊的請求參數。
	 *
	 * @param context Android 環境
	 * @return 包含裝置 ID 與版本資訊
	 */
	String[] buildRequestParams(Context context) {
		String deviceId				= UtilityApi.getDeviceId(context);
		String versionStr			= UtilityApi.PackageInfoUtil.getVersionName(context);
		return new String[] { deviceId, versionStr };
	}

	/**
	 * 依變體種類進行不同的請求。
	 *
	 * @param variantId 版本變體 ID
	 * @param requestParams 請求參數
	 * @return 伺服器回應
	 */
	CodeResult dispatchRequest(int variantId, String[] requestParams) {
		CodeResult result = null;
		// Variants 1000 and 1005 use the mode 7 request with device ID and version name; every
		// other variant uses the mode 4 request with the device ID alone.
		if (variantId == 1000 || variantId == 1005) {
			result = requestUpgrade(buildRequestParams(appContext));
		} else {
			result = requestLicense(requestParams);
		}
		
		return result;
	}
	
	@Override
	protected void onPostExecute(CodeResult result) {
		handleResponse(result);
	}
	
	/**
	 * 檢查來自伺服器的回應結果，結果正常將儲存時間內容，結果失敗顯示訊息。
	 *
	 * @param result 伺服器回應
	 */
	protected void handleResponse(CodeResult result) {
		super.onPostExecute(result);
		
		// Guarded because dismissing a dialog whose window is no longer attached throws
		// IllegalArgumentException, for example after its activity has gone.
		if (showProgress) {
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		
		boolean success = (result.getResultCode() == 1);
		
		if (success) {
			saveResponse(appContext, result.getResultValue());
		} else {
			// This path calls the listener without a null check and casts the context to Activity,
			// so it needs a non-null listener and an Activity context.
			listener.onStart();
			AppUtils.showToastRes((Activity) appContext, ResourceIds2.Sb);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		showProgressDialog();
			
		ensurePermission();
			
	}
	
	/**
	 * 於等待伺服器回應時顯示進度對話方塊。
	 */
	protected void showProgressDialog() {
		if (!showProgress) {
			return;
		}
		// Created once per task and reused; setCancelable(false) then stops the user from
		// dismissing it while the request runs.
		if (progressDialog == null) {
			progressDialog = AppUtils.createCancelableProgressDialog(appContext, ResourceIds2.c3, ResourceIds2.Ic, this);
		}
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
}
