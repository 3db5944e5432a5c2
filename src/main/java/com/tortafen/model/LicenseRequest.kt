package com.tortafen.model

import app.json.request.BaseRequest
import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName

class LicenseRequest(private val data: LicenseData) : BaseRequest() {
    override fun buildJson(): String {
        val gson = GsonBuilder().disableHtmlEscaping().create()
        // inputCode becomes input_code and the single license entry the input_datas array.
        return gson.toJson(InputCodeWrapper(inputCode, arrayOf(data)))
    }

    /**
     * JSON keys come from SerializedName, so the property singedData is sent as signedData.
     */
    data class LicenseData(@SerializedName("responseCode") private val responseCode: Int, @SerializedName("signedData") private val singedData: String, @SerializedName("signature") private val signature: String, @SerializedName("packageName") private val packageName: String, @SerializedName("versionCode") private val versionCode: String)
}
