/*
 * Shows the user's price alert configurations, fetched from the alert backend with the token
 * stored under firebase_token and merged with those kept in preferences. When the activity is
 * created and the app is registered, getPriceConfigs fetches the server list, merges it with the
 * stored configs for the symbols in the resource array, saves the result, and hands it to whatever
 * PriceConfigFragment is then in main_frame. The sync menu item uploads the adapter's current
 * list, and the clear item has PrefUtils drop configs and shows what it returns. The adapter
 * starts empty and is both the display and the source for uploads. The host must be a MainActivity
 * implementing the listener, and its floating button is shown only while this view exists.
 */
package com.dorrerel.cryptoalert;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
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

import com.dorrerel.cryptoalert.model.PriceConfigModel;
import com.dorrerel.cryptoalert.rest.ErrorUtils;
import com.dorrerel.cryptoalert.rest.ServiceGenerator;
import com.dorrerel.cryptoalert.rest.model.ApiError;
import com.dorrerel.cryptoalert.rest.model.PriceConfig;
import com.dorrerel.cryptoalert.rest.model.Result;
import com.dorrerel.cryptoalert.rest.service.AlertService;
import com.dorrerel.cryptoalert.uisupport.PriceConfigRecyclerViewAdapter;
import com.dorrerel.cryptoalert.utils.PrefUtils;
import com.dorrerel.cryptoalert.utils.PriceConfigUtils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PriceConfigFragment extends Fragment {
    private OnListFragmentInteractionListener mListener;
    /**
     * Holds the list on screen; it starts empty and is the list the sync action uploads.
     */
    PriceConfigRecyclerViewAdapter viewAdapter;
    /**
     * Holds only the indefinite register prompt so onStop can dismiss it.
     */
    Snackbar snackbar;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.price_config_menu, menu);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle(R.string.price_config);
        // An unregistered app gets a prompt that stays until the fragment stops, since no fetch is
        // made for it.
        if (!PrefUtils.isRegisterStatus()) {
            if (getView() != null) {
                snackbar = Snackbar.make(getView(), R.string.toast_msg_require_register, Snackbar.LENGTH_INDEFINITE);
                snackbar.show();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (container != null) {
            // Clears whatever views the container already holds before this fragment's view is
            // added to it.
            container.removeAllViews();
        }
        View view = inflater.inflate(R.layout.fragment_priceconfig_list, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.price_config_list);
        // If the layout lacks this id, no adapter is created, and updateViewList depends on one
        // existing.
        if (recyclerView != null) {
            Context context = view.getContext();
            recyclerView.setLayoutManager(new LinearLayoutManager(context));

            // Starts empty; updateViewList fills it once the server response has been merged.
            viewAdapter = new PriceConfigRecyclerViewAdapter(new LinkedList<PriceConfigModel>(), mListener);
            recyclerView.setAdapter(viewAdapter);
        }
        return view;
    }

    /**
     * On API 22 and lower only this overload is called; newer versions use the Context overload,
     * and the version guard keeps the check from running twice.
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
        mListener = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fetches only when registered; otherwise onResume shows the register prompt instead.
        if (PrefUtils.isRegisterStatus()) {
            getPriceConfigs();
        }
        ((MainActivity) getActivity()).fab.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((MainActivity) getActivity()).fab.hide();
    }

    //Handle menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.action_sync_price_config:
                AlertService service = ServiceGenerator.createService(AlertService.class);
                SharedPreferences pref = getActivity().getSharedPreferences("binance_alert_settings", Context.MODE_PRIVATE);
                String token = pref.getString("firebase_token", "");
                // Without a token the sync does nothing, yet the item still counts as handled.
                if (!token.isEmpty()) {
                    // Uploads the list exactly as the adapter holds it, including local edits not
                    // yet saved to the server.
                    List<PriceConfigModel> priceConfigModels = viewAdapter.getPriceConfigList();
                    service.updateConfigs(token, priceConfigModels).enqueue(new Callback<Result>() {
                        @Override
                        public void onResponse(Call<Result> call, Response<Result> response) {
                            // A missing response, an empty body or a code other than OK all end in
                            // the same failure toast.
                            if (response == null) {
                                MyApp.showLongToast(R.string.toast_msg_failure);
                            } else if (response.isSuccessful()) {
                                Result result = response.body();
                                if (result == null) {
                                    MyApp.showLongToast(R.string.toast_msg_failure);
                                } else {
                                    if (result.getCode().equals("OK")) {
                                        MyApp.showShortToast(R.string.toast_msg_success);
                                    } else {
                                        MyApp.showShortToast(R.string.toast_msg_failure);
                                    }
                                }
                            } else {
                                MyApp.showShortToast(R.string.toast_msg_failure);
                                // The error body is parsed only for the log; the user sees the
                                // generic failure toast.
                                ApiError error = ErrorUtils.parseError(response);
                                Log.d("binance", error.getMessage());
                            }
                        }

                        @Override
                        public void onFailure(Call<Result> call, Throwable t) {
                            // Connection timeouts and refused connections get their own messages;
                            // any other failure falls back to a save error.
                            if (t instanceof SocketTimeoutException) {
                                MyApp.showShortToast(R.string.toast_msg_socket_timeout);
                            } else if (t instanceof ConnectException) {
                                MyApp.showShortToast(R.string.toast_msg_connect_exception);
                            } else {
                                MyApp.showShortToast(R.string.toast_msg_save_error);
                            }
                            t.printStackTrace();
                        }
                    });
                }
                result = true;
                break;
            case R.id.action_clear_disable_price_config:
                // The symbol list from resources decides which configs PrefUtils keeps.
                List<String> _symbols = Arrays.asList(MyApp.getContext().getResources().getStringArray(R.array.symbol_list));
                List<PriceConfigModel> list = PrefUtils.clearDisabledPriceConfigs(_symbols);
                updateViewList(list);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    public void updateViewList(List<PriceConfigModel> priceConfigModels) {
        Log.d("binance", "Update PriceConfig view list!");
        viewAdapter.setPriceConfigList(priceConfigModels);
        viewAdapter.notifyDataSetChanged();
        // An empty list gets a hint, so a blank screen is not mistaken for a load still in
        // progress.
        if (priceConfigModels.size() == 0) {
            if (getView() != null) {
                Snackbar.make(getView(), R.string.toast_msg_empty_price_config, Snackbar.LENGTH_LONG).setAction("action", null).show();
            }
        }
    }

    protected void getPriceConfigs() {
        SharedPreferences pref = getActivity().getSharedPreferences("binance_alert_settings", Context.MODE_PRIVATE);
        String token = pref.getString("firebase_token", "");
        // With no token there is nothing to fetch for, so the user is asked to register instead.
        if (token.isEmpty()) {
            View v = getView();
            if (v != null) {
                Snackbar.make(v, R.string.toast_msg_require_register, Snackbar.LENGTH_LONG)
                        .setAction("action", null).show();
            }
        } else {
            AlertService service = ServiceGenerator.createService(AlertService.class);
            service.getConfigs(token).enqueue(new Callback<List<PriceConfig>>() {
                @Override
                public void onResponse(Call<List<PriceConfig>> call, Response<List<PriceConfig>> response) {
                    // Retrofit delivers enqueue callbacks on the Android main thread, so the view
                    // can be updated here directly.
                    if (response.isSuccessful()) {
                        List<PriceConfig> _priceConfigs = response.body();
                        // Uses the application context because this fragment may already be
                        // detached when the response arrives.
                        SharedPreferences _pref = MyApp.getContext().getSharedPreferences("binance_alert_settings", Context.MODE_PRIVATE);
                        List<String> _symbols = Arrays.asList(MyApp.getContext().getResources().getStringArray(R.array.symbol_list));
                        List<PriceConfigModel> _priceConfigModels = PrefUtils.loadPriceConfigs(_pref, _symbols);
                        _priceConfigModels = PriceConfigUtils.mergeWithPriceConfig(_priceConfigModels, _priceConfigs);
                        // Saved before any UI work, so the merged list is kept even when no
                        // fragment is left to show it.
                        PrefUtils.savePriceConfigs(_pref, _priceConfigModels);
                        Activity activity = getActivity();
                        if (activity != null) {
                            FragmentManager mng = activity.getFragmentManager();
                            if (mng != null) {
                                // Looks up the fragment now in main_frame instead of using this
                                // one, which may have been replaced during the request; only a
                                // PriceConfigFragment found there is updated.
                                Fragment currentFrag = mng.findFragmentById(R.id.main_frame);
                                if (currentFrag instanceof PriceConfigFragment) {
                                    ((PriceConfigFragment) currentFrag).updateViewList(_priceConfigModels);
                                }
                            }
                        }
                    } else {
                        // Non-success responses carry an error body whose message is shown as a
                        // toast and logged.
                        ApiError error = ErrorUtils.parseError(response);
                        MyApp.showLongToast(error.getMessage());
                        Log.w("binance", error.getMessage());
                    }
                }

                @Override
                public void onFailure(Call<List<PriceConfig>> call, Throwable t) {
                    if (t instanceof SocketTimeoutException) {
                        MyApp.showShortToast(R.string.toast_msg_socket_timeout);
                    } else if (t instanceof ConnectException) {
                        MyApp.showShortToast(R.string.toast_msg_connect_exception);
                    } else if (t instanceof IllegalStateException) {
                        // For IllegalStateException the exception's own message is shown instead
                        // of a fixed string.
                        MyApp.showShortToast(t.getMessage());
                    } else {
                        MyApp.showShortToast(R.string.toast_msg_get_price_config_error);
                    }
                    t.printStackTrace();
                }
            });
        }
    }

    /**
     * Callback the host activity must implement; it is handed to the adapter so the adapter can
     * report a PriceConfigModel to the activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(PriceConfigModel item);
    }
}
