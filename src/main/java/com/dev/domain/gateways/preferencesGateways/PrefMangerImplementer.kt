/*
 * Keeps the server address override, the cart badge count and the signed-in user in the private
 * "preferences" file.
 */
package com.dev.domain.gateways.preferencesGateways

import android.content.Context
import android.content.SharedPreferences
import com.dev.domain.gateways.defaultServerUrl
import com.dev.domain.gateways.gatewaysContext
import com.dev.entities.UserModel
import com.google.gson.Gson

val preferencesGateway: PrefMangerImplementer
    get() = PrefMangerImplementer(
        gatewaysContext.getSharedPreferences("preferences", Context.MODE_PRIVATE)
    )

class PrefMangerImplementer(private val preferences: SharedPreferences) {

    // A stored server_url wins; otherwise the resource-based default set by App is used.
    val serverUrl: String
        get() = preferences.getString(SERVER_URL, null) ?: defaultServerUrl

    fun increaseCartCount() = changeLocalCounterCart(getCurrentCartCounter() + 1)

    // Floors at zero: from 0 it stores 0, not -1.
    fun decreaseCartCount() = changeLocalCounterCart(maxOf(getCurrentCartCounter() - 1, 0))

    // A null count, such as an absent carts_number, is stored as 0.
    fun changeLocalCounterCart(cartsNumber: Int?) =
        preferences.edit().putInt(CART_COUNT, cartsNumber ?: 0).apply()

    fun getCurrentCartCounter() = preferences.getInt(CART_COUNT, 0)

    // Saving null removes the key, so getUserData then returns null and the user counts as a
    // visitor.
    fun saveUserData(user: UserModel?) =
        preferences.edit().putString(USER, user?.let { Gson().toJson(it) }).apply()

    fun getUserData(): UserModel? =
        preferences.getString(USER, null)?.let { Gson().fromJson(it, UserModel::class.java) }

    companion object {
        const val SERVER_URL = "server_url"
        private const val CART_COUNT = "cart_count"
        private const val USER = "user"
    }
}
