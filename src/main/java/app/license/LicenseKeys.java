/*
 * Derives short device-bound codes: the Android ID, a prefix salt, a formatted date and a per-kind
 * salt are concatenated, MD5-hashed, Base64-encoded, then mapped to six characters from a
 * 30-symbol alphabet. getKey picks the salt kind by channel, while verifyKey and verifyGuestKey
 * recompute the code for a given date and compare it with a supplied one.
 */
package app.license;

import app.util.DebugConfig;
import app.util.FormatUtils;
import app.util.PackageVariant;

import android.content.Context;
import android.util.Base64;

import com.tortafen.api.utility.UtilityApi;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class LicenseKeys {
	public static String baseKey = LicenseManager.logTag;

	public static boolean release = DebugConfig.release;
	
	static String trialSalt = "<TRIAL_SALT>";
	static String mainSalt = "<MAIN_SALT>";
	static String guestSalt = "<GUEST_SALT>";
	static String prefixSalt = "<PREFIX_SALT>";
	static int codeLength = 6;

	/**
	 * Maps each character's byte value modulo 30 into keeper, then keeps the first length
	 * characters. Example: 'A' is 65, 65 % 30 = 5, giving '6'. Positions past the input's end stay
	 * '\0', so a length longer than the input yields NUL characters.
	 */
	public static final String truncateEncoded(String str, int length) {
		char[] keeper = {'1','2','3','4','5','6','7','8','9','b','c','d','f','g','h','j','k','l','m','n',
	            'p','q','r','s','t','v','w','x','y','z'};
		char resultcontents[] = new char[256];
		for(int i=0; i <str.length(); i++){
			int f = str.getBytes()[i];
			int g = f % 30;
			resultcontents[i] = keeper[g];
		}
		str = String.valueOf(resultcontents).substring(0, length);
		return str;
	}

	/**
	 * 產生MD5後對其產生Base64 Encode，回傳Base64字串
	 */
	public static String md5Base64(String plain) {
		// Returns the full Base64 text, not a truncated one: a 16-byte MD5 digest encodes to 24
		// characters, plus the trailing newline that Base64.DEFAULT adds.
		MessageDigest md = null;

		try {
			md = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		md.update(plain.getBytes(), 0, plain.length());
		String a = Base64.encodeToString(md.digest(), Base64.DEFAULT);
		String s = truncateEncoded(a, 6);
		return a;
	}
	
	public static String buildTrialKey(String androidId, long time) {
		String info = FormatUtils.formatDate(time);
		return hashKey(androidId + prefixSalt + info + mainSalt);
	}
	
	public static String buildGuestKey(String androidId, long time) {
		String info = FormatUtils.formatDate(time);
		return hashKey(androidId + prefixSalt + info + guestSalt);
	}
	
	public static String buildMainKey(String androidId, long time) {
		String info = FormatUtils.formatDate(time);
		return hashKey(androidId + prefixSalt + info + trialSalt);
	}
	
	/**
	 * The 25-character Base64 result is longer than codeLength 6, so the first six mapped
	 * characters are returned; a result of six characters or fewer would give an empty string.
	 */
	public static String hashKey(String source) {
		String encodeResult = md5Base64(source);

		if (encodeResult.length() > codeLength) {
			encodeResult = truncateEncoded(encodeResult, codeLength);
		}
		else {
			encodeResult = "";
		}

		new StringBuilder().append("getBaseEncode() source:").append(source);
		new StringBuilder().append("getBaseEncode() encodeResult:").append(encodeResult);

		return encodeResult;
	}

	public static String getKey(Context context, long dateMs) {
		String key = "";
		boolean 
			isGoogle = PackageVariant.ChannelCheck.isNotStore(context);
		String androidId = UtilityApi.getAndroidId(context);
		
		// Channels where isNotStore is true use buildMainKey and all others buildTrialKey, so a
		// code only verifies on the same channel kind and for the same formatted date.
		if (isGoogle) {
			key = buildMainKey(androidId, dateMs);
		}
		else {
			key = buildTrialKey(androidId, dateMs);
		}

		return key;
	}
	
	public static boolean verifyKey(Context context, long dateMs, String key) {
		String code = getKey(context, dateMs);
		
		// key must not be null, since equals is called on it; the match is exact and
		// case-sensitive.
		if (key.equals(code) == true) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public static boolean verifyGuestKey(Context context, long dateMs, String key) {
		String androidId = UtilityApi.getAndroidId(context);
		String code = buildGuestKey(androidId, dateMs);
		
		if (key.equals(code) == true) {
			return true;
		}
		else {
			return false;
		}
	}

}
