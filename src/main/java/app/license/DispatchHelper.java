package app.license;

import app.device.DeviceCheck;
import app.util.MapVersion;
import app.util.PackageVariant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.tortafen.ui.navi.MapViewActivity;

/**
 * 調度服務輔助類別，提供第三方調度 App 的整合功能與對應的狀態處理方法。
 */
public abstract class DispatchHelper {

	public static boolean fromSoftMobile = false;
	
	/**
	 * 啟動調度用途的第三方應用程式。
	 *
	 * @param context Android 環境
	 */
	public static void launchSoftMobile(Context context) {
		String packageName;
		
		if (!isDispatchInstalled(context) && isDispatchTestInstalled(context)) {
			packageName = "com.sks.dispatchtest";
		} else {
			packageName = "com.sks.dispatch";
		}
		
		PackageManager manager = context.getPackageManager();
		
		Intent i = manager.getLaunchIntentForPackage(packageName);
		if (i != null) {
			i.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			
			context.startActivity(i);
		} else {
			Toast.makeText(context, "Not Found SoftMobile App", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * 取得調度服務狀態碼。
	 *
	 * @param context Android 環境
	 * @return 0 = 不支援，1 = 無地圖版本，2 = 未註冊，9 = 可用
	 */
	public static int getDispatchStatus(Context context) {
		boolean isRegistered = false;
		
		if (context == null) {
			return 0;
		}
		
		boolean isHtcDevice = DeviceCheck.isSupported(context);
		if (isHtcDevice == false) {
			return 0;
		}
		
		try {
			
			String mapVersion = MapVersion.getMapVersion(context);
			if (mapVersion == null || mapVersion.isEmpty()) {
				return 1;
			}
			
			isRegistered = DeviceCheck.isRegisteredDevice(context, mapVersion);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return isRegistered ? 9 : 2;
	}
	
	/**
	 * 判定調度狀態碼是否代表可用。
	 *
	 * @param status 調度狀態碼
	 * @return 狀態碼為 9 時為 TRUE；否則為 FALSE
	 */
	public static boolean isStatusSuccess(int status) {
		return status == 9;
	}

	/**
	 * 檢查調度 Package 是否安裝。
	 *
	 * @param context Android 環境
	 * @return 已安裝則為 TRUE；否則為 FALSE
	 */
	public static boolean isDispatchInstalled(Context context) {
		return isPackageInstalled(context, "com.sks.dispatch");
	}

	/**
	 * 檢查測試版調度 Package 是否安裝。
	 *
	 * @param context Android 環境
	 * @return 已安裝則為 TRUE；否則為 FALSE
	 */
	public static boolean isDispatchTestInstalled(Context context) {
		return isPackageInstalled(context, "com.sks.dispatchtest");
	}

	/**
	 * 檢查目前變體是否允許使用第三方調度服務。
	 *
	 * @param context Android 環境
	 * @return 變體符合時為 TRUE；否則為 FALSE
	 */
	public static boolean hasPermission(Context context) {
		return PackageVariant.matchesVariant(context, 1014);
	}

	/**
	 * 從第三方應用的 Intent 讀取 `FROM_SOFT_MOBILE` extra。
	 *
	 * @param activity 檢查 Intent extra 的 Activity
	 */
	public static void readFromSoftMobileExtra(Activity activity) {
		Intent intent = activity.getIntent();
		if (intent == null) {
			return;
		}
		
		fromSoftMobile = intent.getBooleanExtra("FROM_SOFT_MOBILE", false);
	}

	/**
	 * 消耗並重設 `FROM_SOFT_MOBILE` 旗標。
	 *
	 * @return 啟動來自 SoftMobile 時為 TRUE；否則為 FALSE
	 */
	public static boolean consumeFromSoftMobileFlag() {
		if(fromSoftMobile==true){
			fromSoftMobile = false;
			return true;
		}else{
			return false;
		}
	}

	/**
	 * 變體符合時執行回呼。
	 *
	 * @param context Android 環境
	 * @param runnable 變體符合時執行的 Runnable
	 */
	public static void runIfPermitted(Context context, Runnable runnable) {
		if (runnable == null) {
			return;
		}
		
		if (PackageVariant.matchesVariant(context, 1014)) {
			runnable.run();
		}
	}
	
	/**
	 * 從 AndroidManifest 取得 SoftMobile 版本字串。
	 *
	 * @param activity 取該 Activity 的 Manifest metadata 進行讀取
	 * @return SoftMobile 版本字串
	 */
	public static String getSoftMobileVersion(Activity activity) {
		String softMobileVersion = "";
		try {
			softMobileVersion =  activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("softmobile_ver");
		} catch (Exception e) {
			e.printStackTrace();

		}
		return softMobileVersion;
	}
	
	/**
	 * 判定輸入的 package 是否已安裝於裝置。
	 *
	 * @param context Android 環境
	 * @param packageName 要檢查的 package 名稱
	 * @return 已安裝則為 TRUE；否則為 FALSE
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		
		boolean status = false;
		
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
			status = true;
		} catch (PackageManager.NameNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return status;
	}
	
	/**
	 * 切換到地圖畫面。
	 *
	 * @param activity 執行切換的 Activity
	 */
	public static void openMapView(Activity activity) {
		Intent i = new Intent(activity, MapViewActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(i);
	} 
}
