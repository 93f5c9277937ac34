/*
 * Holds one address read from JSON, with each SerializedName mapping a snake_case key to a field,
 * and can be passed between Android components as a Parcelable. The coordinates are Strings here
 * although createAddress takes Doubles, so callers must convert.
 */
package com.dev.entities

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize builds the Parcelable code from the constructor properties; tradeMark is the only
 * nullable field, and defaultAddress is an Int, the same type makeAddressPrimary takes.
 */
@Parcelize
data class AddressModel(
    @SerializedName(value = "id")
    val id: Int,
    @SerializedName(value = "country_code")
    val countryCode: String,
    @SerializedName(value = "phone")
    val phone: String,
    @SerializedName(value = "street_name")
    val streetName: String,
    @SerializedName(value = "building_number")
    val buildingNumber: String,
    @SerializedName(value = "trade_mark")
    val tradeMark: String?,
    @SerializedName(value = "region_id")
    val regionId: Int,
    @SerializedName(value = "region_name")
    val regionName: String,
    @SerializedName(value = "city_id")
    val cityId: Int,
    @SerializedName(value = "city_name")
    val cityName: String,
    @SerializedName(value = "default_address")
    val defaultAddress: Int,
    @SerializedName(value = "lat")
    val lat: String,
    @SerializedName(value = "lng")
    val lng: String,
    @SerializedName(value = "map_address")
    val mapAddress: String
) : Parcelable
