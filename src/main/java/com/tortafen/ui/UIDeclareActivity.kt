/*
 * Shows a declaration screen that the user must agree to, and chooses which screen comes after it.
 * createIntent reads the saved declare flag and the storage check. Without the flag it opens this
 * activity again; with the flag it opens either the storage access screen or NaviKing. Agreeing
 * saves the flag and sends the user through createIntent. Declining opens a confirm dialog whose
 * exit button, like the back button, calls finishAffinity. On the first resume that has a network,
 * a client update check runs once in the background.
 */
package com.tortafen.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.api.ServerApi
import app.res2.DimenIds
import app.res2.LayoutIds
import app.res2.ResourceIds
import app.res2.ResourceIds2
import app.storage.StoragePermissionChecker
import util.AppUtils
import app.util.SettingsStore
import com.tortafen.Android11StorageActivity
import com.tortafen.NaviKing
import com.tortafen.ui.info.UIBrowser

class UIDeclareActivity : Activity() {

    private var agreeButton: Button? = null
    private var declineButton: TextView? = null
    private var termsLink: TextView? = null
    private var privacyLink: TextView? = null
    private var confirmDialog: Dialog? = null
    /**
     * The flag is set before the check is queued, so later resumes of the same instance skip the
     * check. It is not saved in the bundle, so a recreated activity checks again.
     */
    private var promptShown = false

    companion object DeclareLauncher {

        /**
         * With the flag unset, the result is this activity whatever the storage check says. With
         * the flag set, it is Android11StorageActivity when needsStorageAccess is true and
         * NaviKing otherwise. CLEAR_TOP reuses an existing instance of the target in the task and
         * closes the activities above it.
         */
        @JvmStatic
        fun createIntent(ctx: Context): Intent {
            val permChecker = StoragePermissionChecker()
            val isDeclare = SettingsStore.isDeclareScreen(ctx)
            val hasPerm = permChecker.needsStorageAccess(ctx)

            val intent = when {
                isDeclare && hasPerm -> Intent(ctx, Android11StorageActivity::class.java)
                isDeclare -> Intent(ctx, NaviKing::class.java)
                else -> Intent(ctx, UIDeclareActivity::class.java)
            }
            return intent
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(LayoutIds.activity_declare)
        setupEdgeToEdge()
        hideActionBar()
        bindViews()
        bindClickListeners()
    }

    override fun onResume() {
        super.onResume()
        if (!promptShown && AppUtils.isNetworkConnected(this)) {
            promptShown = true
            // AsyncTask.execute runs the check on the shared serial executor, off the main thread.
            AsyncTask.execute {
                ServerApi.checkClientUpdate(this, 4, false)
            }
        }
    }

    override fun onBackPressed() {
        finishAffinity()
    }

    /**
     * Dismissing the dialog here keeps its window from outliving the activity.
     */
    override fun onDestroy() {
        confirmDialog?.dismiss()
        confirmDialog = null
        super.onDestroy()
    }

    private fun setupEdgeToEdge() {
        // Only on API 35 and above, where edge-to-edge is enforced, the content view is padded by
        // the system bar insets. The insets are then consumed so that child views do not pad a
        // second time.
        if (Build.VERSION.SDK_INT >= 35) {
            val rootView = findViewById<View>(android.R.id.content)
            ViewCompat.setOnApplyWindowInsetsListener(rootView) { view, windowInsets ->
                val bars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom)
                WindowInsetsCompat.CONSUMED
            }
        }
    }

    private fun hideActionBar() {
        actionBar?.apply {
            setDisplayUseLogoEnabled(false)
            setDisplayShowHomeEnabled(false)
            hide()
        }
    }

    private fun bindViews() {
        agreeButton = findViewById(ResourceIds.btn_agree)
        declineButton = findViewById(ResourceIds.txt_decline)
        termsLink = findViewById(ResourceIds.txt_terms)
        privacyLink = findViewById(ResourceIds.txt_privacy)
        // The OR keeps the existing paint flags and adds the underline.
        termsLink?.let { it.paintFlags = it.paintFlags or Paint.UNDERLINE_TEXT_FLAG }
        privacyLink?.let { it.paintFlags = it.paintFlags or Paint.UNDERLINE_TEXT_FLAG }
    }

    private fun bindClickListeners() {
        termsLink?.setOnClickListener {
            openWebPage(ResourceIds2.declare_terms_title, SettingsStore.getDeclareNaviKingTermsUrl(this))
        }
        privacyLink?.setOnClickListener {
            openWebPage(ResourceIds2.declare_privacy_title, SettingsStore.getDeclarePrivacyPolicyUrl(this))
        }
        agreeButton?.setOnClickListener {
            // The flag is saved before createIntent runs, so it picks a next screen instead of this
            // activity again.
            SettingsStore.setDeclareScreen(this, true)
            val intent = createIntent(this)
            // NEW_TASK is added on top of the NO_ANIMATION and CLEAR_TOP flags that createIntent
            // already set.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
        }
        declineButton?.setOnClickListener {
            showExitDialog()
        }
    }

    private fun showExitDialog() {
        // A second tap on decline while the dialog is showing does nothing.
        if (confirmDialog?.isShowing == true) return
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(LayoutIds.dialog_declare_exit)
        // The back key and taps outside cannot close the dialog, so only its two buttons dismiss
        // it.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.findViewById<TextView>(ResourceIds.txt_dialog_cancel).setOnClickListener {
            dialog.dismiss()
            // Clearing the reference lets the next decline build a new dialog.
            confirmDialog = null
        }
        dialog.findViewById<TextView>(ResourceIds.txt_dialog_exit).setOnClickListener {
            dialog.dismiss()
            finishAffinity()
        }
        // The window styling runs from the show listener, so it is applied each time the dialog is
        // shown.
        dialog.setOnShowListener { setDialogPosition(dialog, DimenIds.dialog_offset_y) }
        confirmDialog = dialog
        dialog.show()
    }

    private fun openWebPage(resId: Int, url: String) {
        val title = getString(resId)
        startActivity(UIBrowser.createIntent(this, title, url))
    }

    private fun setDialogPosition(dialog: Dialog, offsetResId: Int) {
        // The window gets a transparent background, a 60 percent dim, centering and wrap-content
        // size. The offset is negated to move the dialog up: a 40px dimension puts it 40px above
        // center.
        val window = dialog.window ?: return
        window.setBackgroundDrawable(ColorDrawable(0))
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window.setDimAmount(0.6f)
        window.setGravity(Gravity.CENTER)
        window.setLayout(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        val lp = window.attributes
        lp.y = -resources.getDimensionPixelSize(offsetResId)
        window.attributes = lp
    }
}
