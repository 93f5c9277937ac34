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

val cacheGateway: ICacheGateWay
    get() = CacheGateWay(gatewaysContext.getSharedPreferences("cache", Context.MODE_PRIVATE))

class CacheGateWay(private val preferences: SharedPreferences) : ICacheGateWay {
    private val gson = Gson()

    override fun saveFilter(filter: CurrentFilterModel) =
        preferences.edit().putString(FILTER, gson.toJson(filter)).apply()

    override fun loadFilter(): CurrentFilterModel? =
        preferences.getString(FILTER, null)?.let { gson.fromJson(it, CurrentFilterModel::class.java) }

    override fun clearFilter() = preferences.edit().remove(FILTER).apply()

    override fun saveAddress(list: List<AddressModel>) =
        preferences.edit().putString(ADDRESSES, gson.toJson(list)).apply()

    override fun loadAddress(): List<AddressModel> =
        preferences.getString(ADDRESSES, null)
            ?.let { gson.fromJson(it, object : TypeToken<List<AddressModel>>() {}.type) }
            ?: emptyList()

    companion object {
        private const val FILTER = "filter"
        private const val ADDRESSES = "addresses"
    }
}
