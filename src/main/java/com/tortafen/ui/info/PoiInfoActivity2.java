/*
 * Base screen that shows one place and acts on it: onRestoreExtras reads the extras that
 * IntentFactory writes, and dataDisplayType together with which fields are non-null selects a mode
 * (POI, position, favourite or extra) that getRouteInfo, getMapPoint, getKeyword and getPosition
 * branch on. The right button either plans a route on a background NaviAsyncTask, after the route
 * session's state picks a destination option, or saves home/office or adds a trip attraction,
 * depending on the entry type. The left button updates a favourite record, and the center button
 * starts a ReservationManager, which is handed across configuration changes through
 * onRetainCustomNonConfigurationInstance and restoreLoader. settings is only assigned in
 * onPostSetup, so methods that read it depend on that having run first.
 */
package com.tortafen.ui.info;

import app.res2.ArrayResources;
import app.res2.DrawableRes;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import app.settings.NaviAsyncTask;
import app.settings.ResultCode;
import app.settings.RouteGuide;
import app.settings.RouteTargetManager;
import app.settings.SearchFacade;
import app.util.AppDialogs;
import util.AppUtils;
import app.util.FavoriteManager;
import app.util.NavigationHelper;
import app.util.PackageVariant;
import app.util.PlanStore;
import app.util.SettingsStore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.tortafen.model.Attraction;
import com.tortafen.model.GeoPoint;
import com.tortafen.model.PlaceItem;
import com.tortafen.model.PoiInfo;
import com.tortafen.model.PoiInfo2;
import com.tortafen.model.TargetPoint;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.UIHome;
import com.tortafen.ui.navi.UISetSimulate;
import com.tortafen.ui.settings.UIPrefSettingHomeShortcut;
import com.tortafen.ui.trip.UITripAttractions;
import com.tortafen.utility.widget.NaviGotoButton;
import com.tortafen.widget.DrawableButton;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import kr.co.citus.engine.struct.NDB_RESULT;

import ui.reservation.ReservationManager;

public abstract class PoiInfoActivity2 extends BaseActivity {

	/**
	 * Static builders for the intents this screen reads; the extra keys here must match those read
	 * in onRestoreExtras.
	 */
	public static abstract class IntentFactory {

        /**
         * Display type 1 with a position makes hasFavData true on the receiving screen.
         */
        public static Intent putMapType(Intent intent) {
            intent.putExtra("DataDisplayType", 1);
            return intent;
        }

        /**
         * Overwrites the display type 1 set by createPositionIntent with 2, so the receiver is in
         * position mode (isPositionMode); the icon type is fixed at -1.
         */
        public static Intent createPositionIntentWithPhone(Activity from, Class<?> to, GeoPoint wgs84Kw, String targetName, String address, String phone) {
            Intent intent = createPositionIntent(from, to, wgs84Kw, targetName, -1);
            intent.putExtra("DataDisplayType", 2);
            intent.putExtra("Address", address);
            intent.putExtra("PhoneNumber", phone);
            return intent;
        }

        public static Intent createNdbIntentWithAddress(Activity from, Class<?> to, NDB_RESULT result, String keyword, String targetName, int iconType) {
            Intent intent = createResultIntent(from, to, result);
            intent.putExtra("Address", keyword);
            intent.putExtra("Region", targetName);
            return intent;
        }

		public static Intent createFavIntent(Activity from, Class<?> to, NDB_RESULT result, String favName) {
            Intent intent = createResultIntent(from, to, result);
            intent.putExtra("FavItemName", favName);
            return intent;
		}

		/**
		 * Re-queries by the ubcode string derived from result; when that finds anything, the first
		 * hit replaces the passed result, otherwise the original is sent unchanged. Display type 0
		 * puts the receiver in POI mode.
		 */
		public static Intent createResultIntent(Activity from, Class<?> to, NDB_RESULT result) {
			NDB_RESULT fullResult = result;
            String ubCode = SearchFacade.describeResult(result);
            ArrayList<NDB_RESULT> found = SearchFacade.searchByUbcode(ubCode);
            if (found != null && !found.isEmpty()) {
                fullResult = found.get(0);
            }
            Intent intent = new Intent(from, to);
            intent.putExtra("ndbResult", fullResult);
            intent.putExtra("DataDisplayType", 0);
            intent.putExtra("CallingName", from.getClass().getName());
			return intent;
		}

