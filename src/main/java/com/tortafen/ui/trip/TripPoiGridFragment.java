/*
 * Shows one day of a trip plan as a grid of points of interest. onCreate reads the plan id and day
 * from the arguments and loads the plan's sorted days through PlanStore. If that fails, it treats
 * the id as a plan key, and it finishes the activity when neither lookup works. onViewCreated then
 * fills the grid from the chosen day's list. Tapping a cell opens either a detail page or a simple
 * favorite page, depending on whether the item has a code. A cell's click area hands its point to
 * the pick listener, and its photo opens a photo viewer that uses cached web data when there is
 * any.
 */
package com.tortafen.ui.trip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.tortafen.api.utility.UtilityApi;
import com.tortafen.model.FavoriteItem;
import com.tortafen.model.PhotoListResult;
import com.tortafen.model.PlanSummary;
import com.tortafen.model.PoiInfo2;
import com.tortafen.model.PoiResult;
import com.tortafen.model.TargetPoint;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.info.UIInfoFavSimpleInfo;
import com.tortafen.ui.info.UIInfoPOIInfo;
import com.tortafen.ui.info.UIPOIPhotoViewer;

import java.util.ArrayList;

import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import util.AppUtils;
import app.util.ImageBitmapProcessor;
import app.util.PlanStore;
import app.util.SettingsStore;

public class TripPoiGridFragment extends Fragment
{

	/**
	 * Receives the place built from a tapped cell's click area.
	 */
	public interface OnPoiPickListener
	{
		public void onPoiPicked(TargetPoint p);
	}

	public static final int PAGE_TITLE_RES = ResourceIds2.tripPoiPageTitle;

	/**
	 * Both values are replaced by readArguments; tripDay is the index into poiGroups.
	 */
	String tripPlanId = "";
	int tripDay = -1;

	/**
	 * One list per day, as returned by PlanStore; setupGrid and the item click handler both read
	 * the list at tripDay.
	 */
	ArrayList poiGroups;
	ArrayList cachedList;

	PoiListAdapter adapter;
	GridView grid;
	String trackingName = "行程詳細內容頁行為";

	public TripPoiGridFragment(OnPoiPickListener pickWhat)
	{
		poiPickListener = pickWhat;
	}

	public TripPoiGridFragment()
	{}

