/*
 * Filter options for a category: selectable attributes plus the lowest and highest price.
 */
package com.dev.entities

import com.google.gson.annotations.SerializedName

data class FilterModel(
    @SerializedName("attributes") val attributes: List<AttributeModel>,
    @SerializedName("min_price") val minPrice: Float,
    @SerializedName("max_price") val maxPrice: Float
)
