/*
 * Shows a single address or search-result point with its title, region, detail and photo, and lets
 * the user save it as a favorite, remove it, book it or open it on the map. onCreate fills the
 * text fields from the intent's names and the search result, registers the result in history, and
 * builds poiInfo through getFavItem. The favorite flow shares requestId and poiInfo:
 * isRouteAllowed looks up or creates a record, onPrepare then removes it or starts the add flow,
 * and the add flow sets requestId through the add-favorite page or through the edit dialog. Store
 * and non-store builds take different paths through these checks.
 */
package com.tortafen.ui.info;

import app.db.ShareCallback;
import share.ShareController;

import app.res2.DimenIds;
import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import res.StringIds;
import ui.reservation.ReservationManager;
import app.settings.SearchFacade;
import util.AppUtils;
import app.util.FavoriteManager;
import app.util.IntentExtras;
import app.util.LoadCallback;
import app.util.NavigationHelper;
import app.util.PackageVariant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortafen.model.FavoriteItem;
import com.tortafen.model.GeoPoint;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.ui.UIMap;
import com.tortafen.ui.UiInfoPoiSearchList;

import kr.co.citus.engine.struct.NDB_RESULT;

/**
 * 地址資訊頁面，顯示地址搜尋結果，並提供加入我的最愛、預約與地圖檢視的功能
 */
public class UIInfoAddressInfo extends PoiInfoActivity {
	/**
	 * Favorite built from the search result by getFavItem, or loaded by id through settings.
	 */
	FavoriteItem poiInfo;

	/**
	 * Created in renderSearchResult; it receives the search result to record.
	 */
	ShareController resultRenderer;
	Button actionButton;		

	ImageView photoView;
	TextView titleView;
	TextView detailView;	
		
	/**
	 * 地址、或是區域
	 * */
	TextView regionView;
	
	ImageView thumbnailView;

	RelativeLayout contentContainer;
	LinearLayout sectionLayout;
	View dividerView;
	
	/**
	 * Shown when no icon bitmap is set.
	 */
	final int defaultPhotoRes = DrawableRes.defaultAddressPhoto;
	
	private void renderSearchResult() {
		
		// Intersections go into the history as type 15, everything else as 9 (an address).
		final int zoomLevel = ( isCurrentClass( UIInfoIntersection.class ) ) ? 15 : 9;		
		this.resultRenderer = new ShareController( this,
				new ShareCallback( this ) );
		
		// Nothing is added without a search result.
		if ( this.poiItem != null 
				&& this.poiItem.result != null ) {
			this.resultRenderer.add( this.poiItem.result, zoomLevel );
		}
	}
	
	/**
	 * Called on each create, so the sections and their divider never show on this page.
	 */
	private void hideSections() {
		this.sectionLayout.setVisibility(  View.GONE );
		this.dividerView.setVisibility( View.GONE );
	}
	
	/*
	 * Pads the content container evenly on all sides
	 */
	private void applyContentPadding() {
		if ( this.contentContainer != null ) {
			// getDimension gives pixels as a float; the cast drops the fraction, so 16.7 becomes
			// 16.
			final float paddingInPixel = getResources().getDimension( DimenIds.contentPadding );
			final int padding = (int) paddingInPixel;						
			this.contentContainer.setPadding( padding, padding, padding, padding );
		}
	}
	
