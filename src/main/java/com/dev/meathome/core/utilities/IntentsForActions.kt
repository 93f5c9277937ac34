/*
 * Starts system activities, either viewing a URL or sending plain text.
 */
package com.dev.meathome.core.utilities

import android.content.Context
import android.content.Intent
import android.net.Uri

object IntentsForActions {
    fun website(context: Context, url: String?) =
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

    /**
     * The chooser has a null title and asks the user each time which app that accepts text/plain
     * should get the text.
     */
    fun shareText(context: Context, text: String) = context.startActivity(
        Intent.createChooser(
            Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text),
            null
        )
    )
}
