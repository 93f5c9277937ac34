package com.dev.entities

import com.google.gson.annotations.SerializedName

/**
 * The signed-in user as stored on the device.
 */
data class UserModel(
    @SerializedName("name") val name: String,
    @SerializedName("country_code") val countryCode: String,
    @SerializedName("phone") val phone: String
)
