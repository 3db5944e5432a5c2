/*
 * Builds the download view model on each create call by wiring the Play asset-pack manager, a pack
 * controller factory, a legacy download client and a local directory source into an
 * AssetPackDownloader repository, plus an app-update checker. All dependencies take the
 * application context.
 */
package com.tortafen.ui.download

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import appupdate.AppUpdateChecker
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.assetpacks.AssetPackManagerFactory
import downloadsource.LegacyDownloadClient
import pageloader.LocalDirectoryDataSource

class DownloadViewModelFactory(private val application: Application) : ViewModelProvider.Factory {
    /**
     * Callers must request PadDownloadViewModel: the cast is not checked, and modelClass is never
     * consulted.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val manager = AssetPackManagerFactory.getInstance(application.applicationContext)
        val packManagerFactory = PackManagerFactory(application)
        val dataSourceDownloader = LegacyDownloadClient(application.applicationContext)
        val localDirectoryDataSource = LocalDirectoryDataSource(application.applicationContext)
        val appUpdateManager = AppUpdateManagerFactory.create(application.applicationContext)
        val appUpdateChecker = AppUpdateChecker(appUpdateManager)
        val repository = AssetPackDownloader(
            manager,
            localDirectoryDataSource,
            packManagerFactory,
            dataSourceDownloader
        )
        // The repository and update checker are handed over here and nowhere else.
        return PadDownloadViewModel(application, repository, appUpdateChecker) as T
    }
}
