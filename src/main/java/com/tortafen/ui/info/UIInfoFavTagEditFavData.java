/*
 * Lets the user rename one favorite and choose which tags it belongs to, using a list whose header
 * row holds the name field and an add-tag button. onCreate gets the FavoriteManager, loads the
 * favorite by its raw id along with every tag, and then builds the header and the checkable tag
 * list. loadData must run before setupTagList, because the checked states come from favGroup and
 * favItems. The checked states keep a placeholder at index 0 for the header so they line up with
 * list positions, and saving drops it so index i matches favItems i. Saving writes the
 * comma-joined tag names onto the favorite and rewrites each tag's raw id list, deleting any tag
 * left with no ids.
 */
package com.tortafen.ui.info;

import app.base.ActionMenuHelper;
import app.base.ListActivityBase;

import app.adapter.CheckableAdapter;

import app.util.AppConfig;
import util.AppUtils;
import app.util.FavoriteManager;
import app.util.LoadCallback;
import app.util.NavigationHelper;

import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;

import com.tortafen.model.FavoriteItem;
import com.tortafen.model.FavoriteTag;
import com.tortafen.ui.BaseActivity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;

public class UIInfoFavTagEditFavData extends ListActivityBase {
    public static final boolean DEBUG = AppConfig.flagL;
    private static final String TAG7 = AppConfig.favoritePrefix + "UIInfoFavTagEditFavData";

    protected FavoriteManager favManager;
    /**
     * Holds the FavoriteTag entries from getAllFavorites(false); once the header entry is removed,
     * checked-state index i refers to favItems index i.
     */
    ArrayList favItems;
    FavoriteItem favGroup;
    private String favName;
    private long favRawId;
    private CheckableAdapter tagAdapter;
    private ArrayList tags;
    /**
     * Set when a tag is added here, so cancelEdit prunes empty tags only when this screen may have
     * created one.
     */
    private boolean tagsChanged;
    private Button saveButton;

