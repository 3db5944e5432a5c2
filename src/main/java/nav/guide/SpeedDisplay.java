/*
 * Builds the drawable ids for a speed widget: an over-limit status icon, a three-digit group
 * driven by the current vehicle speed and a second three-digit group driven by the map-matched
 * road speed. create reads the values from the engine and decides whether the speed is over the
 * limit. It then uses the digit helpers to turn each number into per-digit drawables with leading
 * zeros blanked. hasSpeedLimit selects between the main and alternate drawable sets throughout.
 */
package nav.guide;

import com.tortafen.navi.jni.EngineApi;
import com.tortafen.service.EngineTimer;

import app.res2.DrawableRes;

public class SpeedDisplay {

    /**
     * Every digit and status field holds a drawable resource id, not a number; the limit fields
     * are filled from the current speed and the current fields from the road speed.
     */
    int limitHundreds;
    int limitTens;
    int limitOnes;
    int limitStatus;
    int currentHundreds;
    int currentTens;
    int currentOnes;
    boolean showSpeed;

    public SpeedDisplay(int limitHundreds, int limitTens, int limitOnes, int limitStatus, int currentHundreds, int currentTens, int currentOnes, boolean showSpeed) {
        this.limitHundreds = limitHundreds;
        this.limitTens = limitTens;
        this.limitOnes = limitOnes;
        this.limitStatus = limitStatus;
        this.currentHundreds = currentHundreds;
        this.currentTens = currentTens;
        this.currentOnes = currentOnes;
        this.showSpeed = showSpeed;
    }

    /**
     * Digits 0 to 9 map to their drawable; transparent, or any other value, gives the blank
     * drawable.
     */
    public static int getCurrentDigitRes(int num, boolean transparent) {
        if (transparent) {
            return DrawableRes.current_speed_blank;
        }

        switch (num) {
            case 0:
                return DrawableRes.current_speed_0;
            case 1:
                return DrawableRes.current_speed_1;
            case 2:
                return DrawableRes.current_speed_2;
            case 3:
                return DrawableRes.current_speed_3;
            case 4:
                return DrawableRes.current_speed_4;
            case 5:
                return DrawableRes.current_speed_5;
            case 6:
                return DrawableRes.current_speed_6;
            case 7:
                return DrawableRes.current_speed_7;
            case 8:
                return DrawableRes.current_speed_8;
            case 9:
                return DrawableRes.current_speed_9;
            default:
                return DrawableRes.current_speed_blank;
        }
    }

    /**
     * hasSpeedLimit chooses the main or alternate set, and isOverLimit chooses the over or normal
     * icon within it.
     */
    public static int getStatusRes(boolean isOverLimit, boolean hasSpeedLimit) {
        if (hasSpeedLimit) {
            if (isOverLimit) {
                return DrawableRes.speed_status_over;
            }
            return DrawableRes.speed_status_normal;
        }
        if (isOverLimit) {
            return DrawableRes.speed_status_over_alt;
        }
        return DrawableRes.speed_status_normal_alt;
    }

