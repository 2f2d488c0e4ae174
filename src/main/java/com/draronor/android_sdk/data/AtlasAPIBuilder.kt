package com.draronor.android_sdk.data

import android.content.Context
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the backend API on the current environment's address, read on each api() call, so a
 * change of region or environment applies to the next call.
 */
class AtlasAPIBuilder private constructor(private val context: Context) {

    fun api(): AtlasAPI = Retrofit.Builder()
        .baseUrl(EnvironmentManager.getInstance(context).currentEnvironment.url.trimEnd('/') + "/")
        .client(client)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(AtlasAPI::class.java)

    companion object {
        private val client = OkHttpClient()

        fun getInstance(context: Context): AtlasAPIBuilder = AtlasAPIBuilder(context.applicationContext)
    }
}
