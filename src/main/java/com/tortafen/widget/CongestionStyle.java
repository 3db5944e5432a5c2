/*
 * Turns a road and a traffic value into a coloured arrow drawable. getRoadType classifies the road
 * from its id, getCongestionLevel picks the threshold table for that type and buckets the value
 * into a level, and getIconRes maps the level plus an arrow direction to a drawable id. All
 * members are static and keep no state; a null level or direction passed to one of the switches
 * throws NullPointerException.
 */
package com.tortafen.widget;

import app.res2.DrawableRes;
import app.route.data.Road;

public abstract class CongestionStyle {
    /**
     * Any level not listed, here only GREY, falls to the grey arrow; the other three direction
     * helpers follow the same pattern.
     */
    private static int getDownIcon(CongestionStyle.CongestionLevel level) {
        switch (level) {
            case GREEN:
                return DrawableRes.arrow_down_green;
            case ORAGE:
                return DrawableRes.arrow_down_orange;
            case YELLOW:
                return DrawableRes.arrow_down_yellow;
            case RED:
                return DrawableRes.arrow_down_red;
            default:
                return DrawableRes.arrow_down_grey;
        }
    }

    /**
     * Expressway bands: 50 and above green, 40–49 yellow, 20–39 orange, 1–19 red; zero or negative
     * stays GREY. For example 45 gives YELLOW.
     */
    private static CongestionStyle.CongestionLevel getExpresswayLevel(int value) {
        CongestionLevel level = CongestionLevel.GREY;
        if (value >= 50) {
            level = CongestionLevel.GREEN;
        } else if (value < 50 && value >= 40) {
            level = CongestionLevel.YELLOW;
        } else if (value < 40 && value >= 20) {
            level = CongestionLevel.ORAGE;
        } else if (value < 20 && value > 0) {
            level = CongestionLevel.RED;
        }

        return level;
    }

    /**
     * Highway bands sit higher: 80 and above green, 60–79 yellow, 40–59 orange, 1–39 red, 0 or
     * less GREY. The same 45 that is yellow on an expressway is ORAGE here.
     */
    private static CongestionStyle.CongestionLevel getHighwayLevel(int value) {
        CongestionLevel level = CongestionLevel.GREY;
        if (value >= 80) {
            level = CongestionLevel.GREEN;
        } else if (value < 80 && value >= 60) {
            level = CongestionLevel.YELLOW;
        } else if (value < 60 && value >= 40) {
            level = CongestionLevel.ORAGE;
        } else if (value < 40 && value > 0) {
            level = CongestionLevel.RED;
        }

        return level;
    }

    public static int getIconRes(CongestionStyle.CongestionLevel level, CongestionStyle.ArrowDirection direction) {
        // RIGHT is the only direction that reaches the default branch.
        switch (direction) {
            case UP:
                return getUpIcon(level);
            case DOWN:
                return getDownIcon(level);
            case LEFT:
                return getLeftIcon(level);
            default:
                return getRightIcon(level);
        }
    }

    /**
     * Interchange bands: 40 and above green, 30–39 yellow, 20–29 orange, 1–19 red, 0 or less GREY.
     */
    private static CongestionStyle.CongestionLevel getInterchangeLevel(int value) {
        CongestionLevel level = CongestionLevel.GREY;
        if (value >= 40) {
            level = CongestionLevel.GREEN;
        } else if (value < 40 && value >= 30) {
            level = CongestionLevel.YELLOW;
        } else if (value < 30 && value >= 20) {
            level = CongestionLevel.ORAGE;
        } else if (value < 20 && value > 0) {
            level = CongestionLevel.RED;
        }

        return level;
    }

    private static int getLeftIcon(CongestionStyle.CongestionLevel level) {
        switch (level) {
            case GREEN:
                return DrawableRes.arrow_left_green;
            case ORAGE:
                return DrawableRes.arrow_left_orange;
            case YELLOW:
                return DrawableRes.arrow_left_yellow;
            case RED:
                return DrawableRes.arrow_left_red;
            default:
                return DrawableRes.arrow_left_grey;
        }
    }

    private static int getRightIcon(CongestionStyle.CongestionLevel level) {
        switch (level) {
            case GREEN:
                return DrawableRes.arrow_right_green;
            case ORAGE:
                return DrawableRes.arrow_right_orange;
            case YELLOW:
                return DrawableRes.arrow_right_yellow;
            case RED:
                return DrawableRes.arrow_right_red;
            default:
                return DrawableRes.arrow_right_grey;
        }
    }

    // Road ids starting with "F" or "Z" are expressways, an empty id is an interchange, anything else a highway.
    static RoadType getRoadType(Road roadInfo) {
        // A missing road or id is treated as a highway, so the highway thresholds apply.
        if (roadInfo == null) {
            return RoadType.HIGHWAY;
        } else {
            String roadId = roadInfo.getId();
            if (roadId == null) {
                return RoadType.HIGHWAY;
            } else if (roadId.startsWith("N")) {
                return RoadType.HIGHWAY;
            } else {
                // Only an id of exactly "" reaches INTERCHANGE; a non-empty id without an F or Z
                // prefix ends up as HIGHWAY.
                return roadId.startsWith("F") || roadId.startsWith("Z") ? RoadType.EXPRESSWAY : (roadId.isEmpty() ? RoadType.INTERCHANGE : RoadType.HIGHWAY);
            }
        }
    }

    /**
     * Traced example: an id starting with "F" gives EXPRESSWAY, value 25 falls in the 20–39 band
     * so the level is ORAGE, and getIconRes(ORAGE, LEFT) then returns arrow_left_orange.
     */
    static CongestionStyle.CongestionLevel getCongestionLevel(RoadType roadType, int value) {
        CongestionLevel level = CongestionLevel.GREY;
        switch (roadType) {
            case HIGHWAY:
                level = getHighwayLevel(value);
                break;
            case EXPRESSWAY:
                level = getExpresswayLevel(value);
                break;
            case INTERCHANGE:
                level = getInterchangeLevel(value);
                break;
            // All three road types are handled above, so this branch only leaves GREY in place.
            default:
                break;
        }

        return level;
    }

    private static int getUpIcon(CongestionStyle.CongestionLevel level) {
        switch (level) {
            case GREEN:
                return DrawableRes.arrow_up_green;
            case ORAGE:
                return DrawableRes.arrow_up_orange;
            case YELLOW:
                return DrawableRes.arrow_up_yellow;
            case RED:
                return DrawableRes.arrow_up_red;
            default:
                return DrawableRes.arrow_up_grey;
        }
    }

    /**
     * GuideListAdapter passes DOWN and UP in vertical mode and RIGHT and LEFT otherwise.
     */
    enum ArrowDirection {
        UP,
        DOWN,
        LEFT,
        RIGHT
    }

    enum CongestionLevel {
        GREEN,
        ORAGE,
        YELLOW,
        RED,
        GREY
    }

    enum RoadType {
        HIGHWAY,
        EXPRESSWAY,
        INTERCHANGE
    }
}
