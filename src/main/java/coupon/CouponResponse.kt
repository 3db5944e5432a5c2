/*
 * Parses a coupon lookup response from a JSON array. parsingData, an override from BaseResult,
 * reads only the array's first object. It copies the status code and the coupon's code and URL
 * into fields, then deserialises the same object with Gson into GoogleCouponResult, whose nested
 * Coupon mirrors the coupon object. Only couponCode and couponUrl are readable from outside,
 * through private setters.
 */
package coupon

import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName
import com.tortafen.model.BaseResult
import org.json.JSONArray
import org.json.JSONException

class CouponResponse(str: String?) : BaseResult(str) {
    var couponCode: String? = null
        private set
    private var responseCode: String? = null
    private var response: GoogleCouponResult? = null
    var couponUrl: String? = null
        private set

    override fun parsingData(jsonArray: JSONArray?) {
        // A null or empty array leaves every field null.
        if (jsonArray != null && jsonArray.length() != 0) {
            try {
                val jsonObject = jsonArray.getJSONObject(0)
                responseCode = jsonObject.optString("storeStatusCode")
                // Without a coupon object, couponCode and couponUrl stay null; with one, optString
                // turns a missing key into an empty string rather than null.
                val couponObject = jsonObject.optJSONObject("coupon")
                if (couponObject != null) {
                    couponCode = couponObject.optString("couponCode")
                    couponUrl = couponObject.optString("url")
                }
                // Gson maps fields through their SerializedName keys, which match the
                // storeStatusCode and coupon keys read above.
                response = GsonBuilder().disableHtmlEscaping().create().fromJson(jsonObject.toString(), GoogleCouponResult::class.java)
            } catch (e: JSONException) {
                // The exception is only printed, so fields assigned before the failure keep their
                // values.
                e.printStackTrace()
            }
        }
    }

    class GoogleCouponResult {

        class Coupon {
            @SerializedName("couponCode")
            private var couponCode: String? = null

            @SerializedName("url")
            private var url: String? = null

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is Coupon) return false

                // Two coupons are equal when both code and URL match, with null matching null.
                if (couponCode != other.couponCode) return false
                if (url != other.url) return false

                return true
            }

            override fun hashCode(): Int {
                // Null fields hash as 0 and are combined with a multiplier of 31, so equal coupons
                // give equal hashes.
                var result = couponCode?.hashCode() ?: 0
                result = 31 * result + (url?.hashCode() ?: 0)
                return result
            }

            override fun toString(): String {
                return "Coupon(couponCode=$couponCode, url=$url)"
            }
        }

        @SerializedName("storeStatusCode")
        private var responseCode: String? = null

        @SerializedName("coupon")
        private var coupon: Coupon? = null

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is GoogleCouponResult) return false

            if (responseCode != other.responseCode) return false
            // Nested coupons are compared through Coupon.equals.
            if (coupon != other.coupon) return false

            return true
        }

        override fun hashCode(): Int {
            var result = responseCode?.hashCode() ?: 0
            result = 31 * result + (coupon?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "GoogleForTmCoupon(responseCode=$responseCode, coupon=$coupon)"
        }

    }

}
