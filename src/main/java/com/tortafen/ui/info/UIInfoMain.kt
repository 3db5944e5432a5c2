/*
 * Shows an info menu: a grid of eight entries, each opening its own activity, plus two buttons
 * that open the search screen in POI mode or address mode. prepareLayout looks up the views,
 * onCreate fills the grid from buildMenuItems and applies the title, and bindClickListeners wires
 * up the grid taps and the two buttons. A grid tap rebuilds the same item list and uses the cell
 * position as an index, so the list order is what links a cell to its target. The label given to
 * createIntentWithLabel travels as the BUNDLE_LABEL extra, is stored by onRestoreExtras and is
 * shown as the title by applyTitle. On start the screen may ask for the notification permission,
 * and it remembers a refusal in SettingsStore.
 */
package com.tortafen.ui.info

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.GridView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import baseres.DrawableIds
import com.tortafen.model.MenuItem2
import com.tortafen.ui.BaseActivity
import com.tortafen.widget.DrawableButton
import app.res2.LayoutIds
import app.res2.ResourceIds
import app.res2.ResourceIds2
import app.util.DialogUtils
import app.util.ItemListAdapter
import app.util.PermissionHelper
import app.util.PermissionHelper.NotificationPermission.getNotificationPermissionState
import app.util.SettingsStore

class UIInfoMain : BaseActivity() {

    /**
     * Assigned in prepareLayout and null before that; every use goes through a safe call.
     */
    private var gridView: GridView? = null
    private var poiButton: DrawableButton? = null
    private var addressButton: DrawableButton? = null

