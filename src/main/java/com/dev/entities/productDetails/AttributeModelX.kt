/*
 * An attribute id and its display name within product details.
 */
package com.dev.entities.productDetails

import com.google.gson.annotations.SerializedName

data class AttributeModelX(
    @SerializedName("id") val id: Int,
    @SerializedName("attribute_name") val attributeName: String
)
