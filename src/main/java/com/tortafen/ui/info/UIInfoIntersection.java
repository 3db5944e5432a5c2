/*
 * Searches for road intersections from a query of two names separated by one space, typed through
 * either the system keyboard or the in-page KeyboardWidget, and lists the matches in groups. Every
 * text change runs through afterTextChanged, which checks the text with isValidQuery and then
 * either calls searchIntersections or shows panel 2 with an error. searchIntersections fills the
 * shared groupKeys list and groupedResults map through groupResults. IntersectionListAdapter and
 * the child click handler read both collections by position, so the two must be rebuilt together.
 * Tapping a result opens UIInfoAddressInfo, and the city filter screen reports back through
 * onActivityResult with request code 999.
 */
package com.tortafen.ui.info;

import app.adapter.BaseGroupAdapter;
import app.adapter.FavoriteListAdapter;
import app.base.ListActivityBase;
import app.ui.feedback.BuildFlags;
import app.settings.SearchFacade;
import res.Ids;
import res.Layouts;
import res.Strings;
import app.search.AddressMatch;
import app.search.ResultItems;
import app.search.TitleHelper;
import app.util.AdminAreaCache;
import util.AppUtils;
import app.util.BaseListAdapter;
import app.util.IntentExtras;
import app.util.SettingsStore;

import com.tortafen.model.NaviItem;
import com.tortafen.model.PoiInfo;
import com.tortafen.widget.ActionCallbacks;
import com.tortafen.widget.EditTextHelper;
import com.tortafen.widget.KEditText;
import com.tortafen.widget.KeyboardWidget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import kr.co.citus.engine.struct.NDB_RESULT;

public class UIInfoIntersection extends ListActivityBase {

    LinearLayout resultContainer, hintContainer;
    RelativeLayout touchOverlay;
    LinearLayout keyboardContainer;
    /*package*/ KeyboardWidget keyboardWidget;
    Button cityButton;
	TextView hintTitle, hintText;

    /**
     * Maps each group key to an ArrayList of PoiInfo. groupResults replaces it on every search.
     */
    HashMap groupedResults;
    /**
     * Keeps the keys in first-seen order, which a HashMap does not. List positions therefore turn
     * into keys through this list.
     */
    ArrayList groupKeys;			    // 群組 Key(行政區)
    ExpandableListView resultList;	// 結果的列表
    String cityName;
    /**
     * Static, so the value holds across instances of this activity. setupInputMode sets it from
     * settings, and the touch, click and list handling read it.
     */
    static boolean isTabletMode;

    // ===== 方法組(Method Group) =====
    
    // 共用
        void initCityButton() {
	        // 設定城市名稱
            String cityName = loadCityName();
            setCityButtonText(cityName);
        }
	    
	    /**
	     * Uses hintTitle, hintText and keyboardContainer, so it needs the views looked up in
	     * prepareLayout. System-keyboard mode hides the in-page keyboard container and raises the
	     * soft keyboard. Otherwise only the hint texts and the soft-input mode are set.
	     */
	    void setupInputMode() {
	        // 設定輸入模式 (系統鍵盤或虛擬鍵盤)
            isTabletMode = SettingsStore.SearchInputPrefs.isSearchInputSystem(this);
            inputField.requestFocus();
            if (isTabletMode) {
            	hintTitle.setText(Strings.title_intersection_hint_method);
            	hintText.setText(Strings.hint_intersection_hint_tablet);
            	AppUtils.showKeyboardOnLayout(this, inputField);
                keyboardContainer.setVisibility(View.GONE);
                showKeyboardDelayed(inputField);
            } else {
            	hintTitle.setText(Strings.title_intersection_hint_common);
            	hintText.setText(Strings.hint_intersection_hint_phone);
                AppUtils.setSoftInputMode2(this);
            }
	    }
	    
	    private void setCityButtonText(String newCity) {
	    	cityButton.setText(newCity);
	    }
	    
	    private String loadCityName() {
	        return SettingsStore.CityFilterPrefs.getCityFilterCityName(this);
	    }

		/**
		 * Stores an empty string when either the app_market string or cityName is empty, else
		 * stores cityName. cityName is only assigned in onActivityResult, so that assignment must
		 * come first.
		 */
		private void saveCityName() {
			String market = "";
			market += cityName;
			// 寫入 upload market/city/town
			SettingsStore.CityFilterPrefs.setUploadInvalidCityTown(this, getString(Strings.app_market).equals("") || cityName.equals("") ? "" : market);
		}

		private void saveLastSelection(String cityName, int cityIdx) {
			SettingsStore.CityFilterPrefs.setCityFilter(this, cityName, cityIdx);
		}
	
