/*
 * Shows the favorites filed under one tag as a checkable list, with a header row that holds the
 * tag name. A tap opens the favorite in an edit screen, and a long press switches to a
 * multi-select edit mode in which the delete action removes the checked favorites. Tapping the
 * header renames the tag, and the clear button wipes favorites. The fields tagRawId, tagName and
 * rawIds are filled by onRestoreExtras and then read by initList. When initList finds no
 * favorites, the activity closes and opens the tag overview instead.
 */
package com.tortafen.ui.info;

import app.base.ActionMenuHelper;
import app.base.ListActivityBase;

import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;

import app.adapter.SimpleRowAdapter;

import app.util.AppConfig;
import app.util.FavoriteManager;
import app.util.FormatUtils;
import app.util.NavigationHelper;
import app.util.SettingsStore;

import com.tortafen.ui.BaseActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortafen.model.FavoriteItem;
import com.tortafen.model.FavoriteTag;
import com.tortafen.model.NaviItem;

import java.util.ArrayList;

public class UIInfoFavTagManager extends ListActivityBase
{
	private static final String TAG = AppConfig.favoritePrefix + "UIInfoFavTagManager";
	public static final boolean DEBUG = AppConfig.debugEnabled;
	private String tagName;
	private long tagRawId;
	/**
	 * Favorite ids kept as strings. loadFavItems replaces them with the tag's own list, the rename
	 * loop parses each one with Long.valueOf, and the delete handler compares its size with the
	 * number of selected ids.
	 */
	public ArrayList rawIds;
	TextView headerText;
	View headerView;
	Button clearButton;
	/**
	 * getCheckedRawIds and getCheckedFavItemsFor read index i of displayItems together with index
	 * i of favItems, so both lists must keep the same length and order; initList rebuilds
	 * displayItems every time favItems is reloaded.
	 */
	private ArrayList favItems;
	private ArrayList displayItems;
	private SimpleRowAdapter adapter;
	private FavoriteManager favManager;
	/**
	 * Request code for the favorite edit screen; an OK result from it closes this activity.
	 */
	private static final int REQUEST_CODE_EDIT = 6516;

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		BaseActivity.setFullscreenFlags(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// favManager must exist before initList runs, because loadFavItems dereferences it.
		onPostSetup();
		initList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_EDIT)
		{
			finish();
		}
	}

	@Override
	public int getLayoutId()
	{
		return LayoutIds.activity_fav_tag_manager;
	}

	@Override
	public String getActivityName()
	{
		return getString(ResourceIds2.fav_tag_manager_name);
	}

	/**
	 * The position counts the single header row, so it is shifted by one: list position 3 reads
	 * data index 2, and position favItems.size() reads the last item.
	 */
	void editFavItem(int position)
	{
		if (position <= favItems.size())
		{
			NaviItem naviItem = (NaviItem) displayItems.get(position - 1);
			FavoriteItem favItem = (FavoriteItem) favItems.get(position - 1);
			Intent intent = UIInfoFavTagEditFavData.createIntent(UIInfoFavTagManager.this,
					naviItem.getTitle(), favItem.extraFlag);
			startActivityForResult(intent, REQUEST_CODE_EDIT);
		}
	}

	@Override
	public void onRestoreExtras(Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			// Missing keys fall back to -1 and "", and a tagRawId of -1 makes loadFavItems load
			// nothing.
			tagRawId = savedInstanceState.getLong("favTagRawId", -1);
			tagName = savedInstanceState.getString("favTagName", "");
			rawIds = savedInstanceState.getStringArrayList("favRawIdList");
		}
	}

	/**
	 * Packs the same three keys that onRestoreExtras reads back.
	 */
	public static Intent createIntent(Context caller, long tagRawId, String tagName, ArrayList rawIds)
	{
		Intent intent = new Intent(caller, UIInfoFavTagManager.class);
		Bundle bundle = new Bundle();
		bundle.putLong("favTagRawId", tagRawId);
		bundle.putString("favTagName", tagName);
		bundle.putStringArrayList("favRawIdList", rawIds);
		intent.putExtras(bundle);
		return intent;
	}

	public void initList()
	{
		loadFavItems();
		if (favItems != null && favItems.size() > 0)
		{
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The header is inflated once and reused on every reload; the header-count check below
			// keeps a reload after a delete from stacking a second header.
			if (headerView == null) headerView = inflater.inflate(LayoutIds.fav_tag_header, null, false);

			headerText = (TextView) headerView.findViewById(ResourceIds.header_tag_name);
			LinearLayout titleLayout = (LinearLayout) headerView.findViewById(ResourceIds.header_tag_layout);
			titleLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					showRenameDialog(ResourceIds2.rename_tag_title, tagName, tagRawId);
				}
			});
			updateHeaderText();
			if (listView.getHeaderViewsCount() < 1) listView.addHeaderView(headerView);
			FavoriteManager.fillDistances(this, favItems);
			displayItems = FavoriteManager.toDisplayItems(favItems);
			adapter = new SimpleRowAdapter(this, displayItems);
			// Checked state is held in each NaviItem's flag rather than read from the ListView's
			// own selection.
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			listView.setAdapter(adapter);
		}
		else
		{
			// No tag or no favorites left, so fall back to the tag overview.
			openFavTagView();
		}
	}

	void loadFavItems()
	{
		// Reset first, so an id of zero or below or an unknown tag leaves favItems null and
		// initList closes the screen.
		favItems = null;
		if (tagRawId > 0)
		{
			FavoriteTag favTag = favManager.findById(tagRawId);
			if (favTag != null)
			{
				rawIds = favTag.tags;
				favItems = favManager.getFavoritesByIds(rawIds);
				if (favItems != null)
				{
					FavoriteManager.fillDistances(this, favItems);
					// Sorted in place by the stored sort preference; displayItems and every
					// index-based lookup then follow this order.
					FavoriteManager.sortFavorites(favItems, SettingsStore.getFavSortType(this));
				}
			}
		}
	}

	@Override
	public void prepareLayout()
	{
		super.prepareLayout();
		// bindClickListeners dereferences clearButton, so this lookup must have run before it.
		clearButton = (Button) findViewById(ResourceIds.clear_button);
	}

	@Override
	public void bindClickListeners()
	{
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(itemLongClickListener);
		clearButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				UIInfoFavTagManager.this.onClearClicked();
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		if (optionsMenu == null) optionsMenu = menu;
		// 268435456 is the id of the delete action item
		ActionMenuHelper.addActionItems(menu, 268435456);
		// editMode starts false, so the delete action is shown disabled until a long press.
		refreshMenuState();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		super.onOptionsItemSelected(item);
		switch (item.getItemId())
		{
		case 268435456:
			deleteSelectedTags();
			break;
		}
		return true;
	}

	/**
	 * True while rows are being multi-selected: a tap then toggles a row instead of opening the
	 * editor, and the menu items are enabled.
	 */
	boolean editMode = false;

	private void refreshMenuState()
	{
		if (optionsMenu != null)
		{
			for (int i = 0; i < optionsMenu.size(); i++)
				(optionsMenu.getItem(i)).setEnabled(editMode);
			// Item 0 is taken to be the delete action added in onCreateOptionsMenu.
			if (editMode) optionsMenu.getItem(0).setIcon(DrawableRes.ic_delete_enabled);
			else optionsMenu.getItem(0).setIcon(DrawableRes.ic_delete_disabled);
		}
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			if (editMode) UIInfoFavTagManager.this.toggleItem(position);
			else editFavItem(position);

		}
	};

	AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener()
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Enters edit mode and disables further long presses until exitEditMode. It then
			// forwards to the click listener, which in edit mode checks the pressed row as the
			// first selection.
			editMode = true;
			refreshMenuState();
			listView.setLongClickable(false);
			itemClickListener.onItemClick(parent, view, position, id);
			return true;
		}
	};

	void toggleItem(int position)
	{
		try
		{
			// Uses the real header count. A press on the header gives index -1; the exception is
			// caught and printed, and the selection stays unchanged.
			int headers = listView.getHeaderViewsCount();
			NaviItem naviItem = (NaviItem) displayItems.get(position - headers);
			naviItem.toggleChecked();
			adapter.notifyDataSetChanged();
			updateTitleCount();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onPostSetup()
	{
		if (favManager == null) favManager = FavoriteManager.getInstance(this);
	}

	void exitEditMode()
	{
		editMode = false;
		listView.setLongClickable(true);
		// Restores the plain title that updateTitleCount replaced.
		setTitle(ResourceIds2.fav_tag_manager_title);
		refreshMenuState();
	}

	void updateTitleCount()
	{
		// With three rows checked, the title becomes the selected_count text formatted with "3".
		int selCount = NaviItem.countChecked(displayItems);
		setTitle(getResources().getString(ResourceIds2.selected_count, "" + selCount));
	}

	void updateHeaderText()
	{
		headerText.setText(tagName);
	}

	/**
	 * The Boolean list runs parallel to favItems. For example, [false, true, true] returns the
	 * extraFlag values of favItems[1] and favItems[2] as strings.
	 */
	public ArrayList getCheckedRawIds(ArrayList result)
	{
		ArrayList rawIds = new ArrayList();
		for (int i = 0; i < result.size(); i++)
		{
			if (((Boolean) result.get(i)).booleanValue() == true)
			{
				FavoriteItem item = (FavoriteItem) favItems.get(i);
				rawIds.add(String.valueOf(item.extraFlag));
			}
		}
		return rawIds;
	}

	/**
	 * The positive button carries the delete label and runs confirmListener; cancel only dismisses
	 * the dialog.
	 */
	AlertDialog.Builder buildConfirmDialog(int titleId, int contentId,
			DialogInterface.OnClickListener confirmListener)
	{
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(getResources().getString(titleId));
		dialogBuilder.setMessage(getResources().getString(contentId));
		dialogBuilder.setPositiveButton(getResources().getString(ResourceIds2.delete), confirmListener);
		dialogBuilder.setNegativeButton(getResources().getString(ResourceIds2.cancel),
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which) { }
				});
		return dialogBuilder;
	}

	/**
	 * Takes a snapshot of each row's checked flag, in display order.
	 */
	public ArrayList buildCheckedList()
	{
		ArrayList checkList = new ArrayList();
		for (int i = 0; i < displayItems.size(); i++)
		{
			NaviItem item = (NaviItem) displayItems.get(i);
			checkList.add(Boolean.valueOf(item.isChecked()));
		}
		return checkList;
	}

	private ArrayList getCheckedFavItemsFor(ArrayList checkedItems)
	{
		ArrayList favItemsRemove = new ArrayList();
		for (int i = 0; i < checkedItems.size(); i++)
		{
			if (((Boolean) checkedItems.get(i)).booleanValue() == true)
			favItemsRemove.add(favItems.get(i));
		}
		return favItemsRemove;
	}

	private ArrayList getSelectedRawIds()
	{
		ArrayList checkedItems = buildCheckedList();
		ArrayList rawIds = getCheckedRawIds(checkedItems);
		return rawIds;
	}

	private void deleteSelectedTags()
	{
		final ArrayList selectedRawIds = getSelectedRawIds();
		// Nothing is checked, so the delete action only leaves edit mode.
		if (selectedRawIds.size() < 1)
		{
			exitEditMode();
		}
		else
		{
			DialogInterface.OnClickListener deleteListener = new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// The checked flags are read again here. They cannot change while the dialog
					// is open, so they match selectedRawIds. Favorites are removed and empty tags
					// dropped before the upload call receives the same removed items.
					favManager.updateTagList(tagName, selectedRawIds);
					ArrayList checked = buildCheckedList();
					ArrayList checkedItems = getCheckedFavItemsFor(checked);
					FavoriteManager.removeAllFavorites(UIInfoFavTagManager.this, checkedItems);
					FavoriteManager.removeEmptyTags();
					NavigationHelper.uploadItems(UIInfoFavTagManager.this, checkedItems, favManager, false);
					exitEditMode();
					// If every favorite of the tag was selected, nothing is left to list, so the
					// tag overview opens; otherwise the list reloads from the database.
					if (selectedRawIds.size() == rawIds.size()) openFavTagView();
					else initList();
				}
			};
			buildConfirmDialog(ResourceIds2.delete_title, ResourceIds2.delete_message, deleteListener).show();
		}
	}

	/**
	 * Checks run in order: a comma, a name already in use, then a blank name. Each failure shows a
	 * toast and returns without renaming, and the builder's button still dismisses the dialog.
	 */
	private void showRenameDialog(final int titleId, String favName, final long raw_id)
	{
		AlertDialog.Builder editdialog = new AlertDialog.Builder(this);
		final View dialogView = LayoutInflater.from(this).inflate(LayoutIds.dialog_edit_name, null);
		editdialog.setView(dialogView);
		editdialog.setTitle(getResources().getString(titleId));
		DialogInterface.OnClickListener okclick = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				EditText editText = (EditText) dialogView.findViewById(ResourceIds.edit_name);
				String newTitle = editText.getText().toString();
				if (newTitle.contains(","))
				{
					Toast.makeText(UIInfoFavTagManager.this, ResourceIds2.name_contains_comma, Toast.LENGTH_SHORT)
							.show();
					return;
				}
				if (favManager.hasTitle(newTitle))
				{
					Toast.makeText(UIInfoFavTagManager.this, ResourceIds2.name_exists, Toast.LENGTH_SHORT)
					.show();
					return;
				}
				if (FormatUtils.isBlank(newTitle))
				{
					Toast.makeText(UIInfoFavTagManager.this, ResourceIds2.name_empty, Toast.LENGTH_SHORT).show();
					return;
				}
				// Stores the new name on the tag record raw_id before each member favorite is
				// rewritten.
				favManager.updateAddressById(raw_id, editText.getText().toString());
				String oldTag = tagName;
				// replace the old tag name in every favorite that carries it
				for (int i = 0; i < rawIds.size(); i++)
				{
					// Each favorite's tags are rebuilt with only the old name swapped. For
					// example, renaming work to office turns tags [home, work] into the memo
					// "home,office", which is why commas are rejected in names.
					long rawId = Long.valueOf((String) rawIds.get(i));
					ArrayList items = favManager.getFavoriteById(rawId).getTags();
					ArrayList result = new ArrayList();
					for (int t = 0; t < items.size(); t++)
					{
						String tag = (String) items.get(t);
						if (tag.equals(oldTag)) result.add(newTitle);
						else result.add((String) items.get(t));
					}
					String memoResult = TextUtils.join(",", result);
					favManager.updateMemoById(rawId, memoResult);
				}
				// tagName changes only after the loop, because the loop matches against oldTag.
				tagName = newTitle;
				updateHeaderText();
			}
		};
		editdialog.setPositiveButton(getResources().getString(ResourceIds2.ok), okclick);
		editdialog.setNegativeButton(getResources().getString(ResourceIds2.cancel),
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which) { }
				});
		EditText editt = (EditText) dialogView.findViewById(ResourceIds.edit_name);
		editt.setText(favName);
		// Places the cursor after the existing name so typing appends to it.
		if (favName.length() > 0) editt.setSelection(favName.length());
		editt.requestFocus();
		Dialog dlg = editdialog.create();
		// Asks for the soft keyboard to be visible as soon as the dialog opens.
		dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		dlg.show();
	}

	private void onClearClicked()
	{
		int titleStringId = ResourceIds2.clear_title;
		int contentStringId = ResourceIds2.clear_message;
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(getResources().getString(titleStringId));
		dialogBuilder.setMessage(getResources().getString(contentStringId));
		// Here the positive button is cancel, and the negative button carries the clear-confirm
		// action.
		dialogBuilder.setPositiveButton(getResources().getString(ResourceIds2.cancel),
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which) { }
				});
		dialogBuilder.setNegativeButton(getResources().getString(
				ResourceIds2.clear_confirm), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// With an empty address, only this tag's favorites and any emptied tags are
				// removed. Otherwise all local favorites are cleared and the database sync state
				// is reset.
				if (favManager.getAddress().length() == 0)
				{
					FavoriteManager.removeAllFavorites(UIInfoFavTagManager.this, favItems);
					FavoriteManager.removeEmptyTags();
				}
				else
				{
					FavoriteManager.clearLocalFavorites(UIInfoFavTagManager.this);
					FavoriteManager.resetDatabaseSync();
				}
				// In both branches, favItems is passed to the upload call before the tag overview
				// opens.
				NavigationHelper.uploadItems(UIInfoFavTagManager.this, favItems, favManager, false);
				openFavTagView();
			}
		});
		dialogBuilder.show();
	}

	private void openFavTagView()
	{
		// Finishes this screen before starting the tag overview, so back navigation does not
		// return to a stale list.
		finish();
		Intent intent = UIInfoFavTag.createIntent(UIInfoFavTagManager.this);
		UIInfoFavTagManager.this.startActivity(intent);
	}
}
