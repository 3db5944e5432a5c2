/*
 * Drives the engine's main timer from a java.util.Timer whose period is SYS_GetMainTimerInterval
 * milliseconds, and keeps the GPS countdown that EngineHelper reads and refreshes. All state is
 * static and shared. createTimerTask must run before startTimer, and each run is skipped while
 * suspended or while an earlier tick is still pending. Every tick calls UI_OnTimer, but the
 * TimerListener is notified only on whole-second boundary ticks. cancelTimers and resetState tear
 * the cycle down.
 */
package com.tortafen.service;

import android.os.DeadObjectException;
import android.os.RemoteException;

import java.util.Timer;
import java.util.TimerTask;

import kr.co.citus.engine.citus_api;

import app.audio.TimerListener;

public abstract class EngineTimer {
    private static Timer timer;
    private static TimerTask timerTask;
    private static int tickCount;
    private static int remainingCount;
    /**
     * Set at the start of each tick and cleared by the tick itself unless the listener is called.
     * In that case it stays set until setTickPending(false), and the timer task skips its runs
     * meanwhile.
     */
    private static boolean tickPending;
    private static boolean suspended;
    private static TimerListener listener;

    private static void doTick() throws RemoteException {
        tickPending = true;
        // Most ticks end inside updateTick; only ticks on a whole-second boundary reach the
        // listener.
        if (updateTick()) return;
        if (listener != null) {
            listener.onTick();
        } else {
            tickPending = false;
        }
    }

    public static int getRemainingCount() {
        return remainingCount;
    }

    static boolean isTicking() {
        return tickPending;
    }

    public static boolean isPaused() {
        return suspended;
    }

    public static int getTickCount() {
        return tickCount;
    }

    private static boolean updateTick() {
        ++tickCount;
        // Ticks per second; for example, an interval of 100 ms gives fps 10.
        int fps = (int) (1000.0F / citus_api.SYS_GetMainTimerInterval());

        // With fps 10 the countdown drops once every 10 ticks, so the value 5 set by a GPS fix
        // reaches 0 after 50 ticks. Negative values are clamped to 0.
        if (remainingCount > 0) {
            if (tickCount % (fps) == 0) {
                --remainingCount;
            }
        } else {
            remainingCount = 0;
        }
        // After the reset the count restarts from 0, so the next boundary comes fps ticks later.
        if ((tickCount % (fps)) != 0 && tickCount > 100000) // 카운터가 커지면 초기화
        {
            tickCount = 0;
        }
        // The engine timer runs on every tick, whether or not it is on a boundary.
        citus_api.UI_OnTimer();
        if ((tickCount % (fps)) != 0) {
            tickPending = false;
            return true;
        }
        return false;
    }

    static void tick() throws RemoteException {
        doTick();
    }

    public static void setRemainingCount(int remainingCount) {
        EngineTimer.remainingCount = remainingCount;
    }

    public static void setTickPending(boolean tickPending) {
        EngineTimer.tickPending = tickPending;
    }

    public static void setSuspended(boolean suspended) {
        EngineTimer.suspended = suspended;
    }

    public static void setListener(TimerListener listener) {
        EngineTimer.listener = listener;
    }

    public static void clearListener() {
        EngineTimer.listener = null;
    }

    static boolean isSuspended() {
        return suspended;
    }

    /**
     * Only drops the references without cancelling anything, so cancelTimers must run first to
     * stop a scheduled timer.
     */
    static void resetState() {
        timer = null;
        timerTask = null;
        tickPending = false;
        suspended = false;
        tickCount = 0;
    }

    /**
     * A cancelled TimerTask cannot be scheduled again, so both references are cleared and
     * createTimerTask later builds a fresh task.
     */
    static void cancelTimers() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public static void startTimer() {
        // Schedules whatever timerTask holds, starting at once with a fixed delay equal to the
        // engine interval; calling it while a timer exists does nothing.
        if (timer == null) {
            int FPS = citus_api.SYS_GetMainTimerInterval();
            timer = new Timer();
            timer.schedule(timerTask, 0, FPS);
        }
    }

    public static void createTimerTask() {
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's background thread.
                    if (isSuspended()) return;
                    if (isTicking()) return;
                    try {
                        EngineTimer.tick();
                    } catch (DeadObjectException e) {
                        e.printStackTrace();
                        setTickPending(false);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        setTickPending(false);
                    }
                }
            };
        }
    }
}
