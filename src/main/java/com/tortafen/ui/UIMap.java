/*
 * Map page that shows a picked point or a point of interest in a header card and keeps the route
 * search position in step with it. Most of the state it uses comes from MapSurfaceActivity:
 * poiItem, wgs84Position, pickInfo, pickHandler, settings and the icon fields. prepareLayout
 * rebinds pickHandler to the rated POI views. onCreate either replays a map pick retained across
 * recreation, or fills the header, icon, rating and search position from the restored extras. A
 * long press asks CitusApi for the pick at that screen point and passes it to onMapPicked;
 * pickInfo is also the object that survives recreation.
 */
package com.tortafen.ui;

import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import app.search.IconCache;
import app.settings.SearchFacade;
import app.settings.RouteGuide;
import app.util.BaseListAdapter;
import app.util.FormatUtils;
import location.CurrentLocation;
import app.util.PoiItemView;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.tortafen.model.FavoriteItem;
import com.tortafen.model.GeoPoint;
import com.tortafen.model.PoiInfo;
import com.tortafen.model.PoiSummary;
import com.tortafen.ui.info.MapSurfaceActivity;
import com.tortafen.navi.jni.CitusApi;

import kr.co.citus.engine.struct.MAP_PICK_INFO;
import kr.co.citus.engine.struct.NDB_KIND_INFO;

public class UIMap extends MapSurfaceActivity {
	
	/**
	 * Restored from the mUbcode extra. When it is non-null, showMapHint makes the rating container
	 * visible.
	 */
	String ubCode;
	
	/**
	 * Source of the rating and review count, restored from mPoiInfoResult. When it is null,
	 * updatePoiText leaves the rating untouched.
	 */
	PoiSummary poiResult;

	public String pageTitle = "地圖頁面點擊";

