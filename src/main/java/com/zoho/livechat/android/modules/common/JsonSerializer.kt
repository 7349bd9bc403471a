/*
 * Holds the shared Gson and HTTP client and builds the chat server's Retrofit from them.
 * getRetrofit caches one Retrofit and rebuilds it whenever the configured base URL no longer
 * matches the cached one, so callers always ask here rather than keeping their own.
 */
package com.zoho.livechat.android.modules.common

import com.google.gson.Gson
import com.zoho.livechat.android.constants.ApiConstants
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object JsonSerializer {

    private val gsonInstance = Gson()

    /**
     * One OkHttpClient with 30-second connect and read timeouts is reused by every Retrofit built,
     * so rebuilding keeps the same client.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    private var retrofitInstance: Retrofit? = null

    @JvmStatic
    fun getGson(): Gson = gsonInstance

    /**
     * The Retrofit of the chat server at ApiConstants.getBaseUrl(), built again when that setting
     * changes.
     */
    @JvmStatic
    @Synchronized
    fun getRetrofit(): Retrofit {
        // Retrofit requires a base URL that ends in "/", so one is appended to the setting.
        val baseUrl = ApiConstants.getBaseUrl() + "/"
        // The cached instance is kept only when its URL text equals the new one; otherwise a new
        // instance is built and stored. The lock keeps two threads from building at once.
        return retrofitInstance?.takeIf { it.baseUrl().toString() == baseUrl }
            ?: Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gsonInstance))
                .build()
                .also { retrofitInstance = it }
    }
}
