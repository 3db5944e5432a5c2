/*
 * Computes highlight ranges (MatchRange start/end offsets) in a POI's title for the typed search
 * text, using the match counters carried by the search result. matchAddress picks one of two
 * paths. When addr_search_info3 is positive, it returns one range placed from the name length.
 * Otherwise it tries the three administrative names from adminInfo and, only if all three ranges
 * report empty, falls back to a range starting at the result's ch_seq. Name-based ranges are as
 * wide as the search length minus addr_search_info0 and addr_search_info1. buildSplitRanges places
 * two ranges over a title of the form "first - second".
 */
package app.search;

import com.tortafen.model.MatchRange;
import com.tortafen.model.PoiInfo;

import java.util.ArrayList;

import kr.co.citus.engine.struct.NDB_ADMIN_INFO;
import kr.co.citus.engine.struct.NDB_RESULT;

public abstract class AddressMatch
{

    /**
     * Returns a raw list of MatchRange and leaves out ranges that report no extent, so the list
     * may be empty but is never null. A null search counts as length 0. info and info.result are
     * read before any null check, so both must be set.
     */
    public static ArrayList matchAddress (PoiInfo info, String search)
    {
        ArrayList output = new ArrayList();
        int length = (search != null? search.length():0);

        if (info.result.addr_search_info3 > 0)
        {
            MatchRange range = matchFromStart(info, info.title, length);
            if (range.hasRange())
                output.add(range);
        }
        else
        {
            MatchRange admin1 = matchAdmin1(info, info.title, search);
            if (admin1.hasRange())
                output.add(admin1);
            MatchRange admin2 = matchAdmin2(info, info.title, search);
            if (admin2.hasRange())
                output.add(admin2);
            MatchRange admin3 = matchAdmin3(info, info.title, search);
            if (admin3.hasRange())
                output.add(admin3);

            // no administrative area matched: fall back to the search position
            if (admin1.isEmpty() && admin2.isEmpty() && admin3.isEmpty())
            {
                int chSeq = info.result.ch_seq;
                MatchRange range = rangeFrom(info, info.title, length, chSeq);
                if (range.hasRange())
                    output.add(range);
            }
        }
        return output;
    }

    private static MatchRange matchAdmin1(PoiInfo info, String title, String search) {
        MatchRange out = new MatchRange();

        if (info == null || title == null)
            return out;

        NDB_ADMIN_INFO adminInfo = info.adminInfo;
        if (adminInfo == null || adminInfo.admin1_name == null)
            return out;

        // The range always starts at 0 and spans the search length, wherever the name occurs. For
        // example, title "Lakeside Park", admin1_name "Lake" and search "Lak" give 0..3.
        if (title.contains(adminInfo.admin1_name)) {
            out.start = 0;
            out.end = (search != null? search.length():0);
        }

        return out;
    }

    private static MatchRange matchAdmin2(PoiInfo info, String title, String search) {
        return findRange(info, (info.adminInfo != null? info.adminInfo.admin2_name:null), title, search);
    }

    private static MatchRange matchAdmin3(PoiInfo info, String title, String search) {
        return findRange(info, (info.adminInfo != null? info.adminInfo.admin3_name:null), title, search);
    }

    /**
     * Places the range at the first occurrence of name in title, as wide as the search and clamped
     * to the title end. For example, title "North Park" (10 chars), name "Park" at index 6 and a
     * 6-char search give 6..12, clamped to 6..10. A null name, title or search raises
     * NullPointerException, which is printed and leaves the default range.
     */
    private static MatchRange findRange (PoiInfo info, String name, String title, String search)
    {
        MatchRange out = new MatchRange();

        try {
            // An empty name would match index 0 of any title, so it is excluded.
            boolean hasName = (name.length() > 0);

            int index = title.indexOf(name);

            if (hasName && index >= 0)
            {
                out.start = index;
                out.end = out.start + search.length();
                if (out.end < out.start)
                    out.end = out.start;

                if (out.end > title.length())
                    out.end = title.length();
            }
        }catch(NullPointerException e) {
            e.printStackTrace();
        }
        return out;
    }

    private static MatchRange matchFromStart(final PoiInfo info, final String title, final int length) {
        return matchNameRange(info, title, length, 0);
    }

    /**
     * Starts at the given offset (ch_seq when called from matchAddress) and spans the search
     * length less the two address-part counts. For example, length 6, addr_search_info0 2,
     * addr_search_info1 0 and start 3 give 3..7.
     */
    private static MatchRange rangeFrom(final PoiInfo info, final String title, final int length, final int start) {
        final MatchRange out = new MatchRange();
        int end = length;
        NDB_RESULT result = info.result;
        final boolean hasName0 = result.addr_search_info0 > 0;
        final boolean hasName1 = result.addr_search_info1 > 0;
        // the matched address parts are not highlighted
        if (hasName0 || hasName1) {
            if (!hasName0 && !hasName1)
                end = 0;
            else
                end = length - result.addr_search_info0 - result.addr_search_info1;
        }
        out.start = start;
        out.end = out.start + end;
        return out;
    }
    /**
     * Width is computed as in rangeFrom. The start is name1_len minus addr_search_info3 when
     * name1_len is larger, else 0. For example, length 8, info0 2, info1 1, name1_len 10 and info3
     * 4 give start 6 and end 11.
     */
    private static MatchRange matchNameRange(final PoiInfo info, final String title, final int length, final int offset) {
        final MatchRange out = new MatchRange();
        int end = length;
        NDB_RESULT result = info.result;
        final boolean hasName0 = result.addr_search_info0 > 0;
        final boolean hasName1 = result.addr_search_info1 > 0;
        if (hasName0 || hasName1) {
            if (!hasName0 && !hasName1)
                end = 0;
            else
                end = length - result.addr_search_info0 - result.addr_search_info1;
        }
        int start = 0;
        if (result.name1_len > result.addr_search_info3) {
            start = result.name1_len - info.result.addr_search_info3;
        }
        out.start = start;
        out.end = out.start + end;
        return out;
    }
    /**
     * Returns null unless the title splits into exactly two parts around " - ". The first range
     * starts at ch_seq with name1's length. The second starts after the first part plus the
     * 3-character separator, so "Alpha - Beta" puts it at 8, the index of "B", spanning name2's
     * length.
     */
    public static ArrayList buildSplitRanges (PoiInfo info, String name1, String name2)
    {
        int name1_len = (name1 != null? name1.length():0);
        int name2_len = (name2 != null? name2.length():0);
        String[] names = info.title.split(" - ");
        if (names == null || names.length != 2)
            return null;
        MatchRange range1 = new MatchRange();
        range1.start = info.result.ch_seq;
        range1.end = range1.start + name1_len;
        ArrayList output = new ArrayList();
        output.add(range1);
        MatchRange range2 = new MatchRange();
        range2.start = 3 + names[0].length();
        range2.end = range2.start + name2_len;
        output.add(range2);
        return output;
    }

}
