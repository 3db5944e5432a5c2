/*
 * Holds a serializable pairing of several target strings with one replacement string.
 */
package app.model.struct

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import java.util.ArrayList

@Serializable
@SerialName("com.tortafen.vr.model.struct.Replace")
data class Replace(
	val target: ArrayList<String>,
	
	val replace: String
)
