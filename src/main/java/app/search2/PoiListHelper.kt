/*
 * Converts search results or favorites into NaviItem lists for display, and returns an empty list
 * for null input. The lists coming from the item builders are filtered down to NaviItem entries
 * before they are returned.
 */
package app.search2

import android.content.Context
import app.res2.DrawableRes
import app.search.ResultItems.ItemBuilder
import app.util.FavoriteManager
import com.tortafen.model.FavoriteItem
import com.tortafen.model.NaviItem
import kr.co.citus.engine.struct.NDB_RESULT

object PoiListHelper {
    fun withDefaultFlag(ndbResults: ArrayList<NDB_RESULT>?): ArrayList<NaviItem> {
        val items = if (ndbResults != null) {
            val flag = DrawableRes.default_state
            // Every item gets the same state: DrawableRes.default_state here, or the caller's flag
            // in withFlag. copyList keeps whatever state the builder set.
            naviItems(ItemBuilder.buildItems(ndbResults)).also { list ->
                for (item in list) item.setState(flag)
            }
        } else ArrayList()
        return items
    }

    fun withFlag(flag: Int, ndbResults: ArrayList<NDB_RESULT>?): ArrayList<NaviItem> {
        val items = if (ndbResults != null) {
            naviItems(ItemBuilder.allItems(ndbResults)).also { list ->
                for (item in list) item.setState(flag)
            }
        } else ArrayList()
        return items
    }

    fun prepareList(context: Context, ndbResults: ArrayList<FavoriteItem>?): ArrayList<NaviItem> {
        return if (ndbResults != null) {
            // Distances are filled in before toDisplayItems converts the list.
            FavoriteManager.fillDistances(context, ndbResults)
            FavoriteManager.toDisplayItems(ndbResults)
        } else ArrayList()
    }

    fun copyList(ndbResults: ArrayList<NDB_RESULT>?): ArrayList<NaviItem> {
        return if (ndbResults != null) naviItems(ItemBuilder.allItems(ndbResults))
        else ArrayList()
    }

    /** The item builders give raw lists of NaviItem. */
    private fun naviItems(items: ArrayList<*>): ArrayList<NaviItem> = items.filterIsInstance<NaviItem>().toCollection(ArrayList())
}