		/**
		 * The error shows only when BuildFlags.isEnabled() is true. A NullPointerException from
		 * setError is printed and not passed on.
		 */
		private void showInputError() {
			if (BuildFlags.isEnabled()) {
				try {
					this.inputField.setError(getString(Strings.input_hint_intersection_error));
				} catch(NullPointerException e) {
					e.printStackTrace();
				}
	        }
		}

		/**
		 * The poi's tel field goes through SearchFacade.AdminAreas.formatAdmin to build the
		 * address line. The decoded bitmap is attached as an icon extra.
		 */
		private void openAddressPage(PoiInfo poi, Bitmap bitmap) {
			String address = SearchFacade.AdminAreas.formatAdmin(poi.tel);
			Intent intent = PoiInfoActivity2.IntentFactory.createNdbIntentWithAddress(this, UIInfoAddressInfo.class, poi.result, poi.title, address, 0);
			IntentExtras.putIconExtra(intent, bitmap);
			startActivity(intent);
		}
	
    // 搜尋
        public void searchIntersections() {
            String[] names = splitQuery();
            ArrayList result = SearchFacade.NameSearch.searchByNames(names[0], names[1]);

            groupResults(result);
            if (groupedResults != null && groupedResults.size() > 0) {
                showResults();
            } else {
                showPanel(3);
            }
        }

        /**
         * Splits the current input again so the adapter gets the same two names the search used.
         * Expanding every group shows all children without a tap.
         */
        public void showResults() {
            showPanel(0);
            String[] names = splitQuery();
            String firstName = names[0];
            String secondName = names[1];
            IntersectionListAdapter adapter = new IntersectionListAdapter(this, firstName, secondName);
            resultList.setAdapter(adapter);

            expandAllGroups(adapter);
        }

        /**
         * Splits on a single space. Callers index [0] and [1], which only holds after isValidQuery
         * has returned 0.
         */
        public String[] splitQuery() {
            String searchStr = inputField.getText().toString();
            String[] names = searchStr.split(" ");
            return names;
        }

        /**
         * Returns 0 for a valid query and 1 otherwise; valid means exactly two non-empty tokens
         * after split(" "). Examples: "A B" gives [A, B] and 0. "A  B" with two spaces gives [A, ,
         * B] and 1. "A " gives [A] and 1, because split drops trailing empty strings.
         */
        public int isValidQuery(String str) {
        	if (str == null || str.length() == 0)
        		return 1;
            String[] names = str.split(" ");
            if (names.length != 2) {
                return 1;
            } else if (names[0].length() == 0 || names[1].length() == 0) {
                return 1;
            }

            return 0;
        }

        // 0: 結果列表, 2: resultContainer, 3: hintContainer, 其他: 全部隱藏
        public void showPanel(int panelCode) {
        	// Codes 0, 2 and 3 each make exactly one of the three views visible; any other code
        	// leaves all three gone.
        	int gVisible = View.GONE, hVisible = View.GONE, iVisible = View.GONE;
			if (panelCode == 0) {
				gVisible = View.VISIBLE;
			} else if (panelCode == 2) {
				hVisible = View.VISIBLE;
			} else if (panelCode == 3) {
				iVisible = View.VISIBLE;
			}
			
			resultList.setVisibility(gVisible);
			resultContainer.setVisibility(hVisible);
			hintContainer.setVisibility(iVisible);
		}
        
		/**
		 * Touching the clear icon empties the field and returns to panel 2. In phone mode every
		 * touch also hides the soft keyboard and shows the in-page keyboard container.
		 */
		boolean handleInputTouch(MotionEvent event) {
			if (KEditText.isClearIconTouched(inputField, event)) {
                showPanel(2);
                inputField.getEditableText().clear();
            }
            if (!isTabletMode) {
                AppUtils.hideKeyboardDelayed(this, inputField.getWindowToken());
                keyboardContainer.setVisibility(View.VISIBLE);
            }    // Dismiss keyboard when clicking searching field.

			return false;	// 可用系統的長按(複製/貼上)功能
		}

        /**
         * onActivityResult checks for request code 999 to pick up the city filter result.
         */
        public void openCityFilter() {
            Intent intent = new Intent(this, UICityFilterActivity.class);
            startActivityWithExtras(intent, 999);
        }
  
    // 結果列表
        // 將搜尋出來的點，整理成群組方便顯示
        void groupResults(ArrayList result) {
            // Groups are created in order of first appearance. Example: keys X, Y, X give
            // groupKeys [X, Y], with two items under X.
            groupedResults = new HashMap();
            groupKeys = new ArrayList();
            Iterator it = result.iterator();
            while (it.hasNext()) {

                NDB_RESULT item = (NDB_RESULT) it.next();
                PoiInfo poi = SearchFacade.buildDetail(item);

                String key = poi.tel.substring(0, 3);			// 取前3碼當作群組 Key
                // The map and the list are updated together, so every key in groupKeys has a list
                // in groupedResults.
                if (groupKeys.contains(key)) {
                    ArrayList group = (ArrayList) groupedResults.get(key);
                    group.add(poi);
                } else {
                    ArrayList group = new ArrayList();
                    group.add(poi);
                    groupedResults.put(key, group);
                    groupKeys.add(key);
                }

            }
        }

