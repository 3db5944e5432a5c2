/*
 * Runs a search screen for points of interest or addresses. Text typed through a custom keyboard
 * widget or the system keyboard is searched, and results appear in one of two grids inside a view
 * flipper, or as a no-result message. isPoi, read from the "search_is_poi" extra, and inputMode
 * choose the path: when inputMode.isSet() is true, poiTextWatcher and poiKeyboardListener fill
 * candidateGrid with phonetic candidates; otherwise addressTextWatcher and addressKeyboardListener
 * run startSearch and fill suggestGrid from resultSet. Searches are Runnables posted on a view,
 * each replacing the one still pending, and SearchThrottle adds a one second delay after a slow
 * search. Across a configuration change the whole activity is retained, and onCreate copies its
 * state back in before the watchers are attached.
 */
package com.tortafen.ui.info;

import app.settings.NaviSettings;
import app.settings.SearchFacade;
import app.res2.ArrayResources;
import app.res2.ColorIds;
import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import res.StringIds;
import app.search.ResultGroups;
import app.search.ResultItems;
import app.search.TimedFlag;
import app.search.TitleHelper;
import app.util.AdminAreaCache;
import util.AppUtils;
import app.util.ErrorReporter;
import app.util.IntentExtras;
import app.util.MapVersion;
import app.util.SettingsStore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.tortafen.ui.BaseActivity;
import com.tortafen.ui.UiInfoPoiSearchList;
import com.tortafen.widget.ActionCallbacks;
import com.tortafen.widget.EditTextHelper;
import com.tortafen.widget.KEditText;
import com.tortafen.widget.KeyboardWidget;
import com.tortafen.widget.PagedGridAdapter;
import com.tortafen.widget.SuggestWordAdapter;
import com.tortafen.widget.SuggestWordGridView;
import com.tortafen.widget.ZhuInGridView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

import kr.co.citus.engine.struct.NDB_RESULT;

/**
 * Clicks on a suggestion, a candidate or the search button open a list, group, detail or lane
 * screen. A city chosen on the filter screen, returned under request code 999, re-runs the current
 * search.
 */
public class UiInfoPoiSearch extends BaseActivity {
    Button cityButton;
    Button searchButton;
    EditText editText;
    TextView emptyView;
    ViewFlipper viewFlipper;
    KeyboardWidget keyboardWidget;

    SuggestWordGridView suggestGrid;

    ZhuInGridView candidateGrid;

    /**
     * Grouped results of the last startSearch; onSuggestClicked, openPoiList and refreshSuggest
     * all read from it, and it is null until the first search or restore.
     */
    ResultGroups resultSet;
    /**
     * Phonetic candidates shown in candidateGrid, indexed with the adapter's page offset in
     * onCandidateClicked.
     */
    ArrayList candidateList;

    ActionCallbacks poiKeyboardListener;
    ActionCallbacks addressKeyboardListener;

    boolean isPoi = false;
    /**
     * Search modes passed to createDelayedSearch: modeFirst loads candidates with chineseOf, and
     * modeSecond loads them with the city-filtered candidate search.
     */
    int modeFirst = 0;
    int modeSecond = 1;

    TimedFlag inputMode;
    KeyboardWidget.InputMethod currentInputMethod;

    String cityName;

    /**
     * Title text copied from the retained instance, reapplied by restoreState while restoring is
     * true.
     */
    String restoredText;
    /**
     * True only between restoreFromLast and the first afterTextChanged. While it is set,
     * showKeyboard and updateInputMode do nothing and the watchers redisplay retained data instead
     * of searching.
     */
    boolean restoring = false;

    Runnable searchRunnable;
    Runnable delayedSearchRunnable;
    SearchThrottle searchThrottle;

    /**
     * Returns false for null or empty input; otherwise true as soon as one character passes
     * Character.isDigit, so "ab3" gives true and "abc" gives false.
     */
    public static boolean containsDigit(String s) {
        boolean containsDigit = false;

        if (s != null && !s.isEmpty()) {
            for (int i = 0; i < s.length(); ++i) {
                if (Character.isDigit(s.charAt(i))) {
                    containsDigit = true;
                    break;
                }
            }
        }

        return containsDigit;
    }

    /**
     * Replaces a lone typed space with "_". getInputText and addressTextWatcher turn it back into
     * a space through replaceUnderscore.
     */
    private void setupInputFilter() {
        InputFilter filterTemp = new InputFilter() {

            @Override
            public CharSequence filter(CharSequence source, int start,
                                       int end, Spanned dest, int dstart,
                                       int dend) {
                // Only a source that is exactly one space is replaced; returning null keeps any
                // other input unchanged, so a pasted "a b" still holds its space.
                if (source.toString().equals(" ")) {
                    return "_";
                }
                return null;
            }
        };

        // The filter is installed only if the field already holds text when this runs; an empty
        // field keeps its current filters.
        if (!editText.getText().toString().equals("")) {
            InputFilter[] filters = new InputFilter[]{filterTemp};
            editText.setFilters(filters);
        }
    }

    private void restoreInputMethod() {
        // Reapplies the input method read from the retained instance, and only during a restore,
        // so a fresh start keeps the widget's default.
        if (restoring) {
            keyboardWidget.switchInputMethod(currentInputMethod);
        }
    }

    private void saveCityChoice(String cityName, int cityCode) {
        SettingsStore.CityFilterPrefs.setCityFilter(this, cityName, cityCode);
    }

