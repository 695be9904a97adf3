/*
 * Calls both Retrofit interfaces through their service generators against the mock server,
 * checking the path and query each method builds and how each reply is parsed. The Binance time,
 * price and signed open-orders calls come first. The alert service's register check and
 * single-config update follow, and the update's exact JSON body is compared field by field.
 */
package com.dorrerel.cryptoalert;

import com.dorrerel.cryptoalert.model.PriceConfigModel;
import com.dorrerel.cryptoalert.rest.BinanceServiceGenerator;
import com.dorrerel.cryptoalert.rest.ServiceGenerator;
import com.dorrerel.cryptoalert.rest.model.Order;
import com.dorrerel.cryptoalert.rest.service.AlertService;
import com.dorrerel.cryptoalert.rest.service.BinanceService;
import com.dorrerel.cryptoalert.utils.SignatureUtils;

import org.junit.Test;

import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;

public class RestTest extends AppTestBase {

    @Test
    public void restOfBothInterfacesWorkThroughTheServiceGenerators() throws Exception {
        BinanceService binance = BinanceServiceGenerator.createService(BinanceService.class);
        answer(200, "{\"serverTime\":1700000000000}");
        // A serverTime of 1700000000000 must read back as exactly 1.7e12, since the delta is 0.
        assertEquals(1.7e12, binance.getServerTime().execute().body().getServerTime(), 0);
        answer(200, "{\"symbol\":\"BTCUSDT\",\"price\":\"10500.50000000\"}");
        // The price arrives as the string "10500.50000000" and must parse to the float 10500.5.
        assertEquals(10500.5f, binance.getPrice("BTCUSDT").execute().body().getPrice(), 0f);
        assertEquals("/api/v1/time", server.takeRequest().getPath());
        assertEquals("/api/v3/ticker/price?symbol=BTCUSDT", server.takeRequest().getPath());

        answer(200, "[" + OrderTest.orderJson(9, "ETHUSDT", "PARTIALLY_FILLED") + "]");
        // The signature covers this exact string, and the recorded path is later compared with it.
        // getOpenOrder must therefore put symbol, recvWindow and timestamp on the wire in this
        // order.
        String query = "symbol=ETHUSDT&recvWindow=5000&timestamp=123";
        List<Order> orders = binance.getOpenOrder("key", "ETHUSDT", 5000L, 123L, SignatureUtils.encode("secret", query)).execute().body();
        assertEquals(9L, (long) orders.get(0).getOrderId());
        assertEquals(0.01f, orders.get(0).getExecutedQty(), 0f);
        OrderTest.assertSigned(server.takeRequest(), "/api/v3/openOrders?" + query);

        AlertService alert = ServiceGenerator.createService(AlertService.class);
        answer(200, "{\"code\":\"OK\"}");
        assertEquals("OK", alert.checkRegister("tok").execute().body().getCode());
        assertEquals("/api/v1/binanceservice/check-register/tok", server.takeRequest().getPath());
        answer(200, "{\"code\":\"OK\"}");
        PriceConfigModel config = new PriceConfigModel("BTCUSDT", true, 1f, 2f, "l", "h", 3, 4);
        assertEquals("OK", alert.updateConfig("tok", config).execute().body().getCode());
        RecordedRequest request = server.takeRequest();
        assertEquals("/api/v1/binanceservice/update-config/tok", request.getPath());
        // Floats serialize as 1.0 and 2.0, and the fields follow the model's order, with enabled
        // right after symbol.
        assertEquals("{\"symbol\":\"BTCUSDT\",\"enabled\":true,\"low_price\":1.0,\"high_price\":2.0,\"low_price_message\":\"l\","
                + "\"high_price_message\":\"h\",\"time_interval\":3,\"show_decimal\":4}", request.getBody().readUtf8());
    }
}
