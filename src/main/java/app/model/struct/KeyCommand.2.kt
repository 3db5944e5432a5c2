package app.model.struct

import app.voice2.CommandId

/**
 * Holds an integer key list with a CommandId; nothing checks the list's contents.
 */
class KeyCommand(val key: List<Int>, val commandId: CommandId) {
}