    /**
     * Set by loadTitle in onCreate and passed as the first argument of each showAlertByTitle call
     * in the click handlers.
     */
    private var screenName: String? = null
    /**
     * Holds the BUNDLE_LABEL extra, and only when that extra is non-empty; while it is null,
     * applyTitle leaves the title unchanged.
     */
    private var title: String? = null
    /**
     * Registered during construction, because the result API requires registration before the
     * activity starts; the callback passes the grant result to handlePermissionResult.
     */
    private val permissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            handlePermissionResult(isGranted)
        }

    override fun prepareLayout() {
        super.prepareLayout()
        gridView = findViewById<GridView>(ResourceIds.info_grid)
        poiButton = findViewById<DrawableButton>(ResourceIds.btn_poi_search)
        addressButton = findViewById<DrawableButton>(ResourceIds.btn_address_search)
    }

    /**
     * Each entry holds a label, an alert string id, an icon and the activity to open. The list
     * order is the grid order: position 0 maps to UIInfoFavTag, position 2 to UIInfoAroundQuick,
     * and position 7 to UIInfoLocation. openItem and launchItem index a fresh copy of this list
     * with the tapped position.
     */
    private fun buildMenuItems(activity: Activity): ArrayList<MenuItem2> {
        val items = ArrayList<MenuItem2>()

        items.add(MenuItem2(activity.getString(ResourceIds2.info_fav_tag), ResourceIds2.alert_info_fav_tag, DrawableIds.ic_info_fav_tag, UIInfoFavTag::class.java))
        items.add(MenuItem2(activity.getString(ResourceIds2.info_history), ResourceIds2.alert_info_history, DrawableIds.ic_info_history, UIInfoHistory::class.java))
        items.add(MenuItem2(activity.getString(ResourceIds2.info_around_quick), ResourceIds2.alert_info_around_quick, DrawableIds.ic_info_around_quick, UIInfoAroundQuick::class.java))
        items.add(MenuItem2(activity.getString(ResourceIds2.info_intersection), ResourceIds2.alert_info_intersection, DrawableIds.ic_info_intersection, UIInfoIntersection::class.java))
        items.add(MenuItem2(activity.getString(ResourceIds2.info_gps_photo), ResourceIds2.alert_info_gps_photo, DrawableIds.ic_info_gps_photo, UIInfoGPSPhoto::class.java))
        items.add(MenuItem2(activity.getString(ResourceIds2.info_contact), ResourceIds2.alert_info_contact, DrawableIds.ic_info_contact, UIInfoContact::class.java))
        items.add(MenuItem2(activity.getString(ResourceIds2.info_phone), ResourceIds2.alert_info_phone, DrawableIds.ic_info_phone, UIInfoPhone::class.java))
        items.add(MenuItem2(activity.getString(ResourceIds2.info_location), ResourceIds2.alert_info_location, DrawableIds.ic_info_location, UIInfoLocation::class.java))

        return items
    }

    // Ask for the notification permission unless the user chose to skip the prompt
    private fun checkNotificationPermission() {
        val state = getNotificationPermissionState()
        val isSkipped = SettingsStore.isIgnoreNotificationAlert(this)
        // The dialog appears only in the should-show-rationale state. It is skipped when the
        // permission is granted, when the state is anything else, or when the skip flag set by
        // handlePermissionResult after a denial is present.
        if (state == PermissionHelper.NotificationPermission.NotificationState.NO_PERMISSION_AND_SHOULD_SHOW_RATIONALE && !isSkipped) {
            val dialog = DialogUtils.createTitledDialog(
                this,
                getString(ResourceIds2.notification_permission_title),
                getString(ResourceIds2.notification_permission_message),
                ResourceIds2.notification_permission_confirm,
                onPositiveListener = { dialogInterface, which -> requestNotificationPermission(dialogInterface, which) },
                onNegativeListener = null
            )
            dialog.show()
        }
    }

    private fun requestNotificationPermission(
        dialogInterface: DialogInterface?,
        which: Int
    ) {
        // Both dialog arguments are ignored; the launcher shows the system prompt and reports the
        // answer to handlePermissionResult.
        permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
    }

    private fun handlePermissionResult(isGranted: Boolean) {
        // A denial sets the skip flag, so later starts no longer prompt; a grant stores nothing.
        if (!isGranted) {
            SettingsStore.setIgnoreNotificationAlert(this)
        }
    }

    private fun loadTitle() {
        screenName = getString(ResourceIds2.info_main_screen_name)
    }

    /**
     * Shows the entry's alert first, then opens its activity; each step rebuilds the menu list and
     * indexes it by position.
     */
    private fun onItemClicked(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        openItem(position)
        launchItem(position)
    }

    private fun onPoiSearchClicked(view: View) {
        showAlertByTitle(screenName, ResourceIds2.alert_info_poi_search)
        startActivity(UiInfoPoiSearch.createPoiSearchIntent(this))
    }

    private fun onAddressSearchClicked(view: View) {
        showAlertByTitle(screenName, ResourceIds2.alert_info_address_search)
        startActivity(UiInfoPoiSearch.createAddressSearchIntent(this))
    }

    private fun applyTitle() {
        // Returns without changing anything when no non-empty label has arrived.
        val t = title ?: return
        setTitle(t)
    }

    private fun setupGrid() {
        try {
            // Any exception while building the items or the adapter is printed and swallowed,
            // which leaves the grid with no adapter.
            val menuItems = buildMenuItems(this)
            val adapter = ItemListAdapter(this, menuItems)
            gridView?.let { grid ->
                grid.setAdapter(adapter)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun openItem(position: Int) {
        val item = buildMenuItems(this)[position]
        // The item's sortOrder is passed as the second argument of showAlertByTitle.
        val label = item.sortOrder
        showAlertByTitle(screenName, label)
    }

    fun launchItem(position: Int) {
        val item = buildMenuItems(this)[position]
        // An entry without a target class opens nothing.
        val targetClass = item.targetClass ?: return
        // When isEntryType5 returns false, this screen is first started again with
        // FLAG_ACTIVITY_CLEAR_TOP, which closes the activities stacked above an existing instance.
        // Only after that is the target started on top of it.
        if (!isEntryType5()) {
            val intent = Intent(this, UIInfoMain::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        }
        val target = Intent(this, resolveActivityClass(targetClass))
        startActivity(target)
    }

    override fun bindClickListeners() {
        gridView?.let { grid ->
            grid.setOnItemClickListener { parent, view, position, id ->
                onItemClicked(parent, view, position, id)
            }
        }
        (poiButton?.parent as View).setOnClickListener { view ->
            onPoiSearchClicked(view)
        }
        (addressButton?.parent as View).setOnClickListener { view ->
            onAddressSearchClicked(view)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setMenuResId(8)
        // setupGrid runs before loadTitle. This order works because screenName is read only by
        // click handlers, after onCreate returns. applyTitle uses whatever title onRestoreExtras
        // has stored by this point.
        setupGrid()
        applyTitle()
        loadTitle()
        checkNotificationPermission()
    }

    public override fun onRestoreExtras(extras: Bundle?) {
        extras ?: return
        val label = extras.getString("BUNDLE_LABEL")
        // Null and empty labels are ignored, so any title stored earlier is kept.
        if (label != null && label.length > 0) {
            title = label
        }
    }

    override fun getLayoutId(): Int {
        return LayoutIds.ui_info_main
    }

    override fun getActivityName(): String {
        return getString(ResourceIds2.android_ui_info_main_12_name)
    }

    companion object {

        @JvmStatic
        fun createIntent(context: Context): Intent {
            return createIntentWithLabel(context, ResourceIds2.info_main_default_label)
        }

        @JvmStatic
        fun createIntentWithLabel(context: Context, labelRes: Int): Intent {
            val intent = Intent(context, UIInfoMain::class.java)
            // The string is resolved here with the caller's context, so the extra carries text,
            // not a resource id.
            intent.putExtra("BUNDLE_LABEL", context.getString(labelRes))
            return intent
        }
    }
}
