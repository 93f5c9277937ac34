/*
 * Holds a checkout's cost breakdown as Gson reads it, with the tax key stored in taxCost.
 */
package com.dev.entities

import com.google.gson.annotations.SerializedName

/**
 * totalAfterCoupon is the only var. Changing it also changes equals and hashCode.
 */
data class PaymentSummaryModel(
    @SerializedName("total")
    val total: Float,

    @SerializedName("shipping_cost")
    val shippingCost: Float,

    @SerializedName("tax")
    val taxCost: Float,

    @SerializedName("total_after_coupon")
    var totalAfterCoupon : Float?
)
