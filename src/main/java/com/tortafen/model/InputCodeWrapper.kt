/*
 * Pairs an input code with an array of entries for Gson, which names them input_code and
 * input_datas. Equality, hashing and printing are written by hand so that two wrappers holding
 * equal elements behave as equal values.
 */
package com.tortafen.model

import com.google.gson.annotations.SerializedName

class InputCodeWrapper<T>(@SerializedName("input_code") private val inputCode: String, @SerializedName("input_datas") private val inputDatas: Array<T>) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InputCodeWrapper<*>) return false

        if (inputCode != other.inputCode) return false
        // Arrays are compared by content here
        if (!inputDatas.contentEquals(other.inputDatas)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = inputCode.hashCode()
        // Combines both fields with the usual 31 multiplier, matching the two fields equals
        // checks, so equal wrappers hash alike.
        result = 31 * result + inputDatas.contentHashCode()
        return result
    }

    override fun toString(): String {
        // Prints the elements, e.g. [a, b], rather than the array's identity string.
        return "InputCodeWrapper(inputCode=$inputCode, inputDatas=${inputDatas.contentToString()})"
    }
}
