/*
 * Builds service proxies through LHttp for the current baseUrl, registering RxJava2 call adapters,
 * Gson conversion and a JSON logging interceptor before each create. HttpApi can only be obtained
 * through the lazily built singleton in its companion, and create() narrows the generic builder to
 * WebService.
 */
package com.symetia.passenger.network

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class HttpApi private constructor() : LHttp.HttpImpl<WebService> {
    /**
     * baseUrl is read on every call, so changing it only affects services created afterwards.
     */
    override fun <U> create(clazz: Class<U>?): U {
        return LHttp.getInstance(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addInterceptor(JsonLogInterceptor())
                .create(clazz)
    }

    override fun create(): WebService {
        return create<WebService>(WebService::class.java)
    }

    companion object {
        private var instance: HttpApi? = null
        var baseUrl = "http://192.168.151.196:6008/"
        /**
         * Checks without locking first, then checks again under the companion lock, so concurrent
         * first callers end up sharing one HttpApi.
         */
        fun getInstance(): HttpApi {
            var ins: HttpApi? = instance
            if (ins == null) {
                synchronized(this) {
                    ins = instance
                    if (ins == null) {
                        instance = HttpApi()
                        ins = instance
                    }
                }
            }
            return ins!!
        }
    }
}
