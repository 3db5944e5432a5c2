package app.model.struct

import app.voice2.CommandId

/**
 * Several alternative phrasings, each mapping to one command.
 */
data class KeyCommand(val keys: List<String>, val commandId: CommandId)
