/*
 * Holds one shared table from highway name strings to shield drawable ids, reached through the
 * instance singleton's getRoadNames, plus an item limit constant of 8.
 */
package app.adapter;

import kotlin.TuplesKt;

import kotlin.collections.MapsKt;

import app.res2.DrawableRes;

import java.util.LinkedHashMap;

/*
 * Maps highway names (e.g. "國1", "快61") to the drawable resource IDs of their icons.
 */
public final class HighwayNameMap {
    public static final HighwayNameMap instance = new HighwayNameMap();

    /**
     * LinkedHashMap keeps this insertion order when iterated. Every key that begins with a shorter
     * key (國10 with 國1, each 甲 variant with its base) is placed before that shorter key. A scan
     * that stops at the first key found in a road name therefore meets the longer key first.
     */
    private static final LinkedHashMap ROAD_NAMES = MapsKt.linkedMapOf(
            TuplesKt.to("國10", DrawableRes.shieldNational10),
            TuplesKt.to("國1", DrawableRes.shieldNational1),
            TuplesKt.to("國2", DrawableRes.shieldNational2),
            TuplesKt.to("國3甲", DrawableRes.shieldNational3A),
            TuplesKt.to("國3", DrawableRes.shieldNational3),
            TuplesKt.to("國4", DrawableRes.shieldNational4),
            TuplesKt.to("國5", DrawableRes.shieldNational5),
            TuplesKt.to("國6", DrawableRes.shieldNational6),
            TuplesKt.to("國8", DrawableRes.shieldNational8),
            TuplesKt.to("快61甲", DrawableRes.shieldExpressway61A),
            TuplesKt.to("快61", DrawableRes.shieldExpressway61),
            TuplesKt.to("快62甲", DrawableRes.shieldExpressway62A),
            TuplesKt.to("快62", DrawableRes.shieldExpressway62),
            TuplesKt.to("快64", DrawableRes.shieldExpressway64),
            TuplesKt.to("快65", DrawableRes.shieldExpressway65),
            TuplesKt.to("快66", DrawableRes.shieldExpressway66),
            TuplesKt.to("快68", DrawableRes.shieldExpressway68),
            TuplesKt.to("快72", DrawableRes.shieldExpressway72),
            TuplesKt.to("快74甲", DrawableRes.shieldExpressway74A),
            TuplesKt.to("快74", DrawableRes.shieldExpressway74),
            TuplesKt.to("快76", DrawableRes.shieldExpressway76),
            TuplesKt.to("快78", DrawableRes.shieldExpressway78),
            TuplesKt.to("快82", DrawableRes.shieldExpressway82),
            TuplesKt.to("快84", DrawableRes.shieldExpressway84),
            TuplesKt.to("快86", DrawableRes.shieldExpressway86),
            TuplesKt.to("快88", DrawableRes.shieldExpressway88)
    );

    public static final int ITEM_LIMIT = 8;

    private HighwayNameMap() {
    }

    /**
     * Returns the same static map object on every call, not a copy, so changes made through it are
     * seen by all callers.
     */
    public final LinkedHashMap getRoadNames() {
        return ROAD_NAMES;
    }
}
