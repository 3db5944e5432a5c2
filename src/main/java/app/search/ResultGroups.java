/*
 * Buckets search results by a text key cut from each result's name, then rebuilds an ordered map
 * of groups for list display. regroup derives each key with extractKey, merges results under the
 * upper-cased key and fills the groups field in two passes. The first pass adds every group
 * holding several results, or a single result with a positive group_count, ordered by total item
 * count and then by key length, longest first. The second adds every lone concrete result, ordered
 * by key length. Positional access walks the map's insertion order through IndexLookup, and only
 * groups is replaced, never results.
 */
package app.search;

import com.tortafen.model.MatchRange;
import com.tortafen.model.PoiInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kr.co.citus.engine.struct.NDB_RESULT;

import app.settings.SearchFacade;

public class ResultGroups {
    /**
     * Replaced wholesale by each regroup. Its insertion order is the display order that getKey,
     * getItems and groupsFrom index into.
     */
    LinkedHashMap<String, ArrayList<NDB_RESULT>> groups;
    ArrayList<NDB_RESULT> results;
    /**
     * Chooses the extractKey strategy, so the constructor sets it before the first regroup.
     */
    boolean prefixMode = false;

    /**
     * Keeps only groups with more than one result, or a single result with a positive group_count,
     * and hands them to orderGroups, which appends them to groups.
     */
    private void splitMultiple(Set<String> keys, LinkedHashMap<String, ArrayList<NDB_RESULT>> map) {
        LinkedHashMap<String, ArrayList<NDB_RESULT>> splitGroups = new LinkedHashMap<String, ArrayList<NDB_RESULT>>();

        Iterator<String> pos = keys.iterator();
        while (pos.hasNext()) {
            String key = (String) pos.next();
            ArrayList<NDB_RESULT> grouping = (ArrayList<NDB_RESULT>) map.get(key);

            boolean multipleGroups = (grouping.size() > 1);
            boolean singleVirtual = (grouping.size() == 1 && grouping.get(0).group_count > 0);

            if (!(multipleGroups || singleVirtual))
                continue;

            splitGroups.put(key, grouping);
        }

        orderGroups(splitGroups);
    }

    /**
     * Keeps only lone results whose group_count is 0. These are appended to groups after the
     * multi-result groups, sorted only by key length.
     */
    private void splitSingle(Set<String> keys, LinkedHashMap<String, ArrayList<NDB_RESULT>> map) {
        LinkedHashMap<String, ArrayList<NDB_RESULT>> splitGroups = new LinkedHashMap<String, ArrayList<NDB_RESULT>>();
        List<String> groupKeys = new ArrayList<String>();

        Iterator<String> pos = keys.iterator();
        while (pos.hasNext()) {
            String key = (String) pos.next();
            ArrayList<NDB_RESULT> grouping = (ArrayList<NDB_RESULT>) map.get(key);

            boolean oneItem = (grouping.size() == 1);
            boolean concrete = (grouping.size() == 1 && grouping.get(0).group_count == 0);

            if (!(oneItem && concrete))
                continue;

            splitGroups.put(key, grouping);
            groupKeys.add(key);
        }

        sortAndStore(splitGroups, groupKeys);
    }

    /**
     * Output follows the order of keys. A key absent from map is stored with a null list, and a
     * repeated key keeps its first position.
     */
    public static LinkedHashMap<String, ArrayList<NDB_RESULT>> selectByKeys (String[] keys, Map<String, ArrayList<NDB_RESULT>> map)
    {
        LinkedHashMap<String, ArrayList<NDB_RESULT>> selectGroups = new LinkedHashMap<String, ArrayList<NDB_RESULT>>();

        for (int i = 0; i < keys.length; i++) {
            selectGroups.put(keys[i], (ArrayList<NDB_RESULT>)map.get(keys[i]));
        }
        return selectGroups;
    }
    public abstract static class ResultSorter {
        /**
         * Sorts the given list in place and returns it. Results with a positive group_count come
         * first, larger counts ahead, and results with group_count 0 come last, so counts [0, 3,
         * 7] become [7, 3, 0].
         */
        public static ArrayList<NDB_RESULT> sortByCount(ArrayList<NDB_RESULT> results) {
            Collections.sort(results, new Comparator() {
                int countOrder(NDB_RESULT a, NDB_RESULT b) {
                    int a_count = a.group_count;
                    int b_count = b.group_count;
                    if (a_count > 0 && b_count == 0)
                        return -1;
                    if (a_count == 0 && b_count > 0)
                        return 1;
                    if (a_count == b_count)
                        return 0;
                    return (a_count < b_count ? 1 : -1);
                }

                @Override
                public int compare(Object object1, Object object2) {
                    return countOrder((NDB_RESULT) object1, (NDB_RESULT) object2);
                }

            });
            return results;
        }
    }

