/*
 * Shows download items as a multi-choice list and updates the row of the item in progress with
 * progress, status text, colors and a queue badge. setItems installs an ItemAdapter, resets
 * currentIndex to 0, checks every row and posts a task that caches each row's ItemViewHolder, then
 * calls the listener. Most update methods read holders[currentIndex] directly and do nothing until
 * that cache exists; showItem, updateProgress and setActiveGroup use getHolder, which can also
 * find a visible row's holder.
 */
package com.tortafen.n5.download;

import app.download.ItemViewHolder;
import strings.StringIds;
import colors.ColorIds;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.tortafen.ui.download.UIDBDownloadActivity;

import java.util.List;

import adapter.ItemAdapter;

public class DBListViewWidget extends ListView
{
	public interface OnWidgetReadyListener
	{
		void onReady ();
	}

	/**
	 * Indexed by adapter position; null until the posted cache task runs, and a slot stays null
	 * when its row had not been created.
	 */
	ItemViewHolder[] holders;
	int currentIndex;
	int totalSize;

	public DBListViewWidget(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Cache first; otherwise converts the position to a child index, e.g. position 12 with first
	 * visible position 10 is child 2, and caches the tag it finds. Returns null for rows off
	 * screen.
	 */
	private ItemViewHolder getHolder(int index)
	{		
		if (holders!=null && index<holders.length)
		{
			ItemViewHolder h = holders[index];
			if (h!=null)
				return h;
		}
		
		int relativeIdx = index - getFirstVisiblePosition();		
		if (relativeIdx>=0 && relativeIdx<getChildCount())
		{
			View row = getChildAt(relativeIdx);
			if (row!=null && row.getTag() instanceof ItemViewHolder)
			{
				ItemViewHolder holder = (ItemViewHolder)row.getTag();
				if (holders!=null && index<holders.length)
				{
					holders[index] = holder;
				}
				return holder;
			}
		}
		
		return null;
	}
	
	private void cacheHolders(final OnWidgetReadyListener listener) 
	{
		// Posted so it runs after the list has laid out its rows; it takes child i as position i,
		// and listener must not be null.
		post(new Runnable() {			
			@Override
			public void run()
			{
				holders = new ItemViewHolder[getCount()];
				for (int i=0; i<holders.length; i++)
				{
					View row = getChildAt(i);
					if (row!=null)
						holders[i] = (ItemViewHolder)row.getTag();
				}
				listener.onReady();
			}			
		});		
	}
	
	private void checkAllItems()
	{
		for (int i=0; i<getCount(); i++)
			setItemChecked(i, true);
	}
	
	public void setItems(List items, OnWidgetReadyListener listener)
	{
		// Null items are ignored, and the listener is then never called.
		if (items==null)
			return;
		
		ItemAdapter adapter = new ItemAdapter(getContext(), items);
		setAdapter(adapter);
		
		setCurrentItem(0);
		cacheHolders(listener);
		setChoiceMode(CHOICE_MODE_MULTIPLE);
		checkAllItems();
	}

	public void showQueuePosition(int status, int position)
	{
		// Only status 7 shows the badge; any other value leaves it unchanged.
		if (status==7)
		{
			// The first number counts down as position rises: with totalSize 5, position 1 gives 5
			// and position 5 gives 1.
			String queueText = String.format(getContext().getString(StringIds.queue_position_format), totalSize-position+1, totalSize);
			if (this.holders==null || this.holders.length<=0)
				return;

			ItemViewHolder h = this.holders[currentIndex];
			if (h==null)
				return;

			h.badge.setVisibility(View.VISIBLE);
			h.badge.setText(queueText);
		}
	}

	public void setProgressValueText(int stringResId)
	{
		if (this.holders==null || this.holders.length<=0)
			return;

		// currentIndex must be below holders.length, since only emptiness is checked before
		// indexing.
		ItemViewHolder h = this.holders[currentIndex];
		if (h==null)
			return;

		h.detail.setText( this.getContext().getString(stringResId) );
	}

	public void setProgressValueText(String inputString)
	{
		if (this.holders==null || this.holders.length<=0)
			return;

		ItemViewHolder h = this.holders[currentIndex];
		if (h==null)
			return;

		h.detail.setText(inputString);
	}

	public void setTextColorHighlight(){
		if (this.holders==null || this.holders.length<=0)
			return;

		ItemViewHolder h = this.holders[currentIndex];
		if (h==null)
			return;

		h.detail.setTextColor( this.getResources().getColor( ColorIds.text_highlight ) );
	}

	public void setTextColorNormal(){
		if (this.holders==null || this.holders.length<=0)
			return;

		ItemViewHolder h = this.holders[currentIndex];
		if (h==null)
			return;

		h.detail.setTextColor( this.getResources().getColor( ColorIds.text_normal ) );
	}
	
	public void showItem(int index)
	{
		try 
		{
			ItemViewHolder h = getHolder(index);					
			if (h==null)
				return;
			
			if (h.progressBar!=null)
				h.progressBar.setVisibility(View.VISIBLE);
			
			if (h.detail!=null)
				h.detail.setVisibility(View.VISIBLE);	
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void stopIndeterminate()
	{
		if (this.holders==null || this.holders.length<=0)
			return;

		ItemViewHolder h = this.holders[currentIndex];
		if (h==null)
			return;

		h.progressBar.setIndeterminate(false);
	}

	public void showIndeterminate(String message)
	{
		if ( holders==null || holders.length==0 )
			return;
		
		ItemViewHolder h = holders[currentIndex];
		if (h==null)
			return;

		h.progressBar.setIndeterminate(true);
		h.progressBar.setVisibility(View.VISIBLE);
		h.detail.setText(message);
		h.progressBar.setContentDescription(message);
	}

	public void updateProgress(String tag, float progress)
	{
		stopIndeterminate();
		
		// Formatted with the default locale to one decimal, e.g. 42.56 becomes 42.6 and the row
		// reads tag:42.6%, while the bar gets 42 after truncation.
		String progressPercent = String.format("%3.1f", progress);
		ItemViewHolder h = getHolder(currentIndex);
		if (h!=null)
		{
			if (h.detail!=null)
				h.detail.setText(tag+":"+progressPercent+"%");
			if (h.progressBar!=null)
				h.progressBar.setProgress((int)progress);
		}
	}
	
	public void setActiveGroup(UIDBDownloadActivity.DownloadStatus status)
	{
		switch (status)
		{
		// These statuses leave the row untouched; every other one shows the title, SHOW_CANCEL
		// also hides the detail and CHECK_VERSION sets its text.
		case SETUP_DONE:
		case APP_DOWNLOAD_DONE:
		case WAITING_FOR_WIFI:
		case SHOW_CONTINUE:
		case UNKNOWN:
		{
			break;
		}
		default:
		{
			ItemViewHolder h = getHolder(currentIndex);
			if (h==null)
				break;
			
			switch (status)
			{
			case SHOW_CANCEL:
			{
				if (h.detail!=null)
					h.detail.setVisibility(View.GONE);				
				break;
			}
			case CHECK_VERSION:
			{
				if (h.detail!=null)
					h.detail.setText(StringIds.active_status_text);					
				break;
			}
			}
			
			if (h.title!=null)
				h.title.setVisibility(View.VISIBLE);
			
			break;
		}
		}
	}

	public void setCurrentItem(int index)
	{
		currentIndex = index;
	}

	public void setItemsEnabled(boolean enable)
	{
		// Only an ItemAdapter can switch its items on or off; any other adapter is left as is.
		if (getAdapter() instanceof ItemAdapter)
			((ItemAdapter)getAdapter()).setItemsEnabled(enable);
	}

	public void setTotalSize(int totalCount) {
		this.totalSize = totalCount;
	}
}
