package voicelist

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import kr.co.citus.engine.struct.NDB_RESULT

/**
 * The voice screen's result list: a row a result, numbered as the user says them ("第一筆"), with
 * the selected row shown activated. layoutId -1 takes Android's two-line row.
 */
class SearchResultAdapter(private val context: Context, private val layoutId: Int) : BaseAdapter() {

    private val items = ArrayList<NDB_RESULT>()
    private var selectedPosition = -1

    fun setItems(results: List<NDB_RESULT>) {
        items.clear()
        items.addAll(results)
        notifyDataSetChanged()
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): NDB_RESULT = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val layout = if (layoutId == -1) android.R.layout.simple_list_item_2 else layoutId
        val view = convertView ?: LayoutInflater.from(context).inflate(layout, parent, false)
        val item = items[position]
        view.findViewById<TextView>(android.R.id.text1)?.text = "${position + 1}. ${item.name1}"
        view.findViewById<TextView>(android.R.id.text2)?.text = item.name2
        view.isActivated = position == selectedPosition
        return view
    }
}
