/*
 * Assembles the HTTP stack: provideAppUrls feeds provideOkHttpClient, whose client goes into
 * provideRetrofit, so the three are called in that order with one baseUrl. Requests pass through
 * the client's interceptors in the order they are added, and Retrofit decodes JSON bodies with a
 * lenient Json instance.
 */
package app.di

import app.network.AppUrls
import app.network.AppUrlsImpl
import app.network.AppUrlInterceptor
import app.network.ErrorInterceptor
import app.network.HeaderInterceptor
import com.haroldadmin.cnradapter.NetworkResponseAdapterFactory
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

object NetworkModule {
    private fun configureJson(jsonBuilder: JsonBuilder) {
        jsonBuilder.apply {
            // Response fields that the Kotlin models lack are skipped instead of making decoding
            // fail, so extra server keys do not cause errors.
            ignoreUnknownKeys = true
        }
    }

    fun provideAppUrls(baseUrl:String): AppUrls {
        // The second argument is the same "426" passed as appVersion in
        // AppModule.provideUserRemoteSource; change both together.
        return AppUrlsImpl(baseUrl, "426")
    }

    fun provideOkHttpClient(appUrls: AppUrls): OkHttpClient {
        val loggingInterceptor = HttpLoggingInterceptor().apply {
            // At level NONE this interceptor logs nothing; if it were raised, it would see each
            // request only after the three interceptors above had run.
            level = HttpLoggingInterceptor.Level.NONE
        }
        return OkHttpClient.Builder()
            .addInterceptor(HeaderInterceptor())
            .addInterceptor(AppUrlInterceptor(appUrls))
            .addInterceptor(ErrorInterceptor())
            .addInterceptor(loggingInterceptor)
            .build()
    }

    fun provideRetrofit(okHttpClient: OkHttpClient, baseUrl:String): Retrofit {
        val contentType = "application/json".toMediaType()
        val json = Json { configureJson(this) }

        return Retrofit.Builder()
            .baseUrl(baseUrl + "/api/v1/")
            .addConverterFactory(json.asConverterFactory(contentType))
            .addCallAdapterFactory(NetworkResponseAdapterFactory())
            .client(okHttpClient)
            .build()
    }
}