        void expandAllGroups(IntersectionListAdapter adapter) {
            int groupCount = adapter.getGroupCount();
            for (int i = 0; i < groupCount; i++) {
                resultList.expandGroup(i);
            }
        }
    
    // Override
    	@Override
    	public int getLayoutId() {
			return Layouts.layout_intersection_kb;
    	}

		@Override
		public String getActivityName() {
			return getString(Strings.title_intersection);
		}

		@Override
		public void onRestoreExtras(Bundle extras) {
		}

		@Override
    	public void prepareLayout() {
    		// inputField is not looked up here; it is inherited from the base class.
    		super.prepareLayout();
    		resultContainer = (LinearLayout)findViewById(Ids.layoutIntersectionListPanel);
    		hintContainer = (LinearLayout)findViewById(Ids.layoutIntersectionHintPanel);
    		resultList = (ExpandableListView) findViewById(Ids.intersectionList);
    		keyboardContainer = (LinearLayout)findViewById(Ids.layoutIntetsctionKeyboard);
    		touchOverlay = (RelativeLayout)findViewById(Ids.intersectionTouchOverlay);
			keyboardWidget = (KeyboardWidget)findViewById(Ids.intersectionKeyboard);
			cityButton = (Button) findViewById(Ids.buttonCitySelect);
			// The city button is hidden, but initCityButton and onActivityResult still set its
			// text.
			cityButton.setVisibility(View.GONE);
			hintTitle = (TextView)findViewById(Ids.intersectionTitle);
            hintText = (TextView)findViewById(Ids.intersectionTip);
    	}

