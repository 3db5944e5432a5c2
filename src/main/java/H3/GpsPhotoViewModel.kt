package H3

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.util.SystemCompat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.res2.ResourceIds2

/**
 * The viewModel
 * It imports an image through the repository and handles the state of the UI
 */
class GpsPhotoViewModel(application: Application, private val repository: ImageRepository) : AndroidViewModel(application) {

    private val uiState = MutableStateFlow(GpsPhotoUiState())
    /**
     * The current state of the ui
     */
    val uiStateFlow = uiState.asStateFlow()

    /**
     * No replay: a message emitted while nothing collects is lost, not delivered later.
     */
    private val messages = MutableSharedFlow<Int>()
    /**
     * Resource ids of messages to be shown to the user
     */
    val messageFlow = messages.asSharedFlow()

    private val images = MutableSharedFlow<MediaStoreImage>()

    /**
     * emits a new imported image
     */
    val imageFlow = images.asSharedFlow()

    /**
     * Imports an image through the repository and checks its location.
     * The result is used to update the state of the ui and possibly send messages.
     */
    fun importImage(uri: Uri) {
        // Set before launching, so loading shows at once rather than when the coroutine first
        // runs.
        uiState.update { currentState ->
            currentState.copy(
                isLoading = true
            )
        }
        viewModelScope.launch {
            // Any exception from the import or the range check ends up as the generic import error
            // message.
            try {
                val image =
                    withContext(Dispatchers.IO) {
                        repository.importUri(
                            uri
                        )
                    }
                // A null result means the repository did not import the image, reported apart from
                // a thrown failure.
                if (image == null) {
                    messages.emit(ResourceIds2.imageNotImported)
                } else {
                    val isGeotaggedInRange = withContext(Dispatchers.IO) {
                        with(SystemCompat) {
                            image.contentUri.isGeotaggedInRange(getApplication<Application>())
                        }
                    }
                    if (!isGeotaggedInRange) {
                        messages.emit(ResourceIds2.imageNotInRange)
                    } else {
                        // Only images that pass the range check reach imageFlow.
                        images.emit(image)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                messages.emit(ResourceIds2.imageImportError)
            } finally {
                // Runs on every path (image emitted, null import, out of range or exception), so
                // the loading flag never stays true after an import ends.
                uiState.update { currentState ->
                    currentState.copy(
                        isLoading = false
                    )
                }
            }
        }
    }

    /**
     * A simple ViewModelProvider factory that provides the Repository dependency to the ViewModel.
     */
    class ViewModelFactory(private val application: Application) :
        ViewModelProvider.AndroidViewModelFactory(application) {
        /**
         * The cast is unchecked because modelClass is ignored and a GpsPhotoViewModel is always
         * built.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(
            modelClass: Class<T>
        ): T {
            return GpsPhotoViewModel(
                application,
                ImageRepository(
                    application,
                    application.contentResolver
                )
            ) as T
        }
    }
}
