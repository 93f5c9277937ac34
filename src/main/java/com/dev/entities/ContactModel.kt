/*
 * Gson-mapped contact details, with the phone, WhatsApp number and Instagram link kept as plain
 * strings.
 */
package com.dev.entities

import com.google.gson.annotations.SerializedName

data class ContactModel(
    @SerializedName("phone") val phone: String,
    @SerializedName("whatsapp_number") val whatsappNumber: String,
    @SerializedName("instagram_link") val instagramLink: String,
)
