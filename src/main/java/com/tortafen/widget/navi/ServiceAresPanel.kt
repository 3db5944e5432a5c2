/*
 * Shows a service-area hint in an inflated layout and hands the panel's two buttons to
 * caller-supplied listeners. The constructor inflates the layout into this view and keeps the
 * binding, which setButtonListeners and bindData both rely on. bindData stores the item's url,
 * readable afterwards through url, and passes the item's hint and replacement text to
 * HighlightBuilder, whose styled result fills the hint text view.
 */
package com.tortafen.widget.navi

import android.content.Context
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import ares.AresItem
import databinding.ServiceAresBinding
import app.res2.ColorIds
import app.res2.LayoutIds

class ServiceAresPanel(context: Context, set: AttributeSet?) : ConstraintLayout(context, set) {
    var url: String?
        get() = mUrl
        set(value) {
            mUrl = value
        }

    private lateinit var binding: ServiceAresBinding

    private var mUrl: String? = null
    
    init {
        initBinding(context)
    }
    
    private fun initBinding(context: Context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Passing this with attachToRoot true adds the inflated layout as this panel's child.
        binding = DataBindingUtil.inflate(inflater, LayoutIds.map_group_service_areas, this, true)
    }

    fun setButtonListeners(onBtnLayoutClick: View.OnClickListener, onBtnCloseClick: View.OnClickListener) {
        binding.run {
            btnLayout.setOnClickListener(onBtnLayoutClick)
            btnClose.setOnClickListener(onBtnCloseClick)
        }
    }

    fun bindData(ctx: Context, aresItem: AresItem?, shouldBindImage: Boolean) {
        // A null item leaves both the stored url and the hint text unchanged.
        if (aresItem == null) return

        mUrl = aresItem.url
        // Both texts must be non-null, or the !! operators throw.
        binding.textHint.text = HighlightBuilder().buildHighlight(ctx, aresItem.suggestHint!!, aresItem.replaceText!!)
    }

    inner class HighlightBuilder {

        // Marker in the hint that is replaced by the highlighted text
        private val placeholder = "{0}"

        fun buildHighlight(ctx: Context, suggestHint: String, replaceText: String): SpannableString {
            // Full-width commas become line breaks
            val localFormatText = suggestHint.replace("，", "\n\r")
            // An empty replacement skips highlighting and leaves the placeholder in the text.
            if (replaceText.isEmpty()) return SpannableString(localFormatText)

            val targetText = localFormatText.replace(placeholder, replaceText, true)
            val span = SpannableString(targetText)
            // For hint "Rest area{0} ahead" and replacement "5 km", the text becomes "Rest area5
            // km ahead", giving start 9 and end 13; indexOf takes the first match, so the same
            // text earlier in the hint would be coloured instead.
            val startIndex = targetText.indexOf(replaceText)
            val endIndex = startIndex + replaceText.length
            val color = ctx.resources.getColor(ColorIds.highlight)
            span.setSpan(ForegroundColorSpan(color), startIndex, endIndex, 0)

            return span
        }
    }
}
