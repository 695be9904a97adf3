/*
 * Gson-mapped error body from the exchange; only msg is mapped, so the numeric code is dropped
 * when the body is parsed.
 */
package com.dorrerel.cryptoalert.rest.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The exchange's error body, e.g. {"code":-1022,"msg":"Signature for this request is not valid."}.
 */
public class BinanceError {

    @SerializedName("msg")
    @Expose
    private String msg;

    public String getMsg() {
        return msg;
    }
}
