/*
 * Stored user profile, saved as JSON; its presence marks a signed-in user.
 */
package com.dev.entities

import com.google.gson.annotations.SerializedName

data class UserModel(
    @SerializedName("name") val name: String,
    @SerializedName("country_code") val countryCode: String,
    @SerializedName("phone") val phone: String
)
