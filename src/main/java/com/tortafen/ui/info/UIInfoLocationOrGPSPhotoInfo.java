/*
 * Shows one location or, in the GPS photo variant, a photo whose coordinates are read from its
 * metadata, and lets the user save it as a favorite, route to it and share it. onCreate resolves
 * wgs84Position first and then fills the views that read it, so prepareLayout must already have
 * looked those views up. isRouteAllowed both checks for the favorite row and creates it, keeping
 * its id in requestId. onPrepare branches on that result to open the add-favorite screen, register
 * the POI or upload the item. requestId and favoriteInfo are shared state that onActivityResult
 * and the save dialog callback also rewrite.
 */
package com.tortafen.ui.info;

import com.bumptech.glide.request.RequestOptions;

import app.db.ShareCallback;
import app.settings.SearchFacade.AdminAreas;
import app.res2.DimenIds;
import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import share.ShareController;
import util.AppUtils;
import app.util.FavoriteManager;
import app.util.LoadCallback;
import app.util.NavigationHelper;
import app.util.PackageVariant;
import app.util.SystemCompat;

import com.tortafen.model.FavoriteItem;
import com.tortafen.model.GeoPoint;
import com.tortafen.model.TargetPoint;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

public class UIInfoLocationOrGPSPhotoInfo extends PoiInfoActivity {

	private ImageView typeIconView;
	private ImageView extraImageView;
	private TextView nameView;
	private TextView extraTextView;
	private ImageView photoView;
	private TextView addressView;

	private Button actionButton;
	private ShareController shareController;

	/**
	 * Photo location passed in under "GPS_Path". When it is null, loadPhoto leaves the photo view
	 * untouched and resolveLocation keeps wgs84Position.
	 */
	private Uri photoUri;
	/**
	 * Either built by getFavItem or reloaded from settings whenever requestId changes.
	 */
	private FavoriteItem favoriteInfo;

	private RelativeLayout photoContainer;

	@Override
	public void bindClickListeners() {
		super.bindClickListeners();
		actionButton.setOnClickListener(this::onActionClick);
	}

	@Override
	protected boolean isRouteAllowed() {

			// This has a side effect. When no id is known yet, the favorite is inserted, so a
			// later call with requestId > 0 only checks that the row exists. It returns true only
			// for an existing row or a successful insert. A failed insert leaves requestId at the
			// returned value and the result false.
			boolean isOK = false;
		if(requestId > 0l){

			// Exist in db, should check item is exists
			isOK = settings.existsById(requestId);

			// Reload item
			favoriteInfo = settings.getFavoriteById(requestId);

		} else{
			// Never existed, add item
			favoriteInfo = getFavItem();

			// The insert uses only the name and coordinates. favoriteInfo is then replaced by the
			// stored row, so it carries the database fields.
			requestId = settings.addByCoordinate(favoriteInfo.name,
					favoriteInfo.longitude,
					favoriteInfo.latitude
			);

			if( requestId > 0l ){
				// After insert, reload item.
				favoriteInfo = settings.getFavoriteById(requestId);

				isOK = true;

			}


		}
		return isOK;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);

		if(resultCode != RESULT_OK){
			return;
		}
		// 6516 is the request code onPrepare uses for the add-favorite screen. The returned
		// "fav_raw_id" becomes the new requestId, and a negative id closes this screen.
		switch (requestCode){
			case 6516:
				if(intent == null || intent.getExtras() == null){
					return;
				}

				requestId = intent.getExtras().getLong("fav_raw_id");

				if(requestId < 0){
					finish();
				} else{
					favoriteInfo = settings.getFavoriteById(requestId);
				}

				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Resolved before fillViews and getFavItem, which read wgs84Position. For the GPS photo
		// variant it depends on photoUri, which only onRestoreExtras sets.
		wgs84Position = resolveLocation();
		this.applyPhotoPadding();
		this.configureNameView();
		setMenuResId(32);
		this.fillViews();
		this.loadPhoto();
		this.setupButton(leftButton);
		this.updateTitle();
		this.showPlaceholderIcon();
		this.initShareController();
		this.saveLocation();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebinds leftButton each time the screen comes back, for example after onActivityResult
		// changed requestId.
		this.setupButton(leftButton);
	}

	@Override
	public void onRestoreExtras(Bundle state) {
		super.onRestoreExtras(state);

		if (null == state) {
			return;
		}

		// The key matches the extra written by createIntent. A missing key leaves photoUri null.
		photoUri = state.getParcelable("GPS_Path");
	}

	@Override
	protected void startInfoIntent() {
		// Falls back to the placeholder bitmap so that icon is non-null when the superclass method
		// runs.
		if (icon == null) {
			icon = BitmapFactory.decodeResource(getResources(), DrawableRes.photo_placeholder);
		}
		super.startInfoIntent();
	}

	@Override
	public int getLayoutId() {
		return LayoutIds.location_photo_info;
	}

	@Override
	public String getActivityName() {
		return getString(ResourceIds2.activity_location_info);
	}

