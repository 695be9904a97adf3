/*
 * Gson-mapped response holding only a code, kept as a String whether the JSON sends text or a
 * number.
 */
package com.dorrerel.cryptoalert.rest.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Result {

    @SerializedName("code")
    @Expose
    private String code;

    public String getCode() {
        return code;
    }
}
