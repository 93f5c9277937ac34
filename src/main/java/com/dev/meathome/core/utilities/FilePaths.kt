/*
 * Copies the content behind a Uri into a new timestamped file in the app cache and returns that
 * file, or null when the resolver opens no stream.
 */
package com.dev.meathome.core.utilities

import android.content.Context
import android.net.Uri
import java.io.File

object FilePaths {
    fun copyFileToPath(context: Context, uri: Uri): File? {
        val input = context.contentResolver.openInputStream(uri) ?: return null
        val file = File(context.cacheDir, "picked_${System.currentTimeMillis()}.jpg")
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        return file
    }
}
