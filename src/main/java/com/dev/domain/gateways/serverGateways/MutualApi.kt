/*
 * Declares the shared lookup endpoints and builds the single Retrofit instance that all server
 * gateways reuse.
 */
package com.dev.domain.gateways.serverGateways

import com.dev.domain.gateways.preferencesGateways.preferencesGateway
import com.dev.entities.ContactModel
import com.dev.entities.CountryModel
import com.dev.entities.RegionModel
import com.dev.entities.base.Calling
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Each access creates a fresh proxy from the current Retrofit, so a changed server address takes
 * effect on the next access.
 */
val mutualApi: MutualApi
    get() = serverRetrofit().create(MutualApi::class.java)

/**
 * Shared by every gateway; the synchronized builder keeps concurrent callers from building two
 * instances at once.
 */
private var retrofit: Retrofit? = null

/** The Retrofit for the server address setting, built again only when the setting changes. */
@Synchronized
internal fun serverRetrofit(): Retrofit {
    val url = preferencesGateway.serverUrl
    return retrofit?.takeIf { it.baseUrl().toString() == url }
        ?: Retrofit.Builder().baseUrl(url)
            .addConverterFactory(GsonConverterFactory.create())
            .build().also { retrofit = it }
}

interface MutualApi {
    @GET("countries")
    fun getCountries(): Call<Calling<List<CountryModel>>>

    @GET("regions")
    fun getRegions(): Call<Calling<List<RegionModel>>>

    /**
     * region_id selects the region whose cities are listed; cities reuse RegionModel.
     */
    @GET("cities")
    fun getCities(@Query("region_id") regionId: Int): Call<Calling<List<RegionModel>>>

    @GET("contact")
    fun getContact(): Call<Calling<ContactModel>>

    @FormUrlEncoded
    @POST("user/location")
    fun updateUserLocation(@Field("lat") lat: Double, @Field("lng") lng: Double): Call<Calling<Any>>
}
