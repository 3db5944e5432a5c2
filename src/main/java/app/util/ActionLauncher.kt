/*
 * Runs a copy callback on the main thread, chosen by code; any other code, or a null listener,
 * does nothing.
 */
package app.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object ActionLauncher {
    fun launchAction(listener: MapFileCopyTask.CopyCallback?, code: Int) {
        CoroutineScope(Dispatchers.Main).launch {
            when (code) {
                10 -> listener?.onStart()
                12 -> listener?.onCancel()
                5 -> listener?.onCopyDone()
            }
        }
    }
}
