/*
 * The user's chosen filter; cached as JSON, range may be absent.
 */
package com.dev.entities

import com.google.gson.annotations.SerializedName

data class CurrentFilterModel(
    @SerializedName("list") val list: List<AttributeModel>,
    @SerializedName("range") val range: List<Float>?
)
