package share;

import app.db.PoiTableAdapter;
import app.settings.SearchFacade;

import android.content.Context;

import com.tortafen.model.FavoriteItem;

import java.util.ArrayList;

import kr.co.citus.engine.struct.NDB_RESULT;

/**
 * The place history as the info screens use it: each screen adds the place it shows (type is the
 * entry's basic option, e.g. 9 an address, 15 an intersection, 4 a POI), UIInfoHistory lists,
 * deletes and clears the entries. store is the history table (app.db.ShareCallback).
 */
public class ShareController {

    private final PoiTableAdapter store;

    public ShareController(Context context, PoiTableAdapter store) {
        this.store = store;
    }

    /** Adds a search result; the oldest entry goes when the table is full. */
    public long add(NDB_RESULT result, int type) {
        store.openDatabase();
        long rowId = store.insertResult(SearchFacade.buildDetail(result), type);
        store.release();
        return rowId;
    }

    /** Adds a place the screen built as a FavoriteItem, shown with the icon of type. */
    public long add(FavoriteItem item, int type) {
        item.iconType = type;
        store.openDatabase();
        long rowId = store.insertItem(item);
        store.release();
        return rowId;
    }

    /** The entries, newest first. */
    public ArrayList getItems() {
        return store.loadAll();
    }

    /** The row ids of the entries of the last getItems, in the same order. */
    public ArrayList getItemIds() {
        return store.getIds();
    }

    public void deleteItems(ArrayList ids) {
        store.openDatabase();
        for (Object id : ids) {
            store.deleteById((Long) id);
        }
        store.release();
    }

    public void clearAll() {
        store.openDatabase();
        store.deleteAll();
        store.release();
    }
}
