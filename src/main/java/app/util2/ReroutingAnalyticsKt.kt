/*
 * Logs a Firebase Analytics "Rerouting" event that describes where the navigation engine last
 * map-matched the vehicle. The engine result gives the matched and raw GPS positions in TWD97,
 * which are converted to WGS84, along with the speed and road id. The vehicle type comes from the
 * routing settings and the GPS accuracy from CurrentLocation.
 */
package app.util2

import android.content.Context
import android.os.Bundle
import app.settings.NaviSettings
import location.CurrentLocation
import com.google.firebase.analytics.FirebaseAnalytics
import com.tortafen.model.map.Twd97
import com.tortafen.model.map.toWgs84
import com.tortafen.navi.jni.EngineApi
import kr.co.citus.engine.struct.MAP_MATCH_RESULT_INFO

/**
 * Maps a vehicle type index from 0 to 4 to its label, and any other index yields an empty string.
 * The receiver is not used.
 */
fun FirebaseAnalytics.transportationName(index: Int): String = when (index) {
    0 -> "汽車"
    1 -> "重型機車"
    2 -> "一般機車"
    3 -> "貨車"
    4 -> "大貨車"
    else -> ""
}

fun FirebaseAnalytics.logRerouting(context: Context) {
    try {
        // The second argument, 0, is passed as the default index.
        val vehicleTypeIndex = NaviSettings.RoutingOptions
            .getVehicleTypeIndex(context, 0)
        val mapMatchResultInfo = MAP_MATCH_RESULT_INFO()
        EngineApi.MM_GetResult(mapMatchResultInfo)
        val roadId = mapMatchResultInfo.kwt_roadId
        val speed = mapMatchResultInfo.speed
        // The matched x and y are converted to Int before the TWD97-to-WGS84 conversion and are
        // logged under the destination keys.
        val coordinate = Twd97(mapMatchResultInfo.x.toInt(), mapMatchResultInfo.y.toInt()).toWgs84()
        val gpsCoordinate = Twd97(mapMatchResultInfo.gps_x.toInt(), mapMatchResultInfo.gps_y.toInt()).toWgs84()
        val transportTypes = transportationName(vehicleTypeIndex)

        val currentLocation = CurrentLocation.getInstance()?.gpsLocation

        // Accuracy is logged as 0 when CurrentLocation or its GPS location is null.
        val gpsAccuracy = currentLocation?.accuracy ?: 0f

        val params = Bundle().apply {
            putDouble("destination_lat", coordinate.lat)
            putDouble("destination_lon", coordinate.lon)
            putDouble("gps_lat", gpsCoordinate.lat)
            putDouble("gps_lon", gpsCoordinate.lon)
            putString("transportations", transportTypes)
            putInt("speed", speed)
            putInt("road_id", roadId)
            putFloat("gps_accuracy", gpsAccuracy)
        }

        logEvent("Rerouting", params)
    } catch (ex: Exception) {
        ex.printStackTrace()
    }
}
