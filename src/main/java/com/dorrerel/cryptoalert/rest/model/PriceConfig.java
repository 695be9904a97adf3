/*
 * Gson model of a price-alert setting as the server sends it, with snake_case JSON keys mapped
 * onto camelCase fields; PriceConfigModel copies everything but tokenId from it.
 */
package com.dorrerel.cryptoalert.rest.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PriceConfig {

        @SerializedName("token_id")
        @Expose
        private Integer tokenId;

        @SerializedName("symbol")
        @Expose
        private String symbol;

        @SerializedName("low_price")
        @Expose
        private Float lowPrice;

        @SerializedName("high_price")
        @Expose
        private Float highPrice;

        @SerializedName("low_price_message")
        @Expose
        private String lowPriceMessage;

        @SerializedName("high_price_message")
        @Expose
        private String highPriceMessage;

        /**
         * PriceConfigModel unboxes this and showDecimal into int, so both keys must be present for
         * that conversion.
         */
        @SerializedName("time_interval")
        @Expose
        private Integer timeInterval;

        @SerializedName("show_decimal")
        @Expose
        private Integer showDecimal;

        public Integer getTokenId() {
            return tokenId;
        }

        public void setTokenId(Integer tokenId) {
            this.tokenId = tokenId;
        }

        public String getSymbol() {
            return symbol;
        }

        public void setSymbol(String symbol) {
            this.symbol = symbol;
        }

        public Float getLowPrice() {
            return lowPrice;
        }

        public void setLowPrice(Float lowPrice) {
            this.lowPrice = lowPrice;
        }

        /**
         * highPrice has no setter, unlike lowPrice, so only deserialization sets it.
         */
        public Float getHighPrice() {
            return highPrice;
        }

        public String getLowPriceMessage() {
            return lowPriceMessage;
        }

        public void setLowPriceMessage(String lowPriceMessage) {
            this.lowPriceMessage = lowPriceMessage;
        }

        public String getHighPriceMessage() {
            return highPriceMessage;
        }

        public void setHighPriceMessage(String highPriceMessage) {
            this.highPriceMessage = highPriceMessage;
        }

        public Integer getTimeInterval() {
            return timeInterval;
        }

        public void setTimeInterval(Integer timeInterval) {
            this.timeInterval = timeInterval;
        }

        public Integer getShowDecimal() {
            return showDecimal;
        }

        public void setShowDecimal(Integer showDecimal) {
            this.showDecimal = showDecimal;
        }
}
