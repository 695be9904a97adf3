/*
 * Simulates order updates without a server, advancing the given list one step per call and
 * returning it. Trace: null gives two NEW orders with ids 1 and 2; the next call sets order 1 to
 * FILLED with executedQty 0.01; the next removes it; with one order left, later calls change
 * nothing.
 */
package com.dorrerel.cryptoalert.mock;

import com.dorrerel.cryptoalert.model.OrderModel;

import java.util.LinkedList;
import java.util.List;

public class OrderModels {
    static public List<OrderModel> getOrderModels(List<OrderModel> orderModels) {
        if (orderModels == null) {
            orderModels = new LinkedList<>();
            OrderModel orderModel1 = new OrderModel(1L, "BTCUSDT", "LIMIT", "SELL", "NEW", 11000.0f, 0.01f, 0.0f, "a1");
            orderModels.add(orderModel1);
            OrderModel orderModel2 = new OrderModel(2L, "ETHUSDT", "LIMIT", "SELL", "NEW", 1000.0f, 0.02f, 0.0f, "a2");
            orderModels.add(orderModel2);
        } else {
            if (orderModels.size() > 1) {
                OrderModel orderModel1 = orderModels.get(0);
                if (orderModel1.status.equals("NEW")) {
                    orderModel1.executedQty = 0.01f;
                    orderModel1.status = "FILLED";
                } else {
                    orderModels.remove(0);
                }
            }
        }
        return orderModels;
    }
}
