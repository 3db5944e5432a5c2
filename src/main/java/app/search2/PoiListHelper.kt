package app.search2

import android.content.Context
import app.res2.DrawableRes
import app.search.ResultItems.ItemBuilder
import app.util.FavoriteManager
import com.tortafen.model.NaviItem

object PoiListHelper {
    /**
     * Null input gives a new empty list; otherwise every built item gets the default_state flag.
     */
    fun withDefaultFlag(ndbResults: ArrayList<NaviItem>?): ArrayList<NaviItem> {
        val items = if (ndbResults != null) {
            val flag = DrawableRes.default_state
            ItemBuilder.buildItems(ndbResults).also { list ->
                for (item in list) item.setState(flag)
            }
        } else ArrayList()
        return items
    }

    fun withFlag(flag: Int, ndbResults: ArrayList<NaviItem>?): ArrayList<NaviItem> {
        val items = if (ndbResults != null) {
            // Uses allItems rather than the buildItems used by withDefaultFlag.
            ItemBuilder.allItems(ndbResults).also { list ->
                for (item in list) item.setState(flag)
            }
        } else ArrayList()
        return items
    }

    fun prepareList(context: Context, ndbResults: ArrayList<NaviItem>?): ArrayList<NaviItem> {
        return if (ndbResults != null) {
            // Distances are filled on the input list before it is converted.
            FavoriteManager.fillDistances(context, ndbResults)
            FavoriteManager.toDisplayItems(ndbResults)
        } else ArrayList()
    }

    fun copyList(ndbResults: ArrayList<NaviItem>?): ArrayList<NaviItem> {
        return if (ndbResults != null) ItemBuilder.allItems(ndbResults)
        else ArrayList()
    }
}
