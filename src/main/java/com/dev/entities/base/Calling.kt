/*
 * Envelope for every reply; status must be true for Success.
 */
package com.dev.entities.base

import com.google.gson.annotations.SerializedName

data class Calling<T>(
    @SerializedName("status") val status: Boolean,
    @SerializedName("message") val message: String?,
    @SerializedName("data") val data: T?
)
