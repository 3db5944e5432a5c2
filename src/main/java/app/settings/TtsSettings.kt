/*
 * Stores the chosen TTS voice model id in SharedPreferences and applies it to the engine, but
 * skips the engine call when the model category list is missing or empty. initialize reads the
 * saved id, or a fixed default, and applies it. saveModel commits a new id on the IO dispatcher
 * and then applies it, switching to the provider's mainDispatcher for the engine call.
 */
package app.settings

import android.content.SharedPreferences
import app.util.TtsDispatcherProvider
import com.tortafen.navi.jni.CitusApi
import com.tortafen.navi.jni.EngineApi
import android.content.Context

class TtsSettings private constructor(private val prefs: SharedPreferences?) {
    val model: ModelStore = ModelStore()

    companion object {
        fun getInstance(preferences: SharedPreferences?): TtsSettings {
            // A null preferences object fails here with IllegalArgumentException, so instances
            // built through this path never hold a null prefs.
            requireNotNull(preferences) { "Deprecated getInstance(null) is not allowed." }
            return TtsSettings(preferences)
        }

        @JvmStatic
        fun isAvailable(): Boolean {
            val ttsModelCategory = CitusApi.getTtsModelCategory()
            return ttsModelCategory != null && !ttsModelCategory.isEmpty()
        }
    }

    inner class ModelStore {
        fun getSavedModelId(): String {
            return prefs?.getString(
                "ttsModelId",
                "A0E4F1D2-3B5C-4A7F-8D6C-9E5A0B1D3E7F",
            ) ?: "A0E4F1D2-3B5C-4A7F-8D6C-9E5A0B1D3E7F"
        }

        fun hasModels(): Boolean {
            val ttsModelCategory = CitusApi.getTtsModelCategory()
            return ttsModelCategory != null && !ttsModelCategory.isEmpty()
        }

        suspend fun initialize(context: Context, dispatcher: TtsDispatcherProvider) {
            kotlinx.coroutines.withContext(dispatcher.mainDispatcher) {
                applyModel(context, getSavedModelId(), dispatcher)
            }
        }

        suspend fun applyModel(context: Context, modelId: String, dispatcher: TtsDispatcherProvider) {
            kotlinx.coroutines.withContext(dispatcher.mainDispatcher) {
                val modelValid = hasModels()
                if (!modelValid) return@withContext
                EngineApi.SND_TTS_SelectModel(modelId)
            }
        }

        suspend fun saveModel(context: Context, modelId: String, dispatcher: TtsDispatcherProvider) {
            val saveDispatcher = kotlinx.coroutines.Dispatchers.IO
            kotlinx.coroutines.withContext(saveDispatcher) {
                val editor = prefs?.edit()
                editor?.putString("ttsModelId", modelId)
                // commit writes synchronously, which is why it runs on the IO dispatcher before
                // the model is applied.
                editor?.commit()

                applyModel(context, modelId, dispatcher)
            }
        }
    }
}
