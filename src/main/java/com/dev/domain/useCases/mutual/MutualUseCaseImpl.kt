/*
 * Offers start routing, language and lookup requests over the preferences gateway and MutualApi;
 * requests block the calling thread.
 */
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
import com.dev.entities.enums.EStartRoute
import java.util.Locale
import kotlin.concurrent.thread

class MutualUseCaseImpl(
    private val prefManger: PrefMangerImplementer = preferencesGateway,
    private val server: MutualApi = mutualApi
) {
    /**
     * The default locale's language code, such as en.
     */
    val systemLanguage: String
        get() = Locale.getDefault().language

    /**
     * A stored user starts at home; anyone else starts at login.
     */
    fun getStartRoute() =
        if (prefManger.getUserData() != null) EStartRoute.HOME_ROUTE else EStartRoute.LOGIN_ROUTE

    /**
     * Runs on a newly started thread and ignores the result; the caller receives the Thread.
     */
    fun updateUserLocation(lat: Double, lng: Double) =
        thread { server.updateUserLocation(lat, lng).toResults() }

    /**
     * These suspend functions never switch threads, so each blocks its caller until the response
     * arrives.
     */
    suspend fun getCountries(): Results<List<CountryModel>> = server.getCountries().toResults()
    suspend fun getRegions(): Results<List<RegionModel>> = server.getRegions().toResults()
    suspend fun getCities(regionId: Int): Results<List<RegionModel>> =
        server.getCities(regionId).toResults()

    suspend fun getContact(): Results<ContactModel> = server.getContact().toResults()
}