	private void bindAddressFields() {		
		
		// The thumbnail is always hidden, whatever data is present.
		this.thumbnailView.setVisibility( View.GONE );
		
		if ( this.poiItem != null ) {			
							
			// Names from the intent win; the POI's tel and title fields fill only the ones that
			// are missing.
			if ( this.addressName == null )
				this.addressName = this.poiItem.tel;
			
			if ( this.subName == null )
				this.subName = this.poiItem.title;
			
			// These three search screens store title and tel the other way round, so the names are
			// swapped and the detail line is hidden.
			boolean reverseNeeded = isCurrentClass( UiInfoPoiSearch.class ) 
					|| isCurrentClass( UiInfoAddressLaneAndNumberSearch.class )
					|| isCurrentClass( UiInfoPoiSearchList.class );  
			
			if ( reverseNeeded ) {
				this.addressName = this.poiItem.title;
				this.subName = this.poiItem.tel;				
			}			
			
			final String detail = this.poiItem.memo;
			
			this.titleView.setText( this.addressName );
			this.regionView.setText( this.subName );
			this.detailView.setText( detail );
			
			if ( reverseNeeded ) {
				this.detailView.setVisibility( View.GONE );
			}
					
			// the button text is the region without commas, followed by the address unless the region already holds it
			if ( this.subName != null ) {
				// Example: region "A,B" with address "C" gives "ABC"; region "A,C" already holds
				// "C", so the result is "AC".
				if( this.subName.contains( this.addressName ) ) {
					this.addressName = this.subName.replace( ",", "" );
				}					
				else {
					this.addressName = this.subName.replace( ",", "" ) + this.addressName;
				}
			}
			
			// If no name is left, the button shows the point's coordinates instead, when a point
			// can be built.
			if ( this.addressName.length() > 0 ) {
				this.actionButton.setText( this.addressName );
			}
			else {
				GeoPoint point = buildCitusPoi();
				if ( point != null ) {
					this.actionButton.setText( point.formatCoordinate( )  );
				}
			}	
		}
	}
	
	@Override
	protected void loadNdbResult() {
		// Booking needs a favorite built from a search result; without one, a long toast is shown.
		if(getFavItem() != null) {
			String poiTitle = getFavItem().name;
			loader = new ReservationManager(this);
			loader.startDatePicker(this, getFavItem(), 15, poiTitle, getDestinationCode());
		}
		else {
			AppUtils.showLongToastAsync(this, "不支援預約功能");
		}
	}

	@Override
	public FavoriteItem getFavItem() {
		// Builds a new FavoriteItem on each call with a search result (otherwise returns null) and
		// stores it in poiInfo; isFavoriteSaved reads
		// poiInfo's coordinates.
		if ( this.poiItem == null || this.poiItem.result == null )
			return null;
		NDB_RESULT ndbResult = this.poiItem.result;
		// The map x and y of the result are turned into WGS84 coordinates for the favorite's
		// location and admin-area name.
		final GeoPoint point = CitusApi.PROJ_MaptoWGS84(
				ndbResult.x,
				ndbResult.y
				);
		
		final String adminName 
				= SearchFacade.AdminAreas.adminNameOf( point );
		
		int roadId = 0;
		// Only a positive road id is kept; zero or negative values stay 0.
		if ( this.poiItem != null ) {
			if ( this.poiItem.result != null )
				if ( this.poiItem.result.roadid_and_se > 0 )
					roadId = this.poiItem.result.roadid_and_se;
		}
		
		final int iconType 
			= this.settings.compareIcon(	
					this, this.icon );
		
		this.poiInfo = new FavoriteItem(); 
		this.poiInfo.setName( getPoiName() );
		// The phone is always stored empty for an address favorite.
		this.poiInfo.setPhone( "" );
		this.poiInfo.setAddressText( adminName );
		this.poiInfo.setIconType( iconType );
		this.poiInfo.setLocation( point );
		this.poiInfo.setAddress( this.addressName );
		this.poiInfo.setRoadId( roadId );	
		
		return poiInfo;
	}

	@Override
	public String getContentId() {
		return null;
	}

	@Override
	public String getShareText() {
		
		String tagText = "";
		
		if ( this.poiItem != null ) {
			// Example: name "Park", a newline, the coordinate label, then the formatted position;
			// without a POI the text is empty.
			tagText = getPoiName() + "\n" + 
					getString( StringIds.coordinateLabel ) + 
					getPosition().formatCoordinate();
		}
		
		return tagText;
	}

	@Override
	public String getShareTitle() {
		
		String tagTitle = "";
		
		if ( this.poiItem != null ) {
			tagTitle = getPoiName();
		}
		
		return tagTitle;
	}

