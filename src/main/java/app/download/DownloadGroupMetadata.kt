/*
 * Pairs a category with a group size for a batch of downloads.
 */
package app.download

data class DownloadGroupMetadata(
    val category: Int,
    val groupSize: Int
) {
    companion object {
        /**
         * The default is category 0 with a group of one.
         */
        fun createDefault(): DownloadGroupMetadata {
            return DownloadGroupMetadata(
                category = 0,
                groupSize = 1
            )
        }
    }
}
