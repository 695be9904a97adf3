/*
 * Background refresh of the user's stored orders against the exchange. doInBackground loads saved
 * order models and API credentials from private preferences, fetches all open orders with a signed
 * request, and merges them into the models through OrderModel.Order2Model. It then queries details
 * for each model whose status is still empty and saves the list back. The orderModels field
 * carries that list to onPostExecute on the main thread, which posts a notification for each model
 * whose status differs from its previous status. The returned string is null on success or when
 * credentials are missing, otherwise an error message.
 */
package com.dorrerel.cryptoalert.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.dorrerel.cryptoalert.MyApp;
import com.dorrerel.cryptoalert.model.OrderModel;
import com.dorrerel.cryptoalert.rest.BinanceServiceGenerator;
import com.dorrerel.cryptoalert.rest.ErrorUtils;
import com.dorrerel.cryptoalert.rest.model.BinanceError;
import com.dorrerel.cryptoalert.rest.model.Order;
import com.dorrerel.cryptoalert.rest.service.BinanceService;
import com.dorrerel.cryptoalert.utils.NotificationUtils;
import com.dorrerel.cryptoalert.utils.PrefUtils;
import com.dorrerel.cryptoalert.utils.SignatureUtils;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class UpdateOrderTask extends AsyncTask<Void, Void, String> {
    /**
     * Assigned at the start of doInBackground, so it is set on every return path before
     * onPostExecute reads it.
     */
    private List<OrderModel> orderModels;

    @Override
    protected String doInBackground(Void... voids) {
        SharedPreferences prefs = MyApp.getContext().getSharedPreferences(
                "binance_alert_settings", Context.MODE_PRIVATE);

        orderModels = PrefUtils.loadOrderModels(prefs);
        String errRetMsg = null;

        String apiKeyStr = prefs.getString("binance_api_key", "");
        String secretKeyStr = prefs.getString("binance_secret_key", "");

        // Without both keys nothing is fetched or saved and null is returned, so the loaded models
        // pass to onPostExecute unchanged.
        if (!apiKeyStr.isEmpty() && !secretKeyStr.isEmpty()) {
            BinanceService binanceService =
                    BinanceServiceGenerator.createService(BinanceService.class);

            Long timeStamp = System.currentTimeMillis();
            Long recvWindow = 5000L;
            // Must match the query Retrofit builds. For example,
            // "recvWindow=5000&timestamp=1700000000000" is what gets signed.
            String totalParamsStr = "recvWindow=" + recvWindow
                    + "&timestamp=" + timeStamp;

            String signatureStr = "";
            try {
                signatureStr = SignatureUtils.encode(secretKeyStr, totalParamsStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("binance", "Signature: " + signatureStr);
            // An empty signature means encode failed; the task returns null without fetching, so
            // no error message reaches the caller.
            if (signatureStr.isEmpty()) {
                return errRetMsg;
            }
            Call<List<Order>> callForOpenOrder =
                    binanceService.getOpenOrder(apiKeyStr, recvWindow, timeStamp, signatureStr);

            List<Order> newOrder = new LinkedList<>();
            try {
                Response<List<Order>> res = callForOpenOrder.execute();
                try {
                    // Exceptions thrown by ErrorUtils itself are swallowed and the body is used as
                    // is.
                    BinanceError error = ErrorUtils.parseBinanceError(res);
                    if (error != null) {
                        return error.getMsg();
                    }
                } catch (Exception e) {

                }

                newOrder = res.body();

            } catch (IOException e) {
                e.printStackTrace();
                return "Error while fetching open order!";
            }

            // Replaces orderModels with the merged list, which the detail loop, the save and
            // onPostExecute then use.
            orderModels = OrderModel.Order2Model(orderModels, newOrder);

            // Fetch details only for orders whose status is still unknown
            for (int i = 0; i < orderModels.size(); i++) {
                OrderModel _orderModel = orderModels.get(i);

                if (!_orderModel.status.isEmpty()) {
                    continue;
                }

                // A fresh timestamp per request; the signed string follows getOrder's parameter
                // order, e.g. symbol=ETHBTC&orderId=7&recvWindow=5000&timestamp=1700000000500.
                timeStamp = System.currentTimeMillis();
                try {
                    totalParamsStr = "symbol=" + _orderModel.symbol
                            + "&orderId=" + _orderModel.orderId
                            + "&recvWindow=" + recvWindow
                            + "&timestamp=" + timeStamp;
                    signatureStr = SignatureUtils.encode(secretKeyStr, totalParamsStr);

                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }

                if (signatureStr.isEmpty()) {
                    continue;
                }

                try {
                    Call<Order> callOrderDetail = binanceService.getOrder(
                            apiKeyStr, _orderModel.symbol, _orderModel.orderId,
                            recvWindow, timeStamp, signatureStr);

                    Response<Order> res = callOrderDetail.execute();


                    // On an error response Retrofit gives a null body, the dereference throws and
                    // is caught below, and the status stays empty so the next run queries this
                    // order again.
                    Order _serverOrder = res.body();
                    _orderModel.status = _serverOrder.getStatus();
                    _orderModel.executedQty = _serverOrder.getExecutedQty();

                } catch (Exception e) {
                    Log.d("binance", "GET ORDER FROM BINANCE ERROR! " + e.getMessage());
                }
            }

            // Reached only when credentials were present and the open-order fetch succeeded; every
            // earlier return skips saving.
            PrefUtils.saveOrderModels(prefs, orderModels);

            Log.d("binance", "Complete Do in background Execute!");
        }
        return errRetMsg;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);


        for (int i = 0; i < orderModels.size(); i++) {
            OrderModel _orderModel = orderModels.get(i);
            // An unchanged status posts nothing; a changed one posts a notification with the
            // model's title, body and orderId.
            if (_orderModel.previousStatus.equals(_orderModel.status)) {
                continue;
            }

            String title = _orderModel.getNotifyTitle();
            String body = _orderModel.getNotifyBody();
            NotificationUtils.createUpdateOrderNotification(title, body, _orderModel.orderId);
        }
        Log.d("binance", "onPostExecute completed!");
    }
}
