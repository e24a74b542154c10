/*
 * Lets purchases priced as store SKUs be paid in diamonds, converting a SKU price into diamond
 * units at 100 per price unit and checking the diamond balance in CustomCurrencyBank. It also
 * keeps a per-moniker count in save data of diamond offers bought. On core data ready, and again
 * whenever purchase info changes, it asks the game auth server for virtual currency status. Once
 * the response arrives it moves to the application thread, overwrites local currency balances and
 * queues pending diamond purchases not already on record.
 */
package com.dralevia.zombieoutpost.logic;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.EngineGameAdapter;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.engine.gameauth.GameAuthErrorCodes;
import com.dralevia.engine.gameauth.GameAuthHttpResponseCallback;
import com.dralevia.engine.gameauth.payloads.purchase.GameAuthPurchasePayload;
import com.dralevia.engine.gameauth.payloads.purchase.GameAuthVirtualCurrencyStatusResponse;
import com.dralevia.engine.gameauth.payloads.purchase.PurchaseInfoChangedEvent;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.platform.Sku;
import com.dralevia.engine.platform.billing.LocalPurchaseRecord;
import com.dralevia.engine.platform.billing.PurchaseRecords;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiamondBilling implements EventListener {

    /**
     * Diamonds are stored in hundredths of a price unit: a price of 4.99 becomes round(499.0) =
     * 499 stored diamonds, and 499 / 100 shows as 4.99.
     */
    private static final float SKU_TO_DIAMOND_RATE = 100f;
    private static final Logger log = LoggerFactory.getLogger(DiamondBilling.class);

    public DiamondBilling() {
        API.get(EventModule.class).registerEventListener(this);
    }

    public static boolean canPurchaseWithDiamonds(Cost<ICurrency> cost) {
        String nativeSku = cost.getSku();
        // missingSku covers both a null SKU and one absent from the game's SKU map, so the map
        // lookup below always finds an entry.
        if (missingSku(nativeSku)) {
            return false;
        }
        Sku gameSku = GameData.get().getSkuMap().get(nativeSku);
        // SKUs flagged IAP-only cannot be paid with diamonds, whatever the balance.
        if (gameSku.isIapOnly()) {
            return false;
        }
        return hasEnoughDiamonds(cost);
    }

    public static boolean hasEnoughDiamonds(Cost<ICurrency> cost) {
        if (missingSku(cost.getSku())) {
            return false;
        }
        // The bank amount is compared against the rounded diamond equivalent of the SKU price, so
        // an equal balance is enough.
        float requiredDiamondsCount = getEqualDiamondsForSku(cost.getSku());
        return CustomCurrencyBank.getAmount(CustomCurrency.DIAMOND) >= requiredDiamondsCount;
    }

    public static boolean missingSku(String nativeSku) {
        if (nativeSku == null) return true;
        return GameData.get().getSkuMap().get(nativeSku) == null;
    }

    public static float getPriceFromSkuName(String nativeSku) {
        // There is no null check here; the SKU must be present in the game's SKU map.
        return GameData.get().getSkuMap().get(nativeSku).getPrice();
    }

    public static float getDisplayedDiamondsForSku(String sku) {
        // Returns the raw price, which is already in display units, so it matches
        // getEqualDiamondsForSku / 100 up to rounding.
        return getPriceFromSkuName(sku);
    }

    public static int getEqualDiamondsForSku(String sku) {
        return Math.round(getPriceFromSkuName(sku) * SKU_TO_DIAMOND_RATE);
    }

    public static float getDisplayedDiamondsCount() {
        return getDisplayedDiamondsCount(CustomCurrencyBank.getAmount(CustomCurrency.DIAMOND));
    }

    public static float getDisplayedDiamondsCount(String nativeSku) {
        return getDisplayedDiamondsCount(getEqualDiamondsForSku(nativeSku));
    }

    public static float getDisplayedDiamondsCount(int diamonds) {
        // Float division back to display units: 250 stored diamonds show as 2.5.
        return diamonds / SKU_TO_DIAMOND_RATE;
    }

    public static int getDiamondOfferPurchaseCount(String moniker) {
        PlayerData playerData = API.get(SaveData.class).get();
        // A moniker never bought reads as 0.
        return playerData.getDiamondOfferPurchaseCount().get(moniker, 0);
    }

    public static void incrementDiamondOfferPurchaseCount(String moniker) {
        SaveData saveData = API.get(SaveData.class);
        PlayerData playerData = saveData.get();
        // Increments from a default of 0, and the save is written right away so the count survives
        // a restart.
        playerData.getDiamondOfferPurchaseCount().getAndIncrement(moniker, 0, 1);
        saveData.save();
    }

    public static boolean diamondsPurchased(String moniker) {
        return getDiamondOfferPurchaseCount(moniker) >= 1;
    }

    private void processVirtualCurrencies(GameAuthVirtualCurrencyStatusResponse.VirtualCurrencyStatus[] currencyBalances) {
        if (currencyBalances == null) {
            log.info("No currency balances");
            return;
        }

        for (GameAuthVirtualCurrencyStatusResponse.VirtualCurrencyStatus currencyBalance : currencyBalances) {
            // Server balances overwrite the local amount for each known currency and fire a change
            // event; unknown currency IDs are logged and skipped.
            ICurrency customCurrency = CustomCurrency.getCurrency(currencyBalance.getCurrency());
            if (customCurrency != null) {
                CustomCurrencyBank.setAmount(customCurrency, currencyBalance.getAmount());
                MissionCurrencyChangedEvent.fire(currencyBalance.getAmount(), customCurrency);
            } else {
                log.error("Failed to process virtual currency, no currency found for: {}", currencyBalance.getCurrency());
            }
        }
    }

    private void processPendingPurchases(GameAuthVirtualCurrencyStatusResponse.VirtualCurrencyPendingPurchase[] pendingPurchases) {
        if (pendingPurchases == null) {
            log.info("No pending purchases");
            return;
        }

        PurchaseRecords purchaseRecords = API.get(ASaveData.class).get().getPurchaseRecords();

        for (GameAuthVirtualCurrencyStatusResponse.VirtualCurrencyPendingPurchase pendingPurchase : pendingPurchases) {
            String orderId = pendingPurchase.getOrderId();

            // Orders already in the purchase records are skipped, so repeated status responses do
            // not queue the same order twice.
            if (purchaseRecords.hasRecordForOrderId(orderId)) {
                continue;
            }

            ObjectMap<String, String> params = API.get(ASaveData.class).getUserParams(EventModule.AnalyticsEventType.GSTAT);

            GameAuthPurchasePayload purchasePayload = GameAuthPurchasePayload.createPayload(pendingPurchase.getSku(), orderId, orderId, params);

            purchasePayload.getData().getData().setCustomSku(pendingPurchase.getCustomSku());
            purchasePayload.getData().setCurrency(pendingPurchase.getCurrency());

            LocalPurchaseRecord purchaseRecord = new LocalPurchaseRecord(purchasePayload);
            // Records are tagged DIAMOND and carry the custom SKU, then go into the pending list
            // rather than being granted here.
            purchaseRecord.setPurchaseType(LocalPurchaseRecord.PurchaseType.DIAMOND);
            purchaseRecord.setCustomSKUProduct(pendingPurchase.getCustomSku());

            purchaseRecords.addPendingRecord(purchaseRecord);
        }
    }

    /**
     * Purchase info changes rerun the same status request; the event argument is not used, so null
     * is passed.
     */
    @EventHandler
    public void onPlayerPurchaseInfoChanged(PurchaseInfoChangedEvent event) { coreDataReady(null); }

    @EventHandler
    public void coreDataReady(CoreDataReadyEvent event) {
        // Assumes the running application listener is an EngineGameAdapter, which owns the game
        // auth state machine.
        EngineGameAdapter gameAdapter = (EngineGameAdapter) Gdx.app.getApplicationListener();

        gameAdapter.getGameAuthStateMachine().getGameAuth().requestVirtualCurrencyStatus(new GameAuthHttpResponseCallback<GameAuthVirtualCurrencyStatusResponse>() {
            @Override
            public void onResponse(GameAuthVirtualCurrencyStatusResponse response) {
                GameAuthVirtualCurrencyStatusResponse.VirtualCurrencyStatus[] currencyBalances = response.getCurrencyBalances();
                GameAuthVirtualCurrencyStatusResponse.VirtualCurrencyPendingPurchase[] pendingPurchases = response.getPendingPurchases();

                // The HTTP callback may arrive off the render thread; postRunnable moves the bank
                // and save-record changes onto the libGDX application thread.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        // Balances are applied before pending purchases are queued.
                        processVirtualCurrencies(currencyBalances);
                        processPendingPurchases(pendingPurchases);
                    }
                });
            }

            @Override
            public void onFail(GameAuthVirtualCurrencyStatusResponse response, GameAuthErrorCodes gameAuthErrorCode, int responseCode) {
                // A failed request is only logged; nothing here retries it, and onRetry below does
                // nothing.
                log.error("Failed to load virtual currency status: {}, errorCode: {}", response, gameAuthErrorCode);
            }

            @Override
            public void onRetry(int retries) {
            }
        });
    }
}
