/*
 * Stores app data in SharedPreferences as Gson JSON. Each price config gets its own key,
 * "prices-list-" followed by its symbol. All orders are kept together as one JSON array under a
 * single key. Some methods take the preferences from the caller, while others read
 * MyApp.getPref(). Every write uses commit(), which saves to disk before returning and is why the
 * apply() lint warning is suppressed.
 */
package com.dorrerel.cryptoalert.utils;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorrerel.cryptoalert.MyApp;
import com.dorrerel.cryptoalert.model.OrderModel;
import com.dorrerel.cryptoalert.model.PriceConfigModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("ApplySharedPref")
public class PrefUtils {
    private static final String PREFIX_PRICES_KEY = "prices-list-";
    private static final String PREF_ORDER_MODEL = "order-model-list";

    /*
        Binance
     */
    public static List<PriceConfigModel> loadPriceConfigs(SharedPreferences pref, List<String> symbols) {
        List<PriceConfigModel> priceConfigModels = new ArrayList<>();
        for (int i = 0; i < symbols.size(); ++i) {
            String key = PREFIX_PRICES_KEY + symbols.get(i);
            String json_data = pref.getString(key, "");
            if (!json_data.isEmpty()) {
                Gson gson = new Gson();
                PriceConfigModel priceConfigModel = gson.fromJson(json_data, PriceConfigModel.class);
                priceConfigModels.add(priceConfigModel);
            }
        }
        return priceConfigModels;
    }

    /**
     * All puts go through one editor and one commit, so the whole batch is written together. Keys
     * for symbols not in the list are left as they are, and if two models share a symbol, the last
     * one wins.
     */
    public static void savePriceConfigs(SharedPreferences pref, List<PriceConfigModel> priceConfigModels) {
        SharedPreferences.Editor editor = pref.edit();
        Gson gson = new Gson();
        for (PriceConfigModel _priceConfigModel : priceConfigModels) {
            String json_data = gson.toJson(_priceConfigModel, PriceConfigModel.class);
            editor.putString(PREFIX_PRICES_KEY + _priceConfigModel.symbol, json_data);
        }
        editor.commit();
    }

    /**
     * Returns null when nothing is stored for the symbol, so callers must check for it.
     */
    public static PriceConfigModel getPriceConfig(SharedPreferences pref, String symbol) {
        String key = PREFIX_PRICES_KEY + symbol;
        PriceConfigModel priceConfigModel;
        String json_data = pref.getString(key, "");
        if (json_data.isEmpty())
            priceConfigModel = null;
        else {
            Gson gson = new Gson();
            priceConfigModel = gson.fromJson(json_data, PriceConfigModel.class);
        }
        return priceConfigModel;
    }

    /**
     * Overwrites only the entry for this model's symbol.
     */
    public static void updatePriceConfig(SharedPreferences pref, PriceConfigModel priceConfigModel) {
        Gson gson = new Gson();
        String json_data = gson.toJson(priceConfigModel, PriceConfigModel.class);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PREFIX_PRICES_KEY + priceConfigModel.symbol, json_data);
        editor.commit();
    }



    /**
     * The stored JSON is read as an ArrayList, and an empty LinkedList is returned when nothing is
     * stored, so callers always get a list they can change.
     */
    public static List<OrderModel> loadOrderModels(SharedPreferences pref) {
        List<OrderModel> result;
        String json_str = pref.getString(PREF_ORDER_MODEL, "");
        if (json_str.isEmpty()) {
            result = new LinkedList<>();
        } else {
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<OrderModel>>() {}.getType();
            result = gson.fromJson(json_str, listType);
        }

        return result;
    }

    public static void saveOrderModels(SharedPreferences pref, List<OrderModel> orderModels) {
        SharedPreferences.Editor editor = pref.edit();
        Gson gson = new Gson();
        String json_str = gson.toJson(orderModels);
        editor.putString(PREF_ORDER_MODEL, json_str);
        // Each save also records the current time in milliseconds, even when the list is empty.
        editor.putLong("binance_last_update_order", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Removes only the order list; the saved-time value is kept.
     */
    public static void clearOrderModels(SharedPreferences pref) {
        SharedPreferences.Editor editor = pref.edit();
        editor.remove(PREF_ORDER_MODEL);
        editor.commit();
    }


    /**
     * Returns false until the flag has been stored.
     */
    public static boolean isEnabledCheckOrders() {
        SharedPreferences pref = MyApp.getPref();
        return pref.getBoolean("binance_enabled", false);
    }

    public static void updateRegisterStatus(boolean isRegister) {
        SharedPreferences pref = MyApp.getPref();
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("register-alert-service", isRegister);
        editor.commit();
    }

    public static boolean isRegisterStatus() {
        SharedPreferences pref = MyApp.getPref();
        return pref.getBoolean("register-alert-service", false);
    }

    /**
     * Uses the app-wide preferences. It drops any stored config that deserializes to null or has
     * enabled set to false, and returns the enabled ones in the order of the symbols. All removals
     * go into one commit at the end.
     */
    public static List<PriceConfigModel> clearDisabledPriceConfigs(List<String> symbols) {
        SharedPreferences pref = MyApp.getPref();
        SharedPreferences.Editor editor = pref.edit();
        List<PriceConfigModel> priceConfigModels = new ArrayList<>();
        for (int i = 0; i < symbols.size(); ++i) {
            String key = PREFIX_PRICES_KEY + symbols.get(i);
            String json_data = pref.getString(key, "");
            if (!json_data.isEmpty()) {
                Gson gson = new Gson();
                PriceConfigModel priceConfigModel = gson.fromJson(json_data, PriceConfigModel.class);
                if (priceConfigModel == null || !priceConfigModel.enabled) {
                    editor.remove(key);
                } else {
                    priceConfigModels.add(priceConfigModel);
                }
            }
        }
        editor.commit();
        return priceConfigModels;
    }

}
