package com.tortafen.ui.info;

import app.db.ShareCallback;
import controller.ShareController;

import app.res2.DimenIds;
import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import res.StringIds;
import ui.reservation.ReservationManager;
import search.GeoUtils;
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
public class UIInfoAddressInfo extends BaseFavoriteInfoActivity {
	FavoriteItem poiInfo;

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
	
	final int defaultPhotoRes = DrawableRes.defaultAddressPhoto;
	
	private void renderSearchResult() {
		
		// Intersections are rendered at zoom 15, everything else at 9.
		final int zoomLevel = ( isCurrentClass( UIInfoIntersection.class ) ) ? 15 : 9;		
		this.resultRenderer = new ShareController( this,
				new ShareCallback( this ) );
		
		// Nothing is rendered without a search result.
		if ( this.poiData != null 
				&& this.poiData.result != null ) {
			this.resultRenderer.render( this.poiData.result, zoomLevel );
		}
	}
	
	private void hideSections() {
		this.sectionLayout.setVisibility(  View.GONE );
		this.dividerView.setVisibility( View.GONE );
	}
	
	/*
	 * Pads the content container evenly on all sides
	 */
	private void applyContentPadding() {
		if ( this.contentContainer != null ) {
			final float paddingInPixel = getResources().getDimension( DimenIds.contentPadding );
			final int padding = (int) paddingInPixel;						
			this.contentContainer.setPadding( padding, padding, padding, padding );
		}
	}
	
