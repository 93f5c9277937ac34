/*
 * Describes one payment option parsed by Gson, and builds its icon address from the parsed path
 * parts.
 */
package com.dev.entities

import com.google.gson.annotations.SerializedName

data class PaymentMethodModel (
    @SerializedName("id")
    val id: Int,

    @SerializedName("name")
    val name: String,

    @SerializedName("status")
    val status: Int,

    @SerializedName("type")
    val type: String,

    @SerializedName("icon")
    val icon: String,

    @SerializedName("image_path")
    val imagePath: String
){
    /**
     * The host, imagePath and icon are joined with no separator, so imagePath must supply the
     * slashes. For example, "/img/" plus "card.png" gives the host followed by "/img/card.png". It
     * is computed on each access and is left out of equals.
     */
    val fullPath
        get() = "https://store.example" + this.imagePath + this.icon
}
