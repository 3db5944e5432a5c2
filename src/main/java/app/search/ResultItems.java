/*
 * Converts search results into NaviItem list rows. Each result is expanded to PoiInfo through
 * SearchFacade.buildDetail, then buildItemMode picks title, memo, icon and kind from an int mode.
 * Mode 1 shows name2 with name1 as secondary text, 2 marks a keyword row, 3 an address row, 4
 * prefers the phone number as memo, and 0 is plain. ItemBuilder applies this over lists and over a
 * ResultGroups-style map, where each group becomes one row built from its first result and
 * labelled with its key and item total.
 */
package app.search;

import com.tortafen.model.MatchRange;
import com.tortafen.model.NaviItem;
import com.tortafen.model.PoiInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

import kr.co.citus.engine.struct.NDB_RESULT;

import app.res2.DrawableRes;
import app.settings.SearchFacade;
import app.util.FormatUtils;

public abstract class ResultItems
{

    /**
     * Array order follows the set's iteration order, which for a LinkedHashMap key set is
     * insertion order.
     */
    public static String[] toStringArray(Set keys)
    {
        String[] keysArray = new String[keys.size()];
        keys.toArray(keysArray);
        return keysArray;
    }

    static NaviItem toItem(final NDB_RESULT r) {
        return toItemWithSearch(r, null);
    }

    /**
     * With a non-null search, the AddressMatch ranges become the item's children; a null search
     * leaves children unset.
     */
    static NaviItem toItemWithSearch(final NDB_RESULT r, String search) {
        final PoiInfo info = SearchFacade.buildDetail(r);
        ArrayList subitems = null;
        if (search != null)
            subitems = AddressMatch.matchAddress(info, search);

        final NaviItem item = new NaviItem(info.title, info.tel, info.memo, "", info.result.angle);
        item.setRank(3);
        if (subitems != null)
            item.setChildren(subitems);
        return item;

    }

    public static NaviItem buildItem(PoiInfo info)
    {
        return buildItemMode(info, 0);
    }

    public static NaviItem buildItemMode(PoiInfo info, int mode)
    {
        String distance = FormatUtils.formatDistance(info.result.distance);
        short angle = info.result.angle;
        boolean group = (info.result.group_count > 0);
        boolean backgroundSpecial = (mode == 1);
        boolean prefixString = (mode == 2);
        boolean addressResult = (mode == 3);
        boolean preferTel = (mode == 4);
        // A grouped result overrides every mode and shows "name1(count)", with counts above 100
        // shown as "100+", so 150 gives "name1(100+)". Otherwise mode 1 shows name2, mode 2 the
        // PoiInfo title, and any other mode name1+name2.
        String titleName = (group? info.result.name1 + "(" + (info.result.group_count > 100? "100+" : String.valueOf(info.result.group_count))
                + ")" : (backgroundSpecial? info.result.name2 : (prefixString? info.title : info.result.name1+info.result.name2)));
        // Mode 4 uses the phone number unless it is null or empty, then falls back to the zip
        // code. Other modes always use the zip code.
        String memo = (preferTel? (info.tel == null || info.tel.length() < 1? info.zipCode : info.tel) : info.zipCode);
        int kind = (info.kindInfo != null? info.kindInfo.kind_code:0);
        // The state stays -1 unless mode 2 or 3 picks an icon, and those two modes also set kind
        // to -1.
        int icon = -1;
        if (prefixString)
        {
            icon = DrawableRes.ic_keyword_result;
            kind = -1;
        }
        if (addressResult)
        {
            icon = DrawableRes.ic_address_result;
            kind = -1;
        }
        final NaviItem item = new NaviItem(kind, titleName, memo, distance, "", angle);
        item.setState(icon);
        if (group)
            item.markDone();
        if (backgroundSpecial)
        {
            item.setRank(1);
            item.setText(info.result.name1);
        }
        item.setKind(info.result.brd_code);
        return item;
    }

    public abstract static class ItemBuilder {
        public static NaviItem buildItemWithMode(NDB_RESULT r, int mode) {
            PoiInfo info = SearchFacade.buildDetail(r);
            // Address results are always built in mode 3, whatever mode was asked for. ch_seq
            // becomes the item's index.
            NaviItem item = buildItemMode(info, (SearchFacade.isAddressResult(r)? 3: mode));
            item.setIndex(r.ch_seq);
            return item;
        }

        public static ArrayList buildRange(ArrayList list, int mode, int max) {
            return buildItemsRange(list, mode, max, true, "");
        }

