/*
 * Holds one product as Gson maps it from JSON keys: its prices, discount and stock flags, and its
 * default attributes. Only fav, inCart and defaultAttributes are var, so callers can change them
 * after parsing.
 */
package com.dev.entities

import com.dev.entities.productDetails.AttributeModelX
import com.google.gson.annotations.SerializedName

data class ProductModel(
    @SerializedName("id")
    val id: Int,
    @SerializedName("image_path")
    val imagePath: String,
    @SerializedName("image")
    val image: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("price")
    val price: Float,
    @SerializedName("product_type_id")
    val productTypeId: Int,
    @SerializedName("price_after_discount")
    val priceAfterDiscount: Float,
    @SerializedName("currency")
    val currency: String,
    @SerializedName("category_name")
    val categoryName: String,
    @SerializedName("has_discount")
    val hasDiscount: Boolean,
    @SerializedName("available")
    val available: Boolean,
    @SerializedName("fav")
    var fav: Int,
    @SerializedName("in_cart")
    var inCart: Int,
    @SerializedName("default_attributes")
    var defaultAttributes: List<AttributeModelX>

)
{
    /**
     * Joins a fixed store host, imagePath and image with no separator, so imagePath must carry the
     * slashes; for example "/img/" plus "a.png" gives the host followed by "/img/a.png".
     */
    fun getFullPath(): String {
        return "https://store.example$imagePath$image"
    }
}