		public static Intent createPositionIntent(Activity from,
				Class<?> to, GeoPoint point, String name, int type) {
			Intent intent = new Intent(from, to);
			intent.putExtra("WGS84KwPostion", point);
			intent.putExtra("WGS84TargetName", name);
			intent.putExtra("DataDisplayType", 1);
			intent.putExtra("IconDisplayType", type);
			intent.putExtra("CallingName", from.getClass().getName());
			return intent;
		}

        /**
         * With no hit, a null result is passed on to createResultIntent.
         */
        public static Intent createFromKeyword(Activity from, Class<?> to, String keyword) {
            ArrayList<NDB_RESULT> results = SearchFacade.searchByUbcode(keyword);
            NDB_RESULT result = (results != null && results.size() > 0) ? results.get(0) : null;
            return createResultIntent(from, to, result);
        }

        public static Intent putCoupon(Intent intent, PlaceItem couponInfo) {
            intent.putExtra("poiinfo_coupon_poi_info", couponInfo);
            return intent;
        }

	}
	
	/**
	 * Mode values compared against dataDisplayType: modeZero and modeNone are both 0, modeOne and
	 * modeOneDataOnly both 1, and modeTwo is 2; 3 means extra mode.
	 */
	protected PoiInfo2 extraInfo;
	/**
	 * Progress dialog shared with the route task through getDialog and setDialog.
	 */
	private AlertDialog dialog;
	final public int modeZero = 0;
	final public int modeOne = 1;
	final public int modeNone = 0;
	final public int modeOneDataOnly = 1;
	final public int modeTwo = 2;
	public Bitmap icon;
	protected NDB_RESULT ndbResult;
	protected GeoPoint wgs84Position = null;
	protected int iconDisplayType = -1;
	protected int dataDisplayType = 0;
	protected PlaceItem couponInfo;
	protected String targetName;
	protected String addressName;
	/**
	 * Reservation flow object, kept across configuration changes by
	 * onRetainCustomNonConfigurationInstance and restoreLoader.
	 */
	public ReservationManager loader;
	protected PoiInfo poiItem;
	protected String subName;
	protected DrawableButton leftButton;
	protected DrawableButton centerButton;
	protected NaviGotoButton rightButton;
	protected FavoriteManager settings;

	/**
	 * Static accessors let the anonymous NaviAsyncTask read and replace this activity's private
	 * dialog.
	 */
	static AlertDialog getDialog(PoiInfoActivity2 activity) {
		return activity.dialog;
	}
	
	static void setDialog(PoiInfoActivity2 activity, AlertDialog dialog) {
		activity.dialog = dialog;
	}

	/**
	 * Entry types 1 and 2 save home, every other type saves office, matching the messages in
	 * openHomeOrShortcut; modePair is the listener's type, 0 by default and 1 once a position or
	 * keyword was resolved.
	 */
	void startPlanning(String title, String address, String area, int x, int y, int roadId, int modePair) {
		if (entryType == 1 || entryType == 2) {
			SettingsStore.setHomeLocation(this, modePair, address, title, area, x, y, roadId);
		} else {
			SettingsStore.setOfficeLocation(this, modePair, address, title, area, x, y, roadId);
		}
	}

	protected boolean isPositionMode() {
		return (dataDisplayType == modeTwo) && wgs84Position != null;
	}

	protected boolean isPoiMode() {
		return (dataDisplayType == modeZero) && poiItem != null;
	}

    /**
     * Hook to let subclasses handle route planning results.
     * Return true when the result has been consumed and default error handling should be skipped.
     */
    public boolean isTaskHandled(ResultCode achResult) {
        return false;
    }

