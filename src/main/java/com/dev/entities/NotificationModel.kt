package com.dev.entities

import com.google.gson.annotations.SerializedName

/** type 2 points to the product notifiableId, type 3 to the order notifiableId; seen is 1 or 0. */
data class NotificationModel(
    @SerializedName("title") val title: String,
    @SerializedName("message") val message: String,
    @SerializedName("date") val date: String,
    @SerializedName("seen") val seen: Int,
    @SerializedName("type") val type: Int,
    @SerializedName("notifiable_id") val notifiableId: Int
)
