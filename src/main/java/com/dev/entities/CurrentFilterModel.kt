package com.dev.entities

import com.google.gson.annotations.SerializedName

/** The chosen attribute groups (isSelected) and the price range [from, to]. */
data class CurrentFilterModel(
    @SerializedName("list") val list: List<AttributeModel>,
    @SerializedName("range") val range: List<Float>?
)
