/*
 * Reads the body of a failed Retrofit response into an error model with the converter registered
 * on the matching Retrofit setup: ServiceGenerator for ApiError and BinanceServiceGenerator for
 * BinanceError.
 */
package com.dorrerel.cryptoalert.rest;

import com.dorrerel.cryptoalert.rest.model.ApiError;
import com.dorrerel.cryptoalert.rest.model.BinanceError;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Response;

public class ErrorUtils {

    /**
     * Converts {@link okhttp3.ResponseBody} error into {@link ApiError}
     *
     * @param response Retrofit response
     * @return {@link ApiError}
     */
    public static ApiError parseError(final Response<?> response) {
        final Converter<ResponseBody, ApiError> converter = ServiceGenerator.retrofit()
                .responseBodyConverter(ApiError.class, new Annotation[0]);

        ApiError error;

        // If reading or converting the body throws IOException, an empty ApiError is returned, so
        // callers get an object instead of the exception.
        try {
            error = converter.convert(response.errorBody());
        } catch (IOException e) {
            error = new ApiError();
        }

        return error;
    }

    /**
     * Converts {@link okhttp3.ResponseBody} error into {@link BinanceError}
     *
     * @param response Retrofit response
     * @return {@link BinanceError}
     */
    public static BinanceError parseBinanceError(final Response<?> response) {
        final Converter<ResponseBody, BinanceError> converter = BinanceServiceGenerator.retrofit()
                .responseBodyConverter(BinanceError.class, new Annotation[0]);

        BinanceError error;

        // Same fallback here: an unreadable body yields a default BinanceError.
        try {
            error = converter.convert(response.errorBody());
        } catch (IOException e) {
            error = new BinanceError();
        }

        return error;
    }
}