	private void bindAddressFields() {		
		
		this.thumbnailView.setVisibility( View.GONE );
		
		if ( this.poiData != null ) {			
							
			// Values from intent extras take priority; otherwise address falls back to tel and
			// region to title.
			if ( this.address == null )
				this.address = this.poiData.tel;
			
			if ( this.region == null )
				this.region = this.poiData.title;
			
			// On these search pages title and tel swap roles and overwrite the extras, and the
			// detail line is hidden.
			boolean reverseNeeded = isCurrentClass( UiInfoPoiSearch.class ) 
					|| isCurrentClass( UiInfoAddressLaneAndNumberSearch.class )
					|| isCurrentClass( UiInfoPoiSearchList.class );  
			
			if ( reverseNeeded ) {
				this.address = this.poiData.title;
				this.region = this.poiData.tel;				
			}			
			
			final String detail = this.poiData.memo;
			
			this.titleView.setText( this.address );
			this.regionView.setText( this.region );
			this.detailView.setText( detail );
			
			if ( reverseNeeded ) {
				this.detailView.setVisibility( View.GONE );
			}
					
			// the button text is the region without commas, followed by the address unless the region already holds it
			if ( this.region != null ) {
				// Example: region "A,B" with address "C" gives "ABC"; if the region already
				// contains the address, it gives "AB".
				if( this.region.contains( this.address ) ) {
					this.address = this.region.replace( ",", "" );
				}					
				else {
					this.address = this.region.replace( ",", "" ) + this.address;
				}
			}
			
			// Empty text falls back to the point's coordinates; if no point is built, the button
			// keeps its old text.
			if ( this.address.length() > 0 ) {
				this.actionButton.setText( this.address );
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
	protected void startReservation() {
		if(getFavItem() != null) {
			String poiTitle = getFavItem().name;
			reservationManager = new ReservationManager(this);
			reservationManager.startDatePicker(this, getFavItem(), 15, poiTitle, getSearchKey());
		}
		else {
			AppUtils.showLongToastAsync(this, "不支援預約功能");
		}
	}

	@Override
	public FavoriteItem getFavItem() {
		// Builds a new FavoriteItem on each call and stores it in poiInfo; isFavoriteSaved reads
		// poiInfo's coordinates.
		NDB_RESULT ndbResult = this.poiData.result;
		final GeoPoint point = CitusApi.PROJ_MaptoWGS84(
				ndbResult.x,
				ndbResult.y
				);
		
		final String adminName 
				= GeoUtils.AdminAreas.adminNameOf( point );
		
		int roadId = 0;
		// roadId stays 0 unless the result has a positive value.
		if ( this.poiData != null ) {
			if ( this.poiData.result != null )
				if ( this.poiData.result.roadid_and_se > 0 )
					roadId = this.poiData.result.roadid_and_se;
		}
		
		final int iconType 
			= this.favManager.compareIcon(	
					this, this.photo );
		
		this.poiInfo = new FavoriteItem(); 
		this.poiInfo.setName( getPoiName() );
		// The phone is always saved as empty.
		this.poiInfo.setPhone( "" );
		this.poiInfo.setAddressText( adminName );
		this.poiInfo.setIconType( iconType );
		this.poiInfo.setLocation( point );
		this.poiInfo.setAddress( this.address );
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
		
		if ( this.poiData != null ) {
			tagText = getPoiName() + "\n" + 
					getString( StringIds.coordinateLabel ) + 
					getLocation().formatCoordinate();
		}
		
		return tagText;
	}

	@Override
	public String getShareTitle() {
		
		String tagTitle = "";
		
		if ( this.poiData != null ) {
			tagTitle = getPoiName();
		}
		
		return tagTitle;
	}

	@Override
	protected void onNavigate() {
								
		// When not yet saved, non-store variants open the edit dialog and store variants open the
		// add-favorite page.
		if ( !isFavoriteSaved() ) {			
			int kind = this.favManager.resolveKind(
					isPoiMode(), 
					isPositionMode(), 
					isExtraMode(), 
					hasFavData(), 
					this.poiData, 
					this.ndbResult, 
					this.location, 
					this.resultExtra );
			
			boolean fromExif = isCurrentClass( UIInfoGPSPhoto.class ); 
			
			 if( PackageVariant.ChannelCheck.isNotStore(this)){
				  loadNavigationTarget( this );
			 }else{
			 	Intent intent = UIInfoFavTagAddNewFav.createIntent( this, null, getFavItem(), kind, fromExif );
				startActivityForResult( intent, 6516 );
			 }
		}		 		
		else {
			// When already saved, a known record is removed and uploaded, so this works as a
			// toggle.
			if ( this.rawIndex >= 0 ) {
				final FavoriteItem selectedFav 
					= this.favManager.getFavoriteById( this.rawIndex );					
				FavoriteManager.removeFavorite(this, selectedFav);
				FavoriteManager.removeEmptyTags();
				NavigationHelper.uploadSingle(this, selectedFav, this.favManager);
			}
			else {
				startNewFavorite();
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
	public void bindListeners() {
		
		super.bindListeners();
		
		this.actionButton.setOnClickListener( new View.OnClickListener() {
	
			@Override
			public void onClick( View v ) {
				if ( poiData != null ) {				
					Intent i = PoiInfoActivity2.IntentFactory
							.createNdbIntentWithAddress( 
							UIInfoAddressInfo.this,
							UIMap.class, 
							poiData.result, 
							address,
							region,
							0 
							);
					IntentExtras.putIcon( i, photo );
					startActivity( i );
				}
			}
		});
	}
	@Override
	protected boolean isFavoriteSaved() {

		boolean favoriteSaved = false;

		// Non-store variants use the base class check.
		if( PackageVariant.ChannelCheck.isNotStore(this)){
			return super.isFavoriteSaved();
		}
		if ( rawIndex >= 0 ) {
			favoriteSaved = favManager.existsById( rawIndex );
			poiInfo = favManager.getFavoriteById( rawIndex ); 
		}		
		else {					
			// With no known record, this check adds a favorite by coordinate, so calling it can
			// create one.
			rawIndex = favManager.addByCoordinate(
					getPoiName(), 
					poiInfo.longitude, 
					poiInfo.latitude );						
			if ( rawIndex >= 0 ) {
				poiInfo = favManager.getFavoriteById( rawIndex );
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
		
		// Cancelled results are ignored.
		if ( resultCode != RESULT_OK )
			return;
		
		switch( requestCode ) {
			
			// result of the add-favorite page
			case 6516:
				
				if ( data != null && data.getExtras() != null ) {
					// getLong returns 0 when the key is missing; a negative id closes this page.
					this.rawIndex = data.getExtras().getLong( "fav_raw_id" );
			
					if ( rawIndex < 0 ) {
						finish();
					}
					else {
						this.poiInfo = favManager.getFavoriteById( rawIndex );	
					}
				}
			
				break;
		}
	}
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// Padding and title setup run before the fields are bound; sections are hidden after
		// rendering.
		applyContentPadding();
		configureTitleView();		
		setMenuResId( 32 );
		bindAddressFields();
		bindPhoto();
		renderSearchResult();
		hideSections();
		
		initViews();
		
		this.favManager.setMemoFromCache( "" );
		
		// Called for its side effect of setting poiInfo.
		getFavItem();
		
		openInitialDialog();
	}

	@Override
	public void onResume() {
		super.onResume();		
		applyFlowState( stateHolder );			
	}
	
	@Override
	public void onRestoreExtras( Bundle extras ) {
		super.onRestoreExtras( extras );
		
		if ( extras != null ) {
			this.address = extras.getString( "Address", null );
			this.region = extras.getString( "Region", null );
		}
	}
	
	void configureTitleView() {
		if ( this.titleView != null ) {
			// At most 2 ems wide, wrapping onto several lines.
			this.titleView.setMaxEms( 2 );
			this.titleView.setSingleLine( false );
		}
	}
	
	@Override
	public int getLayoutId() {
		return LayoutIds.addressInfo;
	}
	
	void openInitialDialog() {		
		// The edit dialog is opened again only if the favorite manager reports a dialog showing.
		if ( FavoriteManager.isDialogShowing() )
			loadNavigationTarget( this );
	}
	
	public GeoPoint buildCitusPoi() {
		return GeoPoint.fromPoi( poiData );
	}

	@Override
	public String getActivityName() {
		return getString( StringIds.addressInfoTitle );
	}

	void loadNavigationTarget(  final Context context ) {		
		FavoriteManager.showEditDialog( context, this.getPoiName(), new LoadCallback() {
			
			@Override
			public void onFailed(String outInput) {
				
				// The entered text becomes the favorite's name.
				int kind = favManager.resolveKind(
						isPoiMode(), 
						isPositionMode(), 
						isExtraMode(), 
						hasFavData(), 
						poiData, 
						ndbResult, 
						location, 
						resultExtra );
				
				boolean fromExif = isCurrentClass( UIInfoGPSPhoto.class );
				
				rawIndex = favManager.addFavorite( 
						context, 
						outInput,
						poiPosition,
						location,
						poiData, 
						kind,
						photo,
						address,
						fromExif );
				
				// The display and remote data are only updated when the add returned a valid id.
				if ( rawIndex >= 0 ) {
					applyDisplayMode( kind );
					applyFlowState( stateHolder );
					showSaveSuccess();
					NavigationHelper.refreshRemote(context, false);
				}
				else showSaveFailure();
			}
			@Override
			public void onCompleted() {
			}
		});
	}
	
	public void bindPhoto() {
		// Falls back to the default address drawable when there is no photo.
		if ( this.photo != null ) {
			this.photoView.setImageBitmap( this.photo );
		}
		else {
			this.photoView.setImageResource( this.defaultPhotoRes );
		}
	}
}
