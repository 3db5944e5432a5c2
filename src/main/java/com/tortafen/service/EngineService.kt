/*
 * Runs the navigation engine inside an Android service that is both bound and started, and passes
 * the engine's callbacks to the rest of the app. ServiceLauncher binds through a connection that
 * the application builds, then starts the service; onStartCommand then moves it to the foreground
 * and begins fused location updates. Engine messages arrive in onMessageCallback. It forwards each
 * one to the application's engineSession handler and to a shared flow on a background coroutine
 * scope, then runs follow-ups for some message values. Teardown has two paths: onDestroy stops
 * location updates, cancels the scope and resets EngineTimer, while removing the task also leaves
 * the foreground state and calls EngineHelper.killProcess.
 */
package com.tortafen.service

import android.Manifest
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.os.Looper
import android.util.DisplayMetrics
import android.view.Display
import app.audio.AudioPlayer
import location.CurrentLocation
import app.util2.logRerouting
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.tortafen.MyApplication
import com.tortafen.navi.jni.EngineApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kr.co.citus.engine.EngineCallback
import kr.co.citus.engine.citus_api

class EngineService : Service(), EngineCallback {

    /**
     * onBind hands this out so that clients in the same process can reach this instance through
     * getService.
     */
    private val binder = LocalBinder()

    private var currentMessage = 0

    /**
     * This flow has no replay and no buffer, so emit suspends until every current collector has
     * taken the value, and a value emitted with no collectors is dropped.
     */
    private val eventFlow = MutableSharedFlow<Int>()
    private val sharedEvents = eventFlow.asSharedFlow()
    /**
     * This scope uses the Default dispatcher, so message handling runs off the engine's calling
     * thread. onDestroy cancels it, and any message still pending is then dropped.
     */
    private val scope = CoroutineScope(Dispatchers.Default)

    /**
     * The callback is created on the first startLocationUpdates and reused after that, so
     * stopLocationUpdates removes the same instance that was registered.
     */
    private var locationCallback: LocationCallback? = null

    companion object ServiceLauncher {

        /**
         * Binding with flags 0 does not create the service on its own. startService creates it,
         * the connection then receives the binder, and onStartCommand runs initialize.
         */
        fun bindAndStart(application: MyApplication, metrics: DisplayMetrics?, display: Display?, runnable: Runnable?) {
            val appContext = application.applicationContext
            val connection = application.createEngineConnection(appContext, metrics, display, runnable)
            val service = createIntent(appContext)
            application.bindService(service, connection, 0)
            application.startService(service)
        }

        fun createIntent(context: Context?): Intent {
            return Intent(context, EngineService::class.java)
        }
    }

    inner class LocalBinder : Binder() {
        fun getService(): EngineService = this@EngineService
    }

    override fun onCreate() {
        super.onCreate()
    }

    /**
     * Location updates stop before the scope is cancelled, and EngineTimer is reset afterwards.
     * Unlike onTaskRemoved, this path does not call killProcess.
     */
    override fun onDestroy() {
        stopLocationUpdates()
        scope.cancel()
        resetValues()
        super.onDestroy()
    }

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    /**
     * Returning true asks the system to call onRebind when a client binds again after all clients
     * had unbound.
     */
    override fun onUnbind(intent: Intent): Boolean {
        return true
    }

    override fun onRebind(intent: Intent) {
    }

    override fun onAudioPlay(nSndFile: String) {
        AudioPlayer.playFile(application, nSndFile)
    }

    override fun onAudioPlayByteArray(bytes: ByteArray?) {
        AudioPlayer.playByteArray2(application, bytes)
    }

    override fun onAudioTextPlay(audioText: String) {

    }

    override fun onRequestMultiRouteWebResult() {
    }

