/*
 * Shows one saved favourite place (name, phone, a heading line, and the address or coordinates)
 * and drives an action button that either saves the place or removes the stored record. onCreate
 * copies the FavoriteItem into fields, lets a saved requestId override the copied one, fills the
 * views, and may reopen the save flow. onResume restyles the button by checking whether requestId
 * exists in the favourites database. requestId is the shared key across methods: it is set from
 * extraFlag, from an insert, or from the tag activity's result, and it is reset to -1 after a
 * removal.
 */
package com.tortafen.ui.info;

import app.db.FavoriteDbAdapter;
import app.db.ShareCallback;
import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import app.settings.SearchFacade;
import util.AppUtils;
import app.util.DebugUtil;
import app.util.FavoriteManager;
import app.util.IntentExtras;
import app.util.LoadCallback;
import app.util.NavigationHelper;
import app.util.PackageVariant;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.model.GeoPoint;
import com.tortafen.model.TargetPoint;
import com.tortafen.model.FavoriteItem;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.ui.UIMap;
import com.tortafen.ui.trip.UITripEachDayDetailInfo;
import com.tortafen.widget.DrawableButton;

import kr.co.citus.engine.struct.NDB_RESULT;

import ui.reservation.ReservationManager;

import icons.DrawableIds;

import share.ShareController;

public class UIInfoFavSimpleInfo extends PoiInfoActivity {
	String TAG3 = "UIInfoFavSimpleInfo";

	private String itemName;
	private String contact;
	private String memo;
	/**
	 * Copied from the item's roadId and passed as the third argument of the coordinate-based
	 * TargetPoint in getRouteInfo.
	 */
	private int sourceType;
	private FavoriteItem favItem;
	ShareController dialogHelper;

	/**
	 * Display kind used by refreshView, openMap and getRouteInfo. It starts as the item's iconType
	 * but can be remapped by loadFavorite.
	 */
	private int type;

	private ImageView favIcon;
	private LinearLayout lyPhone;
	private ImageView ivPhone;
	private TextView tvFavName;
	private TextView tvTel;
	private TextView tvAddress;
	private TextView tvHead;
	private LinearLayout lyVis;
	private ImageView ivVisIcon;
	private TextView tvVisInfo;

	@Override
	public int getLayoutId() {
		return LayoutIds.activityFavSimpleInfo;
	}

	@Override
	public String getActivityName() {
		return getString(ResourceIds2.favSimpleInfoName);
	}

	@Override
	protected void onPrepare() {
		// isRouteAllowed reports whether requestId is already stored, so an unstored place goes to
		// the save flow and a stored one is removed.
		if (!isRouteAllowed()) {
			saveFavorite(this);
		} else {
			if (requestId >= 0) {
				favItem = settings.getFavoriteById(requestId);
				FavoriteManager.removeFavorite(this, favItem);
				FavoriteManager.removeEmptyTags();
				// Resetting to -1 means the next existence check fails, so the next setupButton
				// shows the add state again.
				requestId = -1;
				NavigationHelper.uploadSingle(this, favItem, settings);
			} else
				showNoRouteToast();
		}
	}

	@Override
	public void prepareLayout() {
		super.prepareLayout();
		favIcon = (ImageView) findViewById(ResourceIds.favIcon);
		tvFavName = (TextView) findViewById(ResourceIds.tvFavName);
		tvHead = (TextView) findViewById(ResourceIds.tvHead);
		tvTel = (TextView) findViewById(ResourceIds.tvTel);
		tvAddress = (TextView) findViewById(ResourceIds.tvAddress);
		lyPhone = (LinearLayout) findViewById(ResourceIds.lyPhone);
		ivPhone = (ImageView) findViewById(ResourceIds.ivPhone);
		lyVis = (LinearLayout) findViewById(ResourceIds.lyVis);
		tvVisInfo = (TextView) findViewById(ResourceIds.tvVisInfo);
		ivVisIcon = (ImageView) findViewById(ResourceIds.ivVisIcon);
	}

	@Override
	protected void onEmptyState() {
		// The item's name is passed as the address argument, and without an item only a toast
		// appears.
		if(favItem!=null){
			String address = favItem.name;
			loader = new ReservationManager(this);
			loader.startDatePicker(this, favItem, favItem.iconType, address, getDestinationCode());
		}else{
			AppUtils.showLongToastAsync(this,"不支援預約功能");
		}
	}

