package com.dev.entities.base

import com.google.gson.annotations.SerializedName

/**
 * The envelope of every server answer: status is false when the server refused the call, and
 * message then says why.
 */
data class Calling<T>(
    @SerializedName("status") val status: Boolean,
    @SerializedName("message") val message: String?,
    @SerializedName("data") val data: T?
)
