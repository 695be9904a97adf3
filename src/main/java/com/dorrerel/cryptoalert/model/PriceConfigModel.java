/*
 * Immutable copy of one price-alert setting: a symbol with low and high price thresholds, a
 * message for each, a time interval and a decimal count, built from explicit values or from the
 * server's PriceConfig.
 */
package com.dorrerel.cryptoalert.model;

import com.dorrerel.cryptoalert.rest.model.PriceConfig;

public class PriceConfigModel {

    static final long serialVersionUID = 43L;

    public final String symbol;
    public final boolean enabled;
    public final Float low_price;
    public final Float high_price;
    public final String low_price_message;
    public final String high_price_message;
    public final int time_interval;
    public final int show_decimal;

    public PriceConfigModel(String symbol, boolean enabled, Float low_price, Float high_price, String low_price_message, String high_price_message, int time_interval, int show_decimal) {
        this.symbol = symbol;
        this.enabled = enabled;
        this.low_price = low_price;
        this.high_price = high_price;
        this.low_price_message = low_price_message;
        this.high_price_message = high_price_message;
        this.time_interval = time_interval;
        this.show_decimal = show_decimal;
    }

    /**
     * time_interval and show_decimal are unboxed from Integer, so the PriceConfig must have both
     * set or construction throws NullPointerException; the token id is not copied.
     */
    public PriceConfigModel(PriceConfig priceConfig) {
        this.symbol = priceConfig.getSymbol();
        this.enabled = true; // Always enabled
        this.low_price = priceConfig.getLowPrice();
        this.high_price = priceConfig.getHighPrice();
        this.low_price_message = priceConfig.getLowPriceMessage();
        this.high_price_message = priceConfig.getHighPriceMessage();
        this.time_interval = priceConfig.getTimeInterval();
        this.show_decimal = priceConfig.getShowDecimal();
    }

    @Override
    public String toString() {
        // Both prices must be non-null, since Float.toString unboxes them.
        return symbol + " alert config: " + Float.toString(low_price) + " - " + Float.toString(high_price)
                + " with config time " + Integer.toString(time_interval) + " and decimal " + Integer.toString(show_decimal);
    }
}
