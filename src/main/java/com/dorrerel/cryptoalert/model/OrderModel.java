/*
 * Holds the app's view of one exchange order and reconciles a list of these with orders fetched
 * from the server. Order2Model updates matching models in place, blanks the status of models the
 * server no longer returns and appends models for new orders. previousStatus keeps each model's
 * status from before the sync so callers can compare the two, and an empty previousStatus marks a
 * newly added order. getNotifyTitle and getNotifyBody turn a model into notification text.
 */
package com.dorrerel.cryptoalert.model;

import com.dorrerel.cryptoalert.rest.model.Order;

import java.util.List;

public class OrderModel {
    static final long serialVersionUID = 42L;

    public Long orderId;
    public final String symbol;
    public final String type;
    public final String side;
    public String status;
    public final Float price;
    public Float origQty;
    public Float executedQty;
    public String clientId;
    public String previousStatus;
    public String priceFormat;

    public OrderModel(Long orderId, String symbol, String type, String side, String status, Float price, Float origQty, Float executedQty, String clientId) {
        this.orderId = orderId;
        this.symbol = symbol;
        this.type = type;
        this.side = side;
        this.status = status;
        this.price = price;
        this.origQty = origQty;
        this.executedQty = executedQty;
        this.clientId = clientId;
        // symbol must be non-null. BTCUSDT and ETHUSDT get no decimals, so 11000.0 formats as
        // "11000" with "%.0f"; every other symbol gets eight.
        if (symbol.equals("BTCUSDT") || symbol.equals("ETHUSDT")) {
            priceFormat = "%.0f";
        } else {
            priceFormat = "%.8f";
        }
    }

    public String getNotifyTitle() {
        return this.status + " " + this.symbol + " (" + this.type + ")";
    }

    public String getNotifyBody() {
        // Uses the Floats' default string form, not priceFormat, giving e.g. "SELL (0.01) 0.01
        // with price 11000.0".
        return this.side + " (" + this.executedQty + ") " + this.origQty + " with price " + this.price;
    }

    public static List<OrderModel> Order2Model(List<OrderModel> orderModels, List<Order> orders) {
        for (int i = 0; i < orderModels.size(); i++) {
            OrderModel orderModel = orderModels.get(i);
            orderModel.previousStatus = orderModel.status;
            Order order = findOrderById(orders, orderModel.orderId);
            if (order == null) {
                // Order not found among the server orders: clear its status
                orderModel.status = "";
            } else {
                orderModel.clientId = order.getClientOrderId();
                orderModel.status = order.getStatus();
                orderModel.executedQty = order.getExecutedQty();
            }
        }
        // This pass must follow the first: run earlier, the first pass would overwrite the empty
        // previousStatus of new models with their status. Because new models join the searched
        // list, a second server order with the same id is not added twice.
        for (int i = 0; i < orders.size(); i++) {
            Order order = orders.get(i);
            OrderModel m = findOrderModelById(orderModels, order.getOrderId());
            if (m == null) {
                OrderModel newModel = new OrderModel(order.getOrderId(), order.getSymbol(), order.getType(), order.getSide(),
                        order.getStatus(), order.getPrice(), order.getOrigQty(), order.getExecutedQty(), order.getClientOrderId());
                newModel.previousStatus = "";
                orderModels.add(newModel);
            }
        }
        return orderModels;
    }

    protected static Order findOrderById(List<Order> orders, Long id) {
        Order result = null;
        for (int i = 0; i < orders.size(); i++) {
            Order order = orders.get(i);
            if (order.getOrderId().equals(id)) {
                result = order;
                break;
            }
        }
        return result;
    }

    protected static OrderModel findOrderModelById(List<OrderModel> models, Long id) {
        OrderModel result = null;
        for (int i = 0; i < models.size(); i++) {
            OrderModel model = models.get(i);
            if (model.orderId.equals(id)) {
                result = model;
                break;
            }
        }
        return result;
    }

}
