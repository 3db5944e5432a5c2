/*
 * Collects the lane-and-number part of an address behind a fixed prefix and looks it up as a POI
 * search limited to one city or town. createIntent packs the prefix text and the city/town ID as
 * extras, onRestoreExtras reads them back, and onCreate shows the prefix in prefixView. Input
 * comes through the on-screen KeyboardWidget in address-number mode, and the system keyboard is
 * hidden on touch and on Enter. Each edit refreshes the clear icon and the search button state.
 * Pressing search joins prefix and input, runs SearchFacade.searchPoi, and sends a single hit to
 * address details and any other count to a result list.
 */
package com.tortafen.ui.info;

import app.settings.SearchFacade;
import app.res2.ColorIds;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import app.search.TitleHelper;
import util.AppUtils;
import app.util.SettingsStore;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.UiInfoPoiSearchList;
import com.tortafen.widget.EditTextHelper;
import com.tortafen.widget.KEditText;
import com.tortafen.widget.ActionCallbacks;
import com.tortafen.widget.KeyboardWidget;

import java.util.ArrayList;

import kr.co.citus.engine.struct.NDB_RESULT;

public class UiInfoAddressLaneAndNumberSearch extends BaseActivity {

	TextView prefixView;
	EditText addressInput;
	Button searchButton;
	KeyboardWidget keyboard;
	LinearLayout landscapeLayout;
	LinearLayout portraitLayout;

	/**
	 * Read-only prefix shown before the input and forming the start of every searched address; it
	 * is filled from the "search_keyname" extra.
	 */
	String searchKeyName;
	/**
	 * City/town scope passed to every POI search; it reads as 0 when the extra is absent, since
	 * that is the Bundle.getInt default.
	 */
	int cityTownId;

	public UiInfoAddressLaneAndNumberSearch() {
	}

	/**
	 * The extra keys written here must match the keys onRestoreExtras reads.
	 */
	public static Intent createIntent(Activity activity, String keyname, int cityTownId) {
		Intent intent = new Intent(activity, UiInfoAddressLaneAndNumberSearch.class);
		intent.putExtra("search_keyname", keyname);
		intent.putExtra("search_keyname_city_town_id", cityTownId);
		return intent;
	}

	@Override
	public int getLayoutId() {
		return LayoutIds.ui_info_address_lane_and_number_search;
	}

	void clearInput() {
		addressInput.getEditableText().clear();
	}

	String getInputText() {
		return addressInput.getEditableText().toString();
	}

	/**
	 * Value handed to the result list as its category key; it is looked up from settings again on
	 * each call.
	 */
	public String getCategoryKey() {
		return SettingsStore.CityFilterPrefs.getUploadInvalidCityTown(this);
	}

	ArrayList searchByAddress(String fullAddress) {
		return SearchFacade.searchPoi(fullAddress, cityTownId);
	}

	/**
	 * The searched string is the prefix followed directly by the typed text with no separator,
	 * e.g. prefix "A" and input "12" give "A12", so any spacing must already be in one of them.
	 */
	String getFullAddress() {
		return prefixView.getText().toString() + addressInput.getEditableText().toString();
	}

	@Override
	public void prepareLayout() {
		super.prepareLayout();

		prefixView = (TextView) findViewById(ResourceIds.address_prefix_text);
		addressInput = (EditText) findViewById(ResourceIds.address_input);
		searchButton = (Button) findViewById(ResourceIds.search_button);
		keyboard = (KeyboardWidget) findViewById(ResourceIds.keyboard_widget);

		landscapeLayout = (LinearLayout) findViewById(ResourceIds.landscape_layout);
		portraitLayout = (LinearLayout) findViewById(ResourceIds.portrait_layout);
	}

	/**
	 * Returning false leaves the touch unconsumed, so the EditText still handles the tap normally.
	 * A tap on the clear icon empties the field first, and the system keyboard is hidden in every
	 * case because input comes from KeyboardWidget.
	 */
	boolean onInputTouch(MotionEvent e) {
		if (KEditText.isClearIconTouched(addressInput, e)) {
			clearInput();
		}

		AppUtils.hideKeyboardDelayed(this, addressInput.getWindowToken());
		return false;
	}

