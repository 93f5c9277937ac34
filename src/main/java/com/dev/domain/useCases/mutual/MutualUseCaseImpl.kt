package com.dev.domain.useCases.mutual

import com.dev.domain.core.casesHandler.Results
import com.dev.domain.core.casesHandler.toResults
import com.dev.domain.gateways.preferencesGateways.PrefMangerImplementer
import com.dev.domain.gateways.preferencesGateways.preferencesGateway
import com.dev.domain.gateways.serverGateways.MutualApi
import com.dev.domain.gateways.serverGateways.mutualApi
import com.dev.entities.ContactModel
import com.dev.entities.CountryModel
import com.dev.entities.RegionModel
import com.dev.entities.base.Calling
import com.dev.entities.enums.EStartRoute
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Calls shared by several screens: the start route, the language, the user's location and the
 * server's look-up lists.
 */
class MutualUseCaseImpl(
    private val prefManger: PrefMangerImplementer = preferencesGateway,
    private val server: MutualApi = mutualApi
) {
    val systemLanguage: String
        get() = Locale.getDefault().language

    fun getStartRoute() =
        if (prefManger.getUserData() != null) EStartRoute.HOME_ROUTE else EStartRoute.LOGIN_ROUTE

    /** Sent in the background; the caller does not wait and the answer is not used. */
    fun updateUserLocation(lat: Double, lng: Double) =
        server.updateUserLocation(lat, lng).enqueue(object : Callback<Calling<Any>> {
            override fun onResponse(call: Call<Calling<Any>>, response: Response<Calling<Any>>) {}
            override fun onFailure(call: Call<Calling<Any>>, t: Throwable) {}
        })

    suspend fun getCountries(): Results<List<CountryModel>> = server.getCountries().toResults()
    suspend fun getRegions(): Results<List<RegionModel>> = server.getRegions().toResults()
    suspend fun getCities(regionId: Int): Results<List<RegionModel>> =
        server.getCities(regionId).toResults()

    suspend fun getContact(): Results<ContactModel> = server.getContact().toResults()
}
