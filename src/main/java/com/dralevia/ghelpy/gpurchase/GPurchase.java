/*
 * Singleton facade that forwards in-app purchase calls to ApiWrapper: currency rate lookup,
 * purchase validation, validation with logging, and subscription lookup. The two validation
 * methods first pack their arguments into request models, and the other two pass them straight on.
 * Results reach the caller only through the supplied GHelpyApiCallback.
 */
package com.dralevia.ghelpy.gpurchase;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.ghelpy.ApiWrapper;
import com.dralevia.ghelpy.GHelpyApiCallback;
import com.dralevia.ghelpy.model.CurrencyRateResponse;
import com.dralevia.ghelpy.model.PurchaseValidateAndLogRequest;
import com.dralevia.ghelpy.model.PurchaseValidateRequest;
import com.dralevia.ghelpy.model.PurchaseValidateResponse;
import com.dralevia.ghelpy.model.SubscriptionGetResponse;
import com.dralevia.ghelpy.model.ValidateAndLogResponse;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class GPurchase {

    private static GPurchase instance;

    /**
     * Lazy creation on first call; the private constructor makes this the only way to get an
     * instance.
     */
    public static GPurchase getInstance() {
        if(instance == null) {
            instance = new GPurchase();
        }
        return instance;
    }

    private GPurchase() {
    }

    public void getCurrencyRate(String baseCurrency, String targetCurrency, final GHelpyApiCallback<CurrencyRateResponse>callback) {
        ApiWrapper.getCurrencyRate(baseCurrency, targetCurrency, callback);
    }


    public void validatePurchase(String sku, String purchaseToken, String platform, float price, String currency, final GHelpyApiCallback<PurchaseValidateResponse>callback) {
        // The price becomes a BigDecimal that holds the float's exact binary value. So 0.5f stays
        // 0.5, but 0.1f becomes a long decimal slightly off 0.1.
        PurchaseValidateRequest purchaseValidateRequest = new PurchaseValidateRequest()
                .sku(sku)
                .purchaseToken(purchaseToken)
                .platform(platform)
                .price(new BigDecimal(price))
                .currency(currency);
        ApiWrapper.validatePurchase(purchaseValidateRequest, callback);
    }


    public void validateAndLogPurchase(String sku, String purchaseToken, String platform, float price, String currency, String productType, ObjectMap<String, Object> userParams, final GHelpyApiCallback<ValidateAndLogResponse>callback) {
        // Copies the libGDX ObjectMap into a java.util.HashMap for the request model. userParams
        // must be non-null, and an empty one gives an empty params map.
        Map<String, Object> params = new HashMap<>();
        for(ObjectMap.Entry<String, Object> entry : userParams) {
            params.put(entry.key, entry.value);
        }
        PurchaseValidateAndLogRequest purchaseValidateAndLogRequest = new PurchaseValidateAndLogRequest()
                .sku(sku)
                .purchaseToken(purchaseToken)
                .platform(platform)
                .price(new BigDecimal(price))
                .currency(currency)
                .userParams(params)
                .productType(productType);
        ApiWrapper.validatePurchaseAndLog(purchaseValidateAndLogRequest, callback);
    }


    public void getSubscriptionInfo(String sku, String purchaseToken, String platform, final GHelpyApiCallback<SubscriptionGetResponse>callback) {
        ApiWrapper.getSubscriptionInfo(sku, purchaseToken, platform, callback);
    }

}