    /**
     * The work moves into the scope, so the engine's call returns at once. Each call launches its
     * own coroutine on a multi-threaded dispatcher, so two messages sent close together may be
     * handled in either order.
     */
    override fun onMessageCallback(message: Int) {
        scope.launch {
            val myApplication = application as MyApplication
            // When engineSession is null, only the flow and the follow-ups below see the message.
            myApplication.engineSession?.sendEmptyMessage(message)
            eventFlow.emit(message)

            EngineHelper.getCallbackName(message)

            // Values 2 and 4 both reapply avoidances, and only 4 also logs a rerouting event.
            // Value 8 logs arrival through the application, and any other value gets no follow-up.
            when (message) {
                2 -> {
                    EngineHelper.applyAvoidances()
                }
                4 -> {
                    EngineHelper.applyAvoidances()
                    initAnalytics(this@EngineService)
                }
                8 -> {
                    shutdownApplication()
                }
            }
        }
    }

    override fun onRouteSearchFinished(): Boolean {
        citus_api.RG_IsAble()
        return false
    }

    /**
     * Each start command runs initialize again. START_NOT_STICKY means the system does not
     * recreate the service after killing it.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        initialize()
        return START_NOT_STICKY
    }

    // Clearing the app from the recent tasks stops the service.
    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)
        stopForegroundService()
        shutdown()
    }

    /**
     * Timers are cancelled and stopSelf is requested before EngineHelper.killProcess runs as the
     * last step.
     */
    private fun shutdown() {
        EngineTimer.cancelTimers()
        stopSelf()
        EngineHelper.killProcess()
    }

    private fun shutdownApplication() {
        val navigationApp = application as? MyApplication
        navigationApp?.logNaviArrival()
    }

    private fun initAnalytics(context: Context) {
        // The rerouting event is skipped for a mocked fix. A null CurrentLocation instance counts
        // as not mocked, because the check compares with true.
        if (CurrentLocation.getInstance()?.isMockLocation == true) return
        FirebaseAnalytics.getInstance(context).logRerouting(context)
    }

    private fun resetValues() {
        EngineTimer.setRemainingCount(0)
        EngineTimer.clearListener()
        EngineTimer.resetState()
        EngineHelper.logEngineEvent("resetValue")
    }

    private fun initialize() {
        // The foreground start happens before location updates are requested.
        EngineHelper.startForegroundSafely(this)
        startLocationUpdates()
    }

    private fun stopForegroundService() {
        stopForeground(true)
        stopLocationUpdates()
    }

    /**
     * If UI_IsInitOK returns anything other than 0, this returns 0 and initializes nothing.
     * Otherwise it returns the result of initEngine, with this service as the callback and the
     * screen size passed before the offsets.
     */
    fun startEngine(offsetX: Int, offsetY: Int, screenWidth: Int, screenDensity: Float): Int {
        if (EngineApi.UI_IsInitOK() != 0) {
            return 0
        }
        return EngineHelper.initEngine(applicationContext, this, screenWidth, screenDensity, offsetX, offsetY)
    }

    fun setCurrentMessage(message: Int) {
        currentMessage = message
    }

    /**
     * Below Android Q this does nothing. Updates are requested when either the fine or the coarse
     * permission is granted, and the method returns early only when both are denied.
     */
    fun startLocationUpdates() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != 0
                && androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != 0) {
                return
            }

            if (locationCallback == null) {
                locationCallback = EngineLocationCallback()
            }

            // The request asks for a high-accuracy fix every second, with no minimum movement.
            val locationRequest = LocationRequest.create()
                .apply {
                    interval = 1000
                    fastestInterval = 1000
                    smallestDisplacement = 0.0f
                    priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                }

            try {
                locationCallback?.let {
                    // Looper.myLooper() is the looper of the calling thread; when this is called
                    // from onStartCommand, that is the main thread.
                    LocationServices.getFusedLocationProviderClient(this)
                        .requestLocationUpdates(locationRequest, it, Looper.myLooper())
                }
            } catch (e: SecurityException) {
                e.printStackTrace()
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    /**
     * This uses the same Q check as startLocationUpdates, and does nothing if no callback was ever
     * created.
     */
    fun stopLocationUpdates() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return
        }

        val client = LocationServices.getFusedLocationProviderClient(this)
        locationCallback?.let { client.removeLocationUpdates(it) }
    }

    private class EngineLocationCallback : LocationCallback() {

        override fun onLocationResult(locationResult: LocationResult) {
            super.onLocationResult(locationResult)
        }
    }

}
