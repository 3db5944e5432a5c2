/*
 * Lets the user pick an image through the system document picker and hands it to GpsPhotoViewModel
 * for import. Before picking, it requests whichever storage and media-location permissions the
 * running Android version needs. While the activity is started, three view model flows are
 * collected: the loading state switches the ViewFlipper, messages become toasts, and each imported
 * image opens UIInfoLocationOrGPSPhotoInfo. The flipper and button are looked up in prepareLayout,
 * and every use of them goes through a safe call.
 */
package com.tortafen.ui.info

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.ViewFlipper
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import H3.GpsPhotoViewModel
import app.res2.LayoutIds
import app.res2.ResourceIds
import res.StringIds
import util.AppUtils
import com.tortafen.ui.BaseActivity
import kotlinx.coroutines.launch

class UIInfoGPSPhoto : BaseActivity() {
    private val viewModel: GpsPhotoViewModel by viewModels {
        GpsPhotoViewModel.ViewModelFactory(application)
    }

    /**
     * Registered as a field initializer so it exists before the activity starts, which the result
     * API requires. A null uri means the picker closed without a choice, so the view is reset.
     */
    private val photoPicker = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null) {
            // Taking the persistable grant before importing lets the URI be reopened later, when
            // the provider offers such a grant.
            persistUriPermission(uri)
            viewModel.importImage(uri)
        } else {
            resetView()
        }
    }

    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        val shouldLaunchPhotoPicker = permissions.all { it.value }
        if (shouldLaunchPhotoPicker) {
            photoPicker.launch(arrayOf("image/*"))
        } else {
            AppUtils.showToastRes(
                this,
                StringIds.permissionDenied
            )
        }
    }

    private var flipper: ViewFlipper? = null
    private var actionButton: Button? = null

    override fun getLayoutId(): Int = LayoutIds.gpsPhoto
    override fun getActivityName(): String = getString(StringIds.gpsPhotoTitle)
    override fun onRestoreExtras(savedInstanceState: Bundle?) {}

    override fun prepareLayout() {
        super.prepareLayout()
        flipper = findViewById(ResourceIds.photoFlipper)
        actionButton = findViewById(ResourceIds.pickPhotoButton)
    }

    override fun bindClickListeners() {
        actionButton?.setOnClickListener { checkPermissions() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        resetView()
        startObserving()
    }

    /**
     * Permissions already granted skip the system dialog entirely and go straight to the picker.
     */
    private fun checkPermissions() {
        val requiredPermissions = permissions()
        val isAnyPermissionDenied = requiredPermissions
            .any { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }

        if (isAnyPermissionDenied) {
            permissionLauncher.launch(requiredPermissions.toTypedArray())
        } else {
            photoPicker.launch(arrayOf("image/*"))
        }
    }

    /**
     * API 28 yields only READ_EXTERNAL_STORAGE, API 30 yields both, and API 34 yields only
     * ACCESS_MEDIA_LOCATION. Because the two ranges overlap, the list is never empty.
     */
    private fun permissions() = buildList<String> {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            add(Manifest.permission.ACCESS_MEDIA_LOCATION)
        }
    }

    /**
     * Each flow gets its own coroutine because collect suspends until its flow ends and would
     * block any collector after it. repeatOnLifecycle stops collection on stop and restarts it on
     * start.
     */
    private fun startObserving() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiStateFlow.collect { states ->
                    showLoading(states.isLoading)
                }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.messageFlow.collect { resId ->
                    AppUtils.showToastRes(this@UIInfoGPSPhoto, resId)
                }
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.imageFlow.collect { result ->
                    openInfoScreen(result.contentUri, result.displayName)
                }
            }
        }
    }

    private fun openInfoScreen(uri: Uri, displayName: String) {
        val intent = UIInfoLocationOrGPSPhotoInfo.createIntent(
            this@UIInfoGPSPhoto,
            UIInfoLocationOrGPSPhotoInfo::class.java,
            uri,
            displayName
        )
        startActivity(intent)
    }

    private fun showLoading(loading: Boolean) {
        // Child 1 is the loading view and child 0 the default view, so the flipper's child order
        // in the layout must match.
        showChild(if (loading) 1 else 0)
    }

    private fun persistUriPermission(uri: Uri) {
        try {
            contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } catch (_: SecurityException) {
            // Ignored: the picked URI is still passed on without a persisted grant
        }
    }

    private fun showChild(index: Int) {
        // Does nothing while flipper is still null.
        flipper?.displayedChild = index
    }

    private fun resetView() {
        showChild(0)
    }

    companion object
}
