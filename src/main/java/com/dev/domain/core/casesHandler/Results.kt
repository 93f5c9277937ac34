/*
 * Runs a Retrofit call and folds the response envelope into Success or Error; on an HTTP failure
 * the envelope is read from the error body instead.
 */
package com.dev.domain.core.casesHandler

import com.dev.entities.base.Calling
import com.google.gson.Gson
import java.io.IOException
import retrofit2.Call

sealed class Results<out T> {
    data class Success<out T>(val value: T?) : Results<T>()
    data class Error(val message: String?) : Results<Nothing>()
}

/** Sends the call on this thread; success needs an HTTP success and an envelope status true. */
fun <T> Call<Calling<T>>.toResults(): Results<T> = try {
    val response = execute()
    val body = response.body()
        ?: response.errorBody()?.string()?.let {
            runCatching { Gson().fromJson(it, Calling::class.java) }.getOrNull()
        }
    // HTTP 200 with status false gives Error with the envelope message; only IOException is
    // caught.
    if (response.isSuccessful && body?.status == true) Results.Success(response.body()?.data)
    else Results.Error(body?.message ?: response.message())
} catch (e: IOException) {
    Results.Error(e.message)
}
