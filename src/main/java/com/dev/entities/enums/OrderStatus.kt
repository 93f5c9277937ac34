/*
 * Gson maps the JSON values "1" to "5" to these constants; unknown values give null.
 */
package com.dev.entities.enums

import com.google.gson.annotations.SerializedName

enum class OrderStatus {
    @SerializedName("1") NEW,
    @SerializedName("2") IN_PROGRESS,
    @SerializedName("3") IN_SHIPPING,
    @SerializedName("4") DONE,
    @SerializedName("5") CANCEL_ORDER
}
