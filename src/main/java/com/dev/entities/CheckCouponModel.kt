/*
 * Gson-mapped coupon check result: the order total before and after the coupon.
 */
package com.dev.entities

import com.google.gson.annotations.SerializedName

data class CheckCouponModel(
    @SerializedName("total") val total: Float,
    @SerializedName("total_after_coupon") val totalAfterCoupon: Float,
)