    View.OnClickListener addTagListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The new tag's title arrives through onFailed; onCompleted does nothing.
            FavoriteManager.showAddTitleDialog(UIInfoFavTagEditFavData.this, ResourceIds2.addTitle, new LoadCallback() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onFailed(String title) {
                    ArrayList emptyList = new ArrayList();
                    if (favRawId >= 0) {
                        ArrayList checkedStates = new ArrayList();
                        if (tagAdapter != null) {
                            checkedStates = tagAdapter.getCheckedStates();
                            // Inserts a checked entry at index 1, right after the header
                            // placeholder, shifting the earlier states down one row; with no
                            // adapter the list stays empty and gets no header entry.
                            checkedStates.add(1, true);
                        }
                        tagsChanged = true;
                        // The new tag starts with no raw ids; the tag list is then reloaded and
                        // the adapter rebuilt with the adjusted states.
                        favManager.insertTag(title, emptyList);
                        favItems = FavoriteManager.getAllFavorites(false);
                        tags = FavoriteManager.toFavoriteItems(UIInfoFavTagEditFavData.this, favItems);
                        tagAdapter = new CheckableAdapter(UIInfoFavTagEditFavData.this, tags, checkedStates);
                        // 2 is AbsListView.CHOICE_MODE_MULTIPLE.
                        listView.setChoiceMode(2);
                        listView.setAdapter(tagAdapter);
                        return;
                    }
                    new StringBuilder().append("Wrong Raw Id:").append(favRawId);
                }
            });
        }
    };

    View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Removes this favorite, prunes tags that no longer hold any ids, uploads the
            // favorite, then returns RESULT_OK.
            FavoriteManager.removeFavorite(UIInfoFavTagEditFavData.this, favGroup);
            FavoriteManager.removeEmptyTags();
            NavigationHelper.uploadSingle(UIInfoFavTagEditFavData.this, favGroup, favManager);
            finishWithResult();
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Position counts the header row as 0, matching the placeholder entry in the checked
            // states, so no offset is applied.
            boolean checked = !((Boolean) tagAdapter.getCheckedStates().get(position)).booleanValue();
            tagAdapter.setChecked(position, checked);
            tagAdapter.notifyDataSetChanged();
        }
    };

    /**
     * The extra keys must match those read back in onRestoreExtras.
     */
    public static Intent createIntent(Context context, String name, long rawId) {
        Intent intent = new Intent(context, UIInfoFavTagEditFavData.class);
        intent.putExtra("fav_name", name);
        intent.putExtra("fav_raw_id", rawId);
        return intent;
    }

    public void setupTagList() {
        tags = FavoriteManager.toFavoriteItems(this, favItems);
        tagAdapter = new CheckableAdapter(this, tags, buildCheckedList());
        listView.setChoiceMode(2);
        listView.setAdapter(tagAdapter);
    }

    @Override
    public void prepareLayout() {
        super.prepareLayout();
        saveButton = findViewById(ResourceIds.saveButton);
    }

    @Override
    public void bindClickListeners() {
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                hideSoftKeyboard();
            }
        });
        saveButton.setOnClickListener(saveListener);
    }

    void finishWithResult() {
        // -1 is Activity.RESULT_OK.
        setResult(-1, new Intent());
        finish();
    }

    public void cancelEdit() {
        if (tagsChanged) {
            FavoriteManager.removeEmptyTags();
        }
        finish();
    }

    /**
     * Joins names with commas and no spaces, so ["work", "home"] gives "work,home"; an empty list
     * gives an empty string.
     */
    public String joinTags(ArrayList names) {
        String joined = "";
        Iterator it = names.iterator();
        while (it.hasNext()) {
            String name = (String) it.next();
            if (joined.length() == 0) {
                joined = joined + name;
            } else {
                joined = joined + "," + name;
            }
        }
        return joined;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        BaseActivity.setFullscreenFlags(this);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The manager must exist before loadData uses it, and setupTagList needs the favItems and
        // favGroup that loadData sets.
        onPostSetup();
        setMenuResId(256);
        loadData();
        setupHeader();
        setupTagList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps the first menu handed in; later calls add items without replacing it.
        if (this.optionsMenu == null) {
            this.optionsMenu = menu;
        }
        ActionMenuHelper.addActionItems(menu, 256);
        return true;
    }

    @Override
    protected void onDestroy() {
        hideKeyboard(inputField);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        super.onOptionsItemSelected(menuItem);
        switch (menuItem.getItemId()) {
            // 256 is the id passed to setMenuResId and addActionItems; it saves, while the home
            // item cancels.
            case 256:
                saveTag();
                hideKeyboard(inputField);
                break;
            case android.R.id.home:
                hideKeyboard(inputField);
                cancelEdit();
                break;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRestoreExtras(Bundle bundle) {
        // Without a bundle both fields keep their defaults, so favRawId stays 0.
        if (bundle != null) {
            favName = bundle.getString("fav_name");
            favRawId = bundle.getLong("fav_raw_id");
        }
    }

    /**
     * Expects the header entry already removed, since index i is read from favItems.
     */
    public ArrayList getSelectedNames(ArrayList checkedStates) {
        ArrayList names = new ArrayList();
        for (int i = 0; i < checkedStates.size(); i++) {
            if (((Boolean) checkedStates.get(i)).booleanValue()) {
                names.add(String.valueOf(((FavoriteTag) favItems.get(i)).name));
            }
        }
        return names;
    }

    /**
     * Keeps the other raw ids of a tag and includes this favorite's id only when it is checked.
     */
    public ArrayList filterTags(ArrayList rawIds, boolean checked) {
        ArrayList filtered = new ArrayList();
        boolean missing = false;
        String ownId = String.valueOf(favRawId);
        int i = 0;
        while (i < rawIds.size()) {
            // Each raw id must parse as a long, or Long.valueOf throws NumberFormatException.
            boolean isOwn = Long.valueOf((String) rawIds.get(i)).longValue() == favRawId;
            if (!isOwn || checked) {
                filtered.add((String) rawIds.get(i));
            }
            i++;
        }
        // Example with favRawId 7: ["3","7"] unchecked gives ["3"] and checked gives ["3","7"],
        // while ["3"] checked gives ["3","7"] through the append below.
        if (rawIds.indexOf(ownId) < 0) {
            missing = true;
        }
        if (checked && missing) {
            filtered.add(ownId);
        }
        return filtered;
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.favTagEditLayout;
    }

    ArrayList buildCheckedList() {
        ArrayList checkedStates = new ArrayList();
        // With no favorite loaded, the result is only the header placeholder.
        if (favGroup != null) {
            ArrayList groupTags = favGroup.getTags();
            int i = 0;
            while (i < this.favItems.size()) {
                String name = ((FavoriteTag) this.favItems.get(i)).name;
                int j = 0;
                boolean found = false;
                // Marks the tag checked when its name exactly equals any of the favorite's tag
                // names.
                while (true) {
                    if (j >= groupTags.size()) {
                        break;
                    } else if (name.equals((String) groupTags.get(j))) {
                        found = true;
                        break;
                    } else {
                        j++;
                    }
                }
                checkedStates.add(Boolean.valueOf(found));
                i++;
            }
        }
        // entry 0 stands for the list header
        checkedStates.add(0, false);
        return checkedStates;
    }

    public void showSoftKeyboard(final View view) {
        final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // viewClicked lets the input method treat the view as tapped; the show call is posted to
        // run later on the UI thread, is skipped if the view is detached by then, and passes 2,
        // which is SHOW_FORCED.
        inputMethodManager.viewClicked(view);
        view.post(new Runnable() {
            @Override
            public void run() {
                if (view.isAttachedToWindow()) {
                    inputMethodManager.showSoftInput(view, 2);
                }
            }
        });
    }

    /**
     * Counts true entries in the adapter's states, or returns 0 when there is no adapter.
     */
    public int countCheckedTags() {
        ArrayList checkedStates;
        int count = 0;
        if (tagAdapter != null) {
            checkedStates = tagAdapter.getCheckedStates();
        } else {
            checkedStates = new ArrayList();
        }
        Iterator it = checkedStates.iterator();
        while (it.hasNext()) {
            if (((Boolean) it.next()).booleanValue()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public String getActivityName() {
        return getString(ResourceIds2.activityName);
    }

    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    void loadData() {
        // A null result leaves buildCheckedList with only the header entry.
        this.favGroup = this.favManager.getFavoriteById(this.favRawId);
        this.favItems = FavoriteManager.getAllFavorites(false);
    }

    void setupHeader() {
        View header = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.headerLayout, null, false);
        ((ImageView) header.findViewById(ResourceIds.addTagButton)).setOnClickListener(addTagListener);
        inputField = (EditText) header.findViewById(ResourceIds.nameInput);
        inputField.setText(favName);
        // Moves the cursor to the end of the pre-filled name.
        if (inputField.getText().length() > 0) {
            inputField.setSelection(inputField.getText().length());
        }
        showSoftKeyboard(inputField);
        // Guards against adding a second header if this runs again.
        if (listView.getHeaderViewsCount() < 1) {
            listView.addHeaderView(header);
        }
    }

    public void saveTag() {
        String title = inputField.getText().toString();
        // An invalid title shows a message and leaves everything unsaved.
        if (!AppUtils.isValidString(title)) {
            Toast.makeText(this, ResourceIds2.invalidTitle, Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList checkedStates = new ArrayList();
        if (tagAdapter != null) {
            checkedStates = tagAdapter.getCheckedStates();
            // Drops the header placeholder only when the list has exactly one entry more than
            // favItems, so index i then lines up with favItems i.
            if (checkedStates.size() - 1 == favItems.size()) {
                checkedStates.remove(0);
            }
        }
        // Up to 10 checked tags are allowed; 11 or more rejects the save.
        if (countCheckedTags() > 10) {
            Toast.makeText(this, ResourceIds2.tagLimitMessage, Toast.LENGTH_SHORT).show();
            return;
        }
        // The name is set before saveFavGroup writes the record, so the new title is stored
        // together with the tag names.
        this.favGroup.name = title;
        saveFavGroup(checkedStates);
        updateFavItems(checkedStates);
        NavigationHelper.refreshRemote(this, false);
        finishWithResult();
    }

    void updateFavItems(ArrayList checkedStates) {
        for (int i = 0; i < favItems.size(); i++) {
            // Each tag's raw ids are rewritten to include or exclude this favorite according to
            // its checked state.
            ArrayList filteredIds = filterTags(((FavoriteTag) favItems.get(i)).tags, ((Boolean) checkedStates.get(i)).booleanValue());
            // A tag left with no ids is deleted; otherwise the list is stored in
            // ArrayList.toString form, such as "[3, 7]".
            if (filteredIds == null || filteredIds.size() <= 0) {
                FavoriteManager.deleteTagById(((FavoriteTag) favItems.get(i)).tagId);
            } else {
                FavoriteManager.updateTagRawIds(((FavoriteTag) favItems.get(i)).tagId, filteredIds.toString());
            }
        }
    }

    @Override
    public void onPostSetup() {
        this.favManager = FavoriteManager.getInstance(this);
    }

    void saveFavGroup(ArrayList checkedStates) {
        // Stores the checked tag names as one comma-joined string before the record is updated by
        // raw id.
        this.favGroup.tagsJson = joinTags(getSelectedNames(checkedStates));
        this.favManager.updateRecordById(this.favRawId, this.favGroup);
    }
}