    private void showView(View view) {
        viewFlipper.setDisplayedChild(viewFlipper.indexOfChild(view));
    }

    private void showKeyboard() {
        // Skipped while restoring so the input method chosen by restoreInputMethod is not replaced
        // by the default keyboard.
        if (restoring) {
            return;
        }

        if (isPoi) {
            keyboardWidget.showDefaultInput();
        } else {
            keyboardWidget.showNumberInput();
        }
    }

    private void updateHint() {
        String hintText = getHintText();
        editText.setHint(hintText);
    }

    static void openSearchScreenFor(UiInfoPoiSearch searchActivity) {
        searchActivity.openSearchScreen();
    }

    private void openSearchScreen() {
        AppUtils.showToastRes(this, StringIds.msgUnavailable);
    }

    /**
     * Reads the map version as a decimal integer and compares it with the fixed threshold. A null
     * or non-numeric version throws, is caught and leaves false, so onDismiss then shows the
     * unavailable toast instead of resetting the input.
     */
    public static boolean isApiVersionOk(Context context) {
        boolean isMapVersionOk = false;
        try {
            if (Integer.valueOf(MapVersion.getMapVersion(context)).intValue() >= 20150701) {
                isMapVersionOk = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isMapVersionOk;
    }

    /**
     * Starts the address detail screen for one result and attaches the app icon; loadIconBitmap
     * may return null if decoding runs out of memory.
     */
    public static void openAddressInfo(BaseActivity activity, NDB_RESULT result) {
        Intent intent = PoiInfoActivity2.IntentFactory.createResultIntent(activity, UIInfoAddressInfo.class, result);
        Bitmap iconBitmap = loadIconBitmap(activity);
        IntentExtras.putIconExtra(intent, iconBitmap);
        activity.startActivity(intent);
    }

    /**
     * Copies state from the instance returned by onRetainCustomNonConfigurationInstance. This must run before
     * restoreState, updateInputMode and restoreInputMethod in onCreate, because they read
     * restoring and the copied fields.
     */
    private void restoreFromLast() {
        // A fresh start returns null here, so nothing is copied and restoring stays false.
        if (getLastCustomNonConfigurationInstance() == null) {
            return;
        }

        try {
            // A ClassCastException from this cast is caught and logged, and the activity then
            // starts with fresh state.
            UiInfoPoiSearch lastInstance = (UiInfoPoiSearch) getLastCustomNonConfigurationInstance();
            resultSet = lastInstance.resultSet;
            candidateList = lastInstance.candidateList;
            restoredText = TitleHelper.getTitle(lastInstance);
            isPoi = lastInstance.isPoi;
            // Reads the previous instance's views, since onRetainCustomNonConfigurationInstance hands back the whole
            // activity.
            setSearchEnabled(lastInstance.searchButton.isEnabled());
            inputMode.state = lastInstance.inputMode.state;
            currentInputMethod = lastInstance.keyboardWidget.getCurrentInputMethod();
            // Set last, after every copy has succeeded, so a failed cast never leaves restoring
            // true with half-copied fields.
            restoring = true;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * A result with group_count above zero is a group: its name1, group_idx and count open the
     * group screen with the keyword. Any other result opens the POI detail screen with empty
     * address strings and zero.
     */
    static void openPoiOrGroup(BaseActivity activity, NDB_RESULT result, String keyword) {
        int groupCount = result.group_count;
        if (groupCount > 0) {
            int groupIndex = result.group_idx;
            String groupName = result.name1;

            Intent intent = UIInfoSearchByGroupId.createIntent(activity, groupName, groupIndex, groupCount, keyword);

            activity.startActivity(intent);
        } else {
            Intent intent = PoiInfoActivity2.IntentFactory.createNdbIntentWithAddress(activity, UIInfoPOIInfo.class, result, "", "", 0);
            activity.startActivity(intent);
        }
    }

    private void updateInputMode() {
        // A restored state keeps the retained inputMode.state instead of the stored quick-pin
        // preference.
        if (restoring) {
            return;
        }

        boolean isQuickPin = SettingsStore.SearchInputPrefs.isQuickPinInputMethod(this);
        inputMode.setState(isQuickPin);
    }

    public static void openLaneSearch(final Context context, NDB_RESULT result) {
        // The context must be an Activity; the cast fails for any other context. The lane screen
        // receives the result's name1 and admin2_idx.
        Intent laneIntent = UiInfoAddressLaneAndNumberSearch.createIntent(((Activity) context), result.name1, result.admin2_idx);
        ((Activity) context).startActivity(laneIntent);
    }

    private String loadCityName() {
        return SettingsStore.CityFilterPrefs.getCityFilterCityName(this);
    }

    /**
     * Both intents carry "search_is_poi", which onRestoreExtras reads back into isPoi. On first
     * use the demo screen opens instead, with FLAG_ACTIVITY_NO_HISTORY so it is not kept on the
     * back stack.
     */
    public static Intent createSearchIntent(Activity activity, boolean isPoi) {
        Intent intent = null;

        if (SettingsStore.isFirstTimeUse(activity, isPoi)) {
            intent = new Intent(activity, UIInfoSearchDemo.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.putExtra("search_is_poi", isPoi);
        } else {
            intent = new Intent(activity, UiInfoPoiSearch.class);
            intent.putExtra("search_is_poi", isPoi);
        }

        return intent;
    }

    public static Intent createAddressSearchIntent(Activity activity) {
        return createSearchIntent(activity, false);
    }

    public static Intent createPoiSearchIntent(Activity activity) {
        return createSearchIntent(activity, true);
    }

    /**
     * Attached while inputMode.isSet() is true. It recomputes candidates at once on every edit,
     * with no throttle delay.
     */
    TextWatcher poiTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            KEditText.updateClearIcon(UiInfoPoiSearch.this, editText);

            final String input = s.toString();

            // The first edit after a restore only redisplays the retained candidates and clears
            // the flag, so the restored text does not trigger a new search.
            if (restoring) {
                restoring = false;
                ((PagedGridAdapter) candidateGrid.getAdapter()).setItems(candidateList, true);
            } else {
                refreshResults(input);
            }
        }
    };
    /**
     * Attached while inputMode.isSet() is false. Edits are searched through a posted Runnable, so
     * fast typing runs only the last pending search.
     */
    TextWatcher addressTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            KEditText.updateClearIcon(UiInfoPoiSearch.this, editText);
            String input = s.toString();
            input = replaceUnderscore(input);

            // After a restore the retained resultSet is shown again instead of searching for the
            // restored text.
            if (restoring) {
                restoring = false;
                refreshSuggest();
            } else {
                scheduleSearch(input);
            }
        }

        // Cancels the pending search before posting the new one. The delay is 1000 ms if the last
        // search took at least SearchThrottle.delayMillis, otherwise 0 ms, which still posts to
        // the next loop pass.
        void scheduleSearch(String searchText) {
            inputMode.touch();
            long delay = searchThrottle.needDelay ? 1000L : 0L;

            editText.removeCallbacks(searchRunnable);
            searchRunnable = createSearchRunnable(searchText);
            editText.postDelayed(searchRunnable, delay);
        }
    };

    {
        // Both listeners are built in an instance initializer, so they exist before onCreate;
        // updateKeyboardListener installs one of them on the keyboard widget.
        poiKeyboardListener = new ActionCallbacks() {
            @Override
            public void onConfirm() {
                String title = TitleHelper.getTitle(UiInfoPoiSearch.this);

                // With no real title to edit, confirm acts as backspace on the field. Otherwise
                // the title's trailing part is trimmed and the shorter title is searched.
                if (TitleHelper.isDefaultTitle(UiInfoPoiSearch.this, isPoi) || title.isEmpty()) {
                    EditTextHelper.deleteChar(editText);
                } else {
                    TitleHelper.trimTitleSuffix(UiInfoPoiSearch.this);
                    searchFor(TitleHelper.getTitle(UiInfoPoiSearch.this));
                }
            }

            @Override
            public void onInput(CharSequence c) {
                // In address or English keyboard mode, keys go straight into the field and the
                // text watcher searches. Other keys build the title through TitleHelper, which is
                // then searched here.
                boolean isNumericKeyboard = keyboardWidget.isAddressMode();
                boolean isNumericQwert = keyboardWidget.isEnglishMode();

                if (isNumericKeyboard || isNumericQwert) {
                    EditTextHelper.insertText(editText, c);
                } else {
                    boolean isNaviSpeller = SettingsStore.SearchInputPrefs.isSearchInputSystem(UiInfoPoiSearch.this);
                    TitleHelper.appendTitle(UiInfoPoiSearch.this, c, isPoi, isNaviSpeller);
                    searchFor(TitleHelper.getTitle(UiInfoPoiSearch.this));
                }
            }

            @Override
            public void onDismiss() {
                if (isApiVersionOk(UiInfoPoiSearch.this)) {
                    resetInput();
                } else {
                    openSearchScreenFor(UiInfoPoiSearch.this);
                }
            }

            @Override
            public void onShow() {
                EditTextHelper.insertText(editText, " ");
            }

            @Override
            public void onError() {
                TitleHelper.setDefaultTitle(UiInfoPoiSearch.this, true);
            }

            // Stores the title, then picks what to search. For example, an empty title with field
            // text "abc" searches "abc" in modeSecond, while title "ab" searches "ab" in
            // modeFirst; getInputText never returns null.
            void searchFor(String input) {
                TitleHelper.setTitle(UiInfoPoiSearch.this, input);

                int searchMode;
                String searchText;

                if (input.length() == 0 && getInputText() != null) {
                    searchText = getInputText();
                    searchMode = modeSecond;
                } else {
                    searchText = input;
                    searchMode = modeFirst;
                }
                scheduleDelayedSearch(input, searchText, searchMode);
            }

            // Posted on the keyboard widget rather than the edit text, so it cancels only earlier
            // keyboard-driven searches and not those queued by addressTextWatcher.
            void scheduleDelayedSearch(final String input, final String searchText, final int searchMode) {
                int delayDuration = searchThrottle.needDelay ? 1000 : 0;

                inputMode.touch();
                keyboardWidget.removeCallbacks(delayedSearchRunnable);
                delayedSearchRunnable = createDelayedSearch(input, searchText, searchMode);

                keyboardWidget.postDelayed(delayedSearchRunnable, delayDuration);
            }
        };

        // Used when inputMode.isSet() is false: keys edit the field directly, and
        // addressTextWatcher does the searching.
        addressKeyboardListener = new ActionCallbacks() {
            @Override
            public void onConfirm() {
                EditTextHelper.deleteChar(editText);
            }

            @Override
            public void onInput(CharSequence c) {
                EditTextHelper.insertText(editText, c);
            }

            @Override
            public void onDismiss() {
                if (isApiVersionOk(UiInfoPoiSearch.this)) {
                    resetInput();
                } else {
                    UiInfoPoiSearch.openSearchScreenFor(UiInfoPoiSearch.this);
                }
            }

            @Override
            public void onShow() {
                EditTextHelper.insertText(editText, " ");
            }

            @Override
            public void onError() {
                TitleHelper.setDefaultTitle(UiInfoPoiSearch.this, true);
            }
        };
    }

    /**
     * Stores the town name used by getRegionName. It stores "" if either the localized empty-name
     * string or cityName is empty. For example, cityName "X" with a non-empty empty-name string
     * stores "X".
     */
    private void saveCityName() {
        String tempCityName = "" + cityName;
        String emptyName = getString(StringIds.strEmptyCityName);

        if (emptyName.equals("") || cityName.equals("")) {
            tempCityName = "";
        }

        SettingsStore.CityFilterPrefs.setUploadInvalidCityTown(this, tempCityName);
    }

    /**
     * Turns the filter's "_" back into spaces, so "a_b" becomes "a b". A null input is caught,
     * logged and returned as null.
     */
    String replaceUnderscore(String input) {
        try {
            input = input.replace('_', ' ');
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return input;
    }

    /**
     * Measures each startSearch: a search taking 600 ms sets needDelay (600 >= 500), so later
     * posts wait 1000 ms; a 200 ms search clears it again. delayMillis is static, so every
     * instance shares it.
     */
    static class SearchThrottle {
        boolean needDelay = false;
        boolean recorded = false;
        public static int delayMillis = 500;

        void checkNeedDelay(long before, boolean needDelay) {
            recorded = true;
            long diff = AppUtils.getCurrentTime() - before;

            this.needDelay = diff >= delayMillis;
        }
    }

    void updateKeyboardListener() {
        if (inputMode.isSet()) {
            keyboardWidget.setKeyboardPressedListener(poiKeyboardListener);
        } else {
            keyboardWidget.setKeyboardPressedListener(addressKeyboardListener);
        }
    }

    /**
     * Sets each adapter's item count to the per-page size for the current orientation. It relies
     * on the adapters installed in bindClickListeners already being present.
     */
    void setupSuggestColumns() {
        int numColumns = getSuggestColumns();

        SuggestWordAdapter suggestWordAdapter = (SuggestWordAdapter) suggestGrid.getAdapter();
        suggestWordAdapter.setItemCount(numColumns);

        int candidateColumns = getCandidateColumns();

        PagedGridAdapter pagedGridAdapter = (PagedGridAdapter) candidateGrid.getAdapter();
        pagedGridAdapter.setItemCount(candidateColumns);
    }

    /**
     * The default title is set first so that a restore can overwrite it with the retained text.
     */
    void restoreState() {
        TitleHelper.setDefaultTitle(UiInfoPoiSearch.this, isPoi);

        if (restoring) {
            TitleHelper.setTitle(UiInfoPoiSearch.this, restoredText);
        }
    }

    void updateColumns() {
        if (isPortrait()) {
            suggestGrid.setNumColumns(SuggestWordAdapter.SuggestGridSizes.portraitColumns);
            candidateGrid.setNumColumns(PagedGridAdapter.PagedGridSizes.portraitColumns);
        } else {
            suggestGrid.setNumColumns(SuggestWordAdapter.SuggestGridSizes.landscapeColumns);
            candidateGrid.setNumColumns(PagedGridAdapter.PagedGridSizes.landscapeColumns);
        }
    }

    /**
     * With the system input setting, the screen starts in state 304 with the candidate grid and
     * the system keyboard, and hides the custom keyboard. Otherwise the custom keyboard and its
     * listener are used.
     */
    void initFocusState() {
        boolean isNaviSpeller = SettingsStore.SearchInputPrefs.isSearchInputSystem(UiInfoPoiSearch.this);

        editText.requestFocus();

        if (isNaviSpeller) {
            // This overrides any state copied by restoreFromLast or read by updateInputMode.
            inputMode.state = 304;

            updateViewForMode(inputMode.state);
            AppUtils.showKeyboardOnLayout(UiInfoPoiSearch.this, editText);
            keyboardWidget.setVisibility(View.INVISIBLE);
        } else {
            AppUtils.setSoftInputMode2(this);
            updateKeyboardListener();
            showKeyboard();
        }
    }

    /**
     * Returns false so the EditText still handles the touch itself, for example to place the
     * cursor.
     */
    boolean handleTouch(MotionEvent event) {
        boolean isActionUp = KEditText.isClearIconTouched(editText, event);
        boolean isNaviSpeller = SettingsStore.SearchInputPrefs.isSearchInputSystem(UiInfoPoiSearch.this);

        // A touch on the clear icon resets the title, text and suggestions before the keyboards
        // are toggled below.
        if (isActionUp) {
            TitleHelper.setDefaultTitle(UiInfoPoiSearch.this, isPoi);
            clearInput();
            updateKeyboardVisibility(isNaviSpeller);
            getSuggestAdapter().clear();
        }

        // Every touch shows exactly one keyboard: the system one with the system input setting,
        // the custom widget otherwise.
        if (isNaviSpeller) {
            keyboardWidget.setVisibility(View.INVISIBLE);
        } else {
            AppUtils.hideKeyboardDelayed(UiInfoPoiSearch.this, editText.getWindowToken());
            keyboardWidget.setVisibility(View.VISIBLE);
        }

        return false;
    }

    /**
     * Switches between the two input modes: a set flag moves to 303 with the QWERTY keyboard type,
     * otherwise to 304 with the numeric type. The watcher, listener, title and visible grid are
     * updated after the new state is written.
     */
    void resetInput() {
        // Clearing runs before the watcher swap, so the watcher still attached receives the empty
        // text.
        editText.getText().clear();

        if (inputMode.isSet()) {
            inputMode.state = 303;
            NaviSettings.KeyboardType.setKeyboardType(UiInfoPoiSearch.this, NaviSettings.KeyboardType.typeQwerty);
        } else {
            inputMode.state = 304;
            NaviSettings.KeyboardType.setKeyboardType(UiInfoPoiSearch.this, NaviSettings.KeyboardType.typeNumeric);
        }

        updateTextWatcher();
        updateKeyboardListener();
        TitleHelper.setDefaultTitle(UiInfoPoiSearch.this, isPoi);
        updateViewForMode(inputMode.state);
    }

    /**
     * The position indexes resultSet. The two special category keys show an alert, but processing
     * then continues to open the item.
     */
    void onSuggestClicked(int position) {
        if (resultSet == null) {
            return;
        }

        String key = resultSet.getKey(position);

        if (key != null && key.equals(getString(StringIds.strCategoryFirst))) {
            showAlertWithTitle(getString(StringIds.strAlertTitle), StringIds.strAlertConfirm, getString(StringIds.strAlertMessageFirst));
        }
        if (key != null && key.equals(getString(StringIds.strCategorySecond))) {
            showAlertWithTitle(getString(StringIds.strAlertTitle), StringIds.strAlertConfirm, getString(StringIds.strAlertMessageSecond));
        }

        final ArrayList results = resultSet.getItems(position);
        if (results == null) {
            return;
        }

        boolean isMoreIndicator = getSuggestAdapter().isMoreIndicatorPosition(position);
        final boolean isMultipleResult = results.size() > 1;

        // Only a single, non-indicator result with fuzzy_mode 1 is reported through saveRecent.
        if (!isMoreIndicator && !isMultipleResult && (((NDB_RESULT) results.get(0)).fuzzy_mode == 1)) {
            saveRecent(((NDB_RESULT) results.get(0)));
        }

        // An address key without digits and with one result offers a choice between opening it and
        // lane search. Otherwise a "more" cell opens the grouped list, several results open the
        // plain list, and one result opens directly.
        if (!isPoi && !containsDigit(key) && !isMultipleResult && !isMoreIndicator) {
            showResultChooser(results, key);
        } else {
            if (isMoreIndicator) {
                openPoiList(position);
            } else if (isMultipleResult) {
                openSearchList(key, getInputText(), results);
            } else {
                openResult(results, key);
            }
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return this;
    }

    /**
     * Adds the adapter's page offset to the clicked position: on a page starting at 20, cell 3
     * reads candidateList item 23. An index outside the list is caught by the click listener in
     * bindClickListeners.
     */
    void onCandidateClicked(View view, int position) {
        int pageOffset = ((PagedGridAdapter) candidateGrid.getAdapter()).getPageOffset();
        String candidate = candidateList.get(position + pageOffset).toString();

        int selPos = editText.getSelectionStart();
        editText.getEditableText().insert(selPos, candidate);

        boolean isNaviSpeller = SettingsStore.SearchInputPrefs.isSearchInputSystem(UiInfoPoiSearch.this);

        // Without the system input setting the title is cleared, so the inserted candidate text
        // replaces the pending phonetic input.
        if (!isNaviSpeller) {
            TitleHelper.clearTitle(UiInfoPoiSearch.this);
        }
    }

    /**
     * Searches synchronously with searchList instead of posting. An empty field only shows an
     * error on the edit text.
     */
    void onSearchButtonClicked() {
        final String searchText = getInputText();
        if (searchText.isEmpty()) {
            editText.setError(getString(StringIds.strEmptyInput));
        } else {
            final ArrayList results = searchList(searchText);

            final boolean hasNoDigits = !containsDigit(searchText);
            final boolean isSingleResult = results != null && results.size() == 1;
            boolean isGroupResult = results != null && !results.isEmpty() && ((NDB_RESULT) results.get(0)).group_count > 0;

            if (!isPoi && hasNoDigits && isSingleResult) {
                showResultChooser(results, searchText);
            } else {
                // A lone POI result that stands for a group opens the group screen directly
                // instead of a one-item list.
                if (isPoi && isSingleResult && isGroupResult) {
                    int groupIndex = ((NDB_RESULT) results.get(0)).group_idx;
                    int groupCount = ((NDB_RESULT) results.get(0)).group_count;
                    String groupName = ((NDB_RESULT) results.get(0)).name1;

                    Intent intent = UIInfoSearchByGroupId.createIntent(this, groupName, groupIndex, groupCount, searchText);

                    startActivity(intent);
                } else {
                    openSearchList(searchText, getInputText(), results);
                }
            }
        }
    }

    void startSearch(String searchText) {
        if (searchText == null) {
            return;
        }

        // The text is kept in inputMode.tag so applyCityChange can run the same search again with
        // the new city.
        inputMode.tag = searchText;

        int cityIndex = getSearchType();
        long before = AppUtils.getCurrentTime();
        ArrayList results = SearchFacade.searchWithMode(searchText, cityIndex, isPoi);
        // The elapsed time decides whether the next posted search is delayed; see SearchThrottle.
        searchThrottle.checkNeedDelay(before, searchThrottle.needDelay);

        resultSet = new ResultGroups(searchText, results, cityIndex, isPoi);
    }

    void loadCandidates(String input) {
        // A null input leaves the previous candidateList in place.
        if (input == null) {
            return;
        }

        candidateList = SearchFacade.PhoneticSearch.chineseOf(input);
    }

    void loadCandidatesFor(String addressInput) {
        if (addressInput == null) {
            return;
        }

        int searchMode = getSearchType();
        if (isPoi) {
            candidateList = SearchFacade.PhoneticSearch.candidates(addressInput, searchMode);
        } else {
            candidateList = SearchFacade.PhoneticSearch.addressCandidates(addressInput, searchMode);
        }
    }

    /**
     * Removes the other watcher before adding this one, so only the watcher for the current mode
     * searches.
     */
    void updateTextWatcher() {
        if (inputMode.isSet()) {
            editText.removeTextChangedListener(addressTextWatcher);
            editText.addTextChangedListener(poiTextWatcher);
        } else {
            editText.removeTextChangedListener(poiTextWatcher);
            editText.addTextChangedListener(addressTextWatcher);
        }
    }

    /**
     * The search button is enabled only while the field holds text; candidates are reloaded with
     * the current city filter.
     */
    void refreshResults(String input) {
        setSearchEnabled(!getInputText().isEmpty());

        loadCandidatesFor(input);
        ((PagedGridAdapter) candidateGrid.getAdapter()).setItems(candidateList, true);
    }

    void showResultChooser(final ArrayList results, final String key) {
        // The dialog title is formatted with the first result's name1; results must hold at least
        // one item.
        final String title = getString(StringIds.strSelectResultTitle, ((NDB_RESULT) results.get(0)).name1);

        int items = ArrayResources.optionsList;
        AlertDialog.Builder alert = new AlertDialog.Builder(this).setTitle(title);
        alert.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choice 0 opens the result and choice 1 starts lane search for the first result;
                // any other index does nothing.
                switch (which) {
                    case 0: {
                        openResult(results, key);
                        break;
                    }

                    case 1: {
                        openFirstLaneSearch(results);
                        break;
                    }
                }
            }
        });
        alert.show();
    }

