package com.dev.domain.core

import java.io.File

import okhttp3.MediaType
import okhttp3.RequestBody

/** A plain text multipart part. */
fun String.generateRequestBody(): RequestBody =
    RequestBody.create(MediaType.parse("text/plain"), this)

/** A multipart part holding this image file's bytes. */
fun File.generateRequestBodyForImage(): RequestBody =
    RequestBody.create(MediaType.parse("image/*"), this)
