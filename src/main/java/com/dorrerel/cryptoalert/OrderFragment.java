/*
 * Shows exchange orders kept in shared preferences, refreshes them from the exchange on request,
 * and drops finished ones. A refresh goes from the menu to updateOpenOrders, which signs a query
 * with the stored secret key and fetches open orders on an io thread. updateViewListByOrder then
 * merges them into the stored list, and a background pass asks the server for the status of each
 * order that has none. Back on the main thread the list is shown and saved, and the indefinite
 * snackbar shows the update time. The orderModels field is shared by the adapter, the merge and
 * the clear action, and the host must be a MainActivity implementing the listener interface.
 */
package com.dorrerel.cryptoalert;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dorrerel.cryptoalert.model.OrderModel;
import com.dorrerel.cryptoalert.rest.BinanceServiceGenerator;
import com.dorrerel.cryptoalert.rest.ErrorUtils;
import com.dorrerel.cryptoalert.rest.model.BinanceError;
import com.dorrerel.cryptoalert.rest.model.Order;
import com.dorrerel.cryptoalert.rest.service.BinanceService;
import com.dorrerel.cryptoalert.uisupport.BinanceOrderRecyclerViewAdapter;
import com.dorrerel.cryptoalert.utils.PrefUtils;
import com.dorrerel.cryptoalert.utils.SignatureUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.net.UnknownHostException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit2.HttpException;
import retrofit2.Response;

public class OrderFragment extends Fragment {