	protected boolean isExtraMode() {
		return (dataDisplayType == 3) && (null != extraInfo);
	}

	/**
	 * A coupon alone makes this true, whatever the display type and even when wgs84Position is
	 * null.
	 */
	protected boolean hasFavData() {
		return (dataDisplayType == modeOne && (wgs84Position != null))
				|| (couponInfo != null);
	}

	/**
	 * isNaviMode is read once, when the task is built, so shouldSkipRoute reports the state from
	 * before planning started. Each call creates a new cached thread pool to run the task.
	 */
	protected void runRouteTask() {
		showAlertByTitle(subtitle, ResourceIds2.LABEL_ROUTE_PLAN);
		final boolean routePlanned = RouteGuide.isNaviMode();
		NaviAsyncTask task = new NaviAsyncTask(this) {

			@Override
			public void onRoutePlanError(ResultCode achResult) {
                // The subclass hook runs first; the default error handling runs only when the hook
                // returns false.
                if (isTaskHandled(achResult)) {
                    return;
                }
				super.onRoutePlanError(achResult);
			}

			@Override
			protected Object doInBackground(Object... params) {
				
				// The session is chosen on the background thread, and the task itself is passed as
				// the planning callback.
				RouteTargetManager session = getRouteSession();
				RouteGuide.planRouteOrDefault(
						PoiInfoActivity2.this,
						session, 
						isGuidanceAble(),
						this);
				
				return null;
			}

			@Override
			public void onFinished() {
				// Dismisses whichever dialog is stored at finish time, which prepareUi may have
				// replaced.
				NaviAsyncTask.dismissDialog(getDialog(PoiInfoActivity2.this));
			}

			@Override
			public void launchIntent(Intent intent) {
				PoiInfoActivity2.this.startActivity(intent);
				// afterLaunch runs only after the planned-route intent has been started.
				PoiInfoActivity2.this.afterLaunch();
			}

			@Override
			public void prepareUi() {
				// A new progress dialog is made when none is stored or the stored one is not
				// showing; a showing one is reused, so two dialogs never stack.
				if (getDialog(PoiInfoActivity2.this) != null) {
					if (!getDialog(PoiInfoActivity2.this).isShowing())
						setDialog(PoiInfoActivity2.this, createProgressDialog(PoiInfoActivity2.this));
				} else {
					setDialog(PoiInfoActivity2.this, createProgressDialog(PoiInfoActivity2.this));
				}

			}

			@Override
			protected boolean shouldSkipRoute() {
				return routePlanned;
			}

		};
		task.executeOnExecutor(Executors.newCachedThreadPool());
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		return loader;
	}

	/**
	 * which is the tapped index in ROUTE_OPTIONS, shown when the session has a destination only: 0
	 * sets the destination, 1 sets it directly, 2 sets the previous destination, and anything else
	 * just closes the dialog.
	 */
	void onRouteOption(DialogInterface dialog, int which) {
		RouteTargetManager session = getRouteSession();
		TargetPoint route = getRouteInfo();
		switch (which) {
		case 0:
			session.setDestination(route);
			runRouteTask();
			break;
		case 1:
			session.setDestinationDirect(route);
			runRouteTask();
			break;
		case 2:
			session.setPreviousDestination(route);
			runRouteTask();
			break;
		default:
			dialog.dismiss();
			break;
		}
	}

	/**
	 * Used for a full session with SIMPLE_OPTIONS, which has no plain destination entry, so
	 * indices shift: 0 is direct and 1 is previous.
	 */
	void onSimpleOption(DialogInterface dialog, int which) {
		RouteTargetManager session = getRouteSession();
		TargetPoint route = getRouteInfo();
		switch (which) {
		case 0:
			session.setDestinationDirect(route);
			runRouteTask();
			break;
		case 1:
			session.setPreviousDestination(route);
			runRouteTask();
			break;
		default:
			dialog.dismiss();
			break;
		}
	}

