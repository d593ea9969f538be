package com.symetia.passenger.network

import com.symetia.passenger.utils.LogManager

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logs the request line and the body of every JSON response. The body is read through peekBody,
 * a copy, so the converter still gets the whole response.
 */
class JsonLogInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        val contentType = response.body()?.contentType()
        if (contentType != null && contentType.subtype().contains("json")) {
            val json = response.peekBody(Long.MAX_VALUE).string()
            LogManager.i(TAG, "${request.method()} ${request.url()} ${response.code()} $json")
        }
        return response
    }

    companion object {
        private const val TAG = "JsonLogInterceptor"
    }
}
