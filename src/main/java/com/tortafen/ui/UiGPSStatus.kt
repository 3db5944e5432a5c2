/*
 * Displays GPS status: a satellite direction chart plus fix type, accuracy, coordinates,
 * direction, satellite and position texts. In onCreate the chart view is added to the layout, a
 * lifecycle observer is created that registers a satellite listener on start and removes it on
 * stop, and GpsViewModel.statusLiveData is observed. Each status emission pushes engine and
 * location data into LocationState, and the text views then read from LocationState and the view
 * model. Satellite callbacks go through the view model to turn raw status into chart items, which
 * are handed to DirectionChartView.
 */
package com.tortafen.ui

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.PackageManager
import android.location.GnssStatus
import android.location.GpsStatus
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.tortafen.navi.jni.EngineApi
import com.tortafen.widget.DirectionChartView
import databinding.GpsStatusBinding
import com.tortafen.api.utility.UtilityApi.showToast
import app.base.LocationState
import app.res2.LayoutIds
import app.res2.ResourceIds2
import location.CurrentLocation
import viewmodel.GpsViewModel

class UiGPSStatus : BaseActivity() {

    private lateinit var binding: GpsStatusBinding
    /**
     * Null until setupChartView runs; the satellite callbacks use a safe call, so updates before
     * that are dropped.
     */
    private var directionChartView: DirectionChartView? = null
    private var gpsStatusObserver: GpsStatusObserver? = null
    private val viewModel: GpsViewModel by viewModels()

    override fun getLayoutId(): Int = LayoutIds.activityGpsStatus

    override fun onRestoreExtras(extras: Bundle?) {}

    /**
     * The layoutId argument is ignored; the view binding inflates its own layout. setupChartView
     * reads the lateinit binding, so this must have run first.
     */
    override fun setLayout(layoutId: Int) {
        binding = GpsStatusBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun prepareLayout() {
    }

    override fun bindClickListeners() {
    }

    /**
     * Copies LocationState's latitude and longitude text to the clipboard as plain text and
     * confirms with a toast.
     */
    fun onCoordinatesClick(v: View?) {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("text", LocationState.getLatLngText()))
        showToast(this, getString(ResourceIds2.coordinatesCopied))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupChartView()

        // The observer registers itself on the activity lifecycle in its init block; since this is
        // still onCreate, its onStart arrives later through the normal lifecycle.
        gpsStatusObserver = GpsStatusObserver(lifecycle)

        viewModel.statusLiveData.observe(this, Observer { refreshUI ->
            refreshGpsStatus(refreshUI)
        })
    }

    private fun setupChartView() {
        directionChartView = DirectionChartView(this)
        binding.chartContainer.addView(directionChartView)
    }

    // 取得引擎整數值
    private fun getEngineInteger(): Int {
        // The returned value is passed unchanged into LocationState.update.
        return EngineApi.ApiProxy_getInteger(4, 0)
    }

    // 刷新 UI 的主要入口
    private fun refreshGpsStatus(forceUpdate: Boolean?) {
        val engineValue = getEngineInteger()
        val currentLocation = CurrentLocation.getCurrentLocation()
        val cacheLocation = CurrentLocation.findLastKnownLocation(this)
        val serviceActive = CurrentLocation.isServiceActive()

        // LocationState must be updated before the text getters below run, or they show the
        // previous values.
        LocationState.update(engineValue, currentLocation, cacheLocation, serviceActive)

        updateLocationTexts()
        updateTextViews()
    }

    private fun updateTextViews() {
        // statusTexts is destructured in order: the first component goes to satellites, the second
        // to position.
        val (satellites, position) = viewModel.statusTexts

        binding.satellitesText.text = satellites
        binding.positionText.text = position
    }

    private fun updateLocationTexts() {
        // 狀態與座標
        binding.fixTypeText.text = LocationState.getFixTypeText()
        binding.accuracyText.text = LocationState.getAccuracyText()
        binding.coordinatesText.text = LocationState.getCoordinatesText()

        // 方向文字轉換
        binding.directionText.text = LocationState.getDirectionName(resources, LocationState.getBearing())
    }

    // 依生命週期註冊與移除衛星狀態監聽
    inner class GpsStatusObserver(
        lifecycle: Lifecycle) : DefaultLifecycleObserver {

        private var locationManager: LocationManager? = null

        /**
         * Looks up the system LocationManager once and caches it; the legacy listener also calls
         * this to read satellite data.
         */
        fun getLocationManager(): LocationManager {
            if (locationManager == null) {
                locationManager =
                    getSystemService(Context.LOCATION_SERVICE) as LocationManager
            }
            return locationManager!!
        }

        private fun isLocationPermissionMissing(): Boolean {
            return ContextCompat.checkSelfPermission(
                this@UiGPSStatus,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        }

        /**
         * Lazy delegates keep one callback instance each, so stopListening removes the same object
         * that startListening registered.
         */
        private val gnssCallback by lazy { GnssSatelliteCallback(this@UiGPSStatus) }
        private val legacyListener by lazy { LegacyGpsListener(this@UiGPSStatus, this) }

        init {
            lifecycle.addObserver(this)
        }

        private fun startListening() {
            // Without fine location permission nothing is registered, and the chart receives no
            // satellite data.
            if (isLocationPermissionMissing()) return

            // isGnss chooses between the GnssStatus callback API and the older GpsStatus listener;
            // start and stop use the same flag to pick which one to add and remove.
            if (viewModel.isGnss) {
                getLocationManager().registerGnssStatusCallback(gnssCallback)
            } else {
                getLocationManager().addGpsStatusListener(legacyListener)
            }
        }

        private fun stopListening() {
            if (viewModel.isGnss) {
                getLocationManager().unregisterGnssStatusCallback(gnssCallback)
            } else {
                getLocationManager().removeGpsStatusListener(legacyListener)
            }
        }

        override fun onStart(owner: LifecycleOwner) {
            startListening()
        }

        override fun onStop(owner: LifecycleOwner) {
            stopListening()
        }
    }

    class GnssSatelliteCallback(
        private val ui: UiGPSStatus
    ) : GnssStatus.Callback() {
        /**
         * Only a non-null list from the view model reaches the chart; a null result leaves the
         * chart unchanged.
         */
        override fun onSatelliteStatusChanged(status: GnssStatus) {
            super.onSatelliteStatusChanged(status)

            ui.viewModel.getSatelliteList(status)?.let { data ->
                ui.directionChartView?.setItems(data)
            }
        }
    }

    class LegacyGpsListener(
        private val ui: UiGPSStatus,
        private val observer: GpsStatusObserver) : GpsStatus.Listener {
        /**
         * The listener receives only an event code, so it asks the view model to read satellites
         * through the observer's LocationManager for that event; a null result is skipped.
         */
        override fun onGpsStatusChanged(event: Int) {
            ui.viewModel.getGpsSatellites(observer.getLocationManager(), event)?.let { satellites ->
                ui.directionChartView?.setItems(satellites)
            }
        }
    }
}
