/*
 * Wraps a single string under the JSON key value.
 */
package com.dev.entities

import com.google.gson.annotations.SerializedName

data class KeyValueModel(
    @SerializedName("value") val value: String
)
