/*
 * Builds a new Retrofit with Gson on every call and adds no call adapter, so interfaces created by
 * createService return plain Retrofit Call objects.
 */
package com.dorrerel.cryptoalert.rest;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit for the alert service. The base URL is read from the system property
 * "alert.service.url" each time, so a run can point the app at another server.
 */
public class ServiceGenerator {

    public static Retrofit retrofit() {
        // Retrofit rejects a base URL whose path does not end in a slash, so an override with a
        // path must end with one.
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("alert.service.url", "http://localhost:8080/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static <S> S createService(Class<S> serviceClass) {
        return retrofit().create(serviceClass);
    }
}
