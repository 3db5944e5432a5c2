/*
 * Validates a stored registration by recomputing a key with HashKey.GetAuthKey from two stored
 * identifiers and comparing it with a saved six-character code. RegisterStatus reads the three
 * values from SettingsStore.ScratchCardPrefs and passes them to KeyVerifier, which performs the
 * comparison.
 */
package app.license;

import app.util.AppConfig;
import app.util.SettingsStore;

import android.content.Context;

import com.tortafen.jni.HashKey;

/**
 * 授權註冊檢查器，驗證裝置授權狀態。
 */
public abstract class RegisterChecker {

	public static final boolean debugFlag	= AppConfig.flagF;

	/**
	 * 授權金鑰驗證工具，負責核對註冊金鑰與識別碼是否相符。
	 */
	public static abstract class KeyVerifier {

		/**
		 * 驗證註冊碼是否有效。
		 *
		 * @param key 金鑰
		 * @param deviceId 識別碼
		 * @param verifyNumber 6 位驗證碼
		 * @return 若驗證碼有效則為 TRUE；否則為 FALSE
		 */
		public static boolean verifyKey(String key, String deviceId, String verifyNumber) {
			return checkKeyMatch(key, deviceId, verifyNumber);		
		}
		
		static boolean checkKeyMatch(String key, String deviceId, String code) {
			boolean match			= false;
			String rawKey			= key;
			String deviceIdentifier	= deviceId;
			
			// Any null argument yields false without calling HashKey. Otherwise the code must be
			// exactly six characters and equal the computed key, so a correct value with
			// surrounding spaces fails.
			if (rawKey != null && deviceIdentifier != null && code != null) {
				String orginalAuth	= HashKey.GetAuthKey(rawKey, deviceIdentifier);
				String verifyCode	= code;

				boolean isValidDigit = (verifyCode != null) && (verifyCode.length() == 6);
				match = isValidDigit && orginalAuth.equals(verifyCode);
			}
			return match;
		}
	}

	/**
	 * 授權註冊狀態輔助工具，可檢查目前註冊是否驗證成功。
	 */
	public static abstract class RegisterStatus{
		/**
		 * 檢查目前裝置是否持有有效註冊。
		 *
		 * @param context Android 環境
		 * @return 若註冊有效則為 TRUE；否則為 FALSE
		 */
		public static boolean isRegistered(Context context){
			String imie = SettingsStore.ScratchCardPrefs.getImei(context);
			String authNum = SettingsStore.ScratchCardPrefs.getAuthNumber(context);
			String verifyNum = SettingsStore.ScratchCardPrefs.getVerifyNumber(context);
			boolean isRegister = false;
			
			// A missing or empty auth or verify number yields false at once. The IMEI is passed
			// unchecked, since checkKeyMatch returns false for a null key.
			if(authNum != null && !authNum.isEmpty() && verifyNum != null && !verifyNum.isEmpty() ){
				isRegister = KeyVerifier.verifyKey(imie, authNum, verifyNum);
			
				if (debugFlag) {
					new StringBuilder()
						.append("isRegister:").append(isRegister)
						;
				}
			}
			
			return isRegister;
		}
	}
}
