/*
 * Owns a single-thread executor on a named thread, wraps it as a coroutine dispatcher and hands it
 * to a TtsDispatcherProvider. launch starts each block in a scope on that provider's
 * mainDispatcher. Because the scope uses a SupervisorJob, one failing block does not cancel the
 * scope or later launches.
 */
package app.settings

import app.util.TtsDispatcherProvider
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

object TtsScope {
    private val executor: ExecutorService =
        Executors.newSingleThreadExecutor { runnable ->
            Thread(
                runnable,
                "TtsVoiceModelSelectIoThread"
            )
        }
    private val dispatcher: ExecutorCoroutineDispatcher = executor.asCoroutineDispatcher()
    val providers: TtsDispatcherProvider = TtsDispatcherProvider(dispatcher)
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + providers.mainDispatcher)

    /**
     * Launch asynchronous Task by coroutineScope
     *
     * @param block Task for running
     */
    fun launch(block: suspend () -> Unit) {
        scope.launch { block() }
    }
}
