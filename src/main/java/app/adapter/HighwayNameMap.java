package app.adapter;

import tuples.Pairs;

import maps.ConfigFactory;

import app.res2.DrawableRes;

import java.util.LinkedHashMap;

/*
 * Maps highway names (e.g. "國1", "快61") to the drawable resource IDs of their icons.
 */
public final class HighwayNameMap {
    /**
     * This is the only instance, since the constructor is private.
     */
    public static final HighwayNameMap instance = new HighwayNameMap();

    /**
     * Insertion order is kept. Each longer name comes before a shorter name it starts with (國10
     * before 國1, 快61甲 before 快61), so an in-order prefix scan finds the longer name first.
     */
    private static final LinkedHashMap ROAD_NAMES = ConfigFactory.linkedMapOf(
            Pairs.of("國10", DrawableRes.shieldNational10),
            Pairs.of("國1", DrawableRes.shieldNational1),
            Pairs.of("國2", DrawableRes.shieldNational2),
            Pairs.of("國3甲", DrawableRes.shieldNational3A),
            Pairs.of("國3", DrawableRes.shieldNational3),
            Pairs.of("國4", DrawableRes.shieldNational4),
            Pairs.of("國5", DrawableRes.shieldNational5),
            Pairs.of("國6", DrawableRes.shieldNational6),
            Pairs.of("國8", DrawableRes.shieldNational8),
            Pairs.of("快61甲", DrawableRes.shieldExpressway61A),
            Pairs.of("快61", DrawableRes.shieldExpressway61),
            Pairs.of("快62a", DrawableRes.shieldExpressway62A),
            Pairs.of("快62", DrawableRes.shieldExpressway62),
            Pairs.of("快64", DrawableRes.shieldExpressway64),
            Pairs.of("快65", DrawableRes.shieldExpressway65),
            Pairs.of("快66", DrawableRes.shieldExpressway66),
            Pairs.of("快68", DrawableRes.shieldExpressway68),
            Pairs.of("快72", DrawableRes.shieldExpressway72),
            Pairs.of("快74a", DrawableRes.shieldExpressway74A),
            Pairs.of("快74", DrawableRes.shieldExpressway74),
            Pairs.of("快76", DrawableRes.shieldExpressway76),
            Pairs.of("快78", DrawableRes.shieldExpressway78),
            Pairs.of("快82", DrawableRes.shieldExpressway82),
            Pairs.of("快84", DrawableRes.shieldExpressway84),
            Pairs.of("快86", DrawableRes.shieldExpressway86),
            Pairs.of("快88", DrawableRes.shieldExpressway88)
    );

    public static final int ITEM_LIMIT = 8;

    private HighwayNameMap() {
    }

    /**
     * Returns the shared map itself, so a change made by any caller is seen by every user.
     */
    public final LinkedHashMap getRoadNames() {
        return ROAD_NAMES;
    }
}
