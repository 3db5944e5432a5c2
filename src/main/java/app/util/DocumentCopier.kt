/*
 * Copies a DocumentFile tree into the first directory from ContextCompat.getExternalFilesDirs.
 * copyTree makes a folder named after the root, then walks the children: folders are made and
 * walked in turn, and files are streamed from the ContentResolver into same-named files by
 * copyStream, which closes both streams.
 */
package app.util

import android.app.Application
import android.content.Context
import androidx.core.content.ContextCompat
import androidx.documentfile.provider.DocumentFile
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.InputStream

internal object DocumentCopier {
    fun copyDocumentsTree(context: Application, documentsTree: DocumentFile): Boolean {
        val list = ContextCompat.getExternalFilesDirs(context, null)
        val firstTarget = list.firstOrNull()!!
        copyTree(documentsTree, context, firstTarget, recursive = true)
        // True is returned whatever happened; files that failed to open were only logged.
        return true
    }

    private fun copyTree(documentFile: DocumentFile, context: Context, targetDir: File, recursive: Boolean) {
        // Only the top call passes recursive = true, so only the root makes its own folder; a
        // child folder was already made by its caller, and false keeps it from nesting again.
        // Example: root A with folder B gives A/B, not A/B/B.
        val currentDir = if (documentFile.isDirectory && recursive) {
            val dir = resolveTarget(documentFile, targetDir)
            dir.mkdir()
            dir
        } else {
            targetDir
        }

        for (child in documentFile.listFiles()) {
            val target = resolveTarget(child, currentDir)
            when {
                child.isDirectory -> {
                    target.mkdir()
                    copyTree(child, context, target, recursive = false)
                }
                child.isFile -> {
                    try {
                        context.contentResolver.openInputStream(child.uri)?.let { input ->
                            copyStream(input, target)
                        }
                    } catch (e: FileNotFoundException) {
                        // A failed open is logged and the loop moves on to the next child.
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    private fun resolveTarget(documentFile: DocumentFile, targetDir: File): File {
        return File(targetDir, documentFile.name)
    }

    private fun copyStream(input: InputStream, target: File) {
        input.use { source ->
            FileOutputStream(target).use { destination ->
                source.copyTo(destination)
            }
        }
    }
}
