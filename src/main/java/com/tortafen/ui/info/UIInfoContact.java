/*
 * Lists phone contacts with a search box and a distance and direction for each contact's first
 * address that resolves. After the contacts permission is granted, a background task waits for
 * ContactDatabase to reach mode 2, starting an import thread when it finds mode 0, and then marks
 * the database ready. Each search opens the database, reads all matches, shows the first pageSize
 * entries with distances computed at once, then recomputes distances for the full list in the
 * background and swaps the adapter. dbReady gates every search: before it is true, typing saves
 * nothing and refreshView hides both the list and the empty-state panel.
 */
package com.tortafen.ui.info;

import app.util.BaseListAdapter;
import app.util.ContactDatabase;
import app.util.ContactImporter;
import app.util.DebugUtil;
import app.util.FormatUtils;
import app.util.PermissionHelper;
import app.util.SettingsStore;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapter.PlanListAdapter;
import app.base.ListActivityBase;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.res2.ResourceIds2;
import app.settings.SearchFacade;

import com.tortafen.MyApplication;
import com.tortafen.model.ContentItem;
import com.tortafen.widget.KEditText;

import java.util.ArrayList;

import kr.co.citus.engine.struct.NDB_RESULT;

public class UIInfoContact extends ListActivityBase {

    public static final int LOG_LEVEL = 0;

    /**
     * Replaced on the UI thread by each search and read by the background tasks, hence volatile;
     * calculateDistances compares against it to spot a newer search.
     */
    private volatile ArrayList contacts;
    private ContactDatabase contactDb;

    private LinearLayout emptyLayout;
    private TextView emptyTitleText;
    private TextView emptyMessageText;
    private TextView emptyHintText;

    private BaseListAdapter contactAdapter;

    /**
     * Number of contacts shown and given distances synchronously before the full list is processed
     * in the background.
     */
    public final int pageSize = 30;

    public final int defaultMode = 1;

    /**
     * dbReady turns true only in LoadContactsTask.onPostExecute or when loadContacts finds the
     * database already in mode 2; isLoading keeps loadContacts from starting a second load task.
     */
    private boolean dbReady = false;
    private boolean isLoading = false;

    private ProgressDialog progressDialog;

    /**
     * Opens the contact detail screen, sending the contact id from getTimestamp, the title as
     * name, and address and phone strings built from the item's extras and items between a fixed
     * prefix and suffix.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView adapterView, View view, int index, long id) {
            ContentItem item = (ContentItem) listView.getItemAtPosition(index);

            Intent intent = new Intent();
            String aName = "0x" + "03" + ":" + item.getExtras().toString() + " yaWgniK";
            String phoneNumber = "0x" + "0c" + ":" + item.getItems().toString() + " yaWgniK";

            intent.putExtra("Contact_ID", item.getTimestamp());
            intent.putExtra("Contact_NAME", item.getTitle());
            intent.putExtra("Address", aName);
            intent.putExtra("PhoneNumber", phoneNumber);
            intent.setClass(UIInfoContact.this, UIInfoContactInfo.class);
            UIInfoContact.this.startActivity(intent);
        }
    };

    /**
     * Static accessors through which the inner task classes read and write this activity's fields.
     */
    static boolean isDbReady(UIInfoContact context) {
        return context.dbReady == true;
    }

    static BaseListAdapter getAdapter(UIInfoContact context) {
        return context.contactAdapter;
    }

    static ContactDatabase getContactDb(UIInfoContact context) {
        return context.contactDb;
    }

    static ArrayList getContacts(UIInfoContact context) {
        return context.contacts;
    }

    static ProgressDialog getProgressDialog(UIInfoContact context) {
        return context.progressDialog;
    }

    static void setDbReady(UIInfoContact context, boolean flag) {
        context.dbReady = flag;
    }

    static void setAdapter(UIInfoContact context, BaseListAdapter adapter) {
        context.contactAdapter = adapter;
    }

    static void setContactDb(UIInfoContact context, ContactDatabase contactDatabase) {
        context.contactDb = contactDatabase;
    }

    static void updateDistances(UIInfoContact context, ArrayList itemList) {
        context.calculateDistances(itemList);
    }


    public class LoadContactsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // The database may not exist yet if this task runs before initContactDb.
            if (getContactDb(UIInfoContact.this) == null) {
                setContactDb(UIInfoContact.this, new ContactDatabase(UIInfoContact.this));
            }

