/*
 * Button that reads up to four optional drawable attributes from XML and places each as a compound
 * drawable sized to an icon dimension in dp. Each setter rebuilds all four compound slots, passing
 * null for the sides it does not set. So when several attributes are present, only the last one
 * applied, in the order left, top, right, bottom, stays visible.
 */
package com.tortafen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import app.res2.IntegerRes;
import app.res2.StyleableRes;

public class DrawableButton extends Button 
{

	public DrawableButton(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		applyAttributes(context, attrs);
	}

	private void applyAttributes(Context context,AttributeSet attrs)
	{
		// A resource id of 0 means the attribute was absent, so that side is skipped.
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.DrawableButton);
		
		int leftDrawableId = a.getResourceId(StyleableRes.leftDrawable, 0);
		if(leftDrawableId != 0)
			setLeftDrawable(leftDrawableId);
		
		int topDrawableId = a.getResourceId(StyleableRes.topDrawable, 0);
		if(topDrawableId != 0)
			setTopDrawable(topDrawableId);
		
		int rightDrawableId = a.getResourceId(StyleableRes.rightDrawable, 0);
		if(rightDrawableId != 0)
			setRightDrawable(rightDrawableId);
		
		int bottomDrawableId = a.getResourceId(StyleableRes.bottomDrawable, 0);
		if(bottomDrawableId != 0)
			setBottomDrawable(bottomDrawableId);

		// The TypedArray is returned to the pool only after all four reads, because it must not be
		// used once recycled.
		a.recycle();
	}
	
	public void setBottomDrawable(int resId)
	{
		// The integer resource is treated as dp and converted to pixels: 24 at a density of 2.0
		// gives 48 px. The bounds must be set explicitly because setCompoundDrawables draws each
		// drawable at the bounds it already has.
		float iconSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				getResources().getInteger(IntegerRes.iconSize),
				getResources().getDisplayMetrics());
		
		Drawable bottom = getResources().getDrawable(resId);
		bottom.setBounds(0, 0, (int)iconSize, (int)iconSize);
		setCompoundDrawables(null, null, null, bottom);
	}
	
	public void setLeftDrawable(int resId)
	{
		float iconSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				getResources().getInteger(IntegerRes.iconSize),
				getResources().getDisplayMetrics());

		Drawable leftDrawable = getResources().getDrawable(resId);
		leftDrawable.setBounds(0, 0, (int)iconSize, (int)iconSize);
		setCompoundDrawables(leftDrawable,null,null,null);
	}
	
	public void setRightDrawable(int resId)
	{
		float iconSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				getResources().getInteger(IntegerRes.iconSize),
				getResources().getDisplayMetrics());
		
		Drawable rightDrawable = getResources().getDrawable(resId);
		rightDrawable.setBounds(0, 0, (int)iconSize, (int)iconSize);
		setCompoundDrawables(null,null,rightDrawable,null);	
	}
	
	public void setTopDrawable(int resId)
	{
		float iconSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				getResources().getInteger(IntegerRes.iconSize),
				getResources().getDisplayMetrics());
		
		Drawable topDrawable = getResources().getDrawable(resId);
		topDrawable.setBounds(0, 0, (int)iconSize, (int)iconSize);
		setCompoundDrawables(null,topDrawable,null,null);
	}
}
