/*
 * Reply of has-address telling whether any address exists.
 */
package com.dev.entities

import com.google.gson.annotations.SerializedName

data class HasAddressModel(
    @SerializedName("has_address") val hasAddress: Boolean
)
