/*
 * Gson binds each JSON key to a typed cart-line field, and fullPath adds a derived image URL.
 */
package com.dev.entities

import com.dev.entities.productDetails.AttributeModelX
import com.google.gson.annotations.SerializedName

/**
 * Only priceAfterDiscount and attributes are nullable; total is read from the response, not
 * computed from count times price.
 */
data class CartModel(
    @SerializedName("id") val id: Int,
    @SerializedName("product_detail_id") val productDetailId: Int,
    @SerializedName("product_id") val productId: Int,
    @SerializedName("image_path") val imagePath: String,
    @SerializedName("image") val image: String,
    @SerializedName("name") val name: String,
    @SerializedName("number_of_available_products") val numberOfAvailableProducts: Int,
    @SerializedName("count") val count: Int,
    @SerializedName("price") val price: Float,
    @SerializedName("price_after_discount") val priceAfterDiscount: Float?,
    @SerializedName("currency") val currency: String,
    @SerializedName("has_discount") val hasDiscount: Boolean,
    @SerializedName("total") val total: Float,
    @SerializedName("details") val details: List<KeyValueModel>,
    @SerializedName("category_name") val categoryName: String,
    @SerializedName("attributes") val attributes: List<AttributeModelX>?,
){
    /**
     * Concatenated on every read with no separator added: imagePath "/img/" plus image "a.png"
     * gives the fixed host followed by "/img/a.png".
     */
    val fullPath : String
    get() = "https://shop.example" + imagePath + image
}