        /**
         * Group styling applies when the group holds more than one result or its first result is
         * virtual. The new state is set only for more than one result.
         */
        static void applyGroup (NaviItem item, int newState, String key, int group_size, int group_count, int count) {
            if (group_size > 1 || group_count > 0) {
                ArrayList list = singleItem(key);
                item.setTitle(groupTitle(key, count));
                item.markSeen();
                item.deactivate();
                item.markDone();
                item.setChildren(list);
            }
            if (group_size > 1)
                item.setState(newState);
        }

        static ArrayList singleItem (String key)
            {
            final ArrayList arrayList = new ArrayList();
            arrayList.add(new MatchRange(key));
            return arrayList;
        }

        static String groupTitle(String key, int count) {
            String countText = "";
            try {
                countText = String.valueOf(count);
                if (count > 100) {
                    countText = "100+";
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }

            return key + "(" + countText + ")";
        }

        /**
         * Builds at most max items. emptyString selects mode-based building; otherwise each row
         * carries AddressMatch ranges for search.
         */
        public static ArrayList buildItemsRange (ArrayList list, int mode, int max, boolean emptyString, String search) {
            final ArrayList arrayList = new ArrayList();
            for (int i = 0; i < list.size() && i < max; ++i) {
                final NDB_RESULT r = (NDB_RESULT) list.get(i);
                arrayList.add(emptyString ? buildItemWithMode(r, mode) : toItemWithSearch(r, search));
            }
            return arrayList;
        }

        public static ArrayList firstResults(LinkedHashMap groups) {
            Set keys = groups.keySet();
            ArrayList list = new ArrayList();
            for (String key : (Set<String>) keys) {
                ArrayList elements = (ArrayList) groups.get(key);
                if (elements != null && !elements.isEmpty())
                    list.add((NDB_RESULT) elements.get(0));
            }
            return list;
        }

        public static ArrayList buildGroups (LinkedHashMap groups, String search, boolean inMode, int buildMode) {
            // Pairs list[i] with groupKeys[i], so it relies on every group being non-empty.
            // firstResults skips null or empty groups, which would shift the pairing.
            ArrayList list = firstResults(groups);
            String[] groupKeys = toStringArray(groups.keySet());
            int listMode = (inMode? 0: 3);
            int count = list.size();
            ArrayList output = new ArrayList();
            for (int i = 0; i < list.size() && i < count; ++i) {
                NDB_RESULT r = (NDB_RESULT) list.get(i);
                int group_count = r.group_count;

                // In mode, the row is built with mode 0, still switched to 3 for address results;
                // otherwise it carries search highlight ranges.
                NaviItem item = (inMode?buildItemWithMode(r, listMode): toItemWithSearch(r, search));
                String key = groupKeys[i];
                int group_size = ((ArrayList) groups.get(key)).size();
                int group_count2 = countGroup(groups, key);
                ItemBuilder.applyGroup(item, buildMode, key, group_size, group_count, group_count2);
                output.add(item);
            }
            return output;
        }

        /**
         * Gives the same total as ResultGroups.countItems: a result with a positive group_count
         * adds that count, and any other adds one.
         */
        static int countGroup(LinkedHashMap groups, String key) {
            int size = 0;
            ArrayList<NDB_RESULT> group = (ArrayList<NDB_RESULT>) groups.get(key);
            for (NDB_RESULT r : group) {
                if (r.group_count > 0) {
                    size += r.group_count;
                } else size++;
            }
            return size;
        }

        public static ArrayList allItems (ArrayList array) {
            return buildRange(array, 0, array.size());
        }

        public static ArrayList buildItemsWithMode(ArrayList list, int mode) {
            return buildRange(list, mode, list.size());
        }

        public static ArrayList buildItems (ArrayList list)
        {
            int count = list.size();
            ArrayList output = new ArrayList();
            for (int i = 0; i < list.size() && i < count; i++)
            {
                try
                {
                    NDB_RESULT result = (NDB_RESULT)list.get(i);
                    NaviItem item = ResultItems.toItem(result);
                    // The title joins the two names with " - ", the separator
                    // AddressMatch.buildSplitRanges splits on.
                    item.setTitle(result.name1 + " - " + result.name2);
                    output.add(item);
                }
                catch (NullPointerException e)
                {
                    e.printStackTrace();
                }
            }
            return output;
        }

        /**
         * Elements must be PoiInfo, not NDB_RESULT, and each row uses mode 4.
         */
        public static ArrayList buildKindItems(ArrayList list) {
            int count = list.size();
            ArrayList output = new ArrayList();
            for (int i = 0; i < list.size() && i < count; ++i) {
                output.add(buildItemMode((PoiInfo) list.get(i), 4));
            }
            return output;
        }

    }

	
}