    /**
     * A result with a positive group_count stands for that many items, and any other counts as
     * one. For example, counts [5, 0, 0] total 7.
     */
    public static int countItems(ArrayList<NDB_RESULT> list) {
        int n = 0;
        for (NDB_RESULT r : list) {
            if (r.group_count > 0)
                n += r.group_count;
            else
                n++;
        }
        return n;
    }

    /**
     * Walks results in their given order, so the order in which keys are first seen becomes the
     * map's insertion order.
     */
    private LinkedHashMap<String, ArrayList<NDB_RESULT>> groupByKeyword(String search) {
        LinkedHashMap<String, ArrayList<NDB_RESULT>> groups = new LinkedHashMap<String, ArrayList<NDB_RESULT>>();
        for (NDB_RESULT r : results) {
            String groupKey = extractKey(r, search);
            addToGroup(groups, r, groupKey);
        }

        return groups;
    }

    /**
     * Selection sort by descending countItems. Each round scans the remaining groups, takes the
     * one with the highest count and removes it from the passed map. Ties go to the earliest key
     * because the comparison is strict. For example, counts A=2, B=5, C=5 yield B, C, A before the
     * length sort in sortAndStore.
     */
    private void orderGroups(LinkedHashMap<String, ArrayList<NDB_RESULT>> splitGroups) {

        int totalKeys = splitGroups.keySet().size();
        LinkedHashMap<String, ArrayList<NDB_RESULT>> reorderedGroups = new LinkedHashMap<String, ArrayList<NDB_RESULT>>();
        List<String> groupKeyOrder = new ArrayList<String>();
        for (int i = 0; i < totalKeys; i++) {
            String keyFound = "";
            int countFound = 0;

            Iterator<String> pos = splitGroups.keySet().iterator();
            while (pos.hasNext()) {
                String key = (String) pos.next();
                ArrayList<NDB_RESULT> group = (ArrayList<NDB_RESULT>) splitGroups.get(key);
                int count = countItems(group);
                if (countFound < count) {
                    keyFound = key;
                    countFound = count;
                }
            }
            ArrayList<NDB_RESULT> group = (ArrayList<NDB_RESULT>) splitGroups.remove(keyFound);
            groupKeyOrder.add(keyFound);
            reorderedGroups.put(keyFound, group);
        }

        sortAndStore(reorderedGroups, groupKeyOrder);
    }

    private void sortAndStore(LinkedHashMap<String, ArrayList<NDB_RESULT>> splitGroups, List<String> keys) {
        // Collections.sort is stable, so keys of equal length keep the order they came in, such as
        // the count order from orderGroups.
        Collections.sort(keys, new Comparator<String>() {
            public int byLengthDesc(String str1, String str2) {
                return (str2.length() - str1.length());
            }

            @Override
            public int compare(String key1, String key2) {
                return byLengthDesc(key1, key2);
            }
        });
        for (int i = 0; i < keys.size(); i++) {
            String key = (String) keys.get(i);
            ArrayList<NDB_RESULT> splitArray = (ArrayList<NDB_RESULT>) splitGroups.get(key);
            // Appends to the current groups map, so the call from splitMultiple must come before
            // the one from splitSingle to list multi-result groups first.
            this.groups.put(key, splitArray);
        }
    }

    public void regroup(String search) {
        if (results == null)
            return;

        // 先將原本的group清乾淨
        groups = new LinkedHashMap<String, ArrayList<NDB_RESULT>>();

        // 先找出原本的分組後再處理
        LinkedHashMap<String, ArrayList<NDB_RESULT>> splitGroups = groupByKeyword(search);
        // keys is a live view of splitGroups, so both split passes must run before the clear
        // below.
        Set<String> keys = splitGroups.keySet();

        splitMultiple(keys, splitGroups);
        splitSingle(keys, splitGroups);
        splitGroups.clear();
    }

    /**
     * Returns the first result's group_count. An out-of-range index yields 0, because keyAt then
     * returns "", which addToGroup never stores as a key.
     */
    public int groupCount(int index) {
        return (getItems(index) == null ? 0 : getItems(index).get(0).group_count);
    }

    public LinkedHashMap<String, ArrayList<NDB_RESULT>> getGroups() {
        return groups;
    }

