/*
 * Tracks the approach to, stay in and exit from one fixed service area as a state machine that
 * external calls to tick move forward, and feeds parking data for that area to the navigation
 * engine. START launches a repeating background fetch, whose results reach the engine through the
 * observable result property. Later ticks follow the engine's service-area mode until LEAVE resets
 * everything to EMPTY. tick, isLeaving and stopTimer lock the same instance, so timer-thread
 * checks never interleave with a tick.
 */
package app.settings

import android.content.Context
import app.request.ServiceAreaRequest
import app.response.ServiceAreaInfo
import com.tortafen.navi.jni.EngineApi
import java.util.Timer
import java.util.TimerTask
import kotlin.properties.Delegates

class ServiceAreaReminder {
    private var callback: ReminderCallback? = null
    /**
     * Inclusive upper bound on the engine-reported distance from the car to the route item: 9500
     * passes and 10001 does not.
     */
    private val distanceThreshold = 10000
    private var lastUpdate: Long = -1
    private val interval = 30000L
    private var enabled = true
    private var state: State = State.EMPTY
    private var timer: Timer? = null
    /**
     * Every assignment, including the null from reset, runs applyResultData. The JVM accessor
     * names are changed so they don't clash with the public getResult and setResult.
     */
    @get:JvmName("resultValue") @set:JvmName("resultValue") private var result: ServiceAreaInfo? by Delegates.observable(null) { _, _, newValue ->
        applyResultData(info = newValue)
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun setResult(result: ServiceAreaInfo?) {
        this.result = result
    }

    fun reset() {
        setResult(null)
        state = State.EMPTY
        lastUpdate = -1
        enabled = true
        timer?.cancel()
    }

    fun getResult(): ServiceAreaInfo? {
        return result
    }

    fun getName(): String? {
        return getResult()?.name
    }

    fun isInServiceArea(): Boolean {
        return EngineApi.GUIDE_IsInServiceAreaMode() && hasValidResult()
    }

    fun isEnabled(): Boolean {
        return enabled
    }

    fun hasValidResult(): Boolean {
        return getResult() != null && getResult()!!.isSuccess
    }

    @Synchronized
    fun isLeaving(): Boolean {
        return !scanRoute()
    }

    /**
     * Moves at most one state per call, so getting from EMPTY to IN_SERVICE_ARES takes at least
     * four ticks.
     */
    @Synchronized
    fun tick(ctx: Context) {
        when (state) {
            State.EMPTY -> checkStart()
            State.START -> startTimer(ctx)
            State.BEFORE_INTO_INTERSECTION -> checkFirstIntersection()
            State.FIRST_INTO_INTERSECTION -> enterServiceArea()
            State.IN_SERVICE_ARES -> checkLeave()
            State.LEAVE -> reset()
        }
    }

    private fun cancelTimer() {
        timer?.cancel()
    }

    private fun startTimer(context: Context) {
        val period = interval
        // The timer is non-daemon. Its first run is immediate, and it then repeats every 30
        // seconds until checkFirstIntersection, stopTimer or reset cancels it.
        timer = Timer("timer", false).apply {
            scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    callback?.let {
                        // Nothing runs without a callback. Once the area no longer shows on the
                        // route, the timer stops and checkLeave may move the state to LEAVE.
                        if (isLeaving()) {
                            stopTimer()
                        } else {
                            val request = it.getRequest()
                            val data = app.api.ServerApi.getServiceAreaParkingInfo(context, request)
                            // Only successful responses that carry parking info replace the
                            // result; failed responses leave the previous one in place.
                            data?.takeIf { it.isSuccess && it.hasParkingInfo }?.let {
                                setResult(it)
                            }
                        }
                    }
                }
            }, 0, period)
        }
        state = State.BEFORE_INTO_INTERSECTION
    }

    private fun checkStart() {
        val result = scanRoute()
        if (!result) return
        state = State.START
    }

    private fun checkFirstIntersection() {
        if (!isInServiceArea()) return
        state = State.FIRST_INTO_INTERSECTION
        cancelTimer()
    }

    private fun checkLeave() {
        val result = EngineApi.GUIDE_IsInServiceAreaMode()
        if (result) return
        state = State.LEAVE
    }

    /**
     * Returns true when any listed highway item, or the pending item, is the named service area
     * within range. A match among the listed items also sets the state to
     * BEFORE_INTO_INTERSECTION, and checkStart then overwrites that with START.
     */
    private fun scanRoute(): Boolean {
        val sequenceNo = EngineApi.RG_GetSequenceNo()
        val items = HighwayRouteMerger.getHighwayItems(sequenceNo)
        val item = HighwayRouteMerger.getPendingItem()

        items.forEach {
            if (isServiceArea(it as HighwayRouteItem?)) {
                state = State.BEFORE_INTO_INTERSECTION
                return true
            }
        }

        return isServiceArea(item)
    }

    private fun isWithinRange(item: HighwayRouteItem): Boolean {
        val distance = EngineApi.HighwayFacilities.RG_GetHiwayInfoDistanceFromCar(item.getRouteItem().idx)
        return distance <= distanceThreshold
    }

    private fun isServiceArea(item: HighwayRouteItem?): Boolean {
        if (item == null) return false
        return item.getRouteItem().next_road_name == "關西服務區"
                && isWithinRange(item)
    }

    private fun enterServiceArea() {
        state = State.IN_SERVICE_ARES
    }

    /**
     * Null results return early, so clearing the result sends nothing to the engine.
     */
    private fun applyResultData(info: ServiceAreaInfo?) {
        if (info == null) return
        lastUpdate = System.currentTimeMillis()
        val name = "關西服務區"
        val distance = info.distance
        val count = info.count
        EngineApi.RG_SetServiceAreaInfo(count, name, distance.toString())
    }

    @Synchronized
    private fun stopTimer() {
        timer?.cancel()
        checkLeave()
    }

    interface ReminderCallback {
        fun getRequest(): ServiceAreaRequest
    }

    fun setCallback(callback: ReminderCallback) {
        this.callback = callback
    }

    private enum class State {
        EMPTY,
        START,
        BEFORE_INTO_INTERSECTION, // 即將進入, 時機點尚未進入休息區
        FIRST_INTO_INTERSECTION, // 第一次訪問休息區
        IN_SERVICE_ARES, // 在休息區
        LEAVE, // 離開休息區
    }

    companion object {
        @get:JvmName("lazyInstance") private val instance by lazy { ServiceAreaReminder() }

        @JvmStatic
        fun getInstance(): ServiceAreaReminder {
            return instance
        }
    }
}
