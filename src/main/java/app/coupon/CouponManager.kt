package app.coupon

import android.content.Context
import app.ad.PromoManager
import app.util.SettingsStore.PoutmPrefs
import coupon.CouponResponse

class CouponManager() {
    /**
     * equals and hashCode both cover the code and the URL. Instances with equal fields are
     * therefore interchangeable in sets and as map keys.
     */
    class CouponInfo(
        val couponCode: String,
        val couponUrl: String
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CouponInfo) return false

            if (couponCode != other.couponCode) return false
            if (couponUrl != other.couponUrl) return false

            return true
        }

        override fun hashCode(): Int {
            var result = couponCode.hashCode()
            result = 31 * result + couponUrl.hashCode()
            return result
        }

        override fun toString(): String {
            return "TmCoupon(couponCode=$couponCode, couponUrl=$couponUrl)"
        }
    }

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
        // A null response counts as failure. Saving needs success plus at least one of the two
        // fields, so either may still be stored as null.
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

    fun getCoupon(context: Context): CouponInfo? {
        // Both values must be present. A save with only one field therefore leaves getCoupon null
        // and hasCoupon false.
        val tmCode = PoutmPrefs.getPoutmTm(context) ?: return null
        val tmUrl = PoutmPrefs.getPoutmUriTm(context) ?: return null
        return CouponInfo(tmCode, tmUrl)
    }
}
