/*
 * Stores and reads a coupon code and URL through PoutmPrefs, and reports on the unique WorkManager
 * work named after WebCheckWorker. A CouponResponse is saved only when it succeeded and carries a
 * code or a URL, while reading back yields a Coupon only when both stored values are present. The
 * members without a context parameter use the Application given at construction, which must then
 * be non-null.
 */
package app.coupon

import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.ad.PromoManager
import app.util.SettingsStore.PoutmPrefs
import com.android.vending.licensing.WebCheckWorker
import coupon.CouponResponse

class CouponManager(private val application: Application? = null) {
    /**
     * Value object whose equality and hash use both the code and the URL, so two coupons with the
     * same pair compare equal.
     */
    class Coupon(
        val couponCode: String,
        val couponUrl: String
    ) {
        /** The member screen shows the code as the coupon's title and text, and opens the URL. */
        val title: String get() = couponCode
        val description: String get() = couponCode
        val url: String get() = couponUrl

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Coupon) return false

            if (couponCode != other.couponCode) return false
            if (couponUrl != other.couponUrl) return false

            return true
        }

        /**
         * Combines both fields with the usual multiplier of 31, which keeps the hash consistent
         * with equals.
         */
        override fun hashCode(): Int {
            var result = couponCode.hashCode()
            result = 31 * result + couponUrl.hashCode()
            return result
        }

        override fun toString(): String {
            return "TmCoupon(couponCode=$couponCode, couponUrl=$couponUrl)"
        }
    }

    /**
     * Delegates to the PromoManager singleton; this manager adds no logic of its own.
     */
    fun getCouponText(context: Context): String {
        val adManager = PromoManager.getInstance()
        return adManager.getCouponText(context)
    }

    fun saveCoupon(
        context: Context,
        couponResult: CouponResponse?
    ): Boolean {
        val couponCode = couponResult?.couponCode
        val couponUrl = couponResult?.couponUrl
        val saving: Boolean
        // A successful response with only one of the two values is still saved, and the missing
        // one is passed as null.
        if (couponResult?.isSuccess == true && (couponCode != null || couponUrl != null)) {
            PoutmPrefs.savePoutm(context, couponCode, couponUrl)
            saving = true
        } else {
            saving = false
        }
        return saving
    }

    fun hasCoupon( context: Context): Boolean {
        return getCoupon(context) != null
    }

    fun getCoupon(context: Context): Coupon? {
        // If either stored value is missing, the result is null, so hasCoupon is true only when
        // both a code and a URL are present.
        val tmCode = PoutmPrefs.getPoutmTm(context) ?: return null
        val tmUrl = PoutmPrefs.getPoutmUriTm(context) ?: return null
        return Coupon(tmCode, tmUrl)
    }

    /** The members below read the application this manager was made with. */
    fun isAvailable(): Boolean = PromoManager.getInstance().isEnabled(application!!)

    /**
     * Throws NullPointerException when the manager was created without an application.
     */
    fun getCoupon(): Coupon? = getCoupon(application!!)

    /** WebCheckWorker's coupon work is enqueued or running. */
    fun isWorkRunning(): Boolean = WorkManager.getInstance(application!!)
        .getWorkInfosForUniqueWork(WebCheckWorker::class.java.simpleName).get().any { !it.state.isFinished }

    /** The state of WebCheckWorker's coupon work: the unfinished one while there is one. */
    fun getWorkInfo(): LiveData<WorkInfo> = WorkManager.getInstance(application!!)
        .getWorkInfosForUniqueWorkLiveData(WebCheckWorker::class.java.simpleName)
        .map { infos -> infos.firstOrNull { !it.state.isFinished } ?: infos.first() }
}
