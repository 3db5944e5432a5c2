/*
 * Shows a full-width promotion dialog whose title, subtitle, body and image come from
 * SettingsStore.DialogContentPrefs, with buttons to close it, open a feature page, or claim a
 * discount. Claiming checks login state through NavigationHelper, then runs a background task that
 * fetches a DiscountDialog from ServerApi behind a progress dialog, and shows a confirmation whose
 * confirm button opens the returned address in UIBrowser. Build it with create and call setGaType
 * before showing it, because gaType is read only when that confirm button is pressed. The window
 * size is applied in onActivityCreated, after onCreateDialog has made the window.
 */
package com.tortafen.ui

import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.content.res.Resources
import android.graphics.Rect
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.api.ServerApi
import common.StringIds
import app.res2.LayoutIds
import app.res2.ResourceIds
import app.res2.ResourceIds2
import app.util.AnalyticsLogger
import util.AppUtils
import app.util.ImageBitmapProcessor
import app.util.NavigationHelper
import app.util.SettingsStore
import com.tortafen.model.DiscountDialog
import com.tortafen.ui.info.UIBrowser
import com.tortafen.ui.login.UILoginMain

class PromoDialogFragment : DialogFragment() {

    private var clickListener: View.OnClickListener? = null
    /**
     * Sent as the "types" parameter of the get_discount_from event; stays empty unless setGaType
     * is called before the user confirms.
     */
    private var gaType: String = ""

    /**
     * Logs the click, then runs an AsyncTask: onPreExecute shows the progress dialog,
     * doInBackground asks ServerApi for coupon data only when the network is connected and returns
     * null otherwise, and onPostExecute builds the confirmation dialog on the main thread.
     */
    private fun claimPromotion() {
        AnalyticsLogger.logEventBundle(requireContext(), "click_get_discount", Bundle())
        object : AsyncTask<String?, Void?, DiscountDialog?>() {
            // Created lazily on first access in onPreExecute; the task itself is passed as the
            // last argument of the cancelable progress dialog helper.
            val progressDialog: ProgressDialog by lazy {
                AppUtils.createCancelableProgressDialog(requireContext(),
                    ResourceIds2.claimProgressTitle,
                    ResourceIds2.claimProgressMessage,
                    this)
            }

            override fun onPreExecute() {
                progressDialog.show()
            }

            override fun doInBackground(vararg params: String?): DiscountDialog? {
                var dialogContent: DiscountDialog? = null
                // With no connection the request is skipped and the result stays null, which
                // onPostExecute handles through the fallback address.
                if (AppUtils.isNetworkConnected(requireContext())) {
                    dialogContent = ServerApi.getCouponUrl(requireContext())
                }
                return dialogContent
            }

            override fun onPostExecute(result: DiscountDialog?) {
                val dialog = AlertDialog.Builder(requireContext())
                    .setMessage("成功領取優惠!\n\n立即前往示範導航官網使用!")
                    .setCancelable(true)
                    .setPositiveButton(StringIds.confirm) { _, _ ->
                        val bundle = Bundle().apply {
                            putString("types", gaType)
                        }
                        AnalyticsLogger.logEventBundle(
                            requireContext(),
                            "get_discount_from",
                            bundle
                        )
                        // A null result, from no connection or from the API, falls back to the
                        // fixed product page address.
                        startActivity(
                            UIBrowser.createIntent(
                                requireContext(),
                                "專屬優惠",
                                result?.buttonUrl ?: "https://vendor.example/products-tm/index.html"
                            )
                        )
                        // Dismisses the promo fragment as well, not only the alert.
                        dismiss()
                    }
                    .setNegativeButton(ResourceIds2.cancel, null)
                    .create()
                dialog.show()
                // The isShowing check avoids dismissing a progress dialog the user has already
                // cancelled.
                if (progressDialog.isShowing) progressDialog.dismiss()
            }
        }.execute("")
    }

