/*
 * Builds a new Retrofit on every call, with Gson for bodies and an RxJava 2 adapter so that
 * service interfaces can return reactive types. createService turns an interface into a client for
 * the exchange.
 */
package com.dorrerel.cryptoalert.rest;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for the exchange's REST API. The base URL is read from the system property
 * "binance.api.url" each time, so a run can point the app at another server.
 */
public class BinanceServiceGenerator {

    public static Retrofit retrofit() {
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("binance.api.url", "https://api.binance.com"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }

    public static <S> S createService(Class<S> serviceClass) {
        // A changed property takes effect the next time a service is created.
        return retrofit().create(serviceClass);
    }
}
