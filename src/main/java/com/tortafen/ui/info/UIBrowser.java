/*
 * Shows a web page inside the app in a WebView. createIntent stores the page title and address
 * under the same keys that onRestoreExtras reads back. On a fresh start, onCreate loads the
 * address if the network is up and otherwise offers a settings dialog. The WebView callbacks drive
 * the progress bar and the title, and rebuild the options menu from the back and forward history.
 * On a configuration change the page state goes into a bundle while the layout and clients are
 * rebuilt, and is then restored.
 */
package com.tortafen.ui.info;

import app.base.ActionMenuHelper;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import res.StringIds;
import app.util.AppDialogs;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.tortafen.api.utility.UtilityApi;
import com.tortafen.ui.BaseActivity;

/**
 * The Activity used to present in-app web page
 * 
 */
public class UIBrowser extends BaseActivity {
		
	private WebView webView;
	private String pageUrl;		
	private String pageTitle;
	private ProgressBar progressBar;
	/**
	 * This flag is not read or written anywhere in this class.
	 */
	private boolean initialized = false;

	/**
	 * Create the intent used to send web address to launch this activity
	 * 
	 * @param context the source context
	 * @param urlTitle the page title to show
	 * @param address the page address to load
	 * @return intent created with given title and address data
	 * 
	 */
	public static Intent createIntent( Context context, 
			String urlTitle, 
			String address ) 
	{
		Intent intent = new Intent( context, UIBrowser.class );
		intent.putExtra( "page_title_name", urlTitle );
		// The keys must match the ones read in onRestoreExtras, or the page opens with no address
		// or title.
		intent.putExtra( "BrowserUrl", address );
		return intent;
	}
	
	private void loadInitialUrl() {
		// Without a connection nothing is loaded; a dialog that leads to settings is shown
		// instead.
		if ( UtilityApi.isNetworkConnected( this ) ) {
			this.webView.loadUrl( this.pageUrl );
		}		
		else {
			AppDialogs.createSettingsPromptDialog( this ).show();
		}
	}
	
	public void onUrlStarted( String url ) {
	
	}
	
	/**
	 * Titles rejected by UtilityApi.isValidString are skipped, so the current title stays.
	 */
	protected void updateTitle( String pageTitle ) {
		
		if ( !UtilityApi.isValidString( pageTitle ) )
			return;
		
		setTitle(  pageTitle );
	}
	
	public void refreshMenuState() {
		
		int actionMenuEvent = 0;
		
		// Runs only after onCreateOptionsMenu has stored the menu and the views exist; before
		// that, nothing happens.
		if ( this.optionsMenu != null
				&& this.webView != null ) {
			
			// menu event depends on which directions the page history allows
			if ( this.webView.canGoBack()
					&& this.webView.canGoForward() ) {							
				actionMenuEvent = 1073741828;
			}
			else if ( this.webView.canGoBack() 
					&& !this.webView.canGoForward() ) {
				actionMenuEvent = 1073741829;
			}
			else if ( !this.webView.canGoBack() 
					&& this.webView.canGoForward() ) {				
				actionMenuEvent = 1073741830;
			}
			else {
				actionMenuEvent = 1073741831;
			}
			
			// The menu is cleared first so that the items for the new history state replace the
			// old ones instead of adding to them.
			this.optionsMenu.clear();
			setMenuResId( actionMenuEvent );
			ActionMenuHelper.addActionItems( this.optionsMenu, actionMenuEvent );
		}
	}
	
	@Override
	public void prepareLayout() {
		super.prepareLayout();
		this.progressBar = ( ProgressBar ) findViewById( ResourceIds.browserProgress );
		this.webView = ( WebView ) findViewById( ResourceIds.browserWebView );
	}
	
	@Override
	public void bindClickListeners() {

		 // Called again after a configuration change, so these settings are applied to each newly
		 // found WebView.
		 final WebSettings settings = this.webView.getSettings();
		 settings.setDomStorageEnabled(true);
		 settings.setDatabaseEnabled(true);
		 settings.setLayoutAlgorithm( WebSettings.LayoutAlgorithm.SINGLE_COLUMN );
		 settings.setJavaScriptEnabled( true );
		 settings.setUseWideViewPort( true );
		 settings.setLoadWithOverviewMode( true );
		 settings.setSupportZoom( true );
		 settings.setBuiltInZoomControls( true );
		 settings.setDisplayZoomControls( false );
		 settings.setRenderPriority(WebSettings.RenderPriority.HIGH); 
		 settings.setCacheMode( WebSettings.LOAD_DEFAULT );
		 settings.setDomStorageEnabled(true);
		 
		 this.webView.setWebChromeClient( new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {				
				progressBar.setProgress( newProgress );
				super.onProgressChanged(view, newProgress);
			}
			 });
		 
