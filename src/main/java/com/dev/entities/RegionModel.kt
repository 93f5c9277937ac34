package com.dev.entities

import com.google.gson.annotations.SerializedName

/**
 * A region, or a city within a region: both are picked by id and shown by name.
 */
data class RegionModel(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String
)