    /**
     * Callback the host activity must provide; it is handed to the adapter, so the adapter can
     * report an OrderModel back to the activity.
     */
    public static interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(OrderModel item);
    }

    private OnListFragmentInteractionListener mListener;
    /**
     * Time in ms of the last accepted open-orders request, used only to throttle updateOpenOrders
     * to one request per second; starting at 0 means the first request always passes.
     */
    Long timestamp = 0L;
    private Snackbar snackbar;
    private BinanceOrderRecyclerViewAdapter viewAdapter;
    /**
     * List the adapter shows; replaced by the stored list in onCreateView, by the merged list
     * after a refresh, and edited in place by clearFillAndCancel.
     */
    private List<OrderModel> orderModels = new LinkedList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public OrderFragment() {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.order_menu, menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).setActionBarTitle(R.string.order);
        SharedPreferences pref = getActivity().getSharedPreferences("binance_alert_settings", Context.MODE_PRIVATE);
        // Shows the last-update snackbar again each time the fragment resumes, but only if an
        // update time was ever stored.
        updateLastUpdateFromPref(pref);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_list, container, false);
        SharedPreferences pref = getActivity().getSharedPreferences("binance_alert_settings", Context.MODE_PRIVATE);
        // Reloaded from preferences whenever the view is created, so the list survives the view
        // being rebuilt.
        orderModels = PrefUtils.loadOrderModels(pref);
        // The adapter is created only when the layout root is itself a RecyclerView, and
        // updateViewList depends on this adapter existing.
        if (view instanceof RecyclerView) {
            viewAdapter = new BinanceOrderRecyclerViewAdapter(orderModels, mListener);
            Context context = view.getContext();
            RecyclerView recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(viewAdapter);
        }
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // The last-update snackbar is indefinite and would otherwise stay on screen after the
        // fragment stops.
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    /**
     * On API 22 and lower only this overload is called by the framework; on newer versions the
     * Context overload does the check, and the version guard keeps it from running twice.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (activity instanceof OnListFragmentInteractionListener) {
                mListener = (OnListFragmentInteractionListener) activity;
                setHasOptionsMenu(true);
            } else {
                // Fails at attach time so a host without the callback is caught at once rather
                // than at the first adapter callback.
                throw new RuntimeException(activity.toString()
                        + " must implement OnListFragmentInteractionListener");
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
            setHasOptionsMenu(true);
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference once detached.
        mListener = null;
    }

    //Handle menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_update_open_order:
                updateOpenOrders();
                result = true;
                break;
            case R.id.action_clear_fill_and_cancel:
                clearFillAndCancel();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Must run on the main thread because it notifies the adapter; it replaces both the field and
     * the adapter's data.
     */
    public void updateViewList(List<OrderModel> orderModels) {
        this.orderModels = orderModels;
        viewAdapter.setOrderModels(this.orderModels);
        viewAdapter.notifyDataSetChanged();
    }

    //Update list ui by new order list
    public void updateViewListByOrder(List<Order> orders) {
        // Merges the fetched open orders into the stored list first. The background step then
        // works on a copy of the merged list, so the main thread may change the list meanwhile.
        orderModels = OrderModel.Order2Model(orderModels, orders);
        final List<OrderModel> checkedModels = new LinkedList<>(orderModels);
        Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() {
                // The copy is shallow, so it holds the same OrderModel objects as orderModels;
                // statuses set in the background are therefore visible in orderModels when onNext
                // refreshes the view.
                updateClosedOrder(checkedModels);
                // RxJava 2 rejects a null from fromCallable, so a non-null value is returned; its
                // content is unused and only signals that the pass finished.
                return "";
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<String>() {
                    @Override
                    public void onNext(String s) {
                        // The callback can arrive after the fragment is detached, and then there
                        // is nothing to refresh.
                        if (getActivity() == null) {
                            return;
                        }
                        updateViewList(orderModels);
                        SharedPreferences pref = getActivity().getSharedPreferences("binance_alert_settings", Context.MODE_PRIVATE);
                        // Persists the statuses the background pass filled in, so they are kept
                        // across restarts.
                        PrefUtils.saveOrderModels(pref, orderModels);
                        updateLastUpdate(new Date());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the list is neither refreshed nor saved.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    //Update last update message
    public void updateLastUpdate(Date date) {
        String newTxt = String.format(getString(R.string.last_update, date, date));
        // Reuses the existing snackbar when there is one, so repeated refreshes update a single
        // message instead of stacking new ones; without a view nothing is shown.
        if (snackbar == null) {
            if (getView() != null) {
                snackbar = Snackbar.make(getView(), newTxt, Snackbar.LENGTH_INDEFINITE);
                snackbar.show();
            }
        } else {
            snackbar.setText(newTxt);
        }
    }

    //Update last update message from preference
    public void updateLastUpdateFromPref(SharedPreferences pref) {
        // Long.MIN_VALUE marks a time that was never stored, so any real timestamp is greater than
        // it.
        Long lastUpdate = pref.getLong("binance_last_update_order", Long.MIN_VALUE);
        if (lastUpdate > Long.MIN_VALUE) {
            if (getView() != null) {
                Date date = new Date(lastUpdate);
                String txt = String.format(getText(R.string.last_update).toString(), date, date);
                // Stored in the field so onStop can dismiss it and updateLastUpdate can change its
                // text.
                snackbar = Snackbar.make(getView(), txt, Snackbar.LENGTH_INDEFINITE);
                snackbar.show();
            }
        }
    }

    //Get order from binance server
    private void updateClosedOrder(List<OrderModel> orderModels) {
        // Runs on an io thread from updateViewListByOrder and blocks on one network call per
        // order.
        SharedPreferences pref = getActivity().getSharedPreferences("binance_alert_settings", Context.MODE_PRIVATE);
        String apiKey = pref.getString("binance_api_key", "");
        String secretKey = pref.getString("binance_secret_key", "");
        // Validity window in ms sent with each signed request, counted from its timestamp.
        Long recvWindow = 5000L;
        BinanceService service = BinanceServiceGenerator.createService(BinanceService.class);
        for (int i = 0; i < orderModels.size(); i++) {
            OrderModel _orderModel = orderModels.get(i);
            // Only orders with an empty status are queried, so an order is fetched until the
            // server has given it a status, and is then skipped on later refreshes.
            if (!_orderModel.status.isEmpty()) {
                continue;
            }
            String query, signature;
            // Each request gets its own fresh timestamp, because the timestamp is part of the
            // signed query.
            Long timestamp = System.currentTimeMillis();
            try {
                // The signature is computed over exactly these parameters, and the same values are
                // then passed to getOrder.
                query = "symbol=" + _orderModel.symbol + "&orderId=" + _orderModel.orderId +
                        "&recvWindow=" + recvWindow + "&timestamp=" + timestamp;
                signature = SignatureUtils.encode(secretKey, query);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            // An empty signature means signing produced nothing usable, so the order is skipped
            // instead of being sent unsigned.
            if (signature.isEmpty()) {
                continue;
            }
            try {
                // A blocking execute() is used because this runs off the main thread; on an error
                // response body() is null, the next line then throws, the catch below logs it, and
                // the order keeps its empty status for the next refresh.
                Order _serverOrder = service.getOrder(apiKey, _orderModel.symbol, _orderModel.orderId,
                        recvWindow, timestamp, signature).execute().body();
                _orderModel.status = _serverOrder.getStatus();
                _orderModel.executedQty = _serverOrder.getExecutedQty();
            } catch (Exception e) {
                Log.d("binance", "GET ORDER FROM BINANCE ERROR! " + e.getMessage());
            }
        }
    }

    //Get order from binance server
    private void updateOpenOrders() {
        // Called from the menu on the main thread; the keys are read fresh each time, so settings
        // changes apply at once.
        SharedPreferences pref = getActivity().getSharedPreferences("binance_alert_settings", Context.MODE_PRIVATE);
        String apiKey = pref.getString("binance_api_key", "");
        String secretKey = pref.getString("binance_secret_key", "");
        // Without both keys no request is made and the user is told why.
        if (apiKey.isEmpty() || secretKey.isEmpty()) {
            View v = getView();
            if (v != null) {
                Snackbar.make(v, R.string.toast_msg_update_order_error, Snackbar.LENGTH_LONG)
                        .setAction("action", null).show();
            }
            return;
        }
        BinanceService service = BinanceServiceGenerator.createService(BinanceService.class);
        Long _newTimestamp = System.currentTimeMillis();
        // Throttle: with timestamp 10000, a call at 10600 is below 11000 and is refused without
        // changing the field, while a call at 11200 passes and stores 11200.
        if (_newTimestamp < timestamp + 1000L) {
            MyApp.showShortToast(R.string.toast_msg_warning_request_rate_binance);
            return;
        } else {
            timestamp = _newTimestamp;
        }
        String query = "";
        String signature = "";
        Long recvWindow = 5000L;
        // Uses the timestamp just accepted by the throttle, so the signed value and the value sent
        // match.
        query = "recvWindow=" + recvWindow + "&timestamp=" + timestamp;
        try {
            signature = SignatureUtils.encode(secretKey, query);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("binance", "Signature: " + signature);
        // If encoding threw, the signature is still empty and no request is sent.
        if (signature.isEmpty()) {
            return;
        }
        if (snackbar != null) {
            // Replaces the last-update text while the request runs; onNext brings the time back
            // through updateLastUpdate, and onError brings it back from preferences.
            snackbar.setText(R.string.updating);
        }
        service.getRxOpenOrders(apiKey, recvWindow, timestamp, signature)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<List<Order>>() {
                    @Override
                    public void onNext(List<Order> orders) {
                        // A null list is only logged, and the snackbar keeps its updating text.
                        if (orders == null) {
                            Log.d("binance", "RETURN NULL");
                        } else {
                            updateViewListByOrder(orders);
                            Log.d("binance", "Result size: " + orders.size());
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        if (t instanceof HttpException) {
                            // HTTP errors carry an exchange error body, which is parsed so its
                            // message can be shown to the user.
                            HttpException exception = (HttpException) t;
                            Response response = exception.response();
                            BinanceError error = ErrorUtils.parseBinanceError(response);
                            Log.d("binance", "ERROR: " + error.getMsg());
                            MyApp.showLongToast(error.getMsg());
                        } else if (t instanceof UnknownHostException) {
                            MyApp.showLongToast(R.string.toast_msg_unknown_host_api_binance);
                        }
                        t.printStackTrace();
                        // The fragment may be detached by the time the error arrives; only then is
                        // the stored time skipped.
                        if (getActivity() != null) {
                            SharedPreferences pref = getActivity().getSharedPreferences("binance_alert_settings", Context.MODE_PRIVATE);
                            updateLastUpdateFromPref(pref);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Removes orders whose status is FILLED or CANCELED in any letter case, or empty, then saves
     * the shortened list and refreshes the view.
     */
    private void clearFillAndCancel() {
        for (int i = 0; i < orderModels.size(); i++) {
            if (orderModels.get(i).status.equalsIgnoreCase("FILLED") ||
                    orderModels.get(i).status.equalsIgnoreCase("CANCELED") ||
                    orderModels.get(i).status.isEmpty()) {
                orderModels.remove(i);
                // Steps back so the element that shifted into index i is also checked; for FILLED,
                // CANCELED, NEW, index 0 is removed twice and NEW then stays at 0.
                i--;
            }
        }
        SharedPreferences pref = getActivity().getSharedPreferences("binance_alert_settings", Context.MODE_PRIVATE);
        PrefUtils.saveOrderModels(pref, orderModels);
        updateViewList(orderModels);
    }
}
