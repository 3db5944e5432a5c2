package viewmodel

import android.annotation.SuppressLint
import android.location.GnssStatus
import android.location.GpsStatus
import android.location.LocationManager
import android.os.Build
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.tortafen.widget.SatelliteInfo

/**
 * The GPS status screen's satellites: turns each satellite report into the chart's items, counts
 * the satellites in view and those used for the fix, and tells the screen to refresh its texts.
 */
class GpsViewModel : ViewModel() {

    /** GnssStatus callbacks exist from Android N; older systems report through GpsStatus. */
    val isGnss: Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

    /** Set after each satellite report so the screen refreshes. */
    val statusLiveData = MutableLiveData<Boolean?>()

    private var visibleCount = 0
    private var usedCount = 0

    /** Satellites in view, then satellites used for the position fix. */
    val statusTexts: Pair<String, String>
        get() = Pair(visibleCount.toString(), usedCount.toString())

    fun getSatelliteList(status: GnssStatus): List<SatelliteInfo>? {
        val list = ArrayList<SatelliteInfo>()
        for (i in 0 until status.satelliteCount) {
            list.add(
                SatelliteInfo(
                    status.getSvid(i), status.getElevationDegrees(i), status.getAzimuthDegrees(i),
                    status.getCn0DbHz(i), status.usedInFix(i)
                )
            )
        }
        return publish(list)
    }

    @SuppressLint("MissingPermission")
    @Suppress("DEPRECATION")
    fun getGpsSatellites(locationManager: LocationManager, event: Int): List<SatelliteInfo>? {
        if (event != GpsStatus.GPS_EVENT_SATELLITE_STATUS) return null
        val status = locationManager.getGpsStatus(null) ?: return null
        val list = ArrayList<SatelliteInfo>()
        for (satellite in status.satellites) {
            list.add(
                SatelliteInfo(
                    satellite.prn, satellite.elevation, satellite.azimuth, satellite.snr,
                    satellite.usedInFix()
                )
            )
        }
        return publish(list)
    }

    private fun publish(list: List<SatelliteInfo>): List<SatelliteInfo> {
        visibleCount = list.size
        usedCount = list.count { it.isUsedInFix }
        statusLiveData.postValue(true)
        return list
    }
}
