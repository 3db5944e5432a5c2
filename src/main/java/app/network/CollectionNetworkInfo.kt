/*
 * Holds one network measurement record that Gson serializes under the snake_case names. The
 * constructor takes operator, cell and device identity plus an LteSignalInfo that is marked
 * transient, so Gson skips it. Its six values reach the output only after copySignalFields copies
 * them into the flat lte fields. Creation time and date are stamped during construction.
 */
package app.network

import com.google.gson.annotations.SerializedName
import java.util.Date

class CollectionNetworkInfo(
    @SerializedName("mmc")
    val mmc: String,
    @SerializedName("operator_name")
    val operatorName: String,
    @SerializedName("network_type")
    val networkType: Int,
    @SerializedName("connected_cell_id")
    val connectedCellId: String,
    @SerializedName("connected_lac")
    val connectedLac: String,
    @SerializedName("connected_type")
    val connectedType: Int,
    @Transient
    val hideCellLteSignalStrength: LteSignalInfo,
    @SerializedName("device_id")
    val deviceId: String
) {
    /**
     * Nullable and null until assigned from outside this class.
     */
    @SerializedName("id")
    var recordId: Int? = null
    /**
     * Stays 0 until copySignalFields runs.
     */
    @SerializedName("lte_signal_strength")
    var lteSignalStrength: Int = 0
    @SerializedName("lte_esrp")
    var lteEsrp: Int = 0
    @SerializedName("lte_rsrq")
    var lteRsrq: Int = 0
    @SerializedName("lte_rssnr")
    var lteRssnr: Int = 0
    @SerializedName("lte_cqi")
    var lteCqi: Int = 0
    @SerializedName("lte_timing_advance")
    var lteTimingAdvance: Int = 0

    /**
     * Speed, rate, latency and location fields start at -1 and keep it until they are assigned.
     */
    @SerializedName("upload_speed")
    var uploadSpeed: Int? = -1
    @SerializedName("download_speed")
    var downloadSpeed: Int? = -1
    @SerializedName("success_rate")
    var successRate: Float?= -1f
    @SerializedName("latency")
    var latency: Float? = -1f

    @SerializedName("lat")
    var lat: Double? = -1.0
    @SerializedName("lon")
    var lon: Double? = -1.0
    @SerializedName("accuracy")
    var accuracy: Float? = -1f

    @SerializedName("current_time_millis")
    var currentTimeMillis: Long = 0L
    /**
     * Has no initializer, so the init block must assign it before the object is usable.
     */
    @SerializedName("date")
    var date: String
    init {
        currentTimeMillis = System.currentTimeMillis()
        // Date.toString uses the JVM default time zone.
        date = Date().toString()
    }

    /**
     * Call this before serializing, or the six lte fields go out as 0.
     */
    fun copySignalFields() {
        lteSignalStrength = hideCellLteSignalStrength.signalStrength
        lteEsrp = hideCellLteSignalStrength.esrp
        lteRsrq = hideCellLteSignalStrength.rsrq
        lteRssnr = hideCellLteSignalStrength.rssnr
        lteCqi = hideCellLteSignalStrength.cqi
        lteTimingAdvance = hideCellLteSignalStrength.timingAdvance
    }

    /**
     * Omits the lte, speed, location and time fields, and nests the signal object through its own
     * toString.
     */
    override fun toString(): String {
        return "CollectionNetworkInfo{" +
                "id=" + recordId +
                ", mmc='" + mmc + '\'' +
                ", operatorName='" + operatorName + '\'' +
                ", networkType='" + networkType + '\'' +
                ", connectedCellId='" + connectedCellId + '\'' +
                ", connectedLac='" + connectedLac + '\'' +
                ", hideCellLteSignalStrength=" + hideCellLteSignalStrength +
                '}'
    }

}