	@Override
	protected void onPrepare() {
								
		// When no saved favorite exists, the add flow starts; when one does, it is removed and the
		// change is uploaded.
		if ( !isRouteAllowed() ) {			
			int kind = this.settings.resolveKind(
					isPoiMode(), 
					isPositionMode(), 
					isExtraMode(), 
					hasFavData(), 
					this.poiItem, 
					this.ndbResult, 
					this.wgs84Position, 
					this.pickHandler );
			
			boolean fromExif = isCurrentClass( UIInfoGPSPhoto.class ); 
			
			 // Non-store builds ask for a name in a dialog, while store builds open the
			 // add-favorite page and handle its result under code 6516.
			 if( PackageVariant.ChannelCheck.isNotStore(this)){
				  loadNavigationTarget( this );
			 }else{
			 	Intent intent = UIInfoFavTagAddNewFav.createIntent( this, null, getFavItem(), kind, fromExif );
				startActivityForResult( intent, 6516 );
			 }
		}		 		
		else {
			if ( this.requestId >= 0 ) {
				final FavoriteItem selectedFav 
					= this.settings.getFavoriteById( this.requestId );					
				FavoriteManager.removeFavorite(this, selectedFav);
				// Tags left with no entries are removed after the favorite is deleted.
				FavoriteManager.removeEmptyTags();
				NavigationHelper.uploadSingle(this, selectedFav, this.settings);
			}
			else {
				// With no favorite id, a no-route toast is shown instead.
				showNoRouteToast();
			}		
		}
		
	}
	
	@Override
	public void prepareLayout() {
		super.prepareLayout();
		this.actionButton = ( Button ) findViewById( ResourceIds.addressButton );
		this.titleView = ( TextView ) findViewById( ResourceIds.addressTitle );
		this.detailView = ( TextView ) findViewById( ResourceIds.addressDetail );
		this.regionView = ( TextView ) findViewById( ResourceIds.addressRegion );
		this.photoView = ( ImageView ) findViewById( ResourceIds.addressPhoto );
		this.thumbnailView = ( ImageView ) findViewById( ResourceIds.addressThumbnail );
		this.contentContainer = ( RelativeLayout ) findViewById( ResourceIds.addressContent );
		this.sectionLayout = ( LinearLayout ) findViewById( ResourceIds.addressSections );
		this.dividerView = ( View ) findViewById( ResourceIds.addressDivider );
	}
	
	@Override
	public void bindClickListeners() {
		
		super.bindClickListeners();
		
		this.actionButton.setOnClickListener( new View.OnClickListener() {
	
			@Override
			public void onClick( View v ) {
				// Without a POI the button does nothing; otherwise the map opens on the search
				// result with both names and the icon.
				if ( poiItem != null ) {				
					Intent i = PoiInfoActivity2.IntentFactory
							.createNdbIntentWithAddress( 
							UIInfoAddressInfo.this,
							UIMap.class, 
							poiItem.result, 
							addressName,
							subName,
							0 
							);
					IntentExtras.putIconExtra( i, icon );
					startActivity( i );
				}
			}
		});
	}
	@Override
	protected boolean isRouteAllowed() {

		boolean favoriteSaved = false;

		// Non-store builds use the parent's check and never create a favorite here.
		if( PackageVariant.ChannelCheck.isNotStore(this)){
			return super.isRouteAllowed();
		}
		// With a known id, the record is checked and reloaded; otherwise a favorite is added from
		// poiInfo's coordinates, so poiInfo must already be built.
		if ( requestId >= 0 ) {
			favoriteSaved = settings.existsById( requestId );
			poiInfo = settings.getFavoriteById( requestId ); 
		}		
		else {					
			requestId = settings.addByCoordinate(
					getPoiName(), 
					poiInfo.longitude, 
					poiInfo.latitude );						
			// A negative id means the add failed, and the method returns false.
			if ( requestId >= 0 ) {
				poiInfo = settings.getFavoriteById( requestId );
				favoriteSaved = true;
			}
		}
		return favoriteSaved;
	}
	@Override
	protected void onActivityResult( 
			int requestCode, 
			int resultCode,
			Intent data ) {
				
		super.onActivityResult( requestCode, resultCode, data );				
		
		// Cancelled or failed results are ignored for every request code.
		if ( resultCode != RESULT_OK )
			return;
		
		switch( requestCode ) {
			
			// result of the add-favorite page
			case 6516:
				
				if ( data != null && data.getExtras() != null ) {
					this.requestId = data.getExtras().getLong( "fav_raw_id" );
			
					// A negative id closes the page; any other id reloads poiInfo from settings.
					if ( requestId < 0 ) {
						finish();
					}
					else {
						this.poiInfo = settings.getFavoriteById( requestId );	
					}
				}
			
				break;
		}
	}
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		applyContentPadding();
		configureTitleView();		
		// Sets the menu resource id that the base activity uses for this page.
		setMenuResId( 32 );
		bindAddressFields();
		bindPhoto();
		renderSearchResult();
		hideSections();
		