	OnPoiPickListener poiPickListener;
	View.OnClickListener itemActionListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Without a listener, taps on the click area do nothing.
			if (poiPickListener != null)
			{
				((BaseActivity) getActivity()).showAlertByTitle(trackingName, ResourceIds2.eventPickPoi);

				// The tags hold coordinates as integers times one million, so dividing brings back
				// degrees: 25033964 becomes about 25.033964.
				float scale = 1E6f;
				int lat = ((Integer) v.getTag(ResourceIds.tagLat)).intValue();
				int lon = ((Integer) v.getTag(ResourceIds.tagLon)).intValue();
				String name = (String) v.getTag(ResourceIds.tagName);
				TargetPoint pickedTarget = new TargetPoint(lat / scale, lon / scale, name);
				poiPickListener.onPoiPicked(pickedTarget);
			}
		}
	};
	View.OnClickListener toastClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			Toast.makeText(getActivity(), "OPEN POI PAGE", Toast.LENGTH_SHORT).show();
		}
	};
	View.OnClickListener photoClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			((BaseActivity) getActivity()).showAlertByTitle(trackingName, ResourceIds2.eventOpenPhotos);

			// getView stores the item's code under this tag; a null or empty code opens no viewer.
			Object codeTag = v.getTag(ResourceIds.tagUkCode);
			String itemCode = (codeTag != null) ? codeTag.toString() : null;

			if ((itemCode != null) && (!itemCode.isEmpty()))
			{
				findPlanById(getActivity(), itemCode);
				showPhotos(itemCode);
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A fragment restored after the activity is recreated comes through the no-argument constructor.
		if (poiPickListener == null)
			poiPickListener = (OnPoiPickListener) getActivity();
		// readArguments must come first, because loadTripPlan looks up the tripPlanId it sets.
		readArguments();
		loadTripPlan();
	}

	private void loadTripPlan()
	{
		poiGroups = PlanStore.getSortedPlanDays(getActivity(), tripPlanId);
		// A null result means the id is not a known plan id, so the same string is tried as a plan
		// key.
		if (poiGroups == null)
		{
			PlanSummary newSummary = PlanStore.PlanDao.getPlanByKey(getActivity(), tripPlanId);
			if (newSummary != null)
				poiGroups = PlanStore.getSortedPlanDays(getActivity(), newSummary.planId);

			// poiGroups can only be non-null here if newSummary was found, so newSummary.planId is
			// never read from null.
			if (poiGroups != null)
				tripPlanId = newSummary.planId;
			else
				getActivity().finish();
		}
	}

	void readArguments()
	{
		// The arguments Bundle must be set; a missing "trip_day" reads as 0, which selects the
		// first day.
		tripPlanId = getArguments().getString("trip_plan_id");
		tripDay = getArguments().getInt("trip_day");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated without a parent; the fragment manager attaches the returned view.
		LinearLayout layout = (LinearLayout) inflater.inflate(LayoutIds.poiGridFragment, null);
		return layout;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		releaseList();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// bindGrid must run before setupGrid, which puts the adapter on grid; onCreate has already
		// loaded poiGroups by now.
		bindGrid();
		setupGrid();
	}

	void bindGrid()
	{
		grid = ((GridView) getView().findViewById(ResourceIds.poiGrid));
	}

	PoiResult findPlanById(Context ctx, String itemCode)
	{

		// Looks up the cached web response for the code; with nothing cached the method returns
		// null.
		String value = SettingsStore.WebCachePrefs.getWebCache(ctx, itemCode);
		PoiResult r = null;

		if (value != null)
		{
			r = new PoiResult(value);
		}

		return r;
	}

	/**
	 * Width is the full screen width in portrait and a quarter of it in landscape, so a 1920-pixel
	 * landscape width gives 480. Height is the width times MIN_DAYS / MAX_DAYS, worked out in
	 * float and then cut to an int.
	 */
	Point computeImageSize()
	{
		Point size = AppUtils.getScreenSize(getActivity());
		int landscapeShrink = 4;
		int orientation = getResources().getConfiguration().orientation;
		int w = size.x;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			w = (int) (size.x * 1f / landscapeShrink);

		}
		int h = (int) ((float) w * PlanStore.MIN_DAYS / PlanStore.MAX_DAYS);
		size.x = w;
		size.y = h;
		return size;
	}

	static void openPoi(TripPoiGridFragment page, PoiInfo2 item, String ukCode, int tripDay, int poiIndex)
	{
		page.launchPoiInfo(item, ukCode, tripDay, poiIndex);
	}

	private void launchPoiInfo(PoiInfo2 item, String ukCode, int tripDay, int poiIndex)
	{
		// If the code passes this check, the detail page opens by keyword. Otherwise it is told
		// the plan, the day and the item's position within that day.
		if (AppUtils.isListNotEmpty(ukCode))
		{
			Intent intent = com.tortafen.ui.info.PoiInfoActivity2.IntentFactory.createFromKeyword(getActivity(),
					UIInfoPOIInfo.class, ukCode);
			startActivity(intent);
		}
		else
		{
			Intent intent = new Intent(getActivity(), UIInfoPOIInfo.class);
			intent.putExtra("DataDisplayType", 3);
			intent.putExtra("trip_plan_id", tripPlanId);
			intent.putExtra("trip_day", tripDay);
			intent.putExtra("trip_poi_order_in_day", poiIndex);
			intent.putExtra("CallingName", getActivity().getClass().getName());
			startActivity(intent);
		}
	}

	private void setupGrid()
	{
		// Null only when loadTripPlan found no plan and finished the activity; the grid then gets
		// no adapter.
		if (poiGroups == null)
			return;
		// tripDay must be a valid index into poiGroups, or get throws IndexOutOfBoundsException.
		ArrayList currentList = (ArrayList) poiGroups.get(tripDay);
		adapter = new PoiListAdapter(getActivity(), currentList, computeImageSize());
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{

				((BaseActivity) getActivity()).showAlertByTitle(trackingName, ResourceIds2.eventOpenPoi);
				// The position is reported counting from one: the first cell formats as "1".
				Object[] args = { Integer.toString(position + 1) };
				String msg = String.format(getString(ResourceIds2.poiPositionFormat), args);
				((BaseActivity) getActivity()).showAlertMessage(trackingName, msg);

				Object codeTag = v.getTag(ResourceIds.tagUkCode);
				String ukCode = (codeTag != null) ? codeTag.toString() : null;
				// This reads the same day list the adapter shows, so position points at the tapped
				// item.
				PoiInfo2 item = (PoiInfo2) ((ArrayList) poiGroups.get(tripDay)).get(position);
				if ((ukCode != null) && (ukCode.length() > 0))
				{
					openPoi(TripPoiGridFragment.this, item, ukCode, tripDay, position);
				}
				else
				{
					FavoriteItem fav = new FavoriteItem(item);
					Intent intent = new Intent(getActivity(), UIInfoFavSimpleInfo.class);
					intent.putExtra("FavItmeN3", fav);
					// If UIInfoFavSimpleInfo is already in the task, the activities above it are
					// cleared rather than stacking a new copy.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				}
			}
		});
	}

	static class PoiViewHolder
	{
		TextView titleText;
		TextView subtitleText;
		TextView addressText;
		TextView detailText;
		LinearLayout clickArea;
		ImageView photoView;
		ImageView badgeView;
		RatingBar ratingBar;
		TextView countText;
		TextView indexText;
		ImageView iconView;
	}

	class PoiListAdapter extends BaseAdapter
	{
		LayoutInflater inflater;
		Activity activity;

		ArrayList items;
		Point imageSize;

		/**
		 * Gives 0 for any cpType other than 1 or 2; getView only uses the result when it is above
		 * 0.
		 */
		public int getPoiIconRes(int index)
		{
			int res = 0;
			if (((PoiInfo2) items.get(index)).cpType == 1)
				res = DrawableRes.poiTypeBadge;
			else if (((PoiInfo2) items.get(index)).cpType == 2)
				res = DrawableRes.poiTypeBadge;
			return res;
		}

		/**
		 * An item counts as rated when its cpType is positive; this decides whether the badge is
		 * shown.
		 */
		public boolean isRated(int index)
		{
			return (((PoiInfo2) items.get(index)).cpType > 0);
		}

		public PoiListAdapter(Context ctx, ArrayList list, Point size)
		{
			activity = (Activity) ctx;
			items = list;
			imageSize = size;
		}

		@Override
		public int getCount()
		{
			return this.items.size();
		}

		@Override
		public Object getItem(int index)
		{
			return this.items.get(index);
		}

		@Override
		public long getItemId(int index)
		{
			// Every row id is 0, so nothing here may depend on ids telling rows apart.
			return 0L;
		}

		@Override
		public View getView(int index, View old, ViewGroup parent)
		{

			PoiViewHolder holder;
			PoiInfo2 item = (PoiInfo2) this.items.get(index);

			// Created on the first call and kept for later ones.
			if (inflater == null)
				inflater = UtilityApi.getLayoutInflater(getActivity());

			// The recycled view in old is ignored, so every call inflates a new cell, builds a new
			// holder and starts a new image load.
			View view = inflater.inflate(LayoutIds.poiGridItem, null);

			holder = new PoiViewHolder();

			holder.titleText = (TextView) view.findViewById(ResourceIds.poiTitle);
			holder.subtitleText = (TextView) view.findViewById(ResourceIds.poiSubtitle);
			holder.addressText = (TextView) view.findViewById(ResourceIds.poiAddress);
			holder.detailText = (TextView) view.findViewById(ResourceIds.poiDetail);

			holder.clickArea = (LinearLayout) view.findViewById(ResourceIds.poiClickArea);
			holder.badgeView = (ImageView) view.findViewById(ResourceIds.poiBadge);
			holder.photoView = (ImageView) view.findViewById(ResourceIds.poiPhoto);
			holder.ratingBar = (RatingBar) view.findViewById(ResourceIds.poiRating);
			holder.countText = (TextView) view.findViewById(ResourceIds.poiCount);
			holder.indexText = (TextView) view.findViewById(ResourceIds.poiIndex);
			holder.iconView = (ImageView) view.findViewById(ResourceIds.poiIcon);

			view.setTag(holder);
			// The grid's item click handler reads this tag to pick the detail page or the favorite
			// page.
			view.setTag(ResourceIds.tagUkCode, item.ukCode);

			String ukCode = item.ukCode;
			// Items without a code hide their rating and review count; the badge's visibility is
			// set again further down from isRated.
			if ((ukCode == null) || (ukCode.isEmpty()))
			{
				holder.ratingBar.setVisibility(View.INVISIBLE);
				holder.badgeView.setVisibility(View.INVISIBLE);
				holder.countText.setVisibility(View.INVISIBLE);
			}

			String intro = item.intro;
			// The address line is only filled and shown when intro has text; otherwise it keeps
			// its layout default.
			if ((intro != null) && (!intro.isEmpty()))
			{
				holder.addressText.setText(item.intro);
				holder.addressText.setVisibility(View.VISIBLE);
			}

			String imageUrl = item.imageUrl;
			// The photo gets its computeImageSize dimensions before its image is loaded.
			holder.photoView.getLayoutParams().height = imageSize.y;
			holder.photoView.getLayoutParams().width = imageSize.x;
			ImageBitmapProcessor task = new ImageBitmapProcessor(getActivity(), holder.photoView, imageUrl);
			task.execute();

			PoiViewHolder poiViewHolder = (PoiViewHolder) view.getTag();
			poiViewHolder.titleText.setText(item.poiName);
			poiViewHolder.subtitleText.setText(item.getAddress());

			// memo must not be null here; the detail text and icon appear only when it has text.
			if (!item.memo.isEmpty())
			{
				poiViewHolder.detailText.setVisibility(View.VISIBLE);
				poiViewHolder.detailText.setText(item.memo);
				poiViewHolder.iconView.setVisibility(View.VISIBLE);
			}

			poiViewHolder.photoView.setOnClickListener(photoClickListener);
			// photoClickListener reads this code to find cached photos.
			poiViewHolder.photoView.setTag(ResourceIds.tagUkCode, item.ukCode);

			poiViewHolder.badgeView.setVisibility(isRated(index) ? View.VISIBLE : View.GONE);
			if ((isRated(index)) && (getPoiIconRes(index) > 0))
				poiViewHolder.badgeView.setBackgroundResource(getPoiIconRes(index));

			poiViewHolder.clickArea.setOnClickListener(itemActionListener);
			// itemActionListener reads these three tags; a null name is swapped for a fixed
			// placeholder so the cast to String there still gets text.
			poiViewHolder.clickArea.setTag(ResourceIds.tagLat, Integer.valueOf(item.lat));
			poiViewHolder.clickArea.setTag(ResourceIds.tagLon, Integer.valueOf(item.lon));
			poiViewHolder.clickArea.setTag(ResourceIds.tagName,
					(item.poiName == null) ? "undifine" : item.poiName);

			poiViewHolder.ratingBar.setRating(((PoiInfo2) this.items.get(index)).rating);
			Object[] args = { Integer.toString(item.reviewsCount) };
			String comments = String.format(activity.getString(ResourceIds2.reviewCountFormat), args);
			poiViewHolder.countText.setText(comments);
			// Cells are numbered from one: index 0 shows "1".
			poiViewHolder.indexText.setText(String.valueOf(index + 1));

			// The cast requires the root of the cell layout to be a RelativeLayout.
			return (RelativeLayout) view;
		}
	}

	public void showPhotos(String ukCode)
	{
		PoiResult result = findPlanById(getActivity(), ukCode);
		// The default intent is built from the code alone. When the cached result has a photo
		// list, it is replaced by an intent that carries the list and its total from getMax.
		Intent intent = UIPOIPhotoViewer.createIntentFromUbCode(getActivity(), ukCode, 0, 30, true);

		if ((result != null) && (result.getPhotos() != null))
		{
			PhotoListResult p = result.getPhotos();
			if (p == null)
				return;

			ArrayList list = p.getPhotoDataList();
			if (list != null)
			{
				int total = p.getMax();
				intent = UIPOIPhotoViewer.createIntentFromList(getActivity(), list, ukCode, total, 0);
			}
		}
		getActivity().startActivity(intent);
	}

	void releaseList()
	{
		if ((cachedList != null) && (cachedList.size() > 0) && (cachedList.size() > 0))
		{
			cachedList.get(0);
			throw null;
		}
	}

}
