/*
 * Holds a version string and a list of Replace entries, serialized together as one table.
 */
package app.model.struct

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import java.util.ArrayList

@Serializable
@SerialName("com.tortafen.vr.model.struct.ReplaceTable")
data class ReplaceTable(val version: String, val table: ArrayList<Replace>)
