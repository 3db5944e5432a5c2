/*
 * Grid that turns taps on its page-control cells into page changes on a PagedGridAdapter, passing
 * other taps to GridView.
 */
package com.tortafen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

public class ZhuInGridView extends GridView {

	public ZhuInGridView(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	/**
	 * Returns true to consume the click; the adapter must be a PagedGridAdapter or the cast
	 * throws.
	 */
	@Override
	public boolean performItemClick(View view, int position, long id) {

		if(view.getTag() == "pre") {
			if (((TextView)view).getText() == "<"){
				((PagedGridAdapter)getAdapter()).previousPage();
				return true;
			}
		}
		else if (view.getTag() == "next"){
			if(((TextView)view).getText() == ">") {
				((PagedGridAdapter)getAdapter()).nextPage();
				return true;
			}
		}
		/*continue with parent*/
		return super.performItemClick(view, position, id);

	}
	
}
