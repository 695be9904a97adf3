/*
 * Retrofit interface for the app's own alert backend, where every call carries a device token as
 * the last path segment. Paths have no leading slash, so Retrofit appends them to the path of the
 * base URL the service is built with. Configs are read as PriceConfig but written as
 * PriceConfigModel bodies, and every write or registration call answers with a Result.
 */
package com.dorrerel.cryptoalert.rest.service;

import com.dorrerel.cryptoalert.model.PriceConfigModel;
import com.dorrerel.cryptoalert.rest.model.PriceConfig;
import com.dorrerel.cryptoalert.rest.model.Result;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface AlertService {

    @GET("api/v1/binanceservice/get-configs/{token}")
    @Headers("Content-Type: application/json")
    Call<List<PriceConfig>> getConfigs(
            @Path("token") String token
    );

    @Headers("Content-Type: application/json")
    @POST("api/v1/binanceservice/update-config/{token}")
    Call<Result> updateConfig(
            @Path("token") String token,
            @Body PriceConfigModel priceConfig
    );

    /**
     * Batch form of updateConfig: the whole list goes in one request body rather than one call per
     * config.
     */
    @Headers("Content-Type: application/json")
    @POST("api/v1/binanceservice/update-configs/{token}")
    Call<Result> updateConfigs(
            @Path("token") String token,
            @Body List<PriceConfigModel> priceConfigs
    );

    @GET("api/v1/binanceservice/check-register/{token}")
    @Headers("Content-Type: application/json")
    Call<Result> checkRegister(
            @Path("token") String token
    );

    /**
     * Username and device name travel as query parameters, not in a body; Retrofit leaves out
     * either one if it is null.
     */
    @POST("api/v1/binanceservice/register/{token}")
    @Headers("Content-Type: application/json")
    Call<Result> register(
            @Path("token") String token,
            @Query("username") String username,
            @Query("device_name") String deviceName
    );

    /**
     * Only the token identifies what to unregister; no body or query is sent.
     */
    @POST("api/v1/binanceservice/unregister/{token}")
    @Headers("Content-Type: application/json")
    Call<Result> unregister(
            @Path("token") String token
    );
}