    private fun openLogin() {
        val intent = UILoginMain.createIntentWithFb(requireActivity(), 10, false)
        // Assigning flags replaces any flags the factory set on the intent, leaving only
        // CLEAR_TOP, which removes activities above an existing login activity in the task.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }

    /**
     * Sizes the window as percentages of the whole device display from Resources.getSystem(), not
     * of the host activity. Example: on a 1080x2340 display with width 95 and height 100, the
     * window becomes 1026 by 2340 pixels. Nothing happens if the dialog or window is null.
     */
    private fun setDialogSize(dialog: DialogFragment, percentageHeight: Int, percentageWidth: Int) {
        val screenSize = Rect()
        val displayMetrics = Resources.getSystem().displayMetrics
        // The indexed assignment calls Rect.set(left, top, right, bottom), so the rect runs from
        // 0,0 to the display width and height.
        screenSize[0, 0, displayMetrics.widthPixels] = displayMetrics.heightPixels

        val w = ((percentageWidth.toFloat() / 100) * screenSize.width())
        val h = ((percentageHeight.toFloat() / 100) * screenSize.height())

        dialog.dialog?.window?.setLayout(w.toInt(), h.toInt())
    }

    override fun onActivityCreated(arg0: Bundle?) {
        super.onActivityCreated(arg0)
        // By this point onCreateDialog has made the window; the arguments are height 100 and width
        // 95 percent.
        setDialogSize(this, 100, 95)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Outside taps do not close the dialog, so it closes only through its buttons or back.
        dialog.setCanceledOnTouchOutside(false)
        // The title feature must be requested before content is added to the window, so it is done
        // here, before the view from onCreateView is attached.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = LayoutInflater.from(context).inflate(LayoutIds.dialogPromo, container, false)

        view.findViewById<TextView>(ResourceIds.discountTitle).text =
            SettingsStore.DialogContentPrefs.getDiscountTitle(context)
        view.findViewById<TextView>(ResourceIds.discountSubtitle).text =
            SettingsStore.DialogContentPrefs.getDiscountSubTitle(context)
        view.findViewById<TextView>(ResourceIds.dialogContent).text =
            SettingsStore.DialogContentPrefs.getDialogContent(context)

        // Setup N5 notice link
        view.findViewById<TextView>(ResourceIds.n5NoticeLink).apply {
            // The HTML uses &amp; inside href. The click handler below opens the same address with
            // a plain &, because the link markup alone is not made clickable here.
            text = Html.fromHtml("" +
                "<pre>\n" +
                "<a href=\"https://vendor.example/about/newsdetail.aspx?cid=5&amp;id=411\">示範導航N5終止服務說明</a>" +
                "</pre>\n", Html.FROM_HTML_MODE_COMPACT)
            setOnClickListener {
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse("https://vendor.example/about/newsdetail.aspx?cid=5&id=411")
                }
                startActivity(intent)
            }
        }

        // Setup image view
        val imageUrl = SettingsStore.DialogContentPrefs.getDialogImageContent(context)
        // Passes the stored image address and target ImageView to ImageBitmapProcessor and starts
        // it with execute.
        ImageBitmapProcessor(context, view.findViewById<ImageView>(ResourceIds.dialogImage), imageUrl).execute()

        // Setup cancel/confirm buttons
        val noThanksBtn = view.findViewById<TextView>(ResourceIds.noThanksButton)
        noThanksBtn.setOnClickListener {
            dismiss()
        }

        val detailsBtn = view.findViewById<TextView>(ResourceIds.detailsButton)
        detailsBtn.setOnClickListener {
            // Opens the feature activity and only then logs the analytics event.
            startActivity(Intent(requireContext(), UITmFeatureActivity::class.java))
            AnalyticsLogger.logEventBundle(requireContext(), "click_tm_intro_page", Bundle())
        }

        val getDiscountBtn = view.findViewById<TextView>(ResourceIds.getDiscountButton)
        getDiscountBtn.setOnClickListener {
            // Users who are not logged in are sent to the login screen instead of claiming.
            if (NavigationHelper.isLoggedIn(requireContext())) {
                if (NavigationHelper.getUserProfile(requireContext()).id.isNullOrBlank()) {
                    claimPromotion()
                } else {
                    openLogin()
                }
            } else {
                openLogin()
            }
        }

        // Runs on each view creation, so the screen name is reported each time the dialog is
        // built.
        AnalyticsLogger.setScreenName(requireActivity(), "n5_event_page")

        return view
    }

    fun setGaType(type: String) {
        gaType = type
    }

    fun setClickListener(listener: View.OnClickListener?) {
        clickListener = listener
    }

    companion object Factory {
        /**
         * Stores the listener through setClickListener; gaType is not set here and needs a
         * separate setGaType call.
         */
        fun create(listener: View.OnClickListener?) : PromoDialogFragment {
            return PromoDialogFragment().apply {
                setClickListener(listener)
            }
        }
    }
}