    // 303 shows the suggestion grid, 304 the phonetic candidate grid
    public void updateViewForMode(int inputMode) {
        // Any other value, handled by the default branch, still updates the keyboard and hint but
        // keeps the current view.
        showKeyboard();
        updateHint();

        switch (inputMode) {
            case 303: {
                showView(suggestGrid);
                searchButton.setVisibility(View.GONE);
                break;
            }
            case 304: {
                showView(candidateGrid);
                searchButton.setVisibility(View.VISIBLE);
                break;
            }
            default: {
            }
        }
    }

    void setupListeners() {
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.clearFocus();
            }
        });

        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Every event with the Enter key code is consumed whatever its action, so Enter
                // never reaches the field and hides the keyboard instead.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Hide the keyboard
                    AppUtils.hideKeyboardDelayed(UiInfoPoiSearch.this, editText.getWindowToken());
                    return true;
                } else {
                    return false;
                }
            }
        });

        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return UiInfoPoiSearch.this.handleTouch(event);
            }
        });
    }

    void clearInput() {
        this.editText.getEditableText().clear();
    }

    /**
     * Returns null if decoding the icon runs out of memory, so callers may attach a null icon.
     */
    static Bitmap loadIconBitmap(Activity activity) {
        Bitmap iconBitmap = null;
        try {
            iconBitmap = BitmapFactory.decodeResource(activity.getResources(), DrawableRes.drawableIcon);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return iconBitmap;
    }

    /**
     * The position of the "more" cell selects which groups of resultSet go to the list screen; the
     * map's key order gives the group names passed alongside it.
     */
    void openPoiList(int groupIndex) {
        final String title = getString(StringIds.strGroupResultTitle);
        LinkedHashMap groups = resultSet.groupsFrom(groupIndex);
        Set<String> groupNames = groups.keySet();
        String[] groupNamesArray = ResultItems.toStringArray(groupNames);

        Intent groupIntent = UiInfoPoiSearchList.createGroupedIntent(
                this,
                title,
                getInputText(),
                groupNamesArray,
                groups,
                isPoi,
                getRegionName());

        startActivity(groupIntent);
    }

    /**
     * Returns the stored city filter index, which every search call uses as its city argument.
     */
    public int getSearchType() {
        return SettingsStore.CityFilterPrefs.getCityFilterCityIdx(this);
    }

    void openSearchList(final String title, String searchText, ArrayList results) {
        Intent intent = UiInfoPoiSearchList.createIntent(
                this,
                title,
                searchText,
                results,
                isPoi,
                getRegionName());

        startActivity(intent);
    }

    /**
     * The grid adapters are created here, and setupSuggestColumns, the watchers and the click
     * handlers cast them back.
     */
    @Override
    public void bindClickListeners() {
        setupListeners();

        cityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCityFilter();
            }
        });

        suggestGrid.setAdapter(new SuggestWordAdapter(this, suggestGrid));
        suggestGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onSuggestClicked(position);
            }
        });

        candidateGrid.setAdapter(new PagedGridAdapter(this, candidateGrid));
        candidateGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A stale position after the list changed throws an index error, which is caught
                // and logged so the click is ignored.
                try {
                    onCandidateClicked(view, position);
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchButtonClicked();
            }
        });
    }

    /**
     * Picks one of four hints from isPoi and inputMode, for example the second POI hint when isPoi
     * is true and the flag is set.
     */
    public String getHintText() {
        int hintId;

        if (isPoi) {
            hintId = inputMode.isSet() ? StringIds.hintPoiSecond : StringIds.hintPoiFirst;
        } else {
            hintId = inputMode.isSet() ? StringIds.hintAddressSecond : StringIds.hintAddressFirst;
        }

        return getString(hintId);
    }

    void openFirstLaneSearch(ArrayList results) {
        Intent laneIntent = UiInfoAddressLaneAndNumberSearch.createIntent(this, ((NDB_RESULT) results.get(0)).name1, ((NDB_RESULT) results.get(0)).admin2_idx);
        startActivity(laneIntent);
    }

    String getInputText() {
        // Every reader of the field's text gets spaces instead of the "_" that the input filter
        // inserts.
        return replaceUnderscore(editText.getEditableText().toString());
    }

    void openResult(ArrayList results, final String key) {
        // Only the first result is opened. An empty list or any failure while starting the screen
        // is caught and logged.
        try {
            NDB_RESULT result = (NDB_RESULT) results.get(0);

            if (isPoi) {
                openPoiOrGroup(UiInfoPoiSearch.this, result, key);
            } else {
                openAddressInfo(UiInfoPoiSearch.this, result);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void updateKeyboardVisibility(boolean isNaviSpeller) {
        // Only address search with the custom keyboard returns to the numeric layout after
        // clearing.
        if (!isPoi && !isNaviSpeller) {
            keyboardWidget.showNumberInput();
        }
    }

    /**
     * Reads the town name stored by saveCityName; it is passed to the list screens and prefixed to
     * fuzzy search reports.
     */
    public String getRegionName() {
        return SettingsStore.CityFilterPrefs.getUploadInvalidCityTown(this);
    }

    void applyCityChange(String cityName, int cityCode) {
        setCityText(cityName);

        // Address mode repeats the last startSearch text from inputMode.tag, which does nothing if
        // no search ran yet. POI mode reloads candidates for the current field text.
        if (!inputMode.isSet()) {
            startSearch(inputMode.tag);
            refreshSuggest();
        } else {
            refreshResults(getInputText());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 999 matches the request code used by openCityFilter; cancelled results are ignored.
        if (requestCode == 999 && resultCode == RESULT_OK) {
            // Cached admin areas are cleared before the new city is applied.
            AdminAreaCache.clearAdminAreas();

            Bundle cityBundle = data.getExtras();
            String cityName = cityBundle.getString("ResultName");
            int cityCode = cityBundle.getInt("ResultCityIdx");
            // The field takes the "CityName" extra with "" as default, while the city button and
            // the filter preference use "ResultName". saveCityName reads the field, so it runs
            // after this assignment.
            this.cityName = cityBundle.getString("CityName", "");

            saveCityChoice(cityName, cityCode);
            applyCityChange(cityName, cityCode);
            saveCityName();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created first because restoreFromLast writes inputMode.state into it.
        inputMode = new TimedFlag();
        initAnalytics();
        restoreFromLast();
        restoreState();
        updateInputMode();
        initExtras();
        initFocusState();
        // The watcher is attached only after restoring and setting the mode, so it matches the
        // final inputMode.
        updateTextWatcher();
        restoreInputMethod();

        updateColumns();
        setupSuggestColumns();
        updateViewForMode(inputMode.state);
        setupInputFilter();
        initCityName();
        // Created last, before any search can be posted and read needDelay.
        searchThrottle = new SearchThrottle();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Waits one second before showing the system keyboard with the system input setting.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean isNaviSpeller = SettingsStore.SearchInputPrefs.isSearchInputSystem(UiInfoPoiSearch.this);

                if (isNaviSpeller) {
                    AppUtils.showKeyboardOnLayout(UiInfoPoiSearch.this, editText);
                }
            }
        }, 1000);
    }

    @Override
    protected void onRestoreExtras(Bundle extras) {
        // Without extras, isPoi keeps its previous value, which is false on a fresh start.
        if (extras != null && !extras.isEmpty()) {
            this.isPoi = extras.getBoolean("search_is_poi");
        }
    }

    public void initExtras() {
    }

    void refreshSuggest() {
        // Shows the empty message or the suggestion grid, then refills the grid from resultSet for
        // the current text.
        showEmptyMessage(resultSet);
        getSuggestAdapter().updateSuggestions(resultSet, getInputText());
    }

    void setSearchEnabled(boolean enabled) {
        searchButton.setEnabled(enabled);
        // Disabled buttons get the disabled color; enabled ones get white text.
        int typeDisabledColor = getResources().getColor(ColorIds.colorDisabled);

        int textColor = enabled ? Color.WHITE : typeDisabledColor;
        searchButton.setTextColor(textColor);
    }

    void showResultView() {
        if (inputMode.isSet()) {
            showView(candidateGrid);
        } else {
            showView(suggestGrid);
        }
    }

    void showNoResult() {
        // With both the field and the title empty the current view is left unchanged.
        if (getInputText().isEmpty() && TitleHelper.getTitle(UiInfoPoiSearch.this).isEmpty()) {
            return;
        }

        // Only a non-null, empty candidate list shows the no-result text; a null list falls
        // through to the result grid.
        if (candidateList != null && candidateList.isEmpty()) {
            String message = getString(StringIds.strNoSearchResult);

            showView(emptyView);
            emptyView.setText(message);
        } else {
            showResultView();
        }
    }

    void showEmptyMessage(ResultGroups results) {
        // The message needs field text and a result set that exists but holds no results; a null
        // resultSet shows the grid instead.
        if (!getInputText().isEmpty() && results != null && (results.getResults() == null || results.getResults().isEmpty())) {
            String message = getString(StringIds.strNoNearbyResult);

            showView(emptyView);
            emptyView.setText(message);
        } else {
            showResultView();
        }
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.layoutPoiSearch;
    }

    ArrayList searchList(String searchText) {
        int cityIndex = SettingsStore.CityFilterPrefs.getCityFilterCityIdx(this);

        ArrayList results = null;
        // POI search uses searchPoiAll and address search uses searchPoi, both with the stored
        // city index; the result may be null.
        if (isPoi) {
            results = SearchFacade.searchPoiAll(searchText, cityIndex);
        } else {
            results = SearchFacade.searchPoi(searchText, cityIndex);
        }

        return results;
    }

    public void setCityText(String cityName) {
        this.cityButton.setText(cityName);
    }

    public void openCityFilter() {
        Intent intent = new Intent(this, UICityFilterActivity.class);
        // The request code 999 is checked in onActivityResult.
        startActivityWithExtras(intent, 999);
    }

    @Override
    public void prepareLayout() {
        super.prepareLayout();

        this.cityButton = (Button) findViewById(ResourceIds.btnCity);
        this.searchButton = (Button) findViewById(ResourceIds.btnSearch);

        this.editText = (EditText) findViewById(ResourceIds.editInput);
        this.emptyView = (TextView) findViewById(ResourceIds.textEmpty);

        this.viewFlipper = (ViewFlipper) findViewById(ResourceIds.flipperResult);
        this.keyboardWidget = (KeyboardWidget) findViewById(ResourceIds.keyboard);

        this.suggestGrid = (SuggestWordGridView) findViewById(ResourceIds.gridSuggest);

        this.candidateGrid = (ZhuInGridView) findViewById(ResourceIds.gridZhuin);
    }

    void saveRecent(NDB_RESULT result) {
        // A result missing either name is skipped. Otherwise region, name1 and name2 are joined:
        // "R", "A" and "B" give "RAB".
        if (result == null || result.name1 == null || result.name2 == null) {
            return;
        }

        String save = getRegionName() + result.name1 + result.name2;
        ErrorReporter.ErrorUploader.reportFuzzySearch(this, save, true);
    }

    /**
     * The search and the refresh run together when the post fires, so resultSet is always shown
     * right after it is replaced.
     */
    public Runnable createSearchRunnable(final String searchText) {
        return new Runnable() {
            @Override
            public void run() {
                startSearch(searchText);
                refreshSuggest();
            }
        };
    }

    @Override
    public String getActivityName() {
        if (isPoi) {
            return getString(StringIds.strActivityNamePoi);
        } else {
            return getString(StringIds.strActivityNameAddress);
        }
    }

    public SuggestWordAdapter getSuggestAdapter() {
        return (SuggestWordAdapter) suggestGrid.getAdapter();
    }

    /**
     * Despite the method names, these values become the adapters' per-page item counts: the
     * portrait page size in portrait, the initial count otherwise.
     */
    public int getSuggestColumns() {
        int numColumns = SuggestWordAdapter.SuggestGridSizes.initialCount;

        if (isPortrait()) {
            numColumns = SuggestWordAdapter.SuggestGridSizes.portraitPageSize;
        }

        return numColumns;
    }

    public PagedGridAdapter getCandidateAdapter() {
        return (PagedGridAdapter) candidateGrid.getAdapter();
    }

    public int getCandidateColumns() {
        int numColumns = PagedGridAdapter.PagedGridSizes.initialCount;

        if (isPortrait()) {
            numColumns = PagedGridAdapter.PagedGridSizes.portraitPageSize;
        }

        return numColumns;
    }

    /**
     * Runs the candidate load chosen by mode, then sets the title and shows the candidate grid.
     * showNoResult may swap in the empty message before the adapter is refilled.
     */
    public Runnable createDelayedSearch(final String title, final String searchText, final int mode) {
        return new Runnable() {
            @Override
            public void run() {
                if (mode == UiInfoPoiSearch.this.modeFirst) {
                    loadCandidates(searchText);
                } else if (mode == UiInfoPoiSearch.this.modeSecond) {
                    loadCandidatesFor(searchText);
                }

                TitleHelper.setTitle(UiInfoPoiSearch.this, title);
                showViewFor(UiInfoPoiSearch.this, candidateGrid);
                showNoResult();
                ((PagedGridAdapter) candidateGrid.getAdapter()).setItems(candidateList, true);
            }
        };
    }

    static void showViewFor(UiInfoPoiSearch searchActivity, View view) {
        searchActivity.showView(view);
    }

    /**
     * The button shows the stored filter name, which applyCityChange later replaces with the
     * returned "ResultName".
     */
    void initCityName() {
        cityName = loadCityName();
        cityButton.setText(cityName);
    }
}
