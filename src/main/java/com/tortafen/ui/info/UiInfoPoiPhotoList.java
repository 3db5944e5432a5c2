/*
 * Displays a POI's photos as a grid of square thumbnails and opens a photo viewer when one is
 * tapped. The photo list, the expected count and the UB code arrive as extras. onCreate shows the
 * grid with those photos at once; when more than ten photos are expected, a FetchTask fetches the
 * list again and rebuilds the grid through applyPhotos. Each showGrid call sets the column count
 * (4 in portrait, 6 in landscape) and recomputes the thumbnail edge, while an orientation change
 * resets only the column count.
 */
package com.tortafen.ui.info;

import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.util.ImageBitmapProcessor;
import app.util.ListResultHandler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.tortafen.api.utility.UtilityApi;
import com.tortafen.model.PhotoListResult;
import com.tortafen.ui.BaseActivity;
import com.tortafen.widget.FetchTask;

import java.util.ArrayList;

public class UiInfoPoiPhotoList extends BaseActivity {

	GridView photoGrid;
	ArrayList photos;
	String ubCode;

	/**
	 * Number of grid cells; it is -1 when the extra is missing.
	 */
	int photoCount = 0;
	/**
	 * Edge of each thumbnail in pixels; computeThumbSize replaces it before any adapter is built.
	 */
	int thumbSize = 50;
	FetchTask loadTask;

	public UiInfoPoiPhotoList() {

	}

	public static Intent createIntent(Activity activity, ArrayList photos, String ubCode, int maxCount) {
		Intent intent = new Intent(activity, UiInfoPoiPhotoList.class);
		intent.putExtra("mPhotoDatas", photos);
		intent.putExtra("photo_max_count", maxCount);
		intent.putExtra("photo_ubcode", ubCode);

		return intent;
	}

	/**
	 * Inner class so that getCount can read the activity's photoCount; the photo list, the code
	 * and the size are stored at construction.
	 */
	public class PhotoGridAdapter extends BaseAdapter {

		private Context context;
		private ArrayList photos;
		private String ubCode;
		private int thumbSize;

		public PhotoGridAdapter(Context context, ArrayList photos, String ubCode, int thumbSize) {
			this.context = context;
			this.photos = photos;
			this.ubCode = ubCode;
			this.thumbSize = thumbSize;
		}

		@Override
		public int getCount() {
			// The cell count follows the expected count, not the list size, so cells past the end
			// of photos show only the placeholder and ignore taps.
			return photoCount;
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		// create a new photoView for each item referenced by the Adapter
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Reuses a recycled view, or creates one sized thumbSize by thumbSize.
			View preparedView = prepareImageView(convertView);

			final ImageView photoView;
			if (preparedView == null) {
				photoView = new ImageView(context);
				photoView.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				photoView = (ImageView) preparedView;
			}
			// The placeholder is set first so a recycled cell does not keep the previous photo
			// while the new one loads.
			photoView.setImageResource(DrawableRes.photo_placeholder);
			photoView.setVisibility(View.VISIBLE);

			photoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(photos == null)
						return;
					if(position < photos.size())
						openPhoto(position);
				}
			});

			if (photos == null)
				return photoView;

			if (position < photos.size()) {
				String url = ((PhotoListResult.PhotoData) photos.get(position)).getImgUrlSmall();
				// Starts loading the small image from its URL into this cell.
				new ImageBitmapProcessor(UiInfoPoiPhotoList.this, photoView, url).execute();
			}

			return photoView;
		}

		View prepareImageView(View convertView) {
			if (convertView == null) {
				ImageView photoView = new ImageView(context);
				photoView.setLayoutParams(new AbsListView.LayoutParams(thumbSize, thumbSize));
				photoView.setScaleType(ImageView.ScaleType.FIT_XY);
				convertView = photoView;
			}

			return convertView;
		}

		public void openPhoto(int position) {
			if(photos == null)
				return;
			// The viewer receives the actual list size and the tapped index.
			int photoCount = photos.size();
			Intent intent = UIPOIPhotoViewer.createIntentFromList((Activity) context, photos, ubCode, photoCount,  position);
			context.startActivity(intent);
		}
	}

	private void loadPhotos() {
		try {
			if (ubCode == null)
				return;
			// A fetch runs only when more than ten photos are expected, e.g. a count of 25 fetches
			// while 8 keeps the passed-in list; a null ubCode skips it entirely.
			if (photoCount > 10) {
				loadTask = new FetchTask(this, ubCode, photoCount, new ListResultHandler() {
					@Override
					public void handle(ArrayList results) {
						// The results are copied into a new list that replaces photos before the
						// grid is rebuilt.
						photos = new ArrayList(results);
						applyPhotos(UiInfoPoiPhotoList.this, photos);
					}
				});
				loadTask.execute();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	static void applyPhotos(UiInfoPoiPhotoList activity, ArrayList photos) {
		activity.showGrid(photos);
	}

	@Override
	public int getLayoutId() {
		return LayoutIds.ui_info_poi_photo_list;
	}

	@Override
	public String getActivityName() {
		return "POI 所有照片";
	}

	@Override
	public void prepareLayout() {
		super.prepareLayout();

		photoGrid = (GridView) findViewById(ResourceIds.photo_grid);
	}

	@Override
	public void bindClickListeners() {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only the column count changes here; thumbSize keeps its earlier value until showGrid
		// runs again.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			photoGrid.setNumColumns(6);
		else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			photoGrid.setNumColumns(4);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showGrid(photos);
		loadPhotos();
	}

	@Override
	protected void onRestoreExtras(Bundle bundle) {
		photos = bundle.getParcelableArrayList("mPhotoDatas");
		photoCount = bundle.getInt("photo_max_count", -1);
		ubCode = bundle.getString("photo_ubcode", null);
	}

	private void showGrid(ArrayList photos) {

		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			photoGrid.setNumColumns(6);
		else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			photoGrid.setNumColumns(4);

		computeThumbSize();
		
		PhotoGridAdapter adapter = new PhotoGridAdapter(this, photos, ubCode, thumbSize);
		photoGrid.setAdapter(adapter);

	}

	/**
	 * Divides the screen width by the column count plus 0.1 and truncates to int, leaving a small
	 * margin: 1080 px in portrait gives 1080 / 4.1 = 263, and 1920 px in landscape gives 1920 /
	 * 6.1 = 314.
	 */
	void computeThumbSize() {
		thumbSize = UtilityApi.getDisplayMetrics(this).widthPixels;
		int columns = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 4 : 6;
		thumbSize /= columns + 0.1;
	}
}
