package com.tortafen.ui.download

/**
 * Represents the result of a PAD check operation.
 */
sealed class CheckResult {
    /**
     * Idle and Finished are singletons; only HasNewData and Error carry data.
     */
    object Idle : CheckResult()
    data class HasNewData(val resultList: List<List<String>>) : CheckResult()
    object Finished : CheckResult()
    data class Error(val reason: String) : CheckResult()
}
