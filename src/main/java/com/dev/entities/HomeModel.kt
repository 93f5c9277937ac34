/*
 * Home data: slider items, a page of categories and an optional cart count; an absent count stays
 * null.
 */
package com.dev.entities

import com.dev.entities.base.PaginationModel
import com.google.gson.annotations.SerializedName

data class HomeModel(
    @SerializedName("sliders") val sliders: List<SliderModel>,
    @SerializedName("categories") val categories: PaginationModel<CategoryModel>,
    @SerializedName("carts_number") val cartsNumber: Int?
)
