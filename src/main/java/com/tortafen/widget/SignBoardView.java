/*
 * Shows up to two navigation signposts, each as a title and turn icon, with names from
 * SignpostInfo whose matching keys are drawn inline as image spans. updateGuide chooses the path:
 * callType 1 reads signpost 0 and fills one slot fully while the other gets a hidden short name,
 * and any other value reads signposts from EngineApi by index. Inline icons come from a static
 * IconCache shared by all instances and dimmed for inactive signs.
 */
package com.tortafen.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.tracking.SignpostInfo;

import com.tortafen.navi.jni.EngineApi;

import java.util.Iterator;
import java.util.WeakHashMap;

import kr.co.citus.engine.struct.SIGNPOST_GUIDEINFO;

public class SignBoardView extends LinearLayout {

	TextView firstTitle;
	ImageView firstIcon;
	
	TextView secondTitle;
	ImageView secondIcon;
	
	public SignBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView();
	}
	
	/**
	 * Drawables are cached per resource id and alpha, e.g. key "12,100"; icon size is not in the
	 * key, so a cached drawable keeps the bounds of its first request.
	 */
	private abstract static class IconCache {
		/**
		 * Keys are new strings built per lookup and held only weakly, so entries last until the
		 * garbage collector clears them.
		 */
		static WeakHashMap drawableCache;
		
		static BitmapDrawable getDrawable(Context context, int resourceId, int alpha, int iconsize) {
			
			return loadDrawable(context, resourceId, alpha, iconsize);
		}
		
		private static BitmapDrawable loadDrawable(Context context, int resourceId, int alpha, int iconsize) {
			
			if (drawableCache == null) {
				drawableCache = new WeakHashMap();
			}
			
			String key = makeKey(resourceId, alpha);
			BitmapDrawable drawable = (BitmapDrawable) drawableCache.get(key);
			
			if (drawable == null) {
				
				try {
					Bitmap orgBitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
					drawable = new BitmapDrawable(orgBitmap);
					drawable.setAlpha(alpha);
					drawable.setBounds(0, 0, iconsize, iconsize);
					
					drawableCache.put(key, drawable);

				} catch (OutOfMemoryError e) {
					// On OutOfMemoryError nothing is cached and null is returned.
					e.printStackTrace();
				}
			}
			
			return drawable;
		}
		
		private static String makeKey(int resourceId, int alpha) {			
			return resourceId + "," + alpha;
		}	
	}
	
	private void findViews() {
		firstTitle = (TextView) findViewById(ResourceIds.tvFirstSign);
		firstIcon = (ImageView) findViewById(ResourceIds.ivFirstSign);
		
		secondTitle = (TextView) findViewById(ResourceIds.tvSecondSign);
		secondIcon = (ImageView) findViewById(ResourceIds.ivSecondSign);
	}
	
	private SpannableString createSpannedText(String displayName, boolean isActive, int iconsize) {
		
		SpannableString ss = new SpannableString(displayName);
		// Only the first cache key found in the name with a non-null resource gets icons; the
		// break stops the search, so other keys stay as text.
		Iterator signIterator = SignpostInfo.getCache().keySet().iterator();
		
		while (signIterator.hasNext()) {
			
			String key = (String) signIterator.next();
			
			if (displayName.contains(key)) {
				
				Integer resId = (Integer) SignpostInfo.getCache().get(key);
				
				if(resId != null) {
					applySignIcons(ss, displayName, key, resId, isActive, iconsize);
					break;
				}
			}
		}
		
		return ss;
	}
	
	private void initView() {
		View.inflate(getContext(), getResLayout(), this);
		findViews();
	}
	
	private void bindSignpost(SIGNPOST_GUIDEINFO sign, TextView tv, ImageView iv) {

		boolean isActive = sign.is_active;
		SignpostInfo signpost = new SignpostInfo(sign);
		String dispName = signpost.getDisplayName();
		
		float alpha = getActiveAlpha(isActive);
		boolean isStraight = signpost.isStraight();
		
		int themecolor = signpost.getColor();

		iv.setImageResource(signpost.getTurnIcon());
		iv.setAlpha(alpha);
		iv.setVisibility(isStraight ? View.GONE : View.VISIBLE);

		tv.setTextColor(getContext().getResources().getColor(themecolor));
		tv.setVisibility(View.VISIBLE);
		tv.setText(createSpannedText(dispName, isActive, tv.getLineHeight()));
		tv.setLines(2);		
	}
	
	private int getResLayout() {
		return LayoutIds.signboard_view;
	}
	
	/**
	 * Puts one ImageSpan over each occurrence of key, resuming after the previous match; for
	 * "A#B#" with key "#", spans cover 1 to 2 and 3 to 4, then indexOf returns -1 and the loop
	 * ends. Any exception is printed, leaving spans already set in place.
	 */
	private void applySignIcons(SpannableString ss, String displayName, String key, int resId, boolean isActive, int iconsize) {
		
		int position = 0;

		try {

			do {

				position = displayName.indexOf(key, position);

				int resourceId = resId;
				int end = position + key.length();

				int alpha = getIconAlphaValue(isActive); 

				BitmapDrawable iconDrawable = IconCache.getDrawable(getContext(), resourceId, alpha, iconsize);
				ImageSpan imgSpan = new ImageSpan(iconDrawable);
				ss.setSpan(imgSpan, position, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				position = end;

			} while (displayName.indexOf(key, position) > 0);

		} catch (Exception e) {

			e.printStackTrace();
		}
	}
	
	private void updateSignposts(int turnPointCount) {
		
		// Stops at index 1, so at most two signposts are read: count 0 fills only the first slot,
		// a negative count none, and 2 or more both slots.
		for (int i=0; i<=turnPointCount; ++i) {
			
			if (i >= 2)
			{
				break;
			}

			boolean isPrimary = (i == 0);

			SIGNPOST_GUIDEINFO sign = new SIGNPOST_GUIDEINFO();
			EngineApi.GUIDE_GetCurrSignpostInfoAt(i, sign);
			
			if (isPrimary) {
				
				bindSignpost(sign, firstTitle, firstIcon);
			} else {
				
				bindSignpost(sign, secondTitle, secondIcon);
			}
		}
	}
	
	private void updateTurnSignposts() {
		
		SIGNPOST_GUIDEINFO sign = new SIGNPOST_GUIDEINFO();
		EngineApi.GUIDE_GetCurrSignpostInfoAt(0, sign);
		
		// Turn types 1, 2, 8 and 9 put the full sign in the first slot and the hidden short name
		// in the second; all others swap them.
		switch(sign.turn_type) {
		case 1:
		case 2:
		case 8:
		case 9:

			bindSignpost(sign, firstTitle, firstIcon); // Primary sign
			bindSecondarySignpost(sign, secondTitle, secondIcon); // Secondary sign
			break;

		default:			
			bindSignpost(sign, secondTitle, secondIcon); // Primary sign
			bindSecondarySignpost(sign, firstTitle, firstIcon); // Secondary sign
			break;
		}
	}
	
	float getActiveAlpha(boolean isActive) {
		return isActive ? 1.0f : 0.6f;
	}
	
	/**
	 * Drawable alpha uses the 0 to 255 scale, so 100 is about 39 percent, while getActiveAlpha
	 * gives view alpha on a 0 to 1 scale.
	 */
	int getIconAlphaValue(boolean isActive) {
		return isActive ? 255 : 100;
	}
	
	void bindSecondarySignpost(SIGNPOST_GUIDEINFO sign, TextView tv, ImageView iv) {

		SignpostInfo signpost = new SignpostInfo(sign);
		String dispName = signpost.getDisplayName();

		if (dispName.length() <= 4) {
			// 4 characters as one secondary sign
			tv.setText(dispName);
		} else {
			tv.setText("");
		}
		
		// Both views end INVISIBLE whatever the name length, so the text is kept but not shown and
		// the slot keeps its space.
		tv.setVisibility(View.INVISIBLE);
		iv.setVisibility(View.INVISIBLE);
	}
	
	public void updateGuide(int callType)
	{
		if(callType == 1)
		{
			updateTurnSignposts();
		}
		else
		{
			updateSignposts(callType);
		}
	}

}
