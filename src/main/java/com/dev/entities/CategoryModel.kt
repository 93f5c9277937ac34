/*
 * Gson-mapped category record with sub-category flags, a product count and a derived image URL.
 */
package com.dev.entities

import com.google.gson.annotations.SerializedName

data class CategoryModel(
    @SerializedName("id") val id: Int,
    @SerializedName("image_path") val imagePath: String,
    @SerializedName("image") val image: String,
    @SerializedName("name") val name: String,
    @SerializedName("details") val details: String,
    @SerializedName("has_sub_category") val hasSubCategory: Boolean,
    @SerializedName("is_main_category") val isMainCategory: Boolean,
    @SerializedName("products_number") val productsNumber: Int,
) {
    /**
     * Built the same way as the cart line's fullPath, so imagePath must carry its own slashes.
     */
    val fullPath : String
        get() = "https://shop.example" + imagePath + image
}
