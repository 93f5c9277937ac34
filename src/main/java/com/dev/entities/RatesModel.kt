/*
 * Holds one rating as Gson reads it: a Float rate, a comment, a username and a date string.
 */
package com.dev.entities

import com.google.gson.annotations.SerializedName

data class RatesModel(
    @SerializedName("id")
    val id: Int,
    @SerializedName("rate")
    val rate: Float,
    @SerializedName("comment")
    val comment: String,
    @SerializedName("created_at_update")
    val created_at_update: String,
    @SerializedName("username")
    val username: String
)