	/** 照片四邊 padding；只有版面含 photoContainer 時才設定。 */
	private void applyPhotoPadding() {
		if (photoContainer != null) {
			final int padding = (int) getResources().getDimension(DimenIds.photo_padding);
			photoContainer.setPadding(padding, padding, padding, padding);
		}
	}

	/** addressView 允許顯示兩行。 */
	void configureNameView() {
		if(addressView != null) {
			addressView.setMaxLines(2);
			addressView.setSingleLine(false);
		}
	}

	/**
	 * Uses nameView, addressView and actionButton without null checks, so prepareLayout must have
	 * found them in the layout.
	 */
	private void fillViews() {
		hideExtraViews();
		nameView.setText(getFromName());
		addressView.setText(getDisplayAddress());
		actionButton.setText(getLocationName());
	}

	/** 有 photoUri 時顯示照片。 */
	private void loadPhoto() {
		if(photoUri != null) {
			photoView.setVisibility(View.VISIBLE);
			// Glide's override with a single size requests a square target, and centerCrop fills
			// that square. getPhotoSize picks the edge length.
			int outSize = getPhotoSize();
			com.bumptech.glide.Glide.with(this)
					.load(photoUri)
					.apply(new RequestOptions().override(outSize).centerCrop())
					.into(photoView);
		}
	}

	private String getAddress2() {
		return targetName;
	}

	private String getDisplayAddress() {
		return photoUri != null ? getAddress2() : targetName;
	}

	/**
	 * Returns the formatted coordinate for the button text. With no position it returns an empty
	 * string, closes the screen and shows the can't-build-route toast.
	 */
	private String getLocationName(){
		String name = "";
		if(wgs84Position != null) {
			name = wgs84Position.formatCoordinate();
		} else{
			finish();
			Toast.makeText(this, ResourceIds2.msg_can_not_build_route, Toast.LENGTH_SHORT).show();
		}
		return name;
	}

	/** true 代表目前是 GPS 照片版。 */
	public boolean isGpsPhoto() {
		return isCurrentClass(UIInfoGPSPhoto.class);
	}

	public GeoPoint resolveLocation() {
		if (isGpsPhoto()) {

			// A missing or too-short result falls back to a zero-filled array, so the photo maps
			// to GeoPoint(0.0, 0.0) instead of throwing.
			double[] longLat = SystemCompat.INSTANCE.readGeoLocation(photoUri, this);

			if (longLat == null || longLat.length < 2) {
				longLat = new double[2];
			}

			return new GeoPoint(longLat[0], longLat[1]);
		}

		// Other variants keep whatever wgs84Position already holds.
		return wgs84Position;
	}

	private void updateTitle() {
		int titleRes = isGpsPhoto() ? ResourceIds2.guide_info_opt_20_photo : ResourceIds2.guide_info_opt_20_no_loc_info;
		getActionBar().setTitle(titleRes);
	}

	public void showPlaceholderIcon() {
		typeIconView.setImageResource(DrawableRes.photo_placeholder);
	}

	@Override
	public FavoriteItem getFavItem() {
		// Builds an unsaved favorite from the current screen. The display address is the name,
		// wgs84Position the location and the admin area the address text. Phone and address are
		// empty, and the icon type is 6.
		FavoriteItem favoriteInfo = new FavoriteItem();

		favoriteInfo.setName(getDisplayAddress());
		favoriteInfo.setPhone("");
		favoriteInfo.setLocation(wgs84Position);

		String adminArea = AdminAreas.adminNameOf(wgs84Position);

		favoriteInfo.setAddress("");
		favoriteInfo.setAddressText(adminArea);

		favoriteInfo.setIconType(6);

		return favoriteInfo;
	}

	@Override
	public void prepareLayout() {
		super.prepareLayout();

		// Every view used later in onCreate is looked up here. A layout without the photo
		// container leaves photoContainer null, which applyPhotoPadding tolerates.
		actionButton = (Button) findViewById(ResourceIds.button_right);
		addressView = (TextView) findViewById(ResourceIds.text_view_address_value);

		extraTextView = (TextView) findViewById(ResourceIds.text_view_map);
		nameView = (TextView) findViewById(ResourceIds.text_view_item_value);
		typeIconView = (ImageView) findViewById(ResourceIds.image_view_current_loc);
		extraImageView = (ImageView) findViewById(ResourceIds.image_view_check);

		photoContainer = (RelativeLayout) findViewById(ResourceIds.layout_photo_container);
		photoView = (ImageView) findViewById(ResourceIds.image_view_gps_photo);
	}

	@Override
	public String getContentId() {
		return null;
	}

	/** 照片版另以地址作為顯示名稱。 */
	@Override
	TargetPoint getSimulateInfo(){
		TargetPoint info = super.getSimulateInfo();

		if(isGpsPhoto()) {
			info.setName(getAddress2());
		}

		return info;
	}

	/**
	 * The right button, labelled with the coordinates, opens the info screen through
	 * startInfoIntent, which first makes sure an icon exists.
	 */
	private void onActionClick(View anchor) {
		startInfoIntent();
	}

