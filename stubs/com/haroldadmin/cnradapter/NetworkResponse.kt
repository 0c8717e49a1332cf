// Stand-in for NetworkResponseAdapter (com.haroldadmin.cnradapter), which no registry here serves: a
// working Retrofit call adapter that gives a call's outcome as a NetworkResponse instead of throwing.
package com.haroldadmin.cnradapter

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import okhttp3.Request
import okhttp3.ResponseBody
import okio.Timeout
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Converter
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Three cases only: the library splits failures into NetworkError and UnknownError and carries
 * response details, while here every failure is an Error.
 */
sealed interface NetworkResponse<out S, out E> {
    /** A 2xx answer with its decoded body. */
    data class Success<S>(val body: S) : NetworkResponse<S, Nothing>

    /** A non-2xx answer with its error body, when that could be decoded. */
    data class ServerError<E>(val body: E?, val code: Int) : NetworkResponse<Nothing, E>

    /** No answer (no connection, timeout) or one that could not be decoded. */
    data class Error(val error: Throwable) : NetworkResponse<Nothing, Nothing>
}

class NetworkResponseAdapterFactory : CallAdapter.Factory() {
    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (getRawType(returnType) != Call::class.java) return null
        val responseType = getParameterUpperBound(0, returnType as ParameterizedType)
        if (getRawType(responseType) != NetworkResponse::class.java) return null
        val successType = getParameterUpperBound(0, responseType as ParameterizedType)
        val errorConverter = retrofit.responseBodyConverter<Any>(getParameterUpperBound(1, responseType), annotations)
        return object : CallAdapter<Any, Call<NetworkResponse<Any, Any>>> {
            override fun responseType() = successType

            override fun adapt(call: Call<Any>): Call<NetworkResponse<Any, Any>> = NetworkResponseCall(call, errorConverter)
        }
    }
}

private class NetworkResponseCall<S : Any, E : Any>(
    private val delegate: Call<S>,
    private val errorConverter: Converter<ResponseBody, E>,
) : Call<NetworkResponse<S, E>> {
    override fun enqueue(callback: Callback<NetworkResponse<S, E>>) {
        delegate.enqueue(object : Callback<S> {
            override fun onResponse(call: Call<S>, response: Response<S>) {
                callback.onResponse(this@NetworkResponseCall, Response.success(networkResponse(response)))
            }

            override fun onFailure(call: Call<S>, t: Throwable) {
                callback.onResponse(this@NetworkResponseCall, Response.success(NetworkResponse.Error(t)))
            }
        })
    }

    override fun execute(): Response<NetworkResponse<S, E>> =
        Response.success(runCatching { networkResponse(delegate.execute()) }.getOrElse { NetworkResponse.Error(it) })

    private fun networkResponse(response: Response<S>): NetworkResponse<S, E> {
        if (!response.isSuccessful) {
            val body = response.errorBody()?.let { runCatching { errorConverter.convert(it) }.getOrNull() }
            return NetworkResponse.ServerError(body, response.code())
        }
        // An empty 2xx body is always an Error here, whereas the library gives Success(Unit) when
        // the declared body type is Unit.
        val body = response.body() ?: return NetworkResponse.Error(IllegalStateException("Empty body (${response.code()})"))
        return NetworkResponse.Success(body)
    }

    override fun clone() = NetworkResponseCall(delegate.clone(), errorConverter)

    override fun isExecuted() = delegate.isExecuted

    override fun cancel() = delegate.cancel()

    override fun isCanceled() = delegate.isCanceled

    override fun request(): Request = delegate.request()

    override fun timeout(): Timeout = delegate.timeout()
}