		onPostSetup();
		
		// Sets the cached memo to an empty string when the page opens.
		this.settings.setMemoFromCache( "" );
		
		// Called for its side effect: poiInfo must exist before isRouteAllowed reads its
		// coordinates.
		getFavItem();
		
		openInitialDialog();
	}

	@Override
	public void onResume() {
		super.onResume();		
		setupButton( leftButton );			
	}
	
	@Override
	public void onRestoreExtras( Bundle extras ) {
		super.onRestoreExtras( extras );
		
		if ( extras != null ) {
			// These names take priority over the POI fields in bindAddressFields.
			this.addressName = extras.getString( "Address", null );
			this.subName = extras.getString( "Region", null );
		}
	}
	
	void configureTitleView() {
		if ( this.titleView != null ) {
			// Limits the title width to two ems and lets it wrap over several lines.
			this.titleView.setMaxEms( 2 );
			this.titleView.setSingleLine( false );
		}
	}
	
	@Override
	public int getLayoutId() {
		return LayoutIds.addressInfo;
	}
	
	void openInitialDialog() {		
		// If the favorite dialog is showing when the page opens, the edit dialog is opened as
		// well.
		if ( FavoriteManager.isDialogShowing() )
			loadNavigationTarget( this );
	}
	
	public GeoPoint buildCitusPoi() {
		return GeoPoint.fromPoi( poiItem );
	}

	@Override
	public String getActivityName() {
		return getString( StringIds.addressInfoTitle );
	}

	void loadNavigationTarget(  final Context context ) {		
		// The user's input arrives through onFailed, which saves the favorite with that text as
		// its name.
		FavoriteManager.showEditDialog( context, this.getPoiName(), new LoadCallback() {
			
			@Override
			public void onFailed(String outInput) {
				
				int kind = settings.resolveKind(
						isPoiMode(), 
						isPositionMode(), 
						isExtraMode(), 
						hasFavData(), 
						poiItem, 
						ndbResult, 
						wgs84Position, 
						pickHandler );
				
				boolean fromExif = isCurrentClass( UIInfoGPSPhoto.class );
				
				requestId = settings.addFavorite( 
						context, 
						outInput,
						couponInfo,
						wgs84Position,
						poiItem, 
						kind,
						icon,
						addressName,
						fromExif );
				
				// On success the mode is applied, the left button is refreshed and remote data is
				// updated; a negative id shows a failure toast.
				if ( requestId >= 0 ) {
					applyMode( kind );
					setupButton( leftButton );
					showSuccessToast();
					NavigationHelper.refreshRemote(context, false);
				}
				else showFailToast();
			}
			@Override
			public void onCompleted() {
			}
		});
	}
	
	public void bindPhoto() {
		// The icon from the intent wins; otherwise the default address photo is shown.
		if ( this.icon != null ) {
			this.photoView.setImageBitmap( this.icon );
		}
		else {
			this.photoView.setImageResource( this.defaultPhotoRes );
		}
	}
}
