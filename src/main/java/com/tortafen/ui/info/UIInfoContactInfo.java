/*
 * Shows a device contact's name, phone numbers and postal addresses as rows of text views, and
 * turns a chosen address into a map position, a route target or a saved favorite. onCreate fixes
 * the order: stored values are re-read by contact id, populateViews splits them into label/value
 * rows and fills contactDetails, then loadCoordinates and initSaveHelper use the first address.
 * Every address lookup goes through SearchFacade.searchFirst, and a null result shows a not-found
 * toast instead of going on. Favorite handling shares requestId and pendingRecord across
 * isRouteAllowed, onPrepare, promptAndSave and onActivityResult.
 */
package com.tortafen.ui.info;

import util.AppUtils;
import app.util.ContactImporter;
import app.util.DebugUtil;
import app.util.FavoriteManager;
import app.util.IntentExtras;
import app.util.LoadCallback;
import app.util.NavigationHelper;
import app.util.PackageVariant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.model.FavoriteItem;
import com.tortafen.model.GeoPoint;
import com.tortafen.model.PoiInfo;
import com.tortafen.model.TargetPoint;
import com.tortafen.navi.jni.CitusApi;
import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.UIMap;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

import kr.co.citus.engine.struct.NDB_RESULT;

import app.db.ShareCallback;
import app.res2.ColorIds;
import app.res2.DimenIds;
import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import ui.reservation.ReservationManager;
import app.settings.SearchFacade;
import share.ShareController;

public class UIInfoContactInfo extends PoiInfoActivity {
	private String contactName;
    private String phoneText;
    private String addressText;
    private long contactId;

    private TextView nameView;
    private RelativeLayout addressGroup;
    private RelativeLayout phoneGroup;
    private ImageView photoView;
    /**
     * Address used for route lookups; getRouteInfo fills it from the first address when null, and
     * the dialog listeners overwrite it with the picked entry.
     */
    private String selectedValue;

    /**
     * Number of addresses; onGoClick recomputes it from contactDetails, and isRouteAllowed uses it
     * as its retry bound.
     */
    private int itemCount;
    FavoriteItem pendingRecord;
    ShareController saveHelper;
    private int phoneCount;
    /**
     * Only read by getPoiItem; this class never assigns it, so it keeps its default 0 and the
     * first address is used.
     */
    private int selectedIndex;
    ContactDetails contactDetails;
    
