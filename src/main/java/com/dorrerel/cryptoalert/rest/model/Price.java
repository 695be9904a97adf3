/*
 * Gson-mapped pair of symbol and price; as in Order, a quoted price is read into a Float, and an
 * absent field stays null.
 */
package com.dorrerel.cryptoalert.rest.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Price {

    @SerializedName("symbol")
    @Expose
    private String symbol;

    @SerializedName("price")
    @Expose
    private Float price;

    public String getSymbol() {
        return symbol;
    }

    public Float getPrice() {
        return price;
    }
}
