/*
 * Holds one search hit from JSON: an id, a type string and a name.
 */
package com.dev.entities

import com.google.gson.annotations.SerializedName

data class SearchResultModel(
    @SerializedName("id")
    val id: Int,
    @SerializedName("type")
    val type: String,
    @SerializedName("name")
    val name: String

)