    /**
     * Chooses the dialog title and item listener in showSelectionDialog, compared against the
     * MODE_ constants below.
     */
    int dialogType;
    private final String TAG2 = "UiInfoContactInfo";
    /**
     * In showSelectionDialog, 0 plans a route, 1 saves a favorite, 2 opens the map and 3 picks and
     * reloads the record.
     */
    private final int MODE_NONE = 0;
    private final int MODE_PHONE = 1;
    private final int MODE_ADDRESS = 2;
    private final int MODE_OTHER = 3;
    /**
     * Phone rows take view ids from 1 and address rows from 100, two ids per entry, so the groups
     * stay apart for up to 49 phones; two phones use ids 1 to 4.
     */
    private final int FIRST_ROW_ID = 1;
    private final int ROW_ID_BASE = 100;
    private final float LABEL_TEXT_SIZE = 18.0f;
    private final float VALUE_TEXT_SIZE = 20.0f;
    /**
     * Passed to String.split in splitStoredValues, so it is read as a regular expression.
     */
    final String ITEM_SEPARATOR = " yaWgniK, ";

    
    /** A {@link View.OnClickListener} for phone number textviews. */
    private View.OnClickListener copyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View textView) {
            	    String phoneNumber;
            	    TextView tv = (TextView) textView;
                    if (tv == null)
                            return;
                    if (tv.getText() != null) {
                            phoneNumber = tv.getText().toString();
                            AppUtils.dialPhone(UIInfoContactInfo.this, phoneNumber);  
                    }
            }
    };
    
    
    /** A {@link View.OnClickListener} for map. */
    private View.OnClickListener mapClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View textView)
		{
			TextView tv = (TextView) textView;
			if( tv == null )
				return;
			if( tv.getText() != null )
				openMap(tv.getText().toString());
		}
	};
    
    /**
     * Used by planListener: the picked address must resolve to a valid route before the parent's
     * go action runs.
     */
    protected void setSelectedAndOpen(String address) {
    	selectedValue = address;
    	openEditOrWarn();
    }
    
    public void setSaveMode() {
        dataDisplayType = 2;
    }
    
    /**
     * With more than one address the choice is deferred to the dialog; with zero or one, the first
     * address is used.
     */
    @Override
    protected void onGoClick() {
            // have multiple results
            itemCount = contactDetails.getAddresses().size();
            if (itemCount > 1) {
            	showSelectionDialog(dialogType);
            } else {
            	selectedValue = getSelectedValue();
            	// When isEntryTypeOneToFour holds, the address is resolved as a point and planning
            	// starts directly; otherwise the route is validated first.
            	if(isEntryTypeOneToFour()) {
            		selectedValue = getSelectedValue();
            		loadSelectedRecord();
            	}
            	else {
            		openEditOrWarn();
            	}
            }
    }
    
    
    @Override
    protected String getFromName()
    {
    	return this.contactName;
    }
    
    /**
     * Falls back to the first address, and returns null after a not-found toast when the search
     * finds nothing; a hit is renamed to the contact's name.
     */
    @Override
    protected TargetPoint getRouteInfo() {
    	if( selectedValue == null )
    		selectedValue = getSelectedValue();
    	TargetPoint info = null;
    	NDB_RESULT result = SearchFacade.searchFirst(selectedValue);
    	if( result != null )
    	{
    		info = new TargetPoint(result);
    		info.setName(contactName);
    	} else
    	{
            Toast.makeText(this, ResourceIds2.MSG_NOT_FOUND, Toast.LENGTH_SHORT).show();
    	}
    	return info;
    }
    
    /**
     * Leaves (0,0) when there is no address or no match; promptAndSave treats a zero X as having
     * no location.
     */
    public void loadCoordinates() {
    	String value = getSelectedValue();
    	NDB_RESULT result = (value == null) ? null : SearchFacade.searchFirst(value);
    	if( result == null )
    		wgs84Position = new GeoPoint(0.0d, 0.0d);
    	else
    		wgs84Position = CitusApi.PROJ_MaptoWGS84(result.x, result.y);
    }
    
    /**
     * buildRows never returns an empty list, so the null check is enough before taking the first
     * phone, which travels with the WGS84 position and pin icon to UIMap.
     */
    protected void openMap(String address){
    	NDB_RESULT result = SearchFacade.searchFirst(address);
    	if( result == null )
    	{
            Toast.makeText(this, ResourceIds2.MSG_NOT_FOUND, Toast.LENGTH_SHORT).show();
    	} else
    	{
        	Bitmap pinImage = BitmapFactory.decodeResource(getResources(), DrawableRes.ICON_MAP_PIN);
            GeoPoint wgsPoint = CitusApi.PROJ_MaptoWGS84(result.x, result.y);
        	
        	String phone = (contactDetails.getPhones() == null) ? "" : (String) contactDetails.getPhones().get(0);
    		Intent i = PoiInfoActivity2.IntentFactory.createPositionIntentWithPhone(this, UIMap.class, wgsPoint, getFromName(), address, phone);
            IntentExtras.putIconExtra(i, pinImage);
            startActivity(i);
    	}
    }
    
    /**
     * Order matters: loadStoredValues must refresh the text before populateViews splits it,
     * loadCoordinates needs contactDetails filled, and initSaveHelper calls getFavItem, which
     * reads wgs84Position.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMenuResId(32);
        loadStoredValues();
        populateViews();
        setupButton(leftButton);
        setSaveMode();
        loadCoordinates();
        initSaveHelper();
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	
    	setupButton(leftButton);
    }
    
    /**
     * Reads contact name, phone numbers, address and contact id from the extras
     */
    @Override
    public void onRestoreExtras(Bundle extras) {
        // Bundle.getLong gives 0 when "Contact_ID" is absent, and loadStoredValues then queries
        // with "0".
        contactName = extras.getString("Contact_NAME");
        phoneText = extras.getString("PhoneNumber");
        addressText = extras.getString("Address");
        contactId = extras.getLong("Contact_ID");

    }

    /**
     * Replaces the extras text with the contact store's lists only when their string form contains
     * the marker; otherwise the extras text is kept.
     */
    private void loadStoredValues() {
        
        String contactInfo = ContactImporter.getPostalAddresses(this, String.valueOf(contactId)).toString();
        if (contactInfo.contains(" yaWgniK")) {
            addressText = contactInfo;
        }
        String phoneInfo = ContactImporter.getPhoneNumbers(this, String.valueOf(contactId)).toString();
        if (phoneInfo.contains(" yaWgniK")) {
            phoneText = phoneInfo;
        }
    }

    /**
     * Loads the photo for the contact. 
     */
    private void loadPhoto(){
        Bitmap photoImage = BitmapFactory.decodeResource(getResources(), DrawableRes.PLACEHOLDER_PHOTO);
        int dest_w = photoImage.getWidth();
        int dest_h = photoImage.getHeight();

        final InputStream inputStream = ContactImporter.openContactPhoto(this, contactId);

        photoImage = BitmapFactory.decodeStream(inputStream);
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
            }
        }

        if(null != photoImage){
            photoView.setImageBitmap(photoImage);
            photoView.setImageBitmap(Bitmap.createScaledBitmap(photoImage, dest_w, dest_h, false));
            photoView.setPadding(10, 10, 10, 10);
        }
        
    }

    /**
     * Fills the UI with the contact's name, addresses and phone numbers
     */
    private void populateViews() {
        itemCount = 0;
        phoneCount = 0;
        
        nameView.setText(contactName);

        contactDetails = new ContactDetails();
        String[] addressArray = null;
        String[] phoneArray = null;
        
        addressArray = splitStoredValues(1, addressText);
        itemCount = (addressArray != null) ? addressArray.length : 0;
        phoneArray = splitStoredValues(0, phoneText);
        phoneCount = (phoneArray != null) ? phoneArray.length : 0;

        contactDetails.setAddresses(buildRows(addressArray, 1, ROW_ID_BASE));
        contactDetails.setPhones(buildRows(phoneArray, 0, FIRST_ROW_ID));
        if (contactDetails.getPhones() == null || contactDetails.getPhones().size() == 0)
        	phoneGroup.setVisibility(View.GONE);

        // Show contact's photo
        if (DebugUtil.isEnabled()) 
        	loadPhoto();
        
        setupButton(leftButton);
    }
    
    // Adds a label row and a value row with consecutive ids for each entry
    LinkedList buildRows(String[] array, int mode, int resourceId) {
    	LinkedList<String> rowData = null;
    	if (array == null) return null;
    	int rowId = resourceId;
    	for (String s : array) {
    		String labelValue = getFieldLabel(mode, s.substring(0,5));
    		String dataValue = null;
    		if (array.length > 1) {
    			dataValue = (s.endsWith(" yaWgniK")) ? s.substring(5, s.length() - 8) : s.substring(5, s.length());
    		} else {
    			dataValue = s.substring(5, s.length() - 8);
    		}
    		dataValue = stripWhitespace(mode, dataValue);
    		if (rowData == null) rowData = new LinkedList<String>();
    		rowData.add(dataValue);
    		addRowView(labelValue, rowId, true, mode);
    		rowId++;
    		addRowView(dataValue, rowId, false, mode);
    		rowId++;
    	}
    	return rowData;
    }
    
    /**
     * Removes every space and newline, so stored values, row text and search queries carry no
     * spaces.
     */
    private String stripWhitespace(int mode, String value) {
    	value = value.replace(" ", "");
    	value = value.replace("\n", "");
    	return value;
    }
    
    private String getSelectedValue() {
    	return getValueAt(0);
    }
    
    /**
     * Drops the first and last character, the list brackets, before splitting; split always yields
     * at least one element, so the length check only guards the null contract.
     */
    private String[] splitStoredValues(int mode, String dataValue) {
    	String[] placesArray;
    	if (dataValue.equals("[]")) {
    		return null;
    	}
    	placesArray = dataValue.substring(1, (dataValue.length()-1)).split(ITEM_SEPARATOR);
    	if (placesArray.length <= 0) return null;
    	return placesArray;
    }
    
    /**
     * Addresses know codes 0x01 and 0x02, phones know 0x01 to 0x06 and 0x0c; any other code gets
     * the "other" label of its mode.
     */
    private String getFieldLabel(int mode, String code) {
		if (1 == mode) {
			return (code.equals("0x01:")) ? getString(ResourceIds2.LABEL_ADDR_A) : (code.equals("0x02:")) ? getString(ResourceIds2.LABEL_ADDR_B) : getString(ResourceIds2.LABEL_ADDR_OTHER);
		} else {
			return (code.equals("0x01:")) ? getString(ResourceIds2.LABEL_PHONE_1) : (code.equals("0x02:")) ? getString(ResourceIds2.LABEL_PHONE_2) :
				(code.equals("0x03:")) ? getString(ResourceIds2.LABEL_PHONE_3) : (code.equals("0x04:")) ? getString(ResourceIds2.LABEL_PHONE_4) :
					(code.equals("0x05:")) ? getString(ResourceIds2.LABEL_PHONE_5) : (code.equals("0x06:")) ? getString(ResourceIds2.LABEL_PHONE_6) :
						(code.equals("0x0c:")) ? getString(ResourceIds2.LABEL_PHONE_C) : getString(ResourceIds2.LABEL_PHONE_OTHER);
		}
	}

    /**
     * Indexes the address list, so position must be within its size. A null list gives null.
     */
    private String getValueAt(int position) {
    	if (contactDetails.getAddresses() == null) return null;
    	return (String)contactDetails.getAddresses().get(position);
    }
    
    
    /**
     * getRouteInfo also supplies selectedValue when unset; a null or invalid target stops here
     * with a toast.
     */
    private void openEditOrWarn()
	{
    	TargetPoint info = getRouteInfo();
    	if( info == null || !info.isValid() )
    	{
    		Toast.makeText(this, ResourceIds2.MSG_NOT_FOUND, Toast.LENGTH_SHORT).show();
    	}	else
    	{
    		super.onGoClick();
    	}
	}
    
    /**
     * Shared by onGoClick and pickerListener: resolves selectedValue as a point, starts planning
     * through applyRecord, then runs the parent's go action.
     */
    private void loadSelectedRecord() {
        NDB_RESULT result = SearchFacade.searchFirst(selectedValue);
        if (result != null) {
            PoiInfo item = new PoiInfo(result);
            applyRecord(item);
            super.onGoClick();
        } else {
            Toast.makeText(this, ResourceIds2.MSG_NOT_FOUND, Toast.LENGTH_SHORT).show();
    	}
    }
    
    /**
     * nType is the zip code only when title and zip are both present; a present but empty category
     * swaps in the phone number and sets type 1. key is -1 when no search result is attached, and
     * the address falls back to the phone number when getAddress gives null.
     */
    private void applyRecord(PoiInfo item) {

        String nType = BaseActivity.isNotNull(item.title) && BaseActivity.isNotNull(item.zipCode) ? item.zipCode : "";
        int key = BaseActivity.isNotNull(item.result) ? item.result.roadid_and_se : -1;
        int type = 0;
        if (BaseActivity.isNotNull(item.category)) {
            if (item.category.length() == 0) {
                nType = item.tel;
                type = 1;
            }
        }

        
        
        String category = item.title;
        String address = getAddress();
        NDB_RESULT point = item.result;
        address = (address == null) ? item.tel : address;
        startPlanning(category, address, nType, point.x, point.y, key, type);
    }
    
    /**
     * The items come from the same address list the listeners index, so which maps straight to an
     * entry; a value outside 0 to 3 sets no title and no items.
     */
    private void showSelectionDialog(int selectedIndex) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        
        if(selectedIndex == MODE_NONE){
        	alert.setTitle(getString(ResourceIds2.TITLE_SELECT));
        }else if (selectedIndex == MODE_PHONE){
        	alert.setTitle(getString(ResourceIds2.TITLE_COPY));
        } else if (selectedIndex == MODE_ADDRESS){
        	alert.setTitle(getString(ResourceIds2.TITLE_MAP));
    	} else if (selectedIndex == MODE_OTHER){
    		alert.setTitle(ResourceIds2.TITLE_SELECT);
    	}
        
        DialogInterface.OnClickListener planListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				String target = ( String ) contactDetails.getAddresses().get(which);
	            setSelectedAndOpen(target);
			}
		};
        
		DialogInterface.OnClickListener viewMapListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				String target = ( String ) contactDetails.getAddresses().get(which);
	            openMap(target);
			}
		};
        
		
		DialogInterface.OnClickListener saveListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				String target = ( String ) contactDetails.getAddresses().get(which);
				savePickedValue(UIInfoContactInfo.this, target);
			}
		};
		
		
		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				
			}
		};
		
		String[] array = toStringArray(contactDetails.getAddresses());
    	if(selectedIndex == MODE_NONE)
			alert.setItems(array,planListener);
    	else if (selectedIndex ==  MODE_PHONE)
			alert.setItems(array,saveListener);
		else if (selectedIndex == MODE_ADDRESS)
			alert.setItems(array,viewMapListener);
		else if( selectedIndex == MODE_OTHER)
			alert.setItems(array, pickerListener);
			
		alert.show();
	}
    

    /**
     * The cast holds because buildRows fills the lists only with strings.
     */
    private String[] toStringArray(LinkedList array) {
        return (String[])array.toArray(new String[array.size()]);
    }
    
    
    /**
     * selectedIndex is the mode: 0 targets the phone group and 1 the address group; only these set
     * group. The first row sits below the group's top anchor and each later row below id rowId-1,
     * so rows must be added in id order.
     */
    private void addRowView(String text, int rowId, boolean isLabel,
        int selectedIndex) {
    
		int resLeftOf = 0;
		int resBelow = 0;
		int baseRowId = 0;
		View.OnClickListener listener = null;
		ViewGroup group = null;
			
		if(selectedIndex == 0){
			group = phoneGroup;
			resLeftOf = ResourceIds.PHONE_LEFT_ANCHOR;
			resBelow = ResourceIds.PHONE_TOP_ANCHOR;
			baseRowId = FIRST_ROW_ID;
			listener = copyClickListener;	
		}else if (selectedIndex ==  1){
			group = addressGroup;
			resLeftOf = ResourceIds.ADDRESS_LEFT_ANCHOR;
			resBelow = ResourceIds.ADDRESS_TOP_ANCHOR;
			baseRowId = ROW_ID_BASE;
			listener = mapClickListener;
		}
		
	
		TextView tv = new TextView(this);
		tv.setText(text);
		tv.setId(rowId);
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(
		    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layout.addRule(RelativeLayout.RIGHT_OF, resLeftOf);
		if (rowId == baseRowId) layout.addRule(RelativeLayout.BELOW, resBelow);
		else layout.addRule(RelativeLayout.BELOW, (rowId-1));
		if (!isLabel) {
		    tv.setPadding(0, 0, 0, 15);
		    // The dimension comes back in pixels and is divided by density to give dp; 30px at
		    // density 2.0 becomes 15dp.
		    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 
				   getResources().getDimension(DimenIds.TEXT_SIZE) /
				   getResources().getDisplayMetrics().density);
		    tv.setOnClickListener(listener);
		} else {
		    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 
				   getResources().getDimension(DimenIds.TEXT_SIZE) / 
				   getResources().getDisplayMetrics().density);
		    tv.setTextColor(getResources().getColor(ColorIds.TEXT_COLOR));
		}
		tv.setLayoutParams(layout);
		group.addView(tv);
    }
    
    /**
     * Holds the address and phone value lists; both are null until populateViews sets them, and
     * null means no entries.
     */
    public static class ContactDetails {
    	
    	private LinkedList addresses;
    	private LinkedList phones;
    	
    	public ContactDetails() {
    		addresses = null;
    		phones = null;
    	}
    	
    	public LinkedList getAddresses() {
			return addresses;
		}
    	public LinkedList getPhones() {
    		return phones;
    	}
    	public void setAddresses(LinkedList addresses) {
			this.addresses = addresses;
		}
    	public void setPhones(LinkedList numbers) {
			this.phones = numbers;
		}
    }
    
    /**
     * Registers the current favorite item, built from the first address and the position
     * loadCoordinates found.
     */
    private void initSaveHelper()
	{
    	saveHelper = new ShareController(this, new ShareCallback(this));
    	saveHelper.add( getFavItem(), 5);
	}
    
    /**
     * Refuses when the position is missing or its X is zero, as it is for an unresolved address.
     * The string passed to onFailed becomes the record name before insertion; a positive id is
     * kept as requestId and in extraFlag, the button shows the saved state and the remote copy is
     * refreshed, otherwise the old name is restored.
     */
    private void promptAndSave(String value)
	{
		if( wgs84Position == null || wgs84Position.getX() == 0 || wgs84Position.getX() == 0 )
		{
	        Toast.makeText(this, ResourceIds2.MSG_NO_LOCATION, Toast.LENGTH_SHORT).show();
			return;
		}
		LoadCallback callback = new LoadCallback()
		{

			@Override
			public void onCompleted()
			{
				
			}

			@Override
			public void onFailed(String data)
			{
				String oldName = pendingRecord.name;
				pendingRecord.name = data;
				long id = FavoriteManager.getInstance(UIInfoContactInfo.this).insertFavoriteRecord(pendingRecord);
				if( id > 0 )
				{
					requestId = id;
					showSuccessToast();
					leftButton.setText(getResources().getString(ResourceIds2.STATUS_SAVED));
					settings.setKeyword( getSelectedValueOf(UIInfoContactInfo.this));
					pendingRecord.extraFlag = (int) requestId;
					NavigationHelper.refreshRemote(UIInfoContactInfo.this, false);
				} else
				{
					pendingRecord.name = oldName;
					showFailToast();
				}
			}
			
		};
		pendingRecord = getFavItem();
		FavoriteManager.showEditDialog(UIInfoContactInfo.this, pendingRecord.name, callback);
	}
    
    /**
     * Package-level static wrappers around private members, used by the dialog listeners.
     */
    static void reloadSelectedRecord(UIInfoContactInfo inf)
    {
    	inf.loadSelectedRecord();
    }
    
    static String getSelectedValueOf(UIInfoContactInfo inf)
    {
    	return inf.getSelectedValue(); 
    }
    
    static void savePickedValue(UIInfoContactInfo inf, String value)
    {
    	inf.promptAndSave(value);
    }
    
    static void setSelectedValue(UIInfoContactInfo inf, String value)
	{
    	inf.selectedValue = value;
	} 
    
    
    /**
     * Used for MODE_OTHER: stores the picked address, then resolves it and starts planning.
     */
    DialogInterface.OnClickListener pickerListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface arg0, int which) {
			setSelectedValue(UIInfoContactInfo.this, (String)contactDetails.getAddresses().get(which));
			reloadSelectedRecord(UIInfoContactInfo.this);
		}
	};

	@Override
	public void bindClickListeners()
	{
		super.bindClickListeners();
	}
	
	
   /**
    * With a stored requestId, checks that the record still exists and reloads it. Otherwise it
    * clears the keyword and calls addPoiByName with the first address up to itemCount times,
    * stopping at the first positive id; with no addresses it returns false without trying.
    */
   @Override
   protected boolean isRouteAllowed()
	{
    	boolean value = false;
		if( requestId > 0 )
		{
			value = FavoriteManager.getInstance(this).existsById(requestId);
			if( value )
				pendingRecord = settings.getFavoriteById(requestId);
		} else
		{
			settings.setKeyword( "");
			for( int i = 0; i < itemCount; i++)
			{
				long id = FavoriteManager.getInstance(UIInfoContactInfo.this).addPoiByName(contactName, getSelectedValue());
				if( id > 0 )
				{
					settings.setKeyword( getSelectedValue());
					requestId = id;
					pendingRecord = settings.getFavoriteById(id);
					value = true;
					break;
				}
			}
		}
		return value;
	}
    
    /**
     * When no saved record exists, a non-store channel uses the edit dialog and a store build
     * opens the add-favorite screen with request code 6516. When one exists and has a positive
     * extraFlag, it is removed and uploaded. The button is refreshed in every case.
     */
    @Override
	protected void onPrepare()
	{
		if(! isRouteAllowed())
		{
			if( PackageVariant.ChannelCheck.isNotStore(this))
			{
				promptAndSave( getSelectedValue());
			} else
			{
				boolean fromPhoto = isCurrentClass(UIInfoGPSPhoto.class);
				pendingRecord = getFavItem();
				startActivityForResult(UIInfoFavTagAddNewFav.createIntent(
						this, null, pendingRecord, 
						5, fromPhoto), 6516);
			}
				
		} else
		{
			if( pendingRecord != null && pendingRecord.extraFlag > 0 )
			{
				FavoriteManager.removeFavorite(this, pendingRecord);
				FavoriteManager.removeEmptyTags();
				Toast.makeText(this, ResourceIds2.MSG_SAVED, Toast.LENGTH_SHORT).show();
				NavigationHelper.uploadSingle(this, pendingRecord, settings);
			} else
			{
				showNoRouteToast();				
			}
		}
		setupButton(leftButton);				
	}
    
    /**
     * The views must be found here before populateViews and loadPhoto use them.
     */
    @Override
    public void prepareLayout(){
        super.prepareLayout();
        
        nameView = (TextView) findViewById(ResourceIds.CONTACT_NAME);
        phoneGroup = (RelativeLayout) findViewById(ResourceIds.PHONE_LAYOUT);
        addressGroup = (RelativeLayout) findViewById(ResourceIds.ADDRESS_LAYOUT);
        photoView = (ImageView) findViewById(ResourceIds.CONTACT_PHOTO);
    }
    
    /**
     * Only request 6516 with an OK result is handled; a negative "fav_raw_id" closes the screen,
     * and a missing key reads as 0 and loads record 0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	if( resultCode == Activity.RESULT_OK && requestCode == 6516 && 
    			data != null && data.getExtras() != null )
    	{
    		requestId = data.getExtras().getLong("fav_raw_id");
    		new StringBuilder().append("new mRawIndex:").append(requestId);
    		if( requestId < 0 )
    			this.finish();
    		else
    			pendingRecord = settings.getFavoriteById(requestId);
    	} 
    }
   
	/**
	 * Hands a new favorite item for the current contact to the reservation date picker.
	 */
	@Override
	protected void onEmptyState() 
	{
		pendingRecord = getFavItem();
		if(pendingRecord != null){
			String title = pendingRecord.name;
			loader = new ReservationManager(this);
			loader.startDatePicker(this, pendingRecord, 5, title, getDestinationCode());
		}else{
			AppUtils.showLongToastAsync(this, "不支援預約功能");
		}
	}
	
	/**
	 * Built fresh on each call from the contact name, the first phone or "", the current position
	 * and its administrative area name, and the first address.
	 */
	@Override
	public FavoriteItem getFavItem()
	{
		FavoriteItem item = new FavoriteItem();
		item.setName(contactName);
		if( phoneCount > 0 )
			item.setPhone((String) contactDetails.getPhones().get(0));
		else
			item.setPhone("");

		item.setLocation(wgs84Position);
		String area = SearchFacade.AdminAreas.adminNameOf(wgs84Position);
		item.setAddress(getSelectedValue());
		item.setAddressText(area);
		item.setIconType(5);

		return item;
	}

	@Override
	public String getContentId()
	{
		return null;
	}

	@Override
	TargetPoint getSimulateInfo()
	{
		return getRouteInfo();
	}
	
	/**
	 * Three lines: name, first phone or "", and first address.
	 */
	@Override
	public String getShareText() {
		String phone = (contactDetails.getPhones() == null) ? "" : (String) contactDetails.getPhones().get(0);
		return 
				getString(ResourceIds2.SHARE_NAME) + getFromName() + "\n" + 
				getString(ResourceIds2.SHARE_PHONE) + phone + "\n" +
				getString(ResourceIds2.SHARE_ADDRESS) + getSelectedValue();
	}

	@Override
	public String getShareTitle()
	{
		return getFromName();
	}
	
	
	@Override
	public String getAddress() {
		return getSelectedValue();
	}

	@Override
	public String getActivityName() {
		return getString(ResourceIds2.ACTIVITY_NAME);
	}

	/**
	 * Looks up the address at selectedIndex, then overrides the detail's phone and address with
	 * the contact's first entries when present.
	 */
	@Override
	public PoiInfo getPoiItem() {
		NDB_RESULT result = SearchFacade.searchFirst(getValueAt(selectedIndex));
		PoiInfo poiItem = SearchFacade.buildDetail(result);
		if (contactDetails.getPhones() != null && contactDetails.getPhones().size() > 0) {
			poiItem.tel = (String) contactDetails.getPhones().get(0);
		}
		if (contactDetails.getAddresses() != null && contactDetails.getAddresses().size() > 0) {
			poiItem.address = (String) contactDetails.getAddresses().get(0);
		}

		return poiItem;
	}

	@Override
	public int getLayoutId() {
		return LayoutIds.CONTACT_INFO;
	}

}
