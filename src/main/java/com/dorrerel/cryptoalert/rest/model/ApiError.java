/*
 * Gson-mapped error body that carries a single message field, read through getMessage.
 */
package com.dorrerel.cryptoalert.rest.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApiError {

    @SerializedName("message")
    @Expose
    private String message;

    public String getMessage() {
        return message;
    }
}
