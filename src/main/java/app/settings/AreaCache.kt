package app.settings

import app.response.ServiceAreaInfo

class AreaCache {
    var area: ServiceAreaInfo? = null
        private set
    var areaName: String? = null
        private set
    private var timestamp: Long = 0

    /**
     * Updates the cached area information
     * @param areaName The name of the area
     * @param area The area information to cache
     */
    fun update(areaName: String, area: ServiceAreaInfo?) {
        // A null area keeps the earlier area, name and timestamp, so the name always matches the
        // cached area.
        if (area == null) return
        this.timestamp = System.currentTimeMillis()
        this.area = area
        this.areaName = areaName
    }
}
