/*
 * Carries one order's summary row as Gson parses it, with the same basic keys as OrderDetailsModel
 * but no money or item fields.
 */
package com.dev.entities

import com.dev.entities.enums.OrderStatus
import com.google.gson.annotations.SerializedName

/**
 * hasRated is nullable, so callers must treat null apart from true and false.
 */
data class OrderModel (
    @SerializedName("id")
    val id: Int,

    @SerializedName("payment_method")
    val paymentMethod: String,

    @SerializedName("status")
    val status: String,

    @SerializedName("order_date")
    val orderDate: String,

    @SerializedName("status_id")
    val statusId: OrderStatus,

    @SerializedName("has_rated")
    val hasRated: Boolean?,

    @SerializedName("delivered")
    val delivered : Int
)