	    @Override
	    public void bindClickListeners() {
            cityButton.setOnClickListener(new View.OnClickListener() {
        		public void onClick(View v) {
        			openCityFilter();
        		}
        	});
				
	    	
        	// Any touch on the overlay hides the in-page keyboard. Returning false leaves the
        	// event unconsumed.
        	touchOverlay.setOnTouchListener(new View.OnTouchListener() {
        		public boolean onTouch(View v, MotionEvent event) {
        			keyboardContainer.setVisibility(View.GONE);
        			return false;
        		}
        	});

        	// In system-keyboard mode a click raises the soft keyboard; in phone mode focus is
        	// cleared instead.
        	inputField.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	if (isTabletMode)
                		AppUtils.showKeyboardOnLayout(UIInfoIntersection.this, inputField);
            		else
            			inputField.clearFocus();
                }
            });
            
        	// 按下 enter 鍵時隱藏鍵盤
            inputField.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        AppUtils.hideKeyboardDelayed(UIInfoIntersection.this, inputField.getWindowToken());
                        // Consuming Enter keeps the key from reaching the field.
                        return true;
                    }
                    return false;
                }
            });
            
            inputField.setOnTouchListener(new View.OnTouchListener() {
        		public boolean onTouch(View v, MotionEvent event) {
        			return handleInputTouch(event);
        		}
        	});
            
            // 設定變動的 listener, 每次變動查詢一次
			inputField.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    // Refreshes the clear icon first, then skips empty text so that clearing the
                    // field does not take the error path.
                    KEditText.updateClearIcon(UIInfoIntersection.this, inputField);
        			if (s.toString().length() < 1)
                        return;
                    String inputTxt = inputField.getText().toString();
                    int status = isValidQuery(inputTxt);
                    if (status == 0)
                        searchIntersections();
                    else {
                    	showInputError();
                        showPanel(2);
                    }
                }
            });
            
            // 鍵盤
            keyboardWidget.switchInputMethod(KeyboardWidget.InputMethod.QUICK_PING_IN_WITH_CROSSROAD);
            // Each callback edits inputField directly: onInput inserts the value, onConfirm
            // deletes one character, onShow inserts the space that separates the two names, and
            // onError resets the title. Each edit fires afterTextChanged and so the search.
            keyboardWidget.setKeyboardPressedListener(new ActionCallbacks() {
				@Override
				public void onInput(CharSequence value) {
					EditTextHelper.insertText(inputField, value);
				}
				@Override
				public void onError() {
					TitleHelper.setDefaultTitle(UIInfoIntersection.this, true);
				}
				@Override
				public void onConfirm() {
					EditTextHelper.deleteChar(inputField);
				}
				@Override
				public void onShow() {
					EditTextHelper.insertText(inputField, " ");
				}
				@Override
				public void onDismiss() {
				}
            });

			// 結果列表的 Touch event handler
            resultList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    // groupPosition indexes groupKeys, whose key selects the list in
                    // groupedResults. childPosition then indexes that list, the same layout the
                    // adapter shows.
                    String groupKey = (String) groupKeys.get(groupPosition);
                    ArrayList group = (ArrayList) groupedResults.get(groupKey);
                    PoiInfo poi = (PoiInfo) group.get(childPosition);
                    NaviItem item = ResultItems.buildItemMode(poi, 2);
					Bitmap bitmap = BaseListAdapter.ItemImages.decodeItemBitmap(UIInfoIntersection.this, item);
                    openAddressPage(poi, bitmap);
                    return false;
                }
            });
            
            // In system-keyboard mode the list only hides the keyboard; otherwise list scrolling
            // is tied to the in-page keyboard container.
            if (isTabletMode)
            	attachKeyboardHider(resultList);
            else
            	attachScrollListener(resultList, keyboardContainer);
            
	    }
       
    // Activity
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
			initAnalytics();
	        // Starts on panel 2, then sets the input mode and the city text.
	        showPanel(2);
	        setupInputMode();
            initCityButton();    // 設定城市名稱
	    }
	    
	    @Override
	    protected void onPause() {
	    	super.onPause();
	    	hideKeyboard(inputField);
	    }
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		    // The extras ResultName, ResultCityIdx and CityName fill the button, the saved filter
		    // and the cityName field, in that order, before saveCityName reads cityName.
		    if (requestCode == 999 && resultCode == RESULT_OK) {
		    	// 城市篩選回傳值
		    	AdminAreaCache.clearAdminAreas();
		    	Bundle response = data.getExtras();
		    	String cityTown = response.getString("ResultName");
		    	int areaCode = response.getInt("ResultCityIdx");
		    	cityName = response.getString("CityName", "");
		    	
		        setCityButtonText(cityTown);
		        saveLastSelection(cityTown, areaCode);
		        saveCityName();
		    }
		}  
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
		    // hide the keyboard on back key when it is visible
		    if ((keyCode == KeyEvent.KEYCODE_BACK)
		            && (keyboardContainer.getVisibility() == View.VISIBLE)) {
		        keyboardContainer.setVisibility(View.GONE);
		    	return true;
		    }
		    return super.onKeyDown(keyCode, event);
		}

    // Adapter
		class IntersectionListAdapter extends BaseGroupAdapter {
            String fstName;
            String scdName;

            public IntersectionListAdapter(Context context, String firstName, String scdName) {
            	super(context);
                this.fstName = firstName;
                this.scdName = scdName;
            }

            ArrayList getGroupItems(int groupPosition) {
                String key = (String) groupKeys.get(groupPosition);
                return (ArrayList) groupedResults.get(key);
            }

            public Object getChild(int groupPosition, int childPosition) {
            	ArrayList items = getGroupItems(groupPosition);
                PoiInfo poi = (PoiInfo) items.get(childPosition);
                // Returns the item from ResultItems.buildItem, while getChildView builds its row
                // from buildItemMode with mode 2.
                return ResultItems.buildItem(poi);
            }

            public View getChildView(int groupPosition, int childPosition, boolean b, View v, ViewGroup viewGroup) {
            	ArrayList items = getGroupItems(groupPosition);
                PoiInfo poi = (PoiInfo) items.get(childPosition);
                NaviItem naviItem = ResultItems.buildItemMode(poi, 2);
                // Ranges computed from the poi and both query names are set as the item's children
                // before the row is inflated with the same names.
                naviItem.setChildren(AddressMatch.buildSplitRanges(poi, fstName, scdName));
                return FavoriteListAdapter.inflateRowWithSubtitle(context, childPosition, v, naviItem, fstName, scdName);
            }

            public int getChildrenCount(int groupPosition) {
                return getGroupItems(groupPosition).size();
            }

            public Object getGroup(int groupPosition) {
                return groupKeys.get(groupPosition);
            }

            public int getGroupCount() {
                return groupKeys.size();
            }

            public View getGroupView(int groupPosition, boolean isExpanded, View v, ViewGroup viewGroup) {
                String key = (String) groupKeys.get(groupPosition);
                // Reuses the recycled view when one is given; otherwise inflates the group row
                // layout.
                if (v == null) {
                    v = BaseListAdapter.inflateView(UIInfoIntersection.this, Layouts.layout_search_exp_item);
                }

                TextView cityText = (TextView) v.findViewById(Ids.cityLabel);
                cityText.setText(key);
                int childrenCount = getChildrenCount(groupPosition);
                TextView countView = (TextView) v.findViewById(Ids.listCount);
                countView.setText(String.valueOf(childrenCount));
                applySelection(isExpanded, v, countView);

                return v;
            }
        }
		
}
