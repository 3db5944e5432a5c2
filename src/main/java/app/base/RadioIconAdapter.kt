package app.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import app.res2.LayoutIds
import app.res2.ResourceIds
import app.res2.ResourceIds2

/**
 * [RadioIconAdapter] — [BaseAdapter] 實作，搭配 [android.widget.RadioGroup] 使用。
 *
 * 每個項目顯示一張圖示（[ImageView]）與一個按鈕文字，
 * 並將 [radioGroup] 中同位置的單選按鈕設為選取且不可點擊。
 * 圖標集會依螢幕方向自動切換（見 [OrientationIcons.getIcons]）。
 *
 * @param context 用於取得 [LayoutInflater]
 * @param radioGroup 承載單選按鈕的容器，用於設定項目選取狀態
 */
class RadioIconAdapter(
    private val context: Context,
    private val radioGroup: RadioGroup?
) : BaseAdapter() {
    /** 版面配置膨脹器 */
    private val inflater: LayoutInflater =
        context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater

    /** 回傳圖標項目數量（由 [OrientationIcons.getIcons] 決定，固定為 6） */
    override fun getCount(): Int {
        // Re-reads the orientation on every call; the result is 6 in either orientation.
        return OrientationIcons.getIcons(context).size
    }

    /** 回傳項目 (position 本身作為識別物件) */
    override fun getItem(position: Int): Any {
        return position
    }

    /** 回傳項目 ID (等同 position) */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * 建立或復用指定項目的 [View]。
     *
     * 若 [convertView] 為 null，從 [LayoutIds.radioIconItem] 膨脹新視圖。
     * 設定內部 [ImageView] 為當前方向的圖標，將對應單選按鈕設為選取狀態且不可點擊，
     * 並設定按鈕文字。
     *
     * @param position 項目索引
     * @param convertView 可復用的既有視圖（可為 null）
     * @param parent 父容器群組
     * @return 項目的 [View]
     */
    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {
        // Inflating with a null parent means layout params declared on the item's root element are
        // not applied.
        val view: View? = convertView ?: inflater.inflate(
            LayoutIds.radioIconItem,
            null
        )
        val imageView: ImageView? =
            view?.findViewById(ResourceIds.iconImage)
        // position must be below the icon count (6), or the array index throws.
        imageView?.setImageResource(OrientationIcons.getIcons(context)[position])
        // Button is a TextView subclass, so the label button is handled through the TextView type.
        val textView: TextView? =
            view?.findViewById<Button>(ResourceIds.labelButton)
        // Requires a non-null radioGroup whose child at position is a RadioButton; otherwise this
        // cast throws.
        val radioButton: RadioButton =
            radioGroup?.getChildAt(position) as RadioButton
        // Every bind of a position re-checks that button and disables clicking, so selection
        // follows which views get bound.
        radioButton.isChecked = true
        radioButton.isClickable = false
        // Every item gets the same label resource.
        textView?.setText(ResourceIds2.radioLabel)
        return view as View
    }
}
