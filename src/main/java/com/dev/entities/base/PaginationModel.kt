/*
 * One page of items; currentPage equal to lastPage means no further pages.
 */
package com.dev.entities.base

import com.google.gson.annotations.SerializedName

data class PaginationModel<T>(
    @SerializedName("data") val data: List<T>,
    @SerializedName("current_page") val currentPage: Int,
    @SerializedName("last_page") val lastPage: Int
)