	/**
	 * Returns the retained pick only when the activity is recreated with saved state. Otherwise it
	 * returns null, so onCreate takes the fresh path.
	 */
	private MAP_PICK_INFO getPickInfo(Bundle savedInstanceState) {
		MAP_PICK_INFO pickInfo = null;
		
		if (savedInstanceState == null) {
			return null;
		}
		
		Object extraData = getLastCustomNonConfigurationInstance();
		
		if (extraData == null) {
			return null;
		}
		
		try {
			pickInfo = (MAP_PICK_INFO) getLastCustomNonConfigurationInstance();
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		
		return pickInfo;
	}
	
    private void releaseEngine() {
    	// Turns off auto-follow on the location singleton, when one exists; onCreate calls this
    	// after the map position has been set.
    	CurrentLocation lt = CurrentLocation.getInstance();
    	
    	if (lt != null) {
    		lt.disableAutoFollow();
    	}
    }    

    private void showMapHint() {
        if (ubCode != null) {
            pickHandler.ratingContainer.setVisibility(View.VISIBLE);
        }
    }    

    private void updateHeader() {
    	String title = getFromName();
		String address = getKeyword();
		String distance = getDistanceText();
		
		// getRotationAngle returns a drawable resource id chosen from the direction angle, not the
		// angle itself.
		int res = getRotationAngle(); 
		
		pickHandler.categoryIcon.setImageResource(res);
		pickHandler.titleView.setText(title);
		pickHandler.addressView.setText(address);
		pickHandler.distanceView.setText(distance);
    }

    private void updatePoiText(PoiSummary poiResult) {
		if (poiResult != null) {
			float rat = poiResult.getRating();
			int count = poiResult.getReviewCount();
			// The review count is passed as text; for example, a 4.5 rating with 12 reviews is
			// sent as 4.5 and "12".
			String countText = String.valueOf(count);
			pickHandler.setRatingText(rat, countText);
		}
	}
	
    public void onPostInit() {
    	
    }
    
    String getPoiName(PoiInfo poiItem) {
    	String tel = poiItem.tel;
    	
    	// A non-empty tel field is returned as it is; otherwise getAddressText derives the text
    	// from this.poiItem.
    	boolean telPresent = tel != null && tel.length() > 0;
    	
    	if (telPresent) {
    		return poiItem.tel;
    	}
    	
    	return getAddressText(this.poiItem);
    }

	int getRotationAngle() {
		int rotationAngle;
		// POI mode uses the angle stored with the POI result. Otherwise the angle comes from the
		// position, or is 0 without one, and BaseListAdapter maps it to an icon resource.
		if (isPoiMode()) {
			rotationAngle = poiItem.result.angle;
		} else {
            rotationAngle = wgs84Position == null ? 0 : SearchFacade.directionAngleOf(wgs84Position);
		}

        return BaseListAdapter.getIconResource(this, rotationAngle);
	}

	String getDistanceText() {
		// POI mode uses the precomputed distance. Position mode measures from the last known
		// location with CitusApi. With neither, the text is empty.
		if (isPoiMode()) {
            return FormatUtils.formatDistance(poiItem.result.distance);
		} else if (wgs84Position != null) {

            GeoPoint curPt = CurrentLocation.getLastPosition(this);
            int distance = CitusApi.calcDistanceByWGS84(curPt, wgs84Position);

            return FormatUtils.formatDistance(distance);
		}
		
		return "";
	}

    String getAddressText(PoiInfo poiItem) {
        String tel = this.poiItem.tel;

        // A tel containing a comma is returned unchanged. Otherwise zipCode from poiItem replaces
        // tel unless tel passes the postal-code check, and the result is formatted as an
        // administrative area.
        if (!(tel == null || !tel.contains(","))) {
            return tel;
        }

        boolean valid = SearchFacade.AdminAreas.isPostalCode(tel);

        if (!valid) {
            try {
                tel = this.poiItem.zipCode;
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        return SearchFacade.AdminAreas.formatAdmin(tel);

    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Only the last map pick survives recreation, and getPickInfo reads it back in the new
        // instance.
        return pickInfo;
    }

    /**
     * Icon precedence: an explicit bitmap, then a resource id (-1 means none), then a cached icon
     * from the POI kind and brand codes, then the map-pick icon when a pick exists, else the
     * default POI icon.
     */
    public void updateMapImage() {
        Bitmap iconBitmap = this.icon;

        if (iconBitmap != null) {
            pickHandler.iconView.setImageBitmap(iconBitmap);
        } else {
            int resourceId = this.iconDisplayType;
            if (resourceId != -1) {
                pickHandler.iconView.setImageResource(resourceId);
            } else {
                Bitmap resolvedIcon = null;
                PoiInfo item = this.poiItem;
                if (item != null) {
                    NDB_KIND_INFO info = item.kindInfo;
                    if (info != null) {
                        resolvedIcon = IconCache.iconOrFallback(info.kind_code, item.result.brd_code);
                    }
                }
                if (resolvedIcon != null) {
                    pickHandler.iconView.setImageBitmap(resolvedIcon);
                } else if (BaseActivity.isNotNull(pickInfo)) {
                    pickHandler.iconView.setImageResource(DrawableRes.mapPickIcon);
                } else {
                    pickHandler.iconView.setImageResource(DrawableRes.defaultPoiIcon);
                }
            }
        }
    }

	@Override
	public FavoriteItem getFavItem() {
		// dataDisplayType 0 builds the favorite straight from poiItem. Any other value builds it
		// from the pick's address, the header name and wgs84Position, with 4 as the last argument.
		if (dataDisplayType == 0) {
			
			return new FavoriteItem(poiItem) ;	
			
		} else {
			String address = pickHandler.getAddressText(pickInfo);
			
			String title = getFromName();
			
			return new FavoriteItem(title, wgs84Position, address, 4);
		}
	}
	
	@Override
	public String getContentId() {
		return null;
	}
	
	@Override
	public String getShareText() {
		return null;
	}
	
	@Override
	public String getShareTitle() {
		return null;
	}

	@Override
	public void onBeforePick() {
		// Clears the POI-specific state before a new pick, so the header and icon logic fall back
		// to position and pick data.
		ubCode = null;
		icon = null;
		iconDisplayType = -1;
		poiItem = null;
		poiItem = null;
	}	
	
	@Override
	public void prepareLayout() {
		super.prepareLayout();
        ViewGroup container = findViewById(ResourceIds.poiInfoContainer);

        // pickHandler is replaced with the rated variant bound to poiInfoContainer, which
        // showMapHint and updatePoiText rely on.
        pickHandler = PoiItemView.bindRatedViews(getApplicationContext(), container);
	}	
	
	@Override
	protected String getKeyword() {
		// Order of choice: a non-empty addressName, then the formatted coordinate in position mode
		// or with favorite data, then the POI name, else an empty string.
		if (addressName != null && addressName.length() > 0) {
			return addressName;
		}
		
		if (isPositionMode() || hasFavData()) {
			return wgs84Position.formatCoordinate();
		}
		
		if (isPoiMode()) {
			return getPoiName(poiItem);
		}
		
		return "";		
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pickInfo = getPickInfo(savedInstanceState);

        // A retained pick redraws through onMapPicked and skips all the initial setup below,
        // including refreshMap and releaseEngine.
        if (BaseActivity.isNotNull(pickInfo)) {
            onMapPicked(pickInfo);
        } else {
            updateHeader();
            updateMapImage();
            showMapHint();
            updatePoiText(poiResult);
            onPostInit();
            refreshMap();
            setupButton(leftButton);
            releaseEngine();
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		settings.setKeyword("");
	}	
	
	@Override
	public void onRestoreExtras(Bundle savedInstanceState) {
		super.onRestoreExtras(savedInstanceState);
		
		// With no bundle or an empty one, addressName, ubCode and poiResult stay unset, so the
		// header falls back to its other sources.
		if (savedInstanceState == null || savedInstanceState.isEmpty()) {
			return;
		}
		
		addressName = savedInstanceState.getString("Address");
		settings.setPhone(savedInstanceState.getString("PhoneNumber"));
		
		poiResult = savedInstanceState.getParcelable("mPoiInfoResult");
		
		ubCode = savedInstanceState.getString("mUbcode");
	}

	@Override
	public int getLayoutId() {
		return LayoutIds.map;
	}
	
	@Override
	public void refreshMap() {
        boolean poiAvailable = poiItem != null;
        boolean positionAvailable = wgs84Position != null;

        // A POI takes precedence over the raw position; with neither, the search position is left
        // unchanged.
        if (poiAvailable) {
            RouteGuide.SearchPosHelper.setSearchPosFromResult(poiItem);
        } else if (positionAvailable) {
            RouteGuide.SearchPosHelper.setSearchPosFromWgs(wgs84Position, targetName, -1);
        }
	}

	@Override
	public String getActivityName() {
		return getString(ResourceIds2.mapPageName);
	}
	
	@Override
	public void onLongPressMove(int px, int py) {
        // Replaces pickInfo with whatever the engine finds at the pressed screen point.
        pickInfo = CitusApi.getPickOnMap(px, py);
        onMapPicked(pickInfo);
	}	

	@Override
	protected String getFromName() {
		String name = settings.getMemo();
		
		// A non-empty memo from settings wins; otherwise the POI title is used in POI mode, and
		// targetName in any other mode.
		boolean nameAvailable = name != null && name.length() > 0;
		
		if (nameAvailable) {
			return name;
		}
		
		if (isPoiMode()) {
			return poiItem.title;
		} else {
			return targetName;
		}
	}	
	
	@Override
	protected void onTouchDown() {
		// does nothing
	}	

    @Override
    protected void updateTouchState(boolean flag) {
        super.updateTouchState(flag);

        // A true flag drops the current pick, which hides the overlay, since the overlay is
        // visible only while pickInfo is set.
        if (flag) {
            pickInfo = null;
        }

        int visibility;
        if (pickInfo != null) {
            visibility = View.VISIBLE;
        } else {
            visibility = View.INVISIBLE;
        }

        overlayLayout.setVisibility(visibility);
    }
}
