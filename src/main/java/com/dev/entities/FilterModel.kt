package com.dev.entities

import com.google.gson.annotations.SerializedName

/**
 * What a category can be filtered by: its attribute groups and its price bounds.
 */
data class FilterModel(
    @SerializedName("attributes") val attributes: List<AttributeModel>,
    @SerializedName("min_price") val minPrice: Float,
    @SerializedName("max_price") val maxPrice: Float
)
