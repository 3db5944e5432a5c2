/*
 * Turns numeric icon codes into Android bitmaps by asking the engine for raw pixel bytes and
 * repacking them. Results are memoised in a static WeakHashMap keyed by the boxed code.
 * iconOrFallback tries a preferred code, then a default code, catching and printing any exception,
 * so the caller only sees null on failure.
 */
package app.search;

import android.graphics.Bitmap;

import com.tortafen.navi.jni.EngineApi;

import java.util.WeakHashMap;

import kr.co.citus.engine.struct.ICON_INFO;

public abstract class IconCache
{
	/**
	 * Created lazily by the first cachedIcon call. As a WeakHashMap, an entry can vanish once its
	 * Integer key is no longer strongly reachable, which only causes a re-decode.
	 */
	static WeakHashMap cache = null;

	static Bitmap iconForCode(int iconCode)
	{
		String iconString = String.valueOf(iconCode);
		// Codes with 1, 3 or 5 digits get a leading zero, so 7 becomes "07" and 123 becomes
		// "0123".
		if (iconString.length() == 3 || iconString.length() == 5 || iconString.length() == 1)
			iconString = ("0" + iconString);
		return decodeIcon(iconString);
	}

	public static Bitmap iconOrFallback(int defaultCode, int preferredCode)
	{		
		Bitmap icon = null;		
		try {
			if (preferredCode > 0)
				icon = cachedIcon(preferredCode);
		}catch (Exception e) {
			e.printStackTrace();
		}

		if (icon == null && defaultCode != 0)
		{
			try{
				icon = cachedIcon(defaultCode);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
			
		return icon;
	}
	
	public static Bitmap cachedIcon (int iconCode)
	{
		Integer iconCodeInt = iconCode;
		if (cache == null)
			cache = new WeakHashMap();
		Bitmap bmp = (Bitmap)cache.get(iconCodeInt);
		// A null decode result is stored too, but it reads back as a miss, so decoding is retried
		// on the next call.
		if (bmp == null)
		{
			bmp = iconForCode(iconCode);
			cache.put(iconCodeInt, bmp);
		}
		return bmp;
	}
	
	public static Bitmap decodeIcon(String iconCode)
	{
		Bitmap bitmap = null;
		
		String s = "getIconByString:" + iconCode;
		ICON_INFO iconinfo = new ICON_INFO();
		
		byte[] byteArray = EngineApi.Search.GetIconBits(iconCode, iconinfo);
		
		if(byteArray != null)
		{
			s = "width: "+iconinfo.width+" height: "+iconinfo.height;
			
	        bitmap = Bitmap.createBitmap(iconinfo.width, iconinfo.height, Bitmap.Config.ARGB_4444);
	        
	        if (bitmap == null)
	        	throw new NullPointerException("Icon read fail");
	        
	        int[] pix = new int[iconinfo.width * iconinfo.height];
			
			// Each pixel is 4 source bytes in R, G, B, A order, repacked into the ARGB int that
			// setPixels expects.
			for(int i = 0; i < iconinfo.width * iconinfo.height; i++)
			{
				int b,a;
				
				b = ((int)byteArray[i*4+2]&0xff)|((((int)byteArray[i*4+1]&0xff)<<8)|(((int)byteArray[i*4]&0xff)<<16));
				a = (((((int)byteArray[i*4+3]&0xff)<<24)));
				
				pix[i] = b|a;
	        }
	        bitmap.setPixels(pix, 0, iconinfo.width, 0, 0, iconinfo.width, iconinfo.height);
		}
		
		return bitmap;
	}
}
