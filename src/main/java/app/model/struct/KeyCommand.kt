package app.model.struct

import app.voice2.CommandId

/**
 * Several alternative phrasings, each mapping to one command. It can also hold an integer key
 * list with the CommandId; nothing checks the list's contents.
 */
data class KeyCommand(val keys: List<String>, val commandId: CommandId, val key: List<Int> = emptyList())