	/**
	 * With a navigation action available, a simulation starts; otherwise the session state
	 * decides: an empty session plans straight to this place, other known states first ask through
	 * an option dialog.
	 */
	protected void startNavigation() {
		if (hasNaviAction()) {
			startSimulate();
		} else {
			RouteTargetManager session = getRouteSession();
			RouteTargetManager.RouteState condition = session.getState();
			switch (condition) {
			case EMPTY:
				setDestination();
				break;
			case DEST_ONLY:
				showFirstOptions();
				break;
			case FULL:
				showSecondOptions();
				break;
			default:
				break;
			}
		}
	}

	protected void afterLaunch() {
	}
	
	protected void startSimulate() {
		startActivity(UISetSimulate.createIntent(this, getRouteInfo()));
	}

	/**
	 * getRouteInfo returns null when no mode matches, and that null is handed to the session as
	 * is.
	 */
	protected void setDestination() {
		RouteTargetManager session = getRouteSession();
		TargetPoint route = getRouteInfo();
		
		session.setDestinationDirect(route);
		runRouteTask();
	}

	/**
	 * getMapPoint gives 0,0 when no mode supplies a point, and those coordinates are passed on.
	 */
	void openAroundSearch() {
		int[] point = getMapPoint();
		if (point == null) {
			return;
		}
		Intent intent = UIInfoAroundQuick.createIntent(this, point[0], point[1]);
		startActivity(intent);
	}

	/**
	 * A new ReservationManager is made on every call and stored in loader, so the latest one is
	 * what survives a configuration change; the local subName shadows the field.
	 */
	protected void loadNdbResult() {
		if (ndbResult != null) {
			String subName = ndbResult.name1;
			loader = new ReservationManager(this);
			loader.startDatePicker(this, ndbResult, 4, subName, getDestinationCode());
		} else {
			onEmptyState();
		}
	}

	public void createDialog() {
		this.dialog = NaviAsyncTask.createProgressDialog(this);
	}

	/**
	 * items is an array resource id; the listener receives the tapped index.
	 */
	void showOptionDialog(int items, DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builter = new AlertDialog.Builder(this);
		builter.setTitle(ResourceIds2.TITLE_OPTIONS);
		builter.setItems(items, listener);
		builter.show();
	}

