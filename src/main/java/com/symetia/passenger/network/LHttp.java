/*
 * Builds Retrofit service proxies on a shared OkHttp client held in static fields. getInstance
 * resets that state with a fresh Retrofit builder, an OkHttp builder with a 25-second connect
 * timeout, and a client built from it; the chained methods then change the shared builders, and
 * create builds a Retrofit from whatever they hold. Configure after getInstance and before create,
 * since a later getInstance drops earlier factories and interceptors.
 */
package com.symetia.passenger.network;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

public class LHttp {


    static OkHttpClient.Builder mHttpBuilder;
    static Retrofit.Builder mBuilder;
    static OkHttpClient okHttpClient=null;
    static   String BaseUrl=null;


    static LHttp mMyHttp = null;
    /**
     * The singleton object is kept, but every call replaces the base URL, both builders and the
     * client.
     */
    public static synchronized  LHttp getInstance(String BaseUrl){
        if (mMyHttp==null){
            mMyHttp=new LHttp();
        }
        LHttp.BaseUrl=BaseUrl;
        mBuilder = new Retrofit.Builder();
        mHttpBuilder = new OkHttpClient.Builder()
                .connectTimeout(25, TimeUnit.SECONDS);
        okHttpClient=mHttpBuilder.build();
        return mMyHttp;
    }



    /**
     * Retrofit rejects a null base URL, so getInstance or baseUrl must have set one first.
     */
    public <T> T create(Class<T> service) {
        Retrofit retrofit = mBuilder
                .client(okHttpClient)
                .baseUrl(BaseUrl)
                .build();
        return retrofit.create(service);
    }






    public LHttp addConverterFactory(Converter.Factory factory) {
        mBuilder.addConverterFactory(factory);
        return this;
    }

    public LHttp addCallAdapterFactory(CallAdapter.Factory factory) {
        mBuilder.addCallAdapterFactory(factory);
        return this;
    }

    public LHttp addInterceptor(Interceptor interceptor) {
        mHttpBuilder.addInterceptor(interceptor);
        // Built again, so that create hands the interceptor on to its client.
        okHttpClient = mHttpBuilder.build();
        return this;
    }

    /**
     * This changes only the builder; the client create uses is rebuilt only by addInterceptor or
     * getInstance, so the flag reaches it only if addInterceptor follows.
     */
    public LHttp enableRetryOnFailure() {
        mHttpBuilder.retryOnConnectionFailure(true);
        return this;
    }

    /**
     * Writes the static field, so it changes the URL for every later create.
     */
    public LHttp baseUrl(String baseUrl) {
        this.BaseUrl = baseUrl;
        return this;
    }


    public interface HttpImpl<T> {

         <U> U create(Class<U> service);

         T create();
    }




}
