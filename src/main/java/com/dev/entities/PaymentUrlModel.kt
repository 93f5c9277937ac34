/*
 * Wraps the single payment_url value, which Gson reads into paymentUrl.
 */
package com.dev.entities

import com.google.gson.annotations.SerializedName

data class PaymentUrlModel(
    @SerializedName("payment_url")
    val paymentUrl: String
)
