/*
 * Bundles a dialog's message, two resource IDs and a cancel-button flag.
 */
package com.tortafen

internal data class DialogDisplayData(val message: String, val positiveResId: Int, val negativeResId: Int, val enableCancelButton: Boolean)
