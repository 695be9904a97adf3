/*
 * Combines price configs fetched through the rest model with configs already stored locally,
 * keeping one entry per symbol.
 */
package com.dorrerel.cryptoalert.utils;

import com.dorrerel.cryptoalert.model.PriceConfigModel;
import com.dorrerel.cryptoalert.rest.model.PriceConfig;

import java.util.LinkedList;
import java.util.List;

public class PriceConfigUtils {
    /**
     * Fetched configs come first and win on a symbol clash; stored ones are appended only for
     * symbols not yet present. For example, fetched [BTC] and stored [BTC, ETH] give [new BTC,
     * stored ETH]. Repeated symbols inside the fetched list are all kept, because the first loop
     * does not check them. The symbol lookup walks a linked list each time.
     */
    public static List<PriceConfigModel> mergeWithPriceConfig(List<PriceConfigModel> priceConfigModels,
                                                              List<PriceConfig> priceConfigs) {
        List<PriceConfigModel> result = new LinkedList<>();
        List<String> resultSymbol = new LinkedList<>();

        for (PriceConfig _priceConfig : priceConfigs) {
            PriceConfigModel _newPC = new PriceConfigModel(_priceConfig);
            result.add(_newPC);
            resultSymbol.add(_newPC.symbol);
        }

        for (PriceConfigModel _priceConfigModel : priceConfigModels) {
            if (!resultSymbol.contains(_priceConfigModel.symbol)) {
                result.add(_priceConfigModel);
                resultSymbol.add(_priceConfigModel.symbol);
            }
        }

        return result;
    }
}
