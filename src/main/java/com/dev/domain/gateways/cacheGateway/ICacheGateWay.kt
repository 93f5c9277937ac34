/*
 * Stores the product filter and the address list as JSON strings in the private "cache"
 * preferences file, reading them back with Gson.
 */
package com.dev.domain.gateways.cacheGateway

import android.content.Context
import android.content.SharedPreferences
import com.dev.domain.gateways.gatewaysContext
import com.dev.entities.AddressModel
import com.dev.entities.CurrentFilterModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

interface ICacheGateWay {
    fun saveFilter(filter: CurrentFilterModel)
    fun loadFilter(): CurrentFilterModel?
    fun clearFilter()
    fun saveAddress(list: List<AddressModel>)
    fun loadAddress(): List<AddressModel>
}

/**
 * Each access builds a new gateway over the same preferences file, so all instances see the same
 * stored data.
 */
val cacheGateway: ICacheGateWay
    get() = CacheGateWay(gatewaysContext.getSharedPreferences("cache", Context.MODE_PRIVATE))

class CacheGateWay(private val preferences: SharedPreferences) : ICacheGateWay {
    private val gson = Gson()

    override fun saveFilter(filter: CurrentFilterModel) =
        preferences.edit().putString("filter", gson.toJson(filter)).apply()

    // Returns null when no filter was saved or after clearFilter.
    override fun loadFilter(): CurrentFilterModel? =
        preferences.getString("filter", null)?.let { gson.fromJson(it, CurrentFilterModel::class.java) }

    override fun clearFilter() = preferences.edit().remove("filter").apply()

    override fun saveAddress(list: List<AddressModel>) =
        preferences.edit().putString("addresses", gson.toJson(list)).apply()

    // Gson needs the TypeToken to keep the element type; with nothing stored the result is an
    // empty list.
    override fun loadAddress(): List<AddressModel> =
        preferences.getString("addresses", null)
            ?.let { gson.fromJson(it, object : TypeToken<List<AddressModel>>() {}.type) }
            ?: emptyList()
}
