/*
 * Gson-mapped cart response: a grand total plus its list of cart lines.
 */
package com.dev.entities

import com.google.gson.annotations.SerializedName

data class CartDetailsModel(
    @SerializedName("all_total") val allTotal: Float,
    @SerializedName("carts") val carts: List<CartModel>,
)
