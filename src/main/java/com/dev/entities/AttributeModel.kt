/*
 * Models a product attribute as a tree, since each node holds a list of child attributes of the
 * same type.
 */
package com.dev.entities

import com.google.gson.annotations.SerializedName

/**
 * isOpen and isSelected are the only mutable fields and have no SerializedName; both start false
 * when built through the constructor.
 */
data class AttributeModel(
    @SerializedName(value = "id")
    val id: Int,
    @SerializedName(value = "name")
    val name: String,
    @SerializedName(value = "attribute_type")
    val attributeType: String,
    @SerializedName(value = "color")
    val color: String,
    var isOpen:Boolean = false,
    var isSelected:Boolean = false,
    @SerializedName(value = "attributes")
    val attributes: List<AttributeModel>
)
