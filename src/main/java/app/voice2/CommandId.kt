package app.voice2

/**
 * The voice commands that CommandMatcher recognises in a phrase and VoiceCommandParser turns into
 * an action.
 */
enum class CommandId {
    OPEN, CLOSE, SEARCH,
    GO_HOME, GO_OFFICE, GOTO, CANCEL, STOP_NAVI, REDO,
    PREVIOUS, NEXT, PREFIX_1, PREFIX_2, PREFIX_3,
    BACK_SYSTEM, BACK_NAVI,
    ADD_WAYPOINT, REPLACE_DEST, EXTEND_DEST,
    ZOOM_IN, ZOOM_OUT, CHANGE_MAP_MODE,
    UNMUTE, MUTE,
    REALTIME_OIL, TMC
}
