/*
 * Maps each navigation sound cue name to a fixed int id, grouped under the existing comments into
 * speed-limit, POI, straight, turn, roundabout and intro cues; getId and the public id field both
 * expose that value.
 */
package com.tortafen.model.tts;

import androidx.annotation.Keep;

@Keep
public enum NaviWavId {

    /**
     * 速限嗶嗶聲
     */
    WV_SLIMIT_DOWN2(700006),
    WV_SLIMIT_CARE(700007),
    /**
     * Ids are not unique: WV_SLIMIT_DOWN2 and WV_SLIMIT_DOWN share 700006, and WV_SLIMIT_CARE and
     * WV_SLIMIT_SAFE share 700007, so an id alone does not pick out one constant.
     */
    WV_SLIMIT_DOWN(700006),
    WV_SLIMIT_SAFE(700007),
    /**
     * Each numbered speed-limit constant carries 700000 plus the number in its name, e.g.
     * WV_SLIMIT_060 is 700060.
     */
    WV_SLIMIT_020(700020),
    WV_SLIMIT_030(700030),
    WV_SLIMIT_040(700040),
    WV_SLIMIT_050(700050),
    WV_SLIMIT_060(700060),
    WV_SLIMIT_070(700070),
    WV_SLIMIT_080(700080),
    WV_SLIMIT_090(700090),
    WV_SLIMIT_100(700100),
    WV_SLIMIT_110(700110),
    WV_SLIMIT_120(700120),
    WV_DANGER_05(700505),

    /**
     * POI 嗶嗶聲
     */
    WV_POI_FORWARD_SERVICE(800108),
    WV_POI_FORWARD_REST(800109),
    WV_POI_WEIGHT_STATION(800110),
    WV_REDLIGHT_AHEAD(800111),
    WV_PASS_REDLIGHT_NEXT_TURN(800112),
    WV_PASS_REDLIGHT_NEXT_REDLIGHT(800113),
    WV_AI_CAMERA_AHEAD(800120),
    WV_MULTIPLE_AI_CAMERA_AHEAD(800121),
    WV_ROAD_KILL_BIRD(800200),
    WV_ROAD_KILL_AMPHIBIAN(800201),
    WV_ROAD_KILL_TURTLE(800202),
    WV_ROAD_KILL_CRAB(800203),
    WV_ROAD_KILL_BUFFERFLY(800204),
    WV_ROAD_KILL_WILDLIFE(800205),
    WV_ROAD_KILL_MAMMEL(800206),


    /**
     * 直行嗶嗶聲
     */
    WV_R_STRAIGHT(900003),

    /**
     * 右轉
     */
    WV_R_R01(900004),
    WV_R_R04(900006),

    /**
     * 左轉
     */
    WV_R_L11(900007),
    WV_R_L08(900009),

    /**
     * 圓環
     */
    WV_ETC_ROUNDABOUT_0(900100),
    /**
     * Roundabout ids run from 900100 to 900111 in step with the name suffix 0 to 11.
     */
    WV_ETC_ROUNDABOUT_1(900101),
    WV_ETC_ROUNDABOUT_2(900102),
    WV_ETC_ROUNDABOUT_3(900103),
    WV_ETC_ROUNDABOUT_4(900104),
    WV_ETC_ROUNDABOUT_5(900105),
    WV_ETC_ROUNDABOUT_6(900106),
    WV_ETC_ROUNDABOUT_7(900107),
    WV_ETC_ROUNDABOUT_8(900108),
    WV_ETC_ROUNDABOUT_9(900109),
    WV_ETC_ROUNDABOUT_10(900110),
    WV_ETC_ROUNDABOUT_11(900111),

    /**
     * 開場嗶嗶聲
     */
    WV_VOICE_INTRO(900120),
    /**
     * The lone semicolon ends the constant list, so every constant above can keep a trailing
     * comma.
     */
    ;


    public final int id;

    NaviWavId(int i) {
        this.id = i;
    }

    public int getId() {
        return id;
    }
}