	protected void showFirstOptions() {
		showOptionDialog(ArrayResources.ROUTE_OPTIONS, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				onRouteOption(dialog, which);
			}
		});
	}

	protected void showSecondOptions() {
		showOptionDialog(ArrayResources.SIMPLE_OPTIONS, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				onSimpleOption(dialog, which);
			}
		});
	}

    /**
     * findViewById returns null when a layout lacks a button, which is why later methods check
     * these fields.
     */
    @Override
	public void prepareLayout() {
		super.prepareLayout();
		leftButton = (DrawableButton) findViewById(ResourceIds.btnLeft);
		centerButton = (DrawableButton) findViewById(ResourceIds.btnCenter);
		rightButton = (NaviGotoButton) findViewById(ResourceIds.btnRight);
	}

	protected void saveTargetName() {
		if (isNonEmpty(targetName)) {
			settings.setMemoFromCache(targetName);
		}
	}

	/**
	 * Type codes: 1 when a navigation action exists, 2 for entry types one to four (saves
	 * home/office), 3 for entry type 5 (adds to a trip), 0 otherwise. For types 2 and 3 the
	 * listener set here replaces any earlier one, so whichever of this method and
	 * bindClickListeners runs last decides the click.
	 */
	public void updateNaviButton() {
		if (rightButton == null) {
			return;
		}
		if (PackageVariant.ChannelCheck.isNotStore(this)) {
			rightButton.setLeftDrawable(DrawableRes.LEFT_ICON);
		}
		if (hasNaviAction()) {
			rightButton.setType(1);
		} else if (isEntryTypeOneToFour()) {
			rightButton.setType(2);
			rightButton.setOnClickListener(createRouteClickListener());
		} else if (isEntryType5()) {
			rightButton.setType(3);
			rightButton.setOnClickListener(createTripClickListener());
		} else {
			rightButton.setType(0);
		}
	}

	protected void onPrepare() {
	}
	
	/**
	 * The prepare hook runs before the left button is restyled from the updated favourite state.
	 */
	protected void onGoClick() {
		onPrepare();
		setupButton(leftButton);
		FavoriteManager.FavoriteDbMaintenance.hasPendingSync();
	}
	
	protected void onEmptyState() {
	}

	/**
	 * The left button passes a login check first. isRouteAllowed is evaluated before
	 * settings.isFull, so the favourite record is written on every click, and a failed write with
	 * a full store shows a retry dialog. The right button's types 0, 1 and 3 all start navigation;
	 * type 2 does nothing through this listener.
	 */
	@Override
	public void bindClickListeners() {
		if (isNotNull(leftButton)) {
			leftButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					if (NavigationHelper.shouldShowLoginDialog(PoiInfoActivity2.this)) {
						NavigationHelper.showLoginDialogIfNeeded(PoiInfoActivity2.this, 5, false);
						return;
					}

					if (!isRouteAllowed() && settings.isFull()) {
						showRetryDialog();
					} else {
						onGoClick();
					}
				}
			});
		}
		if (centerButton != null) {
			centerButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					loadNdbResult();
					showAlertByTitle(subtitle, ResourceIds2.LABEL_RESERVATION);
				}
			});
			// The center button's listener is still attached even when this hides it.
			if (PackageVariant.ChannelCheck.isNotStore(this)) {
				centerButton.setVisibility(View.GONE);
			}
		}
		if (isNotNull(rightButton)) {
			rightButton.setOnClickListener(new View.OnClickListener() {
				

				public void onClick(View v) {
					switch (rightButton.getType()) {
					case 1:
						startNavigation();
						break;
					case 3:
						startNavigation();
						break;
					case 0:
						startNavigation();
						break;
					default:
						break;
					}
				}
			});
		}
	}

	/**
	 * Entry 1 returns to UIHome and entry 2 to the shortcut settings, both with a home message;
	 * entry 3 returns to UIHome and any other value to settings, both with an office message.
	 */
	void openHomeOrShortcut() {
		int msgRes;
		Class<?> back;
		switch (entryType) {
		case 1:
			msgRes = ResourceIds2.MSG_HOME_SAVED;
			back = UIHome.class;
			break;
		case 2:
			msgRes = ResourceIds2.MSG_HOME_SAVED_FROM_SETTINGS;
			back = UIPrefSettingHomeShortcut.class;
			break;
		case 3:
			msgRes = ResourceIds2.MSG_OFFICE_SAVED;
			back = UIHome.class;
			break;
		default:
			msgRes = ResourceIds2.MSG_OFFICE_SAVED_FROM_SETTINGS;
			back = UIPrefSettingHomeShortcut.class;
			break;
		}
		
		AppUtils.showToastRes(this, msgRes);
		Intent intent = new Intent(this, back);
		// CLEAR_TOP reuses an existing instance of the target screen and removes the activities
		// above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		
	}

	protected void setupButton(DrawableButton button) {
		if (PackageVariant.ChannelCheck.isNotStore(this)) {
			button.setBackgroundResource(DrawableRes.BUTTON_BACKGROUND);
		}
		settings.setBookmarkIcon(this, button, isRouteAllowed());
	}

	/**
	 * Every call writes the favourite record using the current name, keyword and position; the
	 * result is whether that update succeeded.
	 */
	protected boolean isRouteAllowed() {
		boolean allowed = settings.updateFavoriteRecord(getFromName(),
				getKeyword(), getPosition());
		return allowed;
	}

	/**
	 * POI mode yields the POI's tel field, favourite data yields the admin area name of the
	 * position, and any other case yields an empty string.
	 */
	protected String getKeyword() {
		return isPoiMode() ? poiItem.tel : hasFavData() ? SearchFacade.AdminAreas.adminNameOf(wgs84Position) : "";
	}

	protected GeoPoint getPosition() {
		return isPoiMode() ? GeoPoint.fromNdbResult(ndbResult) : hasFavData() ? wgs84Position : null;
	}

	void showRetryDialog() {
		AppDialogs.createRetryDialog(this, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				onGoClick();
			}
		}).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		updateNaviButton();
		saveTargetName();
		restoreLoader();
	}
	
	@Override
	public void onRestoreExtras(Bundle parameters) {
		if (parameters == null) return;
		ndbResult = parameters.getParcelable("ndbResult");
		icon = parameters.getParcelable("Icon");
		dataDisplayType = parameters.getInt("DataDisplayType");
		targetName = parameters.getString("WGS84TargetName");
		iconDisplayType = parameters.getInt("IconDisplayType");
		wgs84Position = parameters.getParcelable("WGS84KwPostion");	
		poiItem = SearchFacade.buildDetail(ndbResult);
	}

	public String getAddress() {
		return addressName;
	}

	/**
	 * The captured fields live as long as the listener, so values from an earlier click stay
	 * unless overwritten. Sources are tried in order: POI info, then a position with any non-zero
	 * coordinate, then the stored keyword. For example, (0, 5) takes the position branch, while
	 * (0, 0) or null falls to the keyword; with no keyword the defaults are saved.
	 */
	public View.OnClickListener createRouteClickListener() {
		return new View.OnClickListener() {
			int type = 0;
			int roadId = 0;
			int x = 0;
			int y = 0;
			
			String title = "";
			String address = "";
			String area = "";

			@Override
			public void onClick(View v) {
				
				PoiInfo poiInfo = getPoiItem();
				
				if (isNotNull(poiInfo)) {
					applyPoiInfo(poiInfo);
					if (isPositionMode()) {
						title = getFromName();
					}
				} else if (wgs84Position != null && (wgs84Position.getX() != 0 || wgs84Position.getY() != 0)) {
					applyPosition(wgs84Position);
				} else if (wgs84Position == null || (wgs84Position.getX() == 0 || wgs84Position.getY() == 0)) {
					if (settings.getKeyword() != null) {
						String keyword = settings.getKeyword();
						if (!applySearchKeyword(keyword)) {
							Toast.makeText(PoiInfoActivity2.this, ResourceIds2.MSG_NO_ADDRESS, Toast.LENGTH_SHORT).show();
							return;
						}
					}
				}
				
				startPlanning(title, address, area, x, y, roadId, type);
				openHomeOrShortcut();
				
			}
				
			// The first search hit supplies the map coordinates and admin name; the keyword itself
			// becomes the address and type becomes 1.
			boolean applySearchKeyword(String keyword) {
				boolean apply = false;
				NDB_RESULT poiItem = SearchFacade.searchFirst(keyword);
				if (poiItem != null) {
					title = getRouteInfo().getName();
					address = keyword;
					area = CitusApi.ADMIN_GetName(poiItem.x, poiItem.y);
					x = poiItem.x;
					y = poiItem.y;
					apply = true;
					type = 1;
				}
				return apply;
			}
			
			// Converts to map coordinates and uses the formatted coordinate as the address; a
			// non-empty stored keyword that finds a search hit then replaces the address.
			void applyPosition(GeoPoint wgs84Position) {
				Point pt = CitusApi.convertWgs84LonLatToMap(wgs84Position);
				title = getRouteInfo().getName();
				address = PoiInfoActivity2.this.wgs84Position.formatCoordinate();
				area = SearchFacade.AdminAreas.adminNameOf(wgs84Position);
				x = pt.x;
				y = pt.y;
				type = 1;
				if (settings.getKeyword() != null
						&& settings.getKeyword().length() > 0) {
					String keyword = settings.getKeyword();
					if (SearchFacade.searchFirst(keyword) != null) {
						address = keyword;
						title = getRouteInfo().getName();
					} 
				}
			}
			
			// The zip code becomes the area only when a title is also present; a non-null but
			// empty category sets type 1 and puts tel in area. The address comes from addressName
			// and falls back to tel when that is null.
			void applyPoiInfo(PoiInfo poiInfo) {
				if (isNotNull(poiInfo.title) && isNotNull(poiInfo.zipCode)) {
					area = poiInfo.zipCode;
				}
				if (isNotNull(poiInfo.result)) {
					roadId = poiInfo.result.roadid_and_se;
					x = poiInfo.result.x;
					y = poiInfo.result.y;
				}
				if (isNotNull(poiInfo.category) && poiInfo.category.length() == 0) {
					type = 1;
					area = poiInfo.tel;
				}
				title = poiInfo.title;
				address = getAddress();
				if (address == null) {
					address = poiInfo.tel;
				}
			}
		};
	}

	public PoiInfo getPoiItem() {
		return poiItem;
	}

	/**
	 * Unlike the click listeners, a bare position is used only when both coordinates are non-zero,
	 * unless favourite or position mode applies; with nothing usable the array stays 0,0.
	 */
	public int[] getMapPoint() {
		int[] point = new int[2];
		if (isPoiMode()) {
			point[0] = ndbResult.x;
			point[1] = ndbResult.y;
		} else {
			if (wgs84Position != null && (hasFavData() || isPositionMode()
					|| (wgs84Position.getX() != 0 && wgs84Position.getY() != 0))) {
				Point pt = CitusApi.convertWgs84LonLatToMap(wgs84Position);
				point[0] = pt.x;
				point[1] = pt.y;
			}
		}
		return point;
	}
	
	/**
	 * resume reattaches the retained reservation flow to this new activity instance.
	 */
	protected void restoreLoader() {
		Object object = this.getLastCustomNonConfigurationInstance();
		if (object != null && (object instanceof ReservationManager)) {
			try {
				loader = (ReservationManager) object;
				loader.resume(this);
			} catch (ClassCastException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The secondary options are used while navigation mode is on, the primary ones otherwise.
	 */
	public RouteTargetManager getRouteSession() {
		return RouteGuide.isNaviMode() ? RouteGuide.getSecondaryOptions() : RouteGuide.getPrimaryOptions();
	}

	/**
	 * POI mode builds from ndbResult; favourite, position and extra modes build from wgs84Position
	 * and targetName, where the position can be null in extra or coupon cases; anything else gives
	 * null.
	 */
	protected TargetPoint getRouteInfo() {
		TargetPoint routeInfo;
		if (isPoiMode()) {
			routeInfo = new TargetPoint(ndbResult);
		} else if (hasFavData() || isPositionMode() || isExtraMode()) {
			routeInfo = new TargetPoint(wgs84Position, targetName);
		} else {
			routeInfo = null;
		}
		return routeInfo;
	}
	
	protected String getPoiName() {
		return isPoiMode() && poiItem != null ? poiItem.address : "";
	}

	/**
	 * A stored memo wins; fallbacks apply only when the memo is exactly empty, so a null memo is
	 * returned as null.
	 */
	protected String getFromName() {
		String title = settings.getMemo();
		if (title != null && title.length() == 0) {
			if (isPoiMode()) {
				if (poiItem != null) {
					title = poiItem.title;
				}
			} else if (hasFavData() || isExtraMode()) {
				title = targetName;
			} else {
				title = "";
			}
		}
		return title;
	}

	/**
	 * Builds an Attraction, adds it to the current plan, opens the trip attraction list and closes
	 * this screen.
	 */
	public View.OnClickListener createTripClickListener() {

		return new View.OnClickListener() {

			String title = "";
			String address = "";
			String phone = "";
			String ubCode = "";

			@Override
			public void onClick(View v) {

				Attraction data = buildAttraction();

				if (data == null) {
					return;
				}

				openTrip(data);

			}

			// The attraction is added to the plan before the trip screen starts; finish removes
			// this detail screen from the back stack.
			void openTrip(Attraction data) {

				if (data == null)
					return;

				Intent intent = new Intent(PoiInfoActivity2.this, UITripAttractions.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("bundle_from", 2);
				intent.putExtra("bundle_get_pos_from_tab", true);
				String id = SettingsStore.FavoritePrefs.getCurrentPlanId(PoiInfoActivity2.this);
				PlanStore.addPoiToPlan(PoiInfoActivity2.this, id, data);
				intent.putExtra("trip_uploadPlanData", data);
				startActivity(intent);

				PoiInfoActivity2.this.finish();
			}

			// Uses the same source order as the route listener. A still-null position is filled
			// from getRouteInfo and written into the activity field. Coordinates are scaled by 1E6
			// and truncated to int, Y first: 37.5 becomes 37500000.
			Attraction buildAttraction() {

				PoiInfo poiInfo = getPoiItem();

				if (isNotNull(poiInfo)) {
					applyPoiInfo(poiInfo);

					if (isPositionMode()) {
						title = getFromName();
						address = poiInfo.address;
						phone = poiInfo.tel;
					}
				} else if (wgs84Position != null && (wgs84Position.getX() != 0 || wgs84Position.getY() != 0)) {
					applyPosition(wgs84Position);
				} else if (wgs84Position == null || (wgs84Position.getX() == 0 || wgs84Position.getY() == 0)) {
					if (settings.getKeyword() != null) {
						String keyword = settings.getKeyword();
						if (!applySearchKeyword(keyword)) {
							Toast.makeText(PoiInfoActivity2.this, ResourceIds2.MSG_NO_ADDRESS, Toast.LENGTH_SHORT).show();
							return null;
						}
					}
				}

				Attraction data = null;

				if (wgs84Position == null) {
					TargetPoint routeInfo = getRouteInfo();
					if (routeInfo == null) {
						return null;
					}
					wgs84Position = routeInfo.getLonLat();
				}

				if (ubCode == null) {
					ubCode = "";
				}

				if (address == null) {
					address = "";
				}
				data = new Attraction(title,
						(int) (wgs84Position.getY() * 1E6),
						(int) (wgs84Position.getX() * 1E6),
						phone,
						address,
						1,
						1,
						"",
						ubCode);

				return data;

			}
			
			// Here the matched keyword is stored as the phone value, not as the address.
			boolean applySearchKeyword(String keyword) {
				boolean apply = false;
				NDB_RESULT poiItem = SearchFacade.searchFirst(keyword);
				if (poiItem != null) {
					title = getRouteInfo().getName();
					phone = keyword;
					apply = true;
				}
				return apply;
			}

			void applyPosition(GeoPoint wgs84Position) {

				title = getRouteInfo().getName();
				phone = "";
			}

			// The phone is taken from tel only when the ubcode is exactly empty; a null or
			// non-empty ubcode clears it.
			void applyPoiInfo(PoiInfo poiInfo) {
				title = poiInfo.title;
				address = poiInfo.address;
				ubCode = poiInfo.getUbCode();

				if (poiInfo.getUbCode() != null && poiInfo.getUbCode().isEmpty()) {
					phone = poiInfo.tel;
				} else {
					phone = "";
				}
			}

		};
	}

	@Override
	public void onPostSetup() {
		this.settings = FavoriteManager.getInstance(this);
	}

	/**
	 * Later sources override earlier ones: extraInfo's code beats the coupon description, which
	 * beats the POI body ubcode, which beats an empty string; for example, with both a coupon and
	 * extraInfo set, ukCode is returned.
	 */
	protected String getDestinationCode() {
		String destCode = (isPoiMode() && isNotNull(poiItem) && isNotNull(poiItem.bodyInfo)) ? poiItem.bodyInfo.ubcode : "";
		destCode = (isNotNull(couponInfo)) ? couponInfo.getDescription() : destCode;
		destCode = (isNotNull(extraInfo)) ? extraInfo.ukCode : destCode;
		return destCode;
	} 
	
}