	void bindListeners() {
		addressInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addressInput.clearFocus();
			}
		});

		addressInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Consuming Enter stops the field from processing the key further; its only effect
				// is to hide the system keyboard.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					AppUtils.hideKeyboardDelayed(UiInfoAddressLaneAndNumberSearch.this, addressInput.getWindowToken());
					return true;
				}
				return false;
			}
		});

		addressInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onInputTouch(event);
			}
		});

		addressInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every change, including those made by clearInput and by the keyboard
				// callbacks, so the clear icon and the button state follow the current text.
				KEditText.updateClearIcon(UiInfoAddressLaneAndNumberSearch.this, addressInput);
				updateSearchButton(s.toString());
			}
		});
	}

	@Override
	public void bindClickListeners() {
		bindListeners();

		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String fullAddress = getFullAddress();
				ArrayList results = searchByAddress(fullAddress);

				// Exactly one result opens its details directly, and zero or several go to the
				// list; e.g. sizes 0 and 3 go to openPoiList, while size 1 goes to
				// openSingleResult.
				boolean multipleResult = results.size() > 1;
				boolean zeroResult = results.size() == 0;

				if (zeroResult || multipleResult)
					openPoiList(fullAddress, getFullAddress(), results);
				else
					openSingleResult(results, fullAddress);
			}
		});

		// Restricts the on-screen keyboard to address-number input; each callback below edits
		// addressInput directly through EditTextHelper or resets the title.
		keyboard.switchInputMethod(KeyboardWidget.InputMethod.ADDRESS_NUMBER_ONLY);
		keyboard.setKeyboardPressedListener(new ActionCallbacks() {
			@Override
			public void onDismiss() {
			}

			@Override
			public void onInput(CharSequence s) {
				EditTextHelper.insertText(addressInput, s);
			}

			@Override
			public void onConfirm() {
				EditTextHelper.deleteChar(addressInput);
			}

			@Override
			public void onShow() {
				EditTextHelper.insertText(addressInput, " ");
			}

			@Override
			public void onError() {
				TitleHelper.setDefaultTitle(UiInfoAddressLaneAndNumberSearch.this, true);
			}
		});
	}

	/**
	 * The full address is passed as both the keyword and the full address, together with the raw
	 * results and the current category key.
	 */
	void openPoiList(String keyword, String fullAddress, ArrayList results) {
		Intent intent = UiInfoPoiSearchList.createIntent(this, keyword, fullAddress, results, false, getCategoryKey());
		startActivity(intent);
	}

	/**
	 * Only the first result is used; a failed cast or any other exception is printed, and no
	 * screen opens.
	 */
	void openSingleResult(ArrayList results, String address) {
		try {
			UiInfoPoiSearch.openAddressInfo(this, (NDB_RESULT) results.get(0));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the field rather than the argument. Empty text disables the button and gives its label
	 * the disabled color; otherwise the button is enabled with white text.
	 */
	void updateSearchButton(String input) {
		boolean enabled = !getInputText().isEmpty();
		searchButton.setEnabled(enabled);
		int enableColor = getResources().getColor(ColorIds.search_button_disabled_text);
		searchButton.setTextColor(enabled ? Color.WHITE : enableColor);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// prefixView is dereferenced here, so prepareLayout must already have bound it, and
		// searchKeyName must be restored before this point.
		setTitle(getResources().getString(ResourceIds2.address_lane_and_number_search_title));
		prefixView.setText(searchKeyName);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Picks one of the two layouts on every resume, so returning to the screen in a new
		// orientation shows the matching layout.
		if (AppUtils.getOrientation(this) == Configuration.ORIENTATION_PORTRAIT) {
			landscapeLayout.setVisibility(View.GONE);
			portraitLayout.setVisibility(View.VISIBLE);
		}
		else {
			landscapeLayout.setVisibility(View.VISIBLE);
			portraitLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onRestoreExtras(Bundle bundle) {
		// Without extras, searchKeyName stays null and cityTownId stays 0.
		if (bundle == null)
			return;

		searchKeyName = bundle.getString("search_keyname");
		cityTownId = bundle.getInt("search_keyname_city_town_id");
	}
}
