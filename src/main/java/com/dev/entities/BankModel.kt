/*
 * Describes a bank read from JSON, with its account number and image both held as Strings.
 */
package com.dev.entities

import com.google.gson.annotations.SerializedName

/**
 * All fields are read-only and none is nullable.
 */
data class BankModel(
    @SerializedName(value = "id")
    val id: Int,
    @SerializedName(value = "title")
    val title: String,
    @SerializedName(value = "description")
    val description: String,
    @SerializedName(value = "account_number")
    val accountNumber: String,
    @SerializedName(value = "image")
    val image: String
)
