package com.dev.entities.productDetails

import com.google.gson.annotations.SerializedName

/**
 * An attribute chosen for a product or a cart line, such as "Small".
 */
data class AttributeModelX(
    @SerializedName("id") val id: Int,
    @SerializedName("attribute_name") val attributeName: String
)
