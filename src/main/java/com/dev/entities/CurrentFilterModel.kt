package com.dev.entities

import com.google.gson.annotations.SerializedName

/**
 * The filter the user has chosen: the attribute groups with their selected flags, and the price
 * range as [from, to].
 */
data class CurrentFilterModel(
    @SerializedName("list") val list: List<AttributeModel>,
    @SerializedName("range") val range: List<Float>?
)