    /**
     * results and prefixMode must be assigned before regroup, which reads both.
     */
    public ResultGroups(String search, ArrayList<NDB_RESULT> results, int infoState, boolean prefixMode) {
        super();
        this.prefixMode = prefixMode;
        this.results = results;
        regroup(search);
    }

    /**
     * search must be non-null. In prefix mode, the key is the slice of name1 alone or, when name2
     * is present, of name1+name2, starting at ch_seq and as long as the search; name1 "Central
     * Mall", ch_seq 8 and search "Ma" give "Ma". Otherwise the key is the first AddressMatch range
     * cut from name1+name2, or that whole string when no range is found. Out-of-range slicing
     * falls back to name1 in prefix mode and to name1+name2 otherwise.
     */
    public String extractKey (final NDB_RESULT poi, final String search)
    {
        String group = "";
        final int search_length = search.length();

        if (prefixMode)
        {
            try
            {
                final int ch_seq = poi.ch_seq;

                if (poi.name2 == null || poi.name2 == "")
                {
                    group = poi.name1.substring(ch_seq , ch_seq + search_length);
                }
                else
                {
                    group = (poi.name1 + poi.name2).substring(ch_seq, ch_seq + search_length);
                }
            }
            catch (final StringIndexOutOfBoundsException exp)
            {
                exp.printStackTrace();
                group = poi.name1;
            }
        }
        else
        {
            try
            {
                final int ch_seq = poi.ch_seq;

                PoiInfo info = SearchFacade.buildDetail(poi);
                String title = info.result.name1 + info.result.name2;
                ArrayList<MatchRange>range = AddressMatch.matchAddress(info, search);

                if (range == null || range.isEmpty())
                {
                    group = title;
                }
                else
                    group = title.substring(range.get(0).start , range.get(0).end);
            }
            catch (final StringIndexOutOfBoundsException exp)
            {
                exp.printStackTrace();
                group = poi.name1+poi.name2;
            }
        }

        return group;
    }

    public int itemCount(int groupIndex) {
        return (getItems(groupIndex) == null ? 0 : getItems(groupIndex).size());
    }

    public ArrayList<NDB_RESULT> getItems(final int index) {
        return IndexLookup.valuesAt(groups, index);
    }

    public String getKey(final int index) {
        return IndexLookup.keyAt(getGroups(), index);
    }

    public ArrayList<NDB_RESULT> getResults() {
        return results;
    }

    void addToGroup(LinkedHashMap<String, ArrayList<NDB_RESULT>> groups, NDB_RESULT r, String groupKey) {
        // Results with an empty key are left out of grouping altogether.
        if (groupKey.isEmpty())
            return;
        ArrayList<NDB_RESULT> group;
        // Upper-casing merges keys that differ only in letter case, such as "ma" and "MA".
        groupKey = groupKey.toUpperCase();
        if (groups.containsKey(groupKey)) {
            group = groups.get(groupKey);
            group.add(r);
        } else {
            group = new ArrayList<NDB_RESULT>();
            group.add(r);
            groups.put(groupKey, group);
        }
    }

    /**
     * Copies groups from position groupStart to the end, skipping null lists. Each getKey call
     * rescans the map, so the cost grows quadratically with the group count.
     */
    public LinkedHashMap<String, ArrayList<NDB_RESULT>> groupsFrom(final int groupStart) {
        final LinkedHashMap<String, ArrayList<NDB_RESULT>> groups = new LinkedHashMap<String, ArrayList<NDB_RESULT>>();
        final int max = this.groups.keySet().size();
        for (int i = groupStart; i < max; ++i) {
            final String key = getKey(i);
            final ArrayList<NDB_RESULT> values = getItems(i);
            if (values != null) {
                groups.put(key, values);
            }
        }
        return groups;
    }

    public abstract static class IndexLookup {

        public static ArrayList<NDB_RESULT> valuesAt(LinkedHashMap<String, ArrayList<NDB_RESULT>>groups, int index) {
            String key = keyAt(groups, index);
            return groups.get(key);
        }

        public static String keyAt(LinkedHashMap<String, ArrayList<NDB_RESULT>> groups, int index) {
            Set<String> keys = groups.keySet();
            return keyAtIndex(keys, index);
        }

        /**
         * Counts index down while walking the keys and returns the key where it reaches 0. A
         * negative or too-large index returns "".
         */
        public static String keyAtIndex(Set<String> keys, int index) {
            Iterator<String> pos = keys.iterator();

            while (pos.hasNext()) {
                String key = (String)pos.next();
                int keyIndex = index--;
                if (keyIndex == 0)
                    return key;
            }
            return "";
        }
    }

}
