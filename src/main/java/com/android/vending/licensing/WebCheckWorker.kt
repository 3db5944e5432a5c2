/*
 * Runs a one-shot background job that sends license response data to the server, receives a coupon
 * in exchange and stores it on the device. startWorker packs the response code, signed data,
 * signature, package name and version code into the work input under the short keys below. doWork
 * reads the same keys back, so a key renamed on one side must be renamed on the other. The caller
 * follows the run through the returned LiveData.
 */
package com.android.vending.licensing

import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import app.ad.PromoManager
import app.api.ServerApi
import app.coupon.CouponManager
import com.tortafen.model.LicenseRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class WebCheckWorker(context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {

    companion object {
        private const val DATA_TYPE = "tp"
        private const val DATA_RESPONSE_CODE = "repCo"
        private const val DATA_SIGNED_DATA = "sDt"
        private const val DATA_SIGNATURE = "sig"
        private const val DATA_PACKAGE_NAME = "pkg"
        private const val DATA_VERSION_CODE = "vc"
        /**
         * Moves the server call and the coupon save in doWork off the main thread.
         */
        private val defaultDispatcher =
            Dispatchers.Default

        fun isCouponAvailable(context: Context): Boolean {
            // Both conditions must hold; when no coupon is stored, && stops early and the promo
            // check is never made.
            return CouponManager().hasCoupon(context) && PromoManager.getInstance().isEnabled(context)
        }

        fun startWorker(
            context: Context,
            i: Int,
            singedData: String,
            signature: String,
            packageName: String,
            versionCode: String
        ): LiveData<*> {
            val serverLicenseData = Data.Builder()
                .putInt(DATA_RESPONSE_CODE, i)
                .putString(DATA_SIGNED_DATA, singedData)
                .putString(DATA_SIGNATURE, signature)
                .putString(DATA_PACKAGE_NAME, packageName)
                .putString(DATA_VERSION_CODE, versionCode)
                .build()
            val couponRequest = OneTimeWorkRequest.Builder(
                WebCheckWorker::class.java
            )
                .setInputData(serverLicenseData)
                .build()
            val workManager = WorkManager.getInstance(context)
            val name = WebCheckWorker::class.java
                .simpleName
            // The simple class name is the unique work name, so with KEEP a call made while an
            // earlier run is still queued or running leaves that earlier run in place instead of
            // replacing it.
            workManager.enqueueUniqueWork(name, ExistingWorkPolicy.KEEP, couponRequest)
            return WorkManager.getInstance(context)
                .getWorkInfoByIdLiveData(couponRequest.id)
        }

        fun startWorkerForStd(application: Application): LiveData<*> {
            val packageName = application.packageName
            // Sends response code 0, empty signed data and signature, the application's own
            // package name and a fixed version code; the empty strings still pass the null checks
            // in doWork.
            return startWorker(application, 0, "", "", packageName, "805")
        }
    }

    override suspend fun doWork(): Result {
        return withContext(
            defaultDispatcher
        ) {
            try {
                val n = inputData.getInt(DATA_RESPONSE_CODE, 0)
                // A missing string ends the run with failure before any network call; an empty
                // string is not missing and goes through.
                val s = inputData.getString(DATA_SIGNED_DATA) ?: return@withContext Result.failure()
                val s2 = inputData.getString(DATA_SIGNATURE) ?: return@withContext Result.failure()
                val s3 = inputData.getString(DATA_PACKAGE_NAME) ?: return@withContext Result.failure()
                val s4 = inputData.getString(DATA_VERSION_CODE) ?: return@withContext Result.failure()
                val licenseRequest =
                    LicenseRequest(LicenseRequest.LicenseData(n, s, s2, s3, s4))
                val coupon =
                    ServerApi.TmCouponApi.getTmCoupon(applicationContext, licenseRequest)
                val couponManager = CouponManager()
                val saved: Boolean = couponManager.saveCoupon(applicationContext, coupon)
                // The outcome follows saveCoupon, so a coupon that arrives but is not stored still
                // counts as a failed run.
                if (saved) Result.success() else Result.failure()
            } catch (e: Exception) {
                e.printStackTrace()
                Result.failure()
            }
        }
    }


}
