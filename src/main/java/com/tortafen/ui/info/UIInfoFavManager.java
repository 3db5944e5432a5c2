/*
 * Lists saved favorites, either all local ones or only those matching the model's current address,
 * and lets the user rename an entry, multi-select and delete entries, or clear everything shown.
 * favList holds the FavoriteItem records and favItems holds the display rows built from them, and
 * the code treats index i of one as the same entry in the other. A long click turns on editMode,
 * so taps toggle selection and the menu's delete action becomes active; exitEditMode turns it off.
 * Deletions go through FavoriteManager and are then uploaded through NavigationHelper, and when
 * the list ends up empty the screen moves on to the tag screen. onCreate runs onPostSetup first
 * because reloadList and updateClearButtonText both need favModel.
 */
package com.tortafen.ui.info;

import app.base.ActionMenuHelper;
import app.base.ListActivityBase;

import app.util.FavoriteManager;
import app.util.FormatUtils;
import app.util.NavigationHelper;
import app.util.PackageVariant;
import app.util.SettingsStore;

import app.adapter.SimpleRowAdapter;

import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;

import com.tortafen.model.FavoriteItem;
import com.tortafen.model.NaviItem;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

public class UIInfoFavManager extends ListActivityBase
{

    Button clearAllButton;
    /**
     * Sorted FavoriteItem records for the current filter; replaced on every loadListData call and
     * may be null if the model returns null.
     */
    private ArrayList favList;
    ArrayList favItems;
    private FavoriteManager favModel;
    SimpleRowAdapter listAdapter;
    /**
     * True while rows are being selected for deletion; controls both what a row tap does and
     * whether menu items are enabled.
     */
    boolean editMode;

    public UIInfoFavManager()
    {
        editMode = false;
    }

