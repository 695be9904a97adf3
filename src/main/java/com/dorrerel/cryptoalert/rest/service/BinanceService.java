/*
 * Retrofit interface for the exchange's public and key-signed REST endpoints. Paths start with a
 * slash, so Retrofit resolves them against the host root of the base URL and ignores any path it
 * carries. Signed calls send the API key in a header and end with timestamp and signature queries.
 * The caller must sign the exact query string Retrofit builds, in declared parameter order, so
 * reordering or adding @Query parameters here breaks signatures computed elsewhere.
 */
package com.dorrerel.cryptoalert.rest.service;

import com.dorrerel.cryptoalert.rest.model.Order;
import com.dorrerel.cryptoalert.rest.model.Price;
import com.dorrerel.cryptoalert.rest.model.ServerTime;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface BinanceService {

    @GET("/api/v1/time")
    Call<ServerTime> getServerTime();

    @GET("/api/v3/ticker/price")
    Call<Price> getPrice(
            @Query("symbol") String symbol
    );

    /**
     * Same request as the unfiltered getOpenOrder but returned as an RxJava Observable, which
     * needs an Rx call adapter on the Retrofit instance.
     */
    @GET("/api/v3/openOrders")
    Observable<List<Order>> getRxOpenOrders(
            @Header("X-MBX-APIKEY") String apiKey,
            @Query("recvWindow") Long recvWindow,
            @Query("timestamp") Long timestamp,
            @Query("signature") String signature
    );

    /**
     * No symbol parameter, so the signed string is just recvWindow then timestamp.
     */
    @GET("/api/v3/openOrders")
    Call<List<Order>> getOpenOrder(
            @Header("X-MBX-APIKEY") String apiKey,
            @Query("recvWindow") Long recvWindow,
            @Query("timestamp") Long timestamp,
            @Query("signature") String signature
    );

    /**
     * Overload for one symbol; symbol comes first in the query, so it must come first in the
     * signed string too.
     */
    @GET("/api/v3/openOrders")
    Call<List<Order>> getOpenOrder(
            @Header("X-MBX-APIKEY") String apiKey,
            @Query("symbol") String symbol,
            @Query("recvWindow") Long recvWindow,
            @Query("timestamp") Long timestamp,
            @Query("signature") String signature
    );

    /**
     * Signed string must list symbol, orderId, recvWindow and timestamp in this order.
     */
    @GET("/api/v3/order")
    Call<Order> getOrder(
            @Header("X-MBX-APIKEY") String apiKey,
            @Query("symbol") String symbol,
            @Query("orderId") Long orderId,
            @Query("recvWindow") Long recvWindow,
            @Query("timestamp") Long timestamp,
            @Query("signature") String signature
    );

}
