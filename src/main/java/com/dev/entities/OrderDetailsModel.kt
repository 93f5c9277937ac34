/*
 * Holds one order's full details as Gson reads them from JSON. Each field is filled from the key
 * in its SerializedName. Unlike OrderModel, it adds the address, the line items and the money
 * breakdown.
 */
package com.dev.entities

import com.dev.entities.enums.OrderStatus
import com.google.gson.annotations.SerializedName

/**
 * The JSON tax key lands in taxCost. Coupon and totalAfterCoupon are the only nullable fields, so
 * readers must handle an order with no coupon.
 */
data class OrderDetailsModel (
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

    @SerializedName("address")
    val address: AddressModel,

    @SerializedName("orders")
    val orders: List<CartModel>,

    @SerializedName("coupon")
    val coupon : Float?,

    @SerializedName("products_total")
    val productsTotal : Float,

    @SerializedName("total")
    val total: Float,

    @SerializedName("shipping_cost")
    val shippingCost: Float,

    @SerializedName("tax")
    val taxCost: Float,

    @SerializedName("total_after_coupon")
    val totalAfterCoupon : Float?,

    @SerializedName("delivered")
    val delivered : Int
)
