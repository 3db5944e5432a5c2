package app.voice

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.util.ArrayList

/**
 * Corrections for recognised text, read from the vr_replace_table asset: JSON of
 * app.model.struct.ReplaceTable, each entry's target words replaced by its replace text.
 */
class ReplaceTable(raw: String) {
    val data: app.model.struct.ReplaceTable

    init {
        val root = Json.parseToJsonElement(raw).jsonObject
        val entries = ArrayList<app.model.struct.Replace>()
        for (element in root["table"]?.jsonArray.orEmpty()) {
            val entry = element.jsonObject
            val targets = ArrayList<String>()
            entry["target"]?.jsonArray?.forEach { targets.add(it.jsonPrimitive.content) }
            entries.add(app.model.struct.Replace(targets, entry["replace"]?.jsonPrimitive?.content ?: ""))
        }
        data = app.model.struct.ReplaceTable(root["version"]?.jsonPrimitive?.content ?: "", entries)
    }

    /** Entries apply in table order, each on the result of the ones before it. */
    fun replace(text: String): String {
        var result = text
        for (entry in data.table) {
            for (target in entry.target) {
                if (target.isNotEmpty()) result = result.replace(target, entry.replace)
            }
        }
        return result
    }
}
