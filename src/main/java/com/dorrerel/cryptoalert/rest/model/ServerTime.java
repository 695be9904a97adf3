/*
 * Gson model for a JSON object holding the server's serverTime value, read as a Double.
 */
package com.dorrerel.cryptoalert.rest.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ServerTime {

    @SerializedName("serverTime")
    @Expose
    private Double serverTime;

    public Double getServerTime() {
        return serverTime;
    }

    public void setServerTime(Double serverTime) {
        this.serverTime = serverTime;
    }

    @Override
    public String toString() {
        return "ServerTime{ " + "ServerTime='" + serverTime + " }";
    }

}