    /**
     * Walks favItems and, for each checked row, adds the favList record at the same index; the
     * walk ends when i reaches favItems.size(). Any exception during the walk is printed and the
     * items collected so far are returned, so the result can be partial or empty.
     */
    private ArrayList getCheckedItems()
    {
        ArrayList checkedItems = new ArrayList();
        try
        {
            int i = 0;
            do
            {
                if (i >= favItems.size())
                {
                    return checkedItems;
                }
                if (((NaviItem)favItems.get(i)).isChecked())
                {
                    FavoriteItem item = (FavoriteItem)favList.get(i);
                    checkedItems.add(item);
                }
                i++;
            } while (true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return checkedItems;
    }

    /**
     * Finishes this manager before starting the tag screen, so Back from the tag screen does not
     * return here.
     */
    private void goToTagScreen()
    {
        finish();
        Intent intent = UIInfoFavTag.createIntent(this);
        startActivity(intent);
    }

    private void showClearAllDialog()
    {
        boolean clearAll;
        int titleResId;
        int msgResId;
        AlertDialog.Builder dialog;
        // A null or empty address means no tag filter is active, so the dialog offers clearing all
        // favorites; for example, an address of "" gives clearAll true and the clear-all title and
        // message.
        if (favModel.getAddress() != null && favModel.getAddress().length() != 0)
        {
            clearAll = false;
        } else
        {
            clearAll = true;
        }
        titleResId = ResourceIds2.clear_tag_title;
        msgResId = ResourceIds2.clear_tag_message;
        if (clearAll)
        {
            titleResId = ResourceIds2.clear_all_title;
            msgResId = ResourceIds2.clear_all_message;
        }
        dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(titleResId));
        dialog.setMessage(getResources().getString(msgResId));
        // The positive slot carries the cancel label and an empty handler, so pressing it only
        // dismisses the dialog.
        dialog.setPositiveButton(getResources().getString(ResourceIds2.cancel), new android.content.DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
            }

        });
        // Copied into a final local so the anonymous listener below can read it.
        final boolean clearAllFinal = clearAll;
        // The negative button performs the clearing
        dialog.setNegativeButton(getResources().getString(ResourceIds2.clear), new android.content.DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                ArrayList items;
                if (clearAllFinal)
                {
                    // The local list is read before it is cleared so the same records can still be
                    // passed to uploadItems afterwards, with true in this branch and false in the
                    // tag branch.
                    items = UIInfoFavManager.getModel(UIInfoFavManager.this).getLocalFavorites();

                    UIInfoFavManager.getModel(UIInfoFavManager.this);
                    FavoriteManager.clearLocalFavorites(UIInfoFavManager.this);
                    UIInfoFavManager.getModel(UIInfoFavManager.this);
                    FavoriteManager.resetDatabaseSync();

                    NavigationHelper.uploadItems(UIInfoFavManager.this, items, UIInfoFavManager.getModel(UIInfoFavManager.this), true);
                } else
                {
                    // Only the records matching the current address are removed, and tags left
                    // with no entries are then dropped.
                    items = UIInfoFavManager.getModel(UIInfoFavManager.this).findByKeyword(UIInfoFavManager.getModel(UIInfoFavManager.this).getAddress());

                    UIInfoFavManager.getModel(UIInfoFavManager.this);
                    FavoriteManager.removeAllFavorites(UIInfoFavManager.this, items);
                    UIInfoFavManager.getModel(UIInfoFavManager.this);
                    FavoriteManager.removeEmptyTags();

                    NavigationHelper.uploadItems(UIInfoFavManager.this, items, UIInfoFavManager.getModel(UIInfoFavManager.this), false);
                }
                FavoriteManager.FavoriteDbMaintenance.hasPendingSync();

                goToTagScreen();
            }

        });
        dialog.show();
    }

    private void showDeleteSelectedDialog()
    {

        final ArrayList checkedItems = getCheckedItems();
        // With nothing checked, no dialog is shown and the list simply leaves edit mode.
        if (checkedItems.size() < 1)
        {
            exitEditMode();
            return;
        } else
        {
            AlertDialog.Builder dialog = buildConfirmDialog(ResourceIds2.delete_selected_title, ResourceIds2.delete_selected_message,new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    UIInfoFavManager.getModel(UIInfoFavManager.this);
                    FavoriteManager.removeAllFavorites(UIInfoFavManager.this, checkedItems);
                    UIInfoFavManager.getModel(UIInfoFavManager.this);
                    FavoriteManager.removeEmptyTags();

                    NavigationHelper.uploadItems(UIInfoFavManager.this, checkedItems, UIInfoFavManager.getModel(UIInfoFavManager.this), false);

                    loadListData();
                    exitEditMode();

                    // After the reload, an empty or null list sends the user to the tag screen;
                    // otherwise the adapter is rebuilt from the new data.
                    if (UIInfoFavManager.getList(UIInfoFavManager.this) == null || UIInfoFavManager.getList(UIInfoFavManager.this).size() == 0)
                    {
                        UIInfoFavManager.goToTagScreen(UIInfoFavManager.this);
                    } else
                    {
                        reloadList();
                    }
                }

            });
            dialog.show();
        }
    }

    /**
     * Saving renames the database entry with the given raw id, opening the database before the
     * edit and releasing it afterwards, then reloads the list and refreshes the remote copy. Blank
     * or missing text shows a toast and changes nothing.
     */
    private void showEditDialog(String oldTitle, String addr, boolean titleAlterable, final int id)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        final View dialogView = LayoutInflater.from(this).inflate(LayoutIds.dialog_edit_fav, null);
        dialog.setView(dialogView);
        dialog.setTitle(getResources().getString(ResourceIds2.edit_fav_title));
        dialog.setPositiveButton(getResources().getString(ResourceIds2.save), new android.content.DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                EditText edittext = (EditText)dialogView.findViewById(ResourceIds.fav_name_edit);
                if (edittext != null && !FormatUtils.isBlank(edittext.getText().toString()) )
                {
                    UIInfoFavManager.getModel(UIInfoFavManager.this);
                    FavoriteManager.getDatabase(UIInfoFavManager.this).openDatabase();

                    UIInfoFavManager.getModel(UIInfoFavManager.this);
                    FavoriteManager.getDatabase(UIInfoFavManager.this).editEntryNameByRawId(edittext.getText().toString(), id);

                    UIInfoFavManager.getModel(UIInfoFavManager.this);
                    FavoriteManager.getDatabase(UIInfoFavManager.this).release();

                    reloadList();
                    FavoriteManager.FavoriteDbMaintenance.hasPendingSync();
                    NavigationHelper.refreshRemote(UIInfoFavManager.this, true);
                } else
                {
                    Toast.makeText(UIInfoFavManager.this, ResourceIds2.fav_name_empty, 0).show();
                }
            }
        });
        dialog.setNegativeButton(getResources().getString(ResourceIds2.cancel), new android.content.DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
            }


        });
        dialog.show();
        // The field is filled after show(), with the cursor placed at the end; for example, "Home"
        // gives selection index 4. A title marked not alterable is greyed and disabled, so it can
        // be viewed but not saved with changes.
        EditText edittext = (EditText)dialogView.findViewById(ResourceIds.fav_name_edit);
        edittext.setText(oldTitle);
        edittext.setSelection(oldTitle.length());
        if (!titleAlterable)
        {
            edittext.setTextColor(Color.GRAY);
            edittext.setEnabled(titleAlterable);
        }
    }

    /**
     * Every menu item is enabled only in edit mode, and the first item's icon switches between the
     * active and inactive delete drawables, so the menu needs at least one item when editMode is
     * set.
     */
    private void updateMenuItems()
    {
        if (optionsMenu != null)
        {
            for (int i = 0; i < optionsMenu.size(); i++)
            {
                optionsMenu.getItem(i).setEnabled(editMode);
            }

            if (editMode)
            {
                optionsMenu.getItem(0).setIcon(DrawableRes.ic_delete_active);
            } else
            {
                optionsMenu.getItem(0).setIcon(DrawableRes.ic_delete_inactive);
            }
        }
    }

    @Override
    public void prepareLayout()
    {
        super.prepareLayout();
        clearAllButton = (Button)findViewById(ResourceIds.clear_all_button);
    }

    @Override
    public void bindClickListeners()
    {
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
    }

    AlertDialog.Builder buildConfirmDialog(int titleResId, int msgResId, DialogInterface.OnClickListener listener){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getResources().getString(titleResId));
        alertDialog.setMessage(getResources().getString(msgResId));
        alertDialog.setPositiveButton(getResources().getString(ResourceIds2.confirm), listener);
        alertDialog.setNegativeButton(getResources().getString(ResourceIds2.cancel), new android.content.DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }

        });
        return alertDialog;
    }

    android.widget.AdapterView.OnItemClickListener itemClickListener = new android.widget.AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView adapterview, View view, int i, long l)
        {
            if (editMode)
            {
                deleteItem(i);
                return;
            } else
            {
                onItemNormalClick(i);
                return;
            }
        }



    };
    android.widget.AdapterView.OnItemLongClickListener itemLongClickListener = new android.widget.AdapterView.OnItemLongClickListener()
    {

        @Override
        public boolean onItemLongClick(AdapterView adapterview, View view, int i, long l)
        {
            // A long click switches the list into selection mode and selects the item
            editMode = true;
            // Long clicks stay off while selecting so they cannot restart selection; exitEditMode
            // turns them back on.
            listView.setLongClickable(false);
            // editMode is already true here, so the reused tap handler toggles the pressed row,
            // making it the first selected item.
            itemClickListener.onItemClick(adapterview, view, i, l);
            updateMenuState(UIInfoFavManager.this);
            return true;
        }


    };

    void onItemNormalClick(int index)
    {
        // On non-store builds the name is edited in a dialog on this screen; otherwise a separate
        // edit screen opens under request code 6516, but only when the index is within favList.
        if (PackageVariant.ChannelCheck.isNotStore(this))
        {
            showEditDialog(((NaviItem)favItems.get(index)).getTitle(), ((NaviItem)favItems.get(index)).getDisplayName(), true, ((FavoriteItem)favList.get(index)).extraFlag);
        } else
        if (index < favList.size())
        {
            Intent intent = UIInfoFavTagEditFavData.createIntent(this, ((NaviItem)favItems.get(index)).getTitle(), ((FavoriteItem)favList.get(index)).extraFlag);
            startActivityForResult(intent, 6516);
        }
    }

    /**
     * Toggles the row's check mark, redraws the list and shows the new selection count in the
     * title; any exception, such as an index out of range, is only printed.
     */
    void deleteItem(int index)
    {
        try
        {
            ((NaviItem)favItems.get(index)).toggleChecked();
            listAdapter.notifyDataSetChanged();
            updateTitleCount();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    void exitEditMode()
    {
        editMode = false;
        // Restores long clicks and the normal title and disables the menu again, undoing what the
        // long-click handler set up.
        listView.setLongClickable(true);
        setTitle(ResourceIds2.fav_manager_title);
        updateMenuItems();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so a successful return from the edit screen started with 6516
        // closes this manager as well.
        if (resultCode == -1 && requestCode == 6516)
        {
            finish();
        }
    }

    public void onClickBtnClearAll(View v)
    {
        showClearAllDialog();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        onPostSetup();
        reloadList();
        updateClearButtonText();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Only the first menu passed in is kept, so later calls keep updating that same menu
        // object.
        if (optionsMenu == null)
        {
            optionsMenu = menu;
        }
        ActionMenuHelper.addActionItems(menu, 0x10000000);
        updateMenuItems();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        super.onOptionsItemSelected(item);
        switch (item.getItemId())
        {
            // Uses the same id passed to addActionItems; selecting it outside edit mode does
            // nothing.
            case 0x10000000:
            if(editMode)
            {
                showDeleteSelectedDialog();

            }
            break;
        }
        return true;

    }

    @Override
    public void onRestoreExtras(Bundle bundle)
    {
    }

    @Override
    public int getLayoutId()
    {
        return LayoutIds.fav_manager;
    }

    void updateClearButtonText()
    {
        // An empty address labels the button for clearing every favorite; any other address labels
        // it for clearing only the current tag.
        if (favModel.getAddress().length() == 0)
        {
            clearAllButton.setText(ResourceIds2.clear_all_favorites);
        } else
        {
            clearAllButton.setText(ResourceIds2.clear_tag_favorites);
        }
    }

    /**
     * Chooses the source the same way as showClearAllDialog, then fills in distances and sorts by
     * the stored sort type; a null result is left unsorted.
     */
    void loadListData()
    {
        if (favModel.getAddress() == null || favModel.getAddress().length() == 0)
        {
            favList = favModel.getLocalFavorites();
        } else
        {
            favList = favModel.findByKeyword(favModel.getAddress());
        }
        if (favList != null)
        {
            FavoriteManager.fillDistances(this, favList);
            FavoriteManager.sortFavorites(favList, SettingsStore.getFavSortType(this));
        }
    }

    @Override
    public String getActivityName()
    {
        return getString(ResourceIds2.fav_manager_name);
    }

    public void reloadList()
    {
        loadListData();

        // A null or empty favList sends the user straight to the tag screen instead of showing an
        // empty list.
        if (favList != null && favList.size() > 0)
        {
            FavoriteManager.fillDistances(this, favList);
            favItems = FavoriteManager.toDisplayItemsList(favList);
            if (favItems != null && favItems.size() == 0)
            {
                // Swaps in the empty layout when no display rows were built, but the adapter is
                // still created and set on listView afterwards.
                setContentView(LayoutIds.fav_manager_empty);
            }
            listAdapter = new SimpleRowAdapter(this, favItems);
            listView.setAdapter(listAdapter);
        } else
        {
            goToTagScreen();
        }

    }

    void updateTitleCount()
    {
        // The count is formatted as a string into the selected_count text; for example, three
        // checked rows pass "3".
        int count = NaviItem.countChecked(favItems);
        setTitle(getResources().getString(ResourceIds2.selected_count, new Object[] {
                (new StringBuilder()).append(count).toString()
        }));
    }

    @Override
    public void onPostSetup()
    {
        // Fetched only once, so later calls keep the same model instance.
        if (favModel == null)
        {
            favModel = FavoriteManager.getInstance(this);
        }
    }


    /**
     * These static accessors let the anonymous dialog and list listeners reach private members of
     * the activity.
     */
    static ArrayList getList(UIInfoFavManager favMan)
    {
        return favMan.favList;
    }

    static FavoriteManager getModel(UIInfoFavManager favMan)
    {
        return favMan.favModel;
    }

    static void goToTagScreen(UIInfoFavManager favMan)
    {
        favMan.goToTagScreen();
    }

    static void updateMenuState(UIInfoFavManager favMan)
    {
        favMan.updateMenuItems();
    }

}