            // check if db open
            boolean importStarted = false;
            // Polls every 100 ms until the database reports mode 2; importStarted ensures at most
            // one import thread per task run, even while mode is still 0 on later polls.
            while (getContactDb(UIInfoContact.this).getMode() != 2) {
                // Mode 0 starts one import thread that opens the database, imports contacts and
                // closes it again.
                if (!importStarted && getContactDb(UIInfoContact.this).getMode() == 0) {
                    importStarted = true;
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            if (DebugUtil.isEnabled()) {
                                int level = LOG_LEVEL;
                            }
                            getContactDb(UIInfoContact.this).open();

                            ContactImporter.importContacts(UIInfoContact.this);

                            getContactDb(UIInfoContact.this).close();
                        }
                    }).start();
                }
                try {
                    Thread.sleep(100);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            // Runs on the UI thread, so it can dismiss the dialog and run the first search.
            setDbReady(UIInfoContact.this, true);

            if (getProgressDialog(UIInfoContact.this) != null) {
                if (getProgressDialog(UIInfoContact.this).isShowing()) {
                    getProgressDialog(UIInfoContact.this).dismiss();
                }
            }

            refreshView();
        }
    }

    /**
     * Second stage of a search: for more than pageSize contacts, distances are computed for the
     * whole current list and a new adapter replaces the partial one; otherwise the adapter already
     * set by searchContacts is simply reattached and refreshed.
     */
    private void refreshAdapterAsync() {

        AsyncTask<Integer, Void, Integer> task = new AsyncTask<Integer, Void, Integer>() {

            protected Integer doInBackground(Integer... params) {

                int level = LOG_LEVEL;

                if (getContacts(UIInfoContact.this) != null) {

                    if (getContacts(UIInfoContact.this).size() > pageSize) {

                        updateDistances(UIInfoContact.this, getContacts(UIInfoContact.this));

                        setAdapter(UIInfoContact.this, new PlanListAdapter(UIInfoContact.this, getContacts(UIInfoContact.this)));
                    }
                }

                return null;
            }

            protected void onPostExecute(Integer a) {
                super.onPostExecute(a);

                listView.setAdapter(getAdapter(UIInfoContact.this));
                getAdapter(UIInfoContact.this).notifyDataSetChanged();
            }
        };

        task.execute();

    }


    private void requestContactPermission() {
        PermissionHelper.requestPermissions(this, 104);
    }

    private void initContactDb() {
        if (contactDb == null) {
            contactDb = new ContactDatabase(this);
        }
    }

    /**
     * When permission is missing, the request is made only from the application's main process.
     */
    private void checkPermissionOnCreate() {
        if (PermissionHelper.hasContactsPermission(this)) {
            proceedWithLoad();
        } else {
            boolean shouldRequest = ((MyApplication) getApplication()).isMainProcess();
            if (shouldRequest) {
                requestContactPermission();
            }
        }
    }

    /**
     * refreshView runs first and only searches if the database is already ready; loadContacts then
     * shows the progress dialog and starts the load when needed.
     */
    private void proceedWithLoad() {
        refreshView();
        loadContacts();
        focusList();
    }

    /**
     * Called after a permission or activity result; if permission is still missing, a rationale
     * dialog is shown instead of loading.
     */
    private void checkPermissionAndLoad() {
        if (PermissionHelper.hasContactsPermission(this)) {
            proceedWithLoad();
        } else {
            PermissionHelper.showRationaleDialog(this, true, 104, ResourceIds2.contactsRationale);
        }
    }

    /**
     * Synchronized so the UI-thread pass over the first page and the background pass over the full
     * list do not interleave.
     */
    private synchronized void calculateDistances(ArrayList list) {

        if (list != null) {

            if (list.isEmpty() == false) {

                for (int i = 0; i < list.size(); ++i) {

                    // A long pass stops once a newer search has replaced the contact list.
                    if (list.size() > pageSize && list != contacts) {
                        return;
                    }

                    // Addresses are tried in order and the loop stops at the first one the search
                    // resolves; if none resolve, the label stays empty and the type is -1.
                    boolean isFound = false;

                    ArrayList<String> addrList = ((ContentItem) list.get(i)).getExtras();

                    for (int j = 0; j < addrList.size(); ++j) {

                        NDB_RESULT result = SearchFacade.searchFirst(addrList.get(j));

                        String distance = "";
                        int angle = -1;

                        if (result != null) {

                            int dist = result.distance;
                            angle = SearchFacade.directionAngle(new Point(result.x, result.y));

                            // A negative distance leaves the label empty while the direction is
                            // still stored.
                            if (dist >= 0) {
                                distance = FormatUtils.formatDistance(dist);
                            }
                            isFound = true;
                        }

                        ((ContentItem) list.get(i)).setLabel(distance);
                        ((ContentItem) list.get(i)).setType((short) angle);

                        if (isFound) {
                            break;
                        }
                    }
                }
            }
        }
    }

    private void loadContacts() {

        // The dialog is non-cancellable only when a new load task is started below.
        progressDialog = ProgressDialog.show(this, getString(ResourceIds2.loadingTitle), getString(ResourceIds2.loadingMessage), true);

        if (contactDb != null) {
            dbReady = contactDb.getMode() == 2;
        }

        // Clears the stored search key for a fresh load.
        SettingsStore.setPhoneSearchKey(this, "");

        if (dbReady || isLoading) {
            refreshView();
        } else {
            isLoading = true;
            progressDialog.setCancelable(false);
            new LoadContactsTask().execute();
        }
    }

    /**
     * The database is opened and closed around each search, so results are read inside one
     * transaction.
     */
    public void searchContacts(String key) {

        contactDb.open();
        contactDb.beginTransaction();

        if (key.length() == 0) {
            contacts = contactDb.getContacts();
        } else {
            contacts = contactDb.searchContacts(key);
        }

        contactDb.commitTransaction();
        contactDb.close();

        // For example, 75 results show the first 30 here with distances, then refreshAdapterAsync
        // processes all 75 and swaps in the full adapter; 12 results are copied whole and shown at
        // once.
        if (contacts != null && contacts.size() > 0) {

            // show the first page at once, the rest is loaded in the background
            ArrayList partialArray = new ArrayList();

            if (contacts.size() > pageSize) {
                for (int i = 0; i < pageSize; i++) {
                    partialArray.add(contacts.get(i));
                }
            } else {
                partialArray = new ArrayList(contacts);
            }

            calculateDistances(partialArray);

            contactAdapter = new PlanListAdapter(this, partialArray);

            listView.setAdapter(contactAdapter);
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            listView.refreshDrawableState();

            refreshAdapterAsync();

        } else {
            // An empty key with no rows means no contacts at all; a non-empty key means no match,
            // so different texts are shown.
            if (key.length() == 0) {
                emptyTitleText.setText(getResources().getString(ResourceIds2.noContactsTitle));
                emptyMessageText.setText(getResources().getString(ResourceIds2.noContactsMessage));
                emptyHintText.setText(getResources().getString(ResourceIds2.noContactsHint));
            } else {
                emptyTitleText.setText(getResources().getString(ResourceIds2.noResultTitle));
                emptyMessageText.setText(getResources().getString(ResourceIds2.noResultMessage));
                emptyHintText.setText(getResources().getString(ResourceIds2.noResultHint));
            }

            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        // Closes the load dialog here as well, since refreshView reaches this method when the
        // database was already ready.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }


    public void showAllContacts() {
        searchContacts("");
    }


    /**
     * Searches with whatever text is currently in the input field, so a restored query is applied.
     */
    public void refreshView() {
        if (!dbReady) {
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        } else {
            searchContacts(inputField.getText().toString());
            listView.requestFocus();
        }
    }

    @Override
    public void prepareLayout() {
        super.prepareLayout();
        inputField.setInputType(InputType.TYPE_CLASS_TEXT);
        emptyLayout = (LinearLayout) findViewById(ResourceIds.emptyLayout);
        emptyTitleText = (TextView) findViewById(ResourceIds.emptyTitle);
        emptyMessageText = (TextView) findViewById(ResourceIds.emptyMessage);
        emptyHintText = (TextView) findViewById(ResourceIds.emptyHint);
    }

    @Override
    public void bindClickListeners() {
        listView.setOnItemClickListener(itemClickListener);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state hides the keyboard.
                hideSoftKeyboard();
            }
        });

        inputField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Updates the clear icon on every edit, even before the database is ready.
                KEditText.updateClearIcon(UIInfoContact.this, inputField);

                if (isDbReady(UIInfoContact.this)) {
                    SettingsStore.setPhoneSearchKey(UIInfoContact.this, s.toString());
                    searchContacts(s.toString());
                } else {
                    int level = LOG_LEVEL;
                }
            }
        });

        inputField.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the clear icon resets the list to all contacts; returning false leaves
                // the touch to the field's own handling.
                if (KEditText.isClearIconTouched(inputField, event)) {
                    showAllContacts();
                }

                showSoftKeyboard(inputField);

                return false;
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 104 is the one used by requestContactPermission and the rationale dialog.
        if (requestCode == 104) {
            checkPermissionAndLoad();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initContactDb();
        checkPermissionOnCreate();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 104) {
            checkPermissionAndLoad();
        }
    }

    @Override
    public void onRestoreExtras(Bundle extras) {

    }

    @Override
    public int getLayoutId() {
        return LayoutIds.contactList;
    }

    /**
     * Focus is set right away; the show request is posted so it runs after the focus change, and
     * only while the view is still attached.
     */
    public void showSoftKeyboard(final View theView) {
        final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        theView.setFocusable(true);
        theView.setFocusableInTouchMode(true);
        theView.requestFocus();
        imm.viewClicked(theView);

        theView.post(new Runnable() {
            public void run() {
                if (theView.isAttachedToWindow()) {
                    imm.showSoftInput(theView, InputMethodManager.SHOW_FORCED);
                }
            }
        });
    }

    public void hideSoftKeyboard() {
        // With nothing focused there is no window token to hide the keyboard from.
        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public String getActivityName() {
        return getString(ResourceIds2.contactScreenName);
    }

    void focusList() {
        if (listView != null) {
            listView.requestFocus();
        }
    }

}