	@Override
	public void bindClickListeners() {
			super.bindClickListeners();
			tvAddress.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
						// Passes the displayed text, which is either the memo or the formatted
						// coordinates, together with the possibly remapped type.
						openMap(tvAddress.getText().toString(), type);
				}
			});
	
			tvTel.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
						AppUtils.dialPhone(UIInfoFavSimpleInfo.this, tvTel
								.getText().toString());
				}
			});
	}

	/**
	 * The share controller is only created outside the three listed screens; otherwise
	 * dialogHelper stays null. favItem must be non-null here because iconType is read from it.
	 */
	private void initDialogHelper() {
		// not added to the history when opened from trip detail, favorites or history
		boolean isHide =  (!isCurrentClass(UITripEachDayDetailInfo.class))
				&& (!isCurrentClass(UIInfoFav.class))
				&& (!isCurrentClass(UIInfoHistory.class));
		if (isHide) {
			dialogHelper = new ShareController(this,new ShareCallback(this));
			dialogHelper.add(favItem,favItem.iconType);
		}
	}

	@Override
	protected void setupButton(final DrawableButton btnAction) {
		// The label and icon follow the stored state. Store builds put the icon on top, while
		// other builds put it on the left and also set a background. If the database is null, only
		// that background step can run.
		FavoriteDbAdapter db = FavoriteManager.getDatabase(this);
		if (db != null) {
			boolean isAllowRoute = isRouteAllowed();
			if (isAllowRoute) {
				if (PackageVariant.ChannelCheck.isNotStore(this)) {
					btnAction.setLeftDrawable(DrawableIds.favoriteSavedIcon);
				} else {
					btnAction.setTopDrawable(DrawableIds.favoriteSavedIcon);
				}
				btnAction.setText(getString(ResourceIds2.favoriteSavedLabel));
			} else {
				if (PackageVariant.ChannelCheck.isNotStore(this)) {
					btnAction.setLeftDrawable(DrawableIds.addFavoriteIcon);
				} else {
					btnAction.setTopDrawable(DrawableIds.addFavoriteIcon);
				}
				btnAction.setText(getString(ResourceIds2.addFavoriteLabel));
			}
		}

		if (PackageVariant.ChannelCheck.isNotStore(this)) {
			btnAction.setBackgroundResource(DrawableRes.actionButtonBackground);
		}
	}

	// get favorite object
	public void loadFavorite() {
		if (favItem != null) {
			itemName = favItem.name;
			contact = favItem.phone;
			memo = favItem.address;

			wgs84Position = new GeoPoint(favItem.latitude, favItem.longitude);
			sourceType = favItem.roadId;
			type = favItem.iconType;

			// For example, an item with iconType 4 and an empty regionCode is treated as type 15,
			// which also makes openMap add the Address extra. regionCode must be non-null.
			if (favItem.regionCode.length() == 0
					&& favItem.iconType == 4) {
				type = 15;
			}
			// A negative extraFlag leaves the inherited requestId unchanged.
			if(favItem.extraFlag >= 0) requestId = favItem.extraFlag;
		} else if (DebugUtil.isDebug()) {
			Toast.makeText(UIInfoFavSimpleInfo.this, "favorite data is null",Toast.LENGTH_SHORT).show();
		}
	}

	public void saveFavorite(Context context) {
		// Non-store builds rename and insert directly. Store builds open the tag screen, whose
		// result comes back through onActivityResult under RQCODE_ADD_FAV.
		if (PackageVariant.ChannelCheck.isNotStore(context)) {
			renameFavorite(context);
		} else {
			// Modify Tags on Favorite
			boolean needUpdateParentLead =  isCurrentClass(UIInfoGPSPhoto.class);
			Intent intent = UIInfoFavTagAddNewFav.createIntent(context, null, favItem, favItem.iconType, needUpdateParentLead);
			startActivityForResult(intent, RQCODE_ADD_FAV);
		}
	}

	private void renameFavorite(final Context context) {
		FavoriteManager.showEditDialog(context, favItem.name,
				new LoadCallback() {

					@Override
					public void onFailed(String name) {
						// The dialog hands the entered name to this callback, which applies it and
						// inserts the item. The tvFavName view is only updated when running as
						// UIInfoFav.
						boolean isVisFlow = isCurrentClass(UIInfoFav.class);
						String oldName = favItem.name;
						favItem.name = name;
						long index = settings.insertFavorite(favItem);
						// insertFavorite's return value becomes requestId only when positive.
						// Otherwise the old name is put back so the item is left as it was.
						if (index > 0) {
							requestId = index;
							showSuccessToast();

							// UI
							if (PackageVariant.ChannelCheck.isNotStore(context)) {
								leftButton.setLeftDrawable(DrawableIds.favoriteSavedIcon);
							} else {
								leftButton.setTopDrawable(DrawableIds.favoriteSavedIcon);
							}
							leftButton.setText(getResources().getString(ResourceIds2.favoriteSavedLabel));

							// re-set keyword
							settings.setKeyword(memo);
							if (isVisFlow) {
								itemName = name;
								tvFavName.setText(itemName);
							}

							NavigationHelper.refreshRemote(context, false);
						} else {
							favItem.name = oldName;
							showFailToast();
						}
					}

					@Override
					public void onCompleted() {
						// do nothing
					}
				});
	}

	// whether the favorite is already stored
	@Override
	protected boolean isRouteAllowed() {
		// Opens the database, clears the keyword, and restores it to memo only when the id exists,
		// then releases the database. An unstored favourite therefore leaves the keyword empty as
		// a side effect.
		FavoriteDbAdapter mDbHelper = FavoriteManager.getDatabase(this);
		boolean isExist = false;
		if (mDbHelper != null) {
			FavoriteManager.getDatabase(this).openDatabase();
			settings.setKeyword("");
			isExist = FavoriteManager.getInstance(this).existsById(
					requestId);
			if (isExist) {
				settings.setKeyword(memo);
			}
			FavoriteManager.getDatabase(this).release();
		}
		return isExist;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK && requestCode == RQCODE_ADD_FAV) {
			// Bundle.getLong returns 0 when the key is missing. A negative id closes the screen,
			// and any other id reloads favItem from settings.
			if (data != null && data.getExtras() != null) {
				requestId = data.getExtras().getLong("fav_raw_id");
				if (requestId < 0) {
					finish();
				} else {
					favItem = settings.getFavoriteById(requestId);
				}
			}
		}

	}

	private void refreshView() {
		if (isCurrentClass(UIInfoHistory.class)) {
			setTitle(getResources().getString(ResourceIds2.historyInfoTitle));
		} else {
			setTitle(getResources().getString(ResourceIds2.favoriteInfoTitle));
		}

		
		// Type 5 shows addressText as the heading. The listed types show the phone row only for a
		// non-empty phone, and they fill a missing addressText from an admin-area lookup of the
		// coordinates, storing it back on the item. Any other type leaves tvHead as laid out.
		switch (type) {
		case 5:
			tvHead.setVisibility(View.VISIBLE);
			tvHead.setText(favItem.addressText == null ? "" : favItem.addressText);
			break;
	
		case 3:
		case 4:
		case 6:
		case 9:
		case 10:
		case 13:
		case 15:
			tvHead.setVisibility(View.VISIBLE);
			// show TEL layout when a phone number exists
			if (favItem.phone != null && !favItem.phone.isEmpty()) {
				lyPhone.setVisibility(View.VISIBLE);
				ivPhone.setVisibility(View.VISIBLE);
			}
			if(favItem.addressText == null || favItem.addressText.isEmpty()){
				favItem.addressText = SearchFacade.AdminAreas.adminNameOf(wgs84Position);
			}
			tvHead.setText(favItem.addressText);
			break;
		default:
			break;
		}

		favIcon.setImageResource(FavoriteManager.iconForKind(type));

		if (itemName != null && tvFavName != null)
			tvFavName.setText(itemName);

		// set tel
		if (contact != null && tvTel != null && contact.length() != 0) {
			tvTel.setText(contact);
		} else {
			lyPhone.setVisibility(View.GONE);
			ivPhone.setVisibility(View.GONE);
		}

		// set address
		if (tvAddress != null) {
			String address = "";
			// With no memo, the address line shows the stored coordinates formatted as text.
			if (memo == null || memo.isEmpty()) {
				// display 經緯度
				address = wgs84Position.formatCoordinate();
			} else {
				address = memo;
			}
			tvAddress.setText(address);
		}
	}

	void startFavoriteIfNeeded() {
		// Re-enters the save flow at creation while FavoriteManager reports its dialog as showing.
		if (FavoriteManager.isDialogShowing()) {
			saveFavorite(this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMenuResId(32);
		// Fields must be loaded before refreshView reads them. A saved requestId then overrides
		// the one taken from extraFlag.
		loadFavorite();
		if (savedInstanceState != null) {
			requestId = savedInstanceState.getLong("fav_raw_id");
		}
		refreshView();
		initDialogHelper();

		startFavoriteIfNeeded();
	}

	@Override
	public void onResume() {
		super.onResume();
		setupButton(leftButton);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Keeping requestId lets a save or removal survive the activity being recreated.
		savedInstanceState.putLong("fav_raw_id", requestId);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public String getShareText() {
		// Built from the views' current text, so a place without a phone or address shares
		// whatever those views currently display.
		StringBuffer sb = new StringBuffer();
		sb.append(getString(ResourceIds2.shareNameLabel) + itemName + "\n");
		sb.append(getString(ResourceIds2.shareTelLabel)
				+ tvTel.getText().toString() + "\n");
		sb.append(getString(ResourceIds2.shareAddressLabel)
				+ tvAddress.getText().toString() + "\n");
		return sb.toString();
	}

	@Override
	public String getShareTitle() {
		return getFromName();
	}

	@Override
	TargetPoint getSimulateInfo() {
		// Simulation uses the same target as routing, so it can also be null for type 5.
		return getRouteInfo();
	}

	@Override
	public void onRestoreExtras(Bundle savedState) {
		if (savedState != null) {
			favItem = savedState.getParcelable(BUNDLE_OBJ_FAV_ITEM);
		}
	}

	@Override
	protected TargetPoint getRouteInfo() {
		TargetPoint routeInfo = null;
		// Types other than 5 route to the stored coordinates. Type 5 searches the memo, or
		// addressText when the memo is empty, and returns null after a toast if the search finds
		// nothing, so callers must handle null.
		if (type != 5) {
			routeInfo = new TargetPoint(wgs84Position, itemName, sourceType);
		} else {
			String searchAddress = memo;
			if (memo == null || memo.length() == 0) {
				searchAddress = favItem.addressText;
			}

			NDB_RESULT result = SearchFacade.searchFirst(searchAddress);

			if (result == null) {
				Toast.makeText(this, ResourceIds2.targetNotFound, Toast.LENGTH_SHORT)
						.show();
			} else {
				routeInfo = new TargetPoint(result);
				routeInfo.setName(itemName);
			}

		}
		return routeInfo;
	}

	@Override
	public FavoriteItem getFavItem() {
		return favItem;
	}

	protected void openMap(String address, int iconType) {
		// The search runs for every type, but only types 5 and the default branch use its result.
		NDB_RESULT result = SearchFacade.searchFirst(address);

		Bitmap b = null;
		int icon = FavoriteManager.iconForKind(iconType);
		Intent i;
		// Coordinate-based kinds open the map at the stored position with the kind's icon as a
		// bitmap, and kinds 15 and 9 also carry the address text. Type 5 converts the search
		// result's map coordinates to WGS84. Other types open the map on the search result without
		// an icon.
		if (iconType == 6
				|| iconType == 13
				|| iconType == 3
				|| iconType == 10
				|| iconType == 15
				|| iconType == 4
				|| iconType == 9) {
			b = BitmapFactory.decodeResource(getResources(), icon);
			i = PoiInfoActivity2.IntentFactory.createPositionIntent(this, UIMap.class,
					wgs84Position, itemName, 0);
			
			// Add Address
			if ( iconType == 15 
					|| iconType == 9) {
				i.putExtra("Address", address);
			}
			IntentExtras.putIconExtra(i, b);
			startActivity(i);
		} else if (iconType == 5) {
			if (result != null) {
				b = BitmapFactory.decodeResource(getResources(), icon);
				i =  PoiInfoActivity2.IntentFactory.createPositionIntentWithPhone(this,UIMap.class,
						CitusApi.PROJ_MaptoWGS84(result.x, result.y),itemName,address,contact);
				IntentExtras.putIconExtra(i, b);
				startActivity(i);
			} else {
				Toast.makeText(this, ResourceIds2.addressNotFound, Toast.LENGTH_SHORT).show();
			}
		} else {
			if (result != null) {
				i = PoiInfoActivity2.IntentFactory.createResultIntent(this, UIMap.class,
						result);
				startActivity(i);
			} else {
				Toast.makeText(this, ResourceIds2.addressNotFound, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@Override
	public String getContentId() {
		return null;
	}

	/**
	 * Bundle key under which onRestoreExtras reads the parcelled favourite.
	 */
	private static final String BUNDLE_OBJ_FAV_ITEM = "FavItmeN3";

	/**
	 * Request code for the tag screen, matched in onActivityResult.
	 */
	protected static final int RQCODE_ADD_FAV = 0x1974;

}
