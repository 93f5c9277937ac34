/*
 * Holds one past order as Gson reads it, with its status, payment method, address, ordered cart
 * lines, tax and totals.
 */
package com.dev.entities

import com.google.gson.annotations.SerializedName

/**
 * Every money field here is an Int, unlike the Float prices in ProductModel. statusId is a String.
 * coupon is the only nullable field, so code that reads it must handle null.
 */
data class ReorderModel(
    @SerializedName("id")
    val id: Int,
    @SerializedName("payment_method")
    val paymentMethod: String,
    @SerializedName("status")
    val status: String,
    @SerializedName("status_id")
    val statusId: String,
    @SerializedName("order_date")
    val orderDate: String,
    @SerializedName("address")
    val address: AddressModel,
    @SerializedName("orders")
    val orders: List<CartModel>,
    @SerializedName("coupon")
    val coupon: String?,
    @SerializedName("tax")
    val tax: Int,
    @SerializedName("tax_type")
    val taxType: String,
    @SerializedName("products_total")
    val productsTotal: Int,
    @SerializedName("shipping_cost")
    val shippingCost: Int,
    @SerializedName("total_after_coupon")
    val totalAfterCoupon: Int,
    @SerializedName("total")
    val total: Int,
)
