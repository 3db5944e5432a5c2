/*
 * Creates a new AssetPackDownloadController for each requested list of pack names, bound to the
 * application context rather than an activity.
 */
package com.tortafen.ui.download

import android.app.Application
import app.oblanex.AssetPackController
import app.oblanex.AssetPackDownloadController
import downloadsource.AssetPackFactory

class PackManagerFactory(
    private val application: Application,
) : AssetPackFactory {
    override fun create(packs: List<String>): AssetPackController =
        AssetPackDownloadController(application.applicationContext, packs)
}
