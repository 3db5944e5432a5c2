package ttsmodel

import android.content.Context
import app.settings.TtsScope
import app.settings.TtsSettings
import com.tortafen.model.tts.TtsCategoryEnum
import com.tortafen.model.tts.TtsVoiceModel
import com.tortafen.navi.jni.CitusApi

/**
 * The TTS language screen's models: the engine's model categories split into the Mandarin,
 * Taiwanese and English voices, the saved model id, and saving and applying a chosen model.
 */
class TtsModelRepository(private val tts: TtsSettings) {

    fun isSupported(): Boolean = tts.model.hasModels()

    fun selectedModelId(): String = tts.model.getSavedModelId()

    fun loadLanguageGroups(): Triple<List<TtsVoiceModel>, List<TtsVoiceModel>, List<TtsVoiceModel>> {
        val categories = CitusApi.getTtsModelCategory().orEmpty()
        fun modelsOf(category: TtsCategoryEnum): List<TtsVoiceModel> =
            categories.filter { it.id == category.categoryId.categoryIdentifier }.flatMap { it.models }
        return Triple(
            modelsOf(TtsCategoryEnum.MANDARIN),
            modelsOf(TtsCategoryEnum.TAIWANESE_HOKKIEN),
            modelsOf(TtsCategoryEnum.ENGLISH),
        )
    }

    suspend fun applyModel(context: Context, modelId: String) {
        tts.model.saveModel(context, modelId, TtsScope.providers)
    }
}
