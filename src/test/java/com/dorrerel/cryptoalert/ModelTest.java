/*
 * Plain JUnit tests of the model and utility code, run without an activity. They cover the mock
 * order source, merging exchange orders into stored models, merging server price configs with
 * local ones, and lenient number parsing.
 */
package com.dorrerel.cryptoalert;

import com.dorrerel.cryptoalert.mock.OrderModels;
import com.dorrerel.cryptoalert.model.OrderModel;
import com.dorrerel.cryptoalert.model.PriceConfigModel;
import com.dorrerel.cryptoalert.rest.model.Order;
import com.dorrerel.cryptoalert.rest.model.PriceConfig;
import com.dorrerel.cryptoalert.utils.NumberUtils;
import com.dorrerel.cryptoalert.utils.PriceConfigUtils;
import com.google.gson.Gson;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ModelTest {

    @Test
    public void mockOrderModelsSimulateUpdatesAcrossCalls() {
        // A null list starts the mock with two orders. Each later call changes the given list in
        // place: the first call fills the first order, and the next leaves only the ETHUSDT order.
        List<OrderModel> models = OrderModels.getOrderModels(null);
        assertEquals(2, models.size());
        assertEquals("NEW", models.get(0).status);
        OrderModels.getOrderModels(models);
        assertEquals("FILLED", models.get(0).status);
        assertEquals(0.01f, models.get(0).executedQty, 0f);
        OrderModels.getOrderModels(models);
        assertEquals(1, models.size());
        assertEquals("ETHUSDT", models.get(0).symbol);
    }

    @Test
    public void order2ModelUpdatesClearsUnknownAndAddsNewOrders() {
        List<OrderModel> models = new ArrayList<>(Arrays.asList(
                new OrderModel(1L, "BTCUSDT", "LIMIT", "SELL", "NEW", 11000f, 0.01f, 0f, "a1"),
                new OrderModel(2L, "ETHUSDT", "LIMIT", "BUY", "NEW", 700f, 1f, 0f, "a2")));
        // Order 1 comes back partly filled, order 2 is missing and order 3 is new.
        Order[] orders = new Gson().fromJson("[" + OrderTest.orderJson(1, "BTCUSDT", "PARTIALLY_FILLED") + ","
                + OrderTest.orderJson(3, "BNBUSDT", "NEW") + "]", Order[].class);

        // Updates the list in place. A matched order moves its old status into previousStatus and
        // takes the new status and quantities. An unmatched order keeps previousStatus and gets an
        // empty status. A new order is appended with an empty previousStatus.
        OrderModel.Order2Model(models, Arrays.asList(orders));
        assertEquals(3, models.size());
        assertEquals("NEW", models.get(0).previousStatus);
        assertEquals("PARTIALLY_FILLED", models.get(0).status);
        assertEquals(0.01f, models.get(0).executedQty, 0f);
        assertEquals("NEW", models.get(1).previousStatus);
        assertEquals("", models.get(1).status);
        assertEquals(3L, (long) models.get(2).orderId);
        assertEquals("", models.get(2).previousStatus);
        // A newly added order gets an eight-decimal price format.
        assertEquals("%.8f", models.get(2).priceFormat);
    }

    /**
     * Only symbol, low price, interval and decimals are set; every other field keeps PriceConfig's
     * default.
     */
    private static PriceConfig priceConfig(String symbol, float low) {
        PriceConfig config = new PriceConfig();
        config.setSymbol(symbol);
        config.setLowPrice(low);
        config.setTimeInterval(5);
        config.setShowDecimal(2);
        return config;
    }

    @Test
    public void mergePutsServerConfigsFirstAndKeepsOneLocalCopyPerSymbol() {
        List<PriceConfigModel> local = Arrays.asList(
                new PriceConfigModel("ETHUSDT", false, 1f, 2f, "", "", 1, 1),
                new PriceConfigModel("BNBUSDT", false, 1f, 2f, "", "", 1, 1),
                new PriceConfigModel("BNBUSDT", false, 9f, 9f, "", "", 1, 1));
        // The merged result is BTCUSDT, ETHUSDT, BTCUSDT, BNBUSDT. The three server configs come
        // first in their own order, with the duplicate kept and all enabled. Then come local
        // configs whose symbol the server lacks, and only the first BNBUSDT, still disabled. The
        // local ETHUSDT is dropped in favour of the server's copy.
        List<PriceConfigModel> merged = PriceConfigUtils.mergeWithPriceConfig(local,
                Arrays.asList(priceConfig("BTCUSDT", 1f), priceConfig("ETHUSDT", 5f), priceConfig("BTCUSDT", 2f)));
        assertEquals(4, merged.size());
        assertEquals("BTCUSDT", merged.get(0).symbol);
        assertEquals("ETHUSDT", merged.get(1).symbol);
        assertTrue(merged.get(1).enabled);
        assertEquals(5f, merged.get(1).low_price, 0f);
        assertEquals(2f, merged.get(2).low_price, 0f);
        assertEquals("BNBUSDT", merged.get(3).symbol);
        assertEquals(1f, merged.get(3).low_price, 0f);
        assertFalse(merged.get(3).enabled);
    }

    @Test
    public void numberUtilsReadEmptyAndBadTextAsZero() {
        assertEquals(0f, NumberUtils.parseFloat(""), 0f);
        assertEquals(0f, NumberUtils.parseFloat("1.2.3"), 0f);
        assertEquals(2.5f, NumberUtils.parseFloat("2.5"), 0f);
        assertEquals(0, (int) NumberUtils.parseInt(""));
        assertEquals(0, (int) NumberUtils.parseInt("2147483648"));
        assertEquals(42, (int) NumberUtils.parseInt("42"));
    }
}