		 this.webView.setWebViewClient( new WebViewClient() {
			 
			 @Override
			 public void onPageFinished( WebView view, String url ) {				 
				 progressBar.setVisibility( View.GONE );
					
				 // A title passed in the intent always wins over the page's own title.
				 if ( pageTitle != null ) 
					 setTitle( pageTitle );
				 else
					 updateTitle( view.getTitle() );					
						
				super.onPageFinished( view, url );
				// Refreshes the menu once a load ends, because that is when the back and forward
				// history can have changed.
				refreshMenuState();
			 }
			 
			 @Override
			 public void onPageStarted(WebView view, String url, Bitmap favicon) {				 
				 progressBar.setVisibility( View.VISIBLE );
				 				 
				 if ( pageTitle != null ) 
					 setTitle( pageTitle );
				 else 
					 updateTitle( view.getTitle() );
				 
				 onUrlStarted( url );				 				 
				 super.onPageStarted( view , url, favicon );				 
			 }
			 
			 @Override
			 public void onReceivedError( WebView view, int errorCode, String description,
					String failingUrl) {
				 
				// A failed load still refreshes the menu, so the history buttons match the pages
				// that did load.
				refreshMenuState();
			 }
			 
			 @Override
			 public boolean shouldOverrideUrlLoading( WebView view, String url ) {				 
				 try {
					 // Each link opens in this same view; returning true stops the system from
					 // handing the address to another app.
					 view.loadUrl( url );
				 }
				 catch ( Exception e ) {
					 e.printStackTrace();
				 }
				 return true;
			 }
			 
		 });		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	
		super.onConfigurationChanged(newConfig);
		// Saves the history before setContentView swaps in a new WebView, which would otherwise
		// start blank.
		Bundle webState = new Bundle();
		this.webView.saveState( webState );
		setContentView( getLayoutId() );
		prepareLayout();
		bindClickListeners();
		// Restores into the WebView that prepareLayout found after the new content view was set.
		this.webView.restoreState( webState );
	}
	
	@Override
	protected void onCreate( final Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		updateTitle( this.pageTitle );
		// When an instance state exists, the page comes back through onRestoreInstanceState
		// instead of being loaded again.
		if ( savedInstanceState == null )
			loadInitialUrl();
	}
	
	@Override
	public boolean onCreateOptionsMenu( final Menu menu ) {
		
		// Only the first menu is kept; items are added later by refreshMenuState, not here.
		if ( this.optionsMenu == null )
			this.optionsMenu = menu;
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected( final MenuItem item ) {
		
		super.onOptionsItemSelected( item );
		// The first two ids log an analytics event and then move forward or back in the history;
		// the third reloads the page. Every item is reported as handled.
		switch( item.getItemId() ) {
			case 1073741825:
				showAlertByTitle( "UiBrowser", StringIds.browserPageNavigate );
				this.webView.goForward();
				break;
						
			case 1073741826:
				showAlertByTitle( "UiBrowser", StringIds.browserPageNavigate );
				this.webView.goBack();
				break;
				
			case 1073741827:
				this.webView.reload();
				break;
		}
		return true;
	}
	
	@Override
	protected void onRestoreInstanceState( Bundle savedInstanceState ) {
		super.onRestoreInstanceState(savedInstanceState);
		this.webView.restoreState( savedInstanceState );
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
	}
	
	@Override
	protected void onSaveInstanceState( Bundle outState ) {
		super.onSaveInstanceState( outState );
		this.webView.saveState( outState );
	}
	
	@Override
	public void onRestoreExtras( Bundle extras ) {
		
		// Without extras, the address and title stay null.
		if ( extras == null )
			return;
		
		this.pageUrl = extras.getString( "BrowserUrl" );
		this.pageTitle = extras.getString( "page_title_name" );		
	}
	
	@Override
	public int getLayoutId() {
		return LayoutIds.browser;
	}

	@Override
	public String getActivityName() {
		return "UiBrowser";
	}
}
