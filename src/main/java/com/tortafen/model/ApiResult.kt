/*
 * Holds a code and message read from the first object of a JSON result array, or an error code
 * plus a caller-given code when built directly.
 */
package com.tortafen.model

import org.json.JSONArray
import org.json.JSONException

class ApiResult : BaseResult {
    var code: String? = null
        private set

    var msg: String? = null
        private set

    val errorCode: Int
        get() = mErrorCode

    /**
     * The body runs after the superclass constructor has received the fixed JSON, so these
     * assignments override anything set while that JSON is handled.
     */
    constructor(mErrorCode: Int, code: String?) : super("{\"output_code\":1,\"output_data\":[{\"code\":\"\"}]}") {
        this.mErrorCode = mErrorCode
        this.code = code
        msg = ""
    }

    constructor(s: String?) : super(s)

    /**
     * Reads only index 0; a missing or null key leaves that field unchanged, and an empty array
     * throws a JSONException, which is printed and swallowed.
     */
    override fun parsingData(_jsonResult: JSONArray) {
        try {
            val jsonObject = _jsonResult.getJSONObject(0)
            if (!jsonObject.isNull("code")) {
                code = jsonObject.getString("code")
            }
            if (!jsonObject.isNull("msg")) msg = jsonObject.getString("msg")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
