/*
 * Builds the attractions tab: it inflates a layout holding a ViewSwitcher and a drag-sort list,
 * then puts an adapter over the given data on the list. The switcher shows child 0 while the list
 * is empty and child 1 otherwise. Dragging a row reorders the adapter's items, records the same
 * move in the plan selected in favorites settings, and redraws the list. The constructor must
 * inflate first, because both setup steps use listView and switcher.
 */
package com.tortafen.ui.trip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ViewSwitcher;

import com.mobeta.android.dslv.DragSortListView;
import com.tortafen.model.Attraction;

import java.util.ArrayList;

import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.util.PlanStore;
import app.util.SettingsStore;

class TripAttractionsView
{

	View rootView;
	Context context;
	ViewSwitcher switcher;
	AttractionAdapter adapter;
	DragSortListView listView;
	UITripAttractions.MenuRefreshListener callback;

	public TripAttractionsView(Context ctx, ArrayList data, UITripAttractions.MenuRefreshListener hook)
	{
		context = ctx;
		callback = hook;
		inflateViews();
		setupAdapter(data);
		setupDropListener();
	}

	private void setupAdapter(ArrayList data)
	{
		new StringBuilder().append("data.size():").append(data.size());
		// The adapter calls this when its list goes between empty and non-empty, so the
		// placeholder and the list swap without the caller's help.
		ItemCallback listener = new ItemCallback()
		{
			@Override
			void onEmptyChanged(boolean empty)
			{
				switcher.setDisplayedChild(empty ? 0 : 1);
			}
		};
		adapter = new AttractionAdapter(context, data, listener, callback);
		listView.setAdapter(adapter);
		// Sets the starting child here, before the adapter has reported anything.
		switcher.setDisplayedChild(data.isEmpty() ? 0 : 1);
	}

	void inflateViews()
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so rootView is not attached until a caller adds it.
		rootView = inflater.inflate(LayoutIds.attractionTab, null);
		switcher = (ViewSwitcher) rootView.findViewById(ResourceIds.attractionSwitcher);
		listView = (DragSortListView) rootView.findViewById(ResourceIds.attractionList);
	}

	void setupDropListener()
	{
		listView.setDropListener(dropListener);
	}

	DragSortListView.DropListener dropListener = new DragSortListView.DropListener()
	{
		@Override
		public void drop(int from, int to)
		{
			// A drop onto the row it started from is ignored, so the store and the list stay as
			// they were.
			if (from != to)
			{
				// Removing and then inserting at the target index shifts the rows between them:
				// for [A,B,C], drop(0,2) gives [B,C] and then [B,C,A].
				Attraction item = (Attraction) adapter.items.get(from);
				adapter.items.remove(item);
				adapter.items.add(to, item);
				// The plan being edited follows, so a delete by position removes the row shown.
				PlanStore.movePoiInPlan(context, SettingsStore.FavoritePrefs.getSelectedPageIndex(context), from, to);
				adapter.notifyDataSetChanged();
			}
		}
	};

}
