/*
 * Gson maps each exchange order field by its @SerializedName key. The converter's default Gson
 * ignores @Expose, so that annotation changes nothing here. Boxed types leave a field null when
 * the JSON omits it.
 */
package com.dorrerel.cryptoalert.rest.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An exchange order; the exchange sends price and quantities as strings.
 */
public class Order {

    @SerializedName("orderId")
    @Expose
    private Long orderId;

    @SerializedName("symbol")
    @Expose
    private String symbol;

    @SerializedName("clientOrderId")
    @Expose
    private String clientOrderId;

    /**
     * Gson reads a quoted number such as "11000.00000000" into this Float; the order JSON in
     * OrderTest relies on this.
     */
    @SerializedName("price")
    @Expose
    private Float price;

    @SerializedName("origQty")
    @Expose
    private Float origQty;

    @SerializedName("executedQty")
    @Expose
    private Float executedQty;

    @SerializedName("status")
    @Expose
    private String status;

    @SerializedName("type")
    @Expose
    private String type;

    @SerializedName("side")
    @Expose
    private String side;

    public Long getOrderId() {
        return orderId;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getClientOrderId() {
        return clientOrderId;
    }

    public Float getPrice() {
        return price;
    }

    public Float getOrigQty() {
        return origQty;
    }

    public Float getExecutedQty() {
        return executedQty;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getSide() {
        return side;
    }
}
