package com.dev.meathome.core.utilities

import android.content.Context
import android.net.Uri
import java.io.File

object FilePaths {
    /**
     * Copies the content the uri points to into a file in the app's cache, so that it can be sent
     * as a file; null when the uri cannot be opened.
     */
    fun copyFileToPath(context: Context, uri: Uri): File? {
        val input = context.contentResolver.openInputStream(uri) ?: return null
        val file = File(context.cacheDir, "picked_${System.currentTimeMillis()}.jpg")
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        return file
    }
}