	@Override
	public String getShareText(){
		// The localized prefix is followed directly by the formatted coordinate, with no separator
		// added here.
		return getString(ResourceIds2.msg_share_location_1) + getPosition().formatCoordinate();
	}

	@Override
	public String getShareTitle() {
		return getFromName();
	}


	@Override
	protected void onPrepare() {
		// isRouteAllowed may insert the favorite itself, so false here means the row is missing or
		// the insert failed.
		if(!isRouteAllowed()){
			// Not allow to start route

			boolean isSelfFav = isCurrentClass(UIInfoGPSPhoto.class);


			favoriteInfo = getFavItem();

			// Store builds open the add-favorite screen and resume in onActivityResult under 6516.
			// Other channels register the POI directly.
			if (!PackageVariant.ChannelCheck.isNotStore(this)) {
				startActivityForResult(
						UIInfoFavTagAddNewFav.createIntent(this,
								null,
								favoriteInfo,
								favoriteInfo.iconType,
								isSelfFav
						),
						6516
				);
			} else {
				registerPoi();
			}


		} else if(requestId >= 0l){
			// Allow to start route
			FavoriteManager.removeFavorite(this, favoriteInfo);
			// Tags are pruned after the removal above, so a tag that the removal emptied is
			// cleared too.
			FavoriteManager.removeEmptyTags();

			NavigationHelper.uploadSingle(this, favoriteInfo, settings);

		} else{
			// Not allow to start route.
			showNoRouteToast();
		}
	}

	/**
	 * Builds the launch intent. "GPS_Path" carries the photo Uri that onRestoreExtras reads back,
	 * and target chooses which variant class starts.
	 */
	public static Intent createIntent(Activity activity, Class target, Uri adapterContent, String address) {
		Intent intent = new Intent(activity, target);
		intent.putExtra("DataDisplayType", 1);
		intent.putExtra("WGS84TargetName", address);
		intent.putExtra("GPS_Path", adapterContent);
		intent.putExtra("CallingName", activity.getClass().getName());
		return intent;
	}

	/** 照片縮到哪個尺寸。直向取短邊、橫向取長邊。 */
	private int getPhotoSize() {
		// Example: a 1080×1920 screen gives 1080 in portrait and 1920 in landscape.
		Point screenSize = AppUtils.getScreenSize(this);
		if (isPortrait()) {
			return Math.min(screenSize.x, screenSize.y);
		} else {
			return Math.max(screenSize.x, screenSize.y);
		}
	}
	void saveLocation(){

		// Returns unless FavoriteManager reports a dialog showing; only then is the edit dialog
		// opened with getFromName.
		if(!FavoriteManager.isDialogShowing()){
			return;
		}

		FavoriteManager.showEditDialog(this, getFromName(), new LoadCallback() {
			@Override
			public void onCompleted() {

			}

			@Override
			public void onFailed(String message) {
				// Save into DB
				final PoiInfoActivity act = UIInfoLocationOrGPSPhotoInfo.this;

				// The entry is stored from onFailed, with the dialog's message passed to
				// addFavorite; onCompleted stores nothing.
				final int sourceType = settings.resolveKind(
						act.isPoiMode(),
						act.isPositionMode(),
						act.isExtraMode(),
						act.hasFavData(),
						poiItem,
						ndbResult,
						wgs84Position,
						pickHandler
				);

				boolean isSelfFav = isCurrentClass(UIInfoGPSPhoto.class);

				requestId = settings.addFavorite(UIInfoLocationOrGPSPhotoInfo.this,
						message,
						couponInfo,
						wgs84Position,
						poiItem,
						sourceType,
						icon,
						addressName,
						isSelfFav
				);



				// A non-negative id means the insert worked. The screen then switches to the
				// stored kind, rebinds leftButton, confirms and triggers a remote refresh.
				if(requestId >= 0l){

					act.applyMode(sourceType);
					act.setupButton(act.leftButton);

					// Add into DB success
					showSuccessToast();

					NavigationHelper.refreshRemote(UIInfoLocationOrGPSPhotoInfo.this, false);
				} else{
					// Failed to add into DB
					act.showFailToast();
				}
			}

		});


	}

	private void initShareController(){

		// Sharing is set up for every subclass except UIInfoFav and UIInfoHistory. getFavItem
		// builds a fresh item on each call, and its icon type is always 6.
		boolean isAllowShare = !isCurrentClass(UIInfoFav.class)
				&& !isCurrentClass(UIInfoHistory.class);


		if(isAllowShare) {

			shareController = new ShareController(this, new ShareCallback(this));

			shareController.add(getFavItem(),
					getFavItem().iconType);
		}
	}

	/**
	 * fillViews calls this before setting any text, so both extra views stay hidden on this
	 * screen.
	 */
	void hideExtraViews() {
		extraTextView.setVisibility(View.GONE);
		extraImageView.setVisibility(View.GONE);
	}
}
