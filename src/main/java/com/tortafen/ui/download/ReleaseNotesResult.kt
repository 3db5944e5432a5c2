package com.tortafen.ui.download

import app.model.ReleaseNote

/**
 * The release note read from an asset pack, or the asset pack error code that kept it from being
 * read (-100 when there was none).
 */
sealed class ReleaseNotesResult {
    data class Success(val releaseNote: ReleaseNote) : ReleaseNotesResult()
    data class Failure(val errorCode: Int) : ReleaseNotesResult()
}
