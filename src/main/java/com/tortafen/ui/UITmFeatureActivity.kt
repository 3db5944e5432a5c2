/*
 * Shows a paged set of feature icons with radio indicators, plus an action button that either
 * opens login or claims a promotion. BaseActivity drives setup through getLayoutId, prepareLayout
 * and bindClickListeners. onCreate uses the lateinit views after super.onCreate returns, so
 * prepareLayout must have run by then. OrientationIcons gives the page count, and setupViewFlow
 * runs again on configuration changes to rebuild the adapter. Claiming runs a background request,
 * then shows a dialog whose positive button logs an event and opens a browser page.
 */
package com.tortafen.ui

import android.app.AlertDialog
import android.content.Intent
import android.content.res.Configuration
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import app.api.ServerApi
import app.base.OrientationIcons
import app.base.RadioIconAdapter
import app.res2.LayoutIds
import app.res2.ResourceIds
import app.res2.ResourceIds2
import app.res2.StringIds
import app.util.AnalyticsLogger
import util.AppUtils
import app.util.NavigationHelper
import com.tortafen.model.DiscountDialog
import com.tortafen.ui.info.UIBrowser
import com.tortafen.ui.login.UILoginMain

class UITmFeatureActivity : BaseActivity() {

    private lateinit var mViewFlow: ViewFlow
    private lateinit var mRadioGroupIndic: RadioGroup
    private lateinit var mButton: Button
    private lateinit var close: ImageView

    override fun getLayoutId() = LayoutIds.activity_tm_feature

    override fun prepareLayout() {
        mViewFlow = findViewById(ResourceIds.view_flow)
        mRadioGroupIndic = findViewById(ResourceIds.radio_group_indicator)
        mButton = findViewById(ResourceIds.btn_action)
        close = findViewById(ResourceIds.img_close)
    }

    override fun onRestoreExtras(extras: Bundle?) {}

    override fun bindClickListeners() {
        close.setOnClickListener { finish() }
        // A logged-in user with a non-blank phone goes to login, and so does anyone not logged in.
        // Only a logged-in user whose phone is null or blank claims the promotion.
        mButton.setOnClickListener {
            if (NavigationHelper.isLoggedIn(this)) {
                val phone = NavigationHelper.getAccount(this).phone
                if (!phone.isNullOrBlank()) openLogin() else claimPromotion()
            } else {
                openLogin()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideActionBar(this)
        setupIndicators()
        setupViewFlow()
    }

    /**
     * This rebuilds the adapter for the new configuration. The indicator radios are not added
     * again, so their count stays the same.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setupViewFlow()
    }

    override fun onResume() {
        super.onResume()
        AnalyticsLogger.setScreenName(this, "n5_tm_info")
    }

    private fun setupIndicators() {
        // With one icon or none, the indicator row is hidden, but one radio is still added for
        // each icon.
        if (OrientationIcons.getIcons(this).size <= 1) {
            mRadioGroupIndic.visibility = View.GONE
        }
        for (i in 0 until OrientationIcons.getIcons(this).size) {
            val radio = layoutInflater.inflate(LayoutIds.item_indicator_radio, null) as RadioButton
            // The padding is 20 raw pixels on each side, not dp, so it looks smaller on denser
            // screens.
            radio.setPadding(20, 20, 20, 20)
            mRadioGroupIndic.addView(radio)
        }
    }

    private fun setupViewFlow() {
        // A new RadioIconAdapter is created on every call. The radio group and the action button
        // are then given to the view.
        mViewFlow.setAdapter(
            RadioIconAdapter(this, mRadioGroupIndic),
            0,
            OrientationIcons.getIcons(this).size
        )
        mViewFlow.setRadioButton(mRadioGroupIndic)
        mViewFlow.setBottom(mButton)
    }

    private fun claimPromotion() {
        object : AsyncTask<String, Void, DiscountDialog?>(
        ) {
            /**
             * The progress dialog is built lazily on its first use in onPreExecute, with this task
             * passed to the helper together with the title and message.
             */
            private val progressDialog by lazy {
                AppUtils.createCancelableProgressDialog(
                    this@UITmFeatureActivity,
                    ResourceIds2.progress_title,
                    ResourceIds2.progress_message,
                    this
                )
            }

            override fun onPreExecute() {
                progressDialog.show()
            }

            /**
             * Without a network this returns null and makes no server call.
             */
            override fun doInBackground(vararg params: String?): DiscountDialog? {
                return if (AppUtils.isNetworkConnected(this@UITmFeatureActivity))
                    ServerApi.getCouponUrl(this@UITmFeatureActivity)
                else null
            }

            override fun onPostExecute(result: DiscountDialog?) {
                val activity = this@UITmFeatureActivity
                AlertDialog.Builder(activity).apply {
                    setMessage("成功領取優惠!\n\n立即前往導航王官網使用!")
                    setCancelable(true)
                    setPositiveButton(StringIds.dialog_positive) { _, _ ->
                        val extras = Bundle().apply {
                            putString("types", "優惠頁立即領取優惠使用")
                        }
                        AnalyticsLogger.logEventBundle(activity, "get_discount_from", extras)
                        // When the result or its button URL is null, a fixed fallback page opens
                        // instead.
                        val url = result?.getButtonUrl()
                            ?: "https://shop.example/products-tm/index.html"
                        val intent = UIBrowser.createIntent(activity, "專屬優惠", url)
                        activity.startActivity(intent)
                        activity.finish()
                    }
                    setNegativeButton(ResourceIds2.dialog_negative, null)
                    show()
                }
                // The progress dialog is dismissed after the result dialog appears. The isShowing
                // check covers the case where it was already closed.
                if (progressDialog.isShowing) {
                    progressDialog.dismiss()
                }
            }
        }.execute("")
    }

    private fun openLogin() {
        val intent = UILoginMain.createIntentWithFb(this, 10, false)
        // Assigning flags replaces any that createIntentWithFb set, leaving CLEAR_TOP alone.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }
}
