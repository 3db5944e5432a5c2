/*
 * Accumulates driven distance in static state. A background thread, once started, polls each
 * second and adds the change in the engine's remaining route distance to a meter total, skipping
 * steps of 200 or more. A 15-second countdown sums speed samples and adds that sum to the same
 * total when it is stopped. All accumulation is gated on the active flag, and speed readings use
 * the context given to setContext.
 */
package app.tracking;

import app.util.AppConfig;
import location.CurrentLocation;

import android.content.Context;
import android.location.Location;
import android.os.CountDownTimer;

import kr.co.citus.engine.ApiProxy;
import kr.co.citus.engine.citus_api;
import kr.co.citus.engine.struct.RG_REMAIN_INFO;

/**
 * 用來計算行駛里程數
 */
public abstract class DistanceTracker {

    private static Context context;

    /**
     * Sum of speed samples built by startCountDown and each countdown tick; stopCountDown adds it
     * to accumulatedMeter.
     */
    private static int speedLimit;
    /**
     * Running total fed by updateDistance and stopCountDown; nothing here resets it.
     */
    private static int accumulatedMeter;
    private static boolean active;
    private static int countDistance;
    /**
     * Latest engine integer read in updateDistance minus the remaining distance; addCountDiff adds
     * it to countDistance.
     */
    private static int pendingDiff;

    // 15秒倒數計時
    private static CountDownTimer countDownTimer;
    private static int accumulatedDiff;
    // 上一個距離
    private static int lastDiff;
    private static int testAddCountDistance;

    private static final boolean debugLogging = AppConfig.debugEnabled;

    static int getSpeedLimit() {
        return speedLimit;
    }

    static int getAccumulatedDiff() {
        return accumulatedDiff;
    }

    static int getLastDiff() {
        return lastDiff;
    }

    public static void setAccumulatedDiffValue(int dist) {
        accumulatedDiff = dist;
    }

    public static void setLastDiffValue(int dist) {
        lastDiff = dist;
    }

    static void setAccumulatedDiff(int value) {
        accumulatedDiff = value;
    }

    static void setLastDiff(int value) {
        lastDiff = value;
    }

    static void setSpeedLimit(int value) {
        speedLimit = value;
    }

    static void tick(int lastDiff, int accumulatedDiff) {
        updateDistance(lastDiff, accumulatedDiff);
    }

    /**
     * Built but not started here; its loop has no exit, so once started it keeps polling.
     */
    public static Thread trackingThread = new Thread(new Runnable() {

        @Override
        public void run() {
            // Zeroing both values first makes the first tick count as a first sample in
            // updateDistance.
            DistanceTracker.setLastDiff(0);
            DistanceTracker.setAccumulatedDiff(0);
            while (true) {
                DistanceTracker.tick(DistanceTracker.getLastDiff(), DistanceTracker.getAccumulatedDiff());
                try {
                    // An interrupt is printed and the loop continues, so interrupting does not end
                    // the thread.
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    });

    public static void addCountDiff() {
        if (active) {
            countDistance += pendingDiff;
        }
    }

    public static void stopCountDown() {
        // countDownTimer is only created by startCountDown, so that method must run before this
        // one.
        countDownTimer.cancel();

        if (active) {
            accumulatedMeter += speedLimit;
            new StringBuilder().append("mCountDownDiffDistnace: ").append(speedLimit);
            new StringBuilder().append("mTestAddCountDistance: ").append(testAddCountDistance);
            testAddCountDistance = 0;
        }
    }

    /**
     * Does nothing unless active. A zero lastDiff is treated as the first sample: only the
     * remaining distance is stored. Later ticks compare the last distance passed in with the
     * distance read now, and store the new one as the last distance. For example, 5000 and 4980 give
     * 20.
     */
    private static void updateDistance(int lastDiff, int accumulatedDiff) {
        if (active) {
            int panddingMeter = ApiProxy.getInteger(17, 0);

            RG_REMAIN_INFO rg_remain_info = new RG_REMAIN_INFO();
            citus_api.RG_GetRemainInfo(rg_remain_info);

            int diffDist = 0;
            if (lastDiff == 0) {
                setLastDiffValue(rg_remain_info.dist);
            } else {
                setAccumulatedDiffValue(rg_remain_info.dist);
                diffDist = Math.abs(lastDiff - rg_remain_info.dist);
                // If the distance read is 0, storing it makes the next tick count as a first
                // sample again.
                setLastDiffValue(rg_remain_info.dist);
            }

            if (debugLogging) {
                Location location = CurrentLocation.findLastKnownLocation(context);
                if (location != null) {
                    new StringBuilder().append("location.getAccuracy() ").append(location.getAccuracy());
                }
            }

            // Only steps from 1 to 199 are counted, so a jump from 5000 to 4700 adds nothing.
            if (diffDist > 0 && diffDist < 200) {
                accumulatedMeter += diffDist;
            }
            new StringBuilder().append("per second diffDist:").append(diffDist).append(", mAccumulatedMeter:").append(accumulatedMeter);
            pendingDiff = panddingMeter - rg_remain_info.dist;
        }
    }

    public static int getCurrentSpeed() {
        int speed = 0;
        Location location = CurrentLocation.findLastKnownLocation(context);

        if (location != null) {
            // No location, or an accuracy of 150 m or worse, gives speed 0; getSpeed is in m/s and
            // is truncated, so 12.9 becomes 12.
            if (location.getAccuracy() < 150) {
                speed = (int) location.getSpeed();
            }
        }

        return speed;
    }

    public static void setContext(Context model) {
        context = model;
    }

    public static void startCountDown() {
        // Starts the sum at twice the current speed; at a steady 10 m/s it starts at 20, and each
        // tick, about once a second for 15 seconds, adds 10 more.
        speedLimit = getCurrentSpeed() * 2;
        lastDiff = 0;
        accumulatedDiff = 0;
        countDownTimer = new CountDownTimer(15 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                speedLimit = speedLimit + getCurrentSpeed();
            }

            @Override
            public void onFinish() {

            }
        };
        countDownTimer.start();
    }

}
