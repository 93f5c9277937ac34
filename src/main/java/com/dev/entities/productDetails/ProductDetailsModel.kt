/*
 * Details shared by the product-details and product-options replies, so choosing options yields a
 * refreshed copy of the same shape, including price, discount state and default attributes.
 */
package com.dev.entities.productDetails

import com.google.gson.annotations.SerializedName

data class ProductDetailsModel(
    @SerializedName("name") val name: String,
    @SerializedName("description") val description: String,
    @SerializedName("price") val price: Float,
    @SerializedName("price_after_discount") val priceAfterDiscount: Float,
    @SerializedName("has_discount") val hasDiscount: Boolean,
    @SerializedName("currency") val currency: String,
    @SerializedName("product_type_id") val productTypeId: Int,
    @SerializedName("default_attributes") val defaultAttributes: List<AttributeModelX>
)
