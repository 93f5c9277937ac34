package com.dev.entities

import com.google.gson.annotations.SerializedName

data class KeyValueModel(
    @SerializedName("key") val key: String,
    @SerializedName("value") val value: String
)
