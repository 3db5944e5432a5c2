package H3

/**
 * A holder for the UI state of the gps photo screen
 */
data class GpsPhotoUiState(
    val isLoading: Boolean = false
)