    /**
     * hasSpeedLimit is unboxed, so a null value throws NullPointerException.
     */
    public static SpeedDisplay create(int drivingMode, Boolean hasSpeedLimit) {

        int speedLimit = EngineApi.ApiProxy_getInteger(5, 0);
        int speedLimitType = EngineApi.ApiProxy_getInteger(7, 0);
        int roadSpeed = EngineApi.MM_GetCurrentRoadSpeed();
        int currentSpeed = EngineApi.ApiProxy_getInteger(4, 0);

        // Speeds that cannot fit in three digits, or are negative, are shown as 0.
        if (currentSpeed > 999 || currentSpeed < 0) {
            currentSpeed = 0;
        }

        boolean overLimit = false;
        int status;

        boolean isShowSpeedLimit = false;
        // With ext info 4 set, the check is against the map-matched road speed; otherwise it needs
        // ext info 3, and speedLimit must be positive, the comparison using
        // speedLimit.
        if (EngineApi.Setting.SYS_GetExtInfo(4, 0)) {
            // A road speed of 0 or less never counts as over.
            if ((roadSpeed > 0) && (currentSpeed > roadSpeed)) {
                overLimit = true;
            }
        } else {

            if (EngineApi.Setting.SYS_GetExtInfo(3, 0)) {
                isShowSpeedLimit = true;
            }

            // All four conditions must hold; a speedLimitType or speedLimit of 0 means no
            // over-limit status here.
            if ((isShowSpeedLimit) && (speedLimitType > 0) && (speedLimit > 0) && (currentSpeed > speedLimit)) {
                overLimit = true;
            }
        }

        status = getStatusRes(overLimit, hasSpeedLimit);
        // The current-speed digits are hidden only when the timer count is 0 and drivingMode is
        // not 1.
        boolean showSpeedLimit = !((EngineTimer.getRemainingCount() == 0) && (drivingMode != 1));

        int speedLimitRes = DrawableRes.limit_digit_blank;
        int speedLimitTensRes;
        int limitOnes = DrawableRes.limit_digit_0;
        // Leading zeros are blanked: 57 gives blank, 5, 7; 5 gives blank, blank, 5; 105 keeps its
        // inner zero as 1, 0, 5.
        if (showSpeedLimit) {
            int hundreds = currentSpeed / 100;
            int tens = currentSpeed % 100 / 10;
            int ones = currentSpeed % 10;
            speedLimitRes = getLimitDigitRes(hundreds, hundreds == 0, hasSpeedLimit);
            speedLimitTensRes = getLimitDigitRes(tens, hundreds == 0 && tens == 0, hasSpeedLimit);
            limitOnes = getLimitDigitRes(ones, false, hasSpeedLimit);
        } else if (!hasSpeedLimit) {
            speedLimitRes = DrawableRes.limit_digit_alt_blank;
            limitOnes = DrawableRes.limit_digit_alt_0;
            speedLimitTensRes = speedLimitRes;
        } else {
            speedLimitTensRes = speedLimitRes;
        }

        int roadSpeedLimitRes = DrawableRes.current_speed_blank;
        int roadSpeedTensRes;
        boolean showRoadSpeedLimit = true;
        int roadSpeedRes = DrawableRes.current_speed_0;
        // A road speed from 1 to 999 is drawn with the same leading-zero blanking; 0, negative or
        // larger values give blank, blank, 0 and hide the group.
        if ((roadSpeed <= 999) && (roadSpeed > 0)) {
            int hundreds = roadSpeed / 100;
            int tens = roadSpeed % 100 / 10;
            int ones = roadSpeed % 10;
            roadSpeedLimitRes = getCurrentDigitRes(hundreds, hundreds == 0);
            roadSpeedTensRes = getCurrentDigitRes(tens, hundreds == 0 && tens == 0);
            roadSpeedRes = getCurrentDigitRes(ones, false);
        } else {
            roadSpeedTensRes = roadSpeedLimitRes;
            showRoadSpeedLimit = false;
        }

        // Since the ones digit is never blank, showSpeed ends true exactly when roadSpeed is
        // between 1 and 999.
        showRoadSpeedLimit = !(roadSpeedLimitRes == DrawableRes.current_speed_blank && roadSpeedTensRes == DrawableRes.current_speed_blank && roadSpeedRes == DrawableRes.current_speed_blank) && showRoadSpeedLimit;

        return new SpeedDisplay(speedLimitRes, speedLimitTensRes, limitOnes, status, roadSpeedLimitRes, roadSpeedTensRes, roadSpeedRes, showRoadSpeedLimit);
    }

    /**
     * slowDown selects the main set, otherwise the alternate set; in both, transparent or a value
     * outside 0 to 9 gives that set's blank.
     */
    public static int getLimitDigitRes(int num, boolean transparent, boolean slowDown) {
        if (slowDown) {
            if (transparent) {
                return DrawableRes.limit_digit_blank;
            }
            switch (num) {
                case 0:
                    return DrawableRes.limit_digit_0;
                case 1:
                    return DrawableRes.limit_digit_1;
                case 2:
                    return DrawableRes.limit_digit_2;
                case 3:
                    return DrawableRes.limit_digit_3;
                case 4:
                    return DrawableRes.limit_digit_4;
                case 5:
                    return DrawableRes.limit_digit_5;
                case 6:
                    return DrawableRes.limit_digit_6;
                case 7:
                    return DrawableRes.limit_digit_7;
                case 8:
                    return DrawableRes.limit_digit_8;
                case 9:
                    return DrawableRes.limit_digit_9;
            }

            return DrawableRes.limit_digit_blank;
        }

        if (transparent) {
            return DrawableRes.limit_digit_alt_blank;
        }

        switch (num) {
            case 0:
                return DrawableRes.limit_digit_alt_0;
            case 1:
                return DrawableRes.limit_digit_alt_1;
            case 2:
                return DrawableRes.limit_digit_alt_2;
            case 3:
                return DrawableRes.limit_digit_alt_3;
            case 4:
                return DrawableRes.limit_digit_alt_4;
            case 5:
                return DrawableRes.limit_digit_alt_5;
            case 6:
                return DrawableRes.limit_digit_alt_6;
            case 7:
                return DrawableRes.limit_digit_alt_7;
            case 8:
                return DrawableRes.limit_digit_alt_8;
            case 9:
                return DrawableRes.limit_digit_alt_9;
            default:
                return DrawableRes.limit_digit_alt_blank;
        }
    }

    public int getLimitHundreds() {
        return limitHundreds;
    }

    public int getLimitTens() {
        return limitTens;
    }

    public int getLimitOnes() {
        return limitOnes;
    }

    public int getLimitStatus() {
        return limitStatus;
    }

    public int getCurrentOnes() {
        return currentOnes;
    }

    public int getCurrentTens() {
        return currentTens;
    }

    public int getCurrentHundreds() {
        return currentHundreds;
    }

    public Boolean getShowSpeed() {
        return showSpeed;
    }
}
