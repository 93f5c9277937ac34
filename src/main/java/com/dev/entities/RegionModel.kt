/*
 * Id and name pair used for both regions and cities.
 */
package com.dev.entities

import com.google.gson.annotations.SerializedName

data class RegionModel(
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String
)
