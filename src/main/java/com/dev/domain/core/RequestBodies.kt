/*
 * Wraps a string as a plain-text body and a file as an image body for multipart parts.
 */
package com.dev.domain.core

import java.io.File

import okhttp3.MediaType
import okhttp3.RequestBody

fun String.generateRequestBody(): RequestBody =
    RequestBody.create(MediaType.parse("text/plain"), this)

fun File.generateRequestBodyForImage(): RequestBody =
    RequestBody.create(MediaType.parse("image/*"), this)
