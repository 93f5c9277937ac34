package com.dev.entities

import com.google.gson.annotations.SerializedName

/** linkType is "product" (productId), "external_link" (link) or "category" (categoryId). */
data class SliderModel(
    @SerializedName("image") val image: String,
    @SerializedName("link_type") val linkType: String,
    @SerializedName("product_id") val productId: Int?,
    @SerializedName("link") val link: String?,
    @SerializedName("category_id") val categoryId: Int?
)
