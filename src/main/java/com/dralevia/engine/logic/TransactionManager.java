/*
 * Turns billing and ad events into granted rewards by looking up a RewardPayload registered per
 * SKU or ad placement. A purchase token from billing is remembered against its SKU. Consumable
 * (INAPP) purchases are then consumed, and the SKU's payload is granted only once the consume
 * completes. Other product types are acknowledged and only flag the player as a payer. Restores
 * and ad rewards grant straight from the map, and a SKU must be registered before its events
 * arrive or nothing is granted.
 */
package com.dralevia.engine.logic;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.FirstPurchaseEvent;
import com.dralevia.engine.events.list.AdRewardGrantedEvent;
import com.dralevia.engine.events.list.TransactionFinishForPayloadEvent;
import com.dralevia.engine.events.list.billing.PurchaseConsumeCompleteEvent;
import com.dralevia.engine.events.list.billing.PurchaseRestoredEvent;
import com.dralevia.engine.events.list.billing.PurchaseTokenGrantedEvent;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.platform.IBilling;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.platform.billing.ProductType;

import java.util.HashSet;

public class TransactionManager implements EventListener {

    /**
     * Payloads keyed by SKU and also by ad placement name, since onAdRewardGrantedEvent looks
     * placements up in this same map.
     */
    private ObjectMap<String, RewardPayload> skuPayloadMap;
    /**
     * SKUs whose payload is not granted on consume or restore; ad placements are not checked
     * against it.
     */
    private HashSet<String> skuIgnoreList;

    /**
     * Pending purchase tokens mapped to their SKU, filled when a token is granted and cleared for
     * a token when its consume completes.
     */
    private ObjectMap<String, String> tokenToSkuMap;

    private String placement;

    public TransactionManager () {
        skuPayloadMap = new ObjectMap<>();
        skuIgnoreList = new HashSet<>();
        tokenToSkuMap = new ObjectMap<>();

        placement = "shop";

        // Registering in the constructor means the @EventHandler methods below receive events as
        // soon as the instance exists.
        API.get(EventModule.class).registerEventListener(this);
    }

    private void fireTransactionFinishForPayload (RewardPayload payload) {
        TransactionFinishForPayloadEvent.fire(payload);
    }

    public void addIgnoreList (String sku) {
        skuIgnoreList.add(sku);
    }

    public String getPlacement () {
        return placement;
    }

    /**
     * Consumes the list from the front, and each reward's callback recurses on the rest, so
     * rewards run one after another and onFinish runs after the last one calls back. The caller's
     * array ends up empty, an empty array runs onFinish at once, and a reward that never calls
     * back stops the chain.
     */
    public void grantReward (Array<ARewardPayload> remainingRewards, Runnable onFinish) {
        if(!remainingRewards.isEmpty()) {
            ARewardPayload payload = remainingRewards.first();
            remainingRewards.removeIndex(0);

            payload.grantReward(new Runnable() {
                @Override
                public void run () {
                    grantReward(remainingRewards, onFinish);
                }
            });
        } else {
            if(onFinish != null) {
                onFinish.run();
            }
        }
    }

    public void grantReward (RewardPayload payload, Runnable runnable) {
        grantReward(payload, runnable, false);
    }

    public void grantReward (RewardPayload payload, Runnable runnable, boolean instant) {
        Array<ARewardPayload> tmp = new Array<>();

        // Copying into tmp keeps the payload's own reward list intact, because the chained
        // grantReward below removes entries as it goes.
        tmp.addAll(payload.getRewards());

        for (ARewardPayload rewardPayload : tmp) {
            // Every reward is applied up front with the restore flag and saved before the
            // step-by-step callbacks, so the state is stored even if the chain never finishes.
            rewardPayload.silentGrant(payload.isRestore());
        }

        API.get(ASaveData.class).save();

        // The default finish fires the transaction-finished event for this payload and then saves
        // a second time.
        if(runnable == null) {
            runnable = new Runnable() {
                @Override
                public void run () {
                    fireTransactionFinishForPayload(payload);

                    API.get(ASaveData.class).save();
                }
            };
        }

        // instant skips the per-reward grantReward callbacks and runs the finish straight away,
        // since silentGrant has already applied the rewards.
        if(instant) {
            runnable.run();
        } else {
            grantReward(tmp, runnable);
        }
    }


    @EventHandler
    public void onAdRewardGrantedEvent (AdRewardGrantedEvent event) {
        String placement = event.getPlacement();
        if(skuPayloadMap.containsKey(placement)) {
            grantReward(skuPayloadMap.get(placement), null);
        }
    }


    @EventHandler
    public void onPurchaseConsumeCompleteEvent (PurchaseConsumeCompleteEvent event) {
        String token = event.getPurchaseToken();
        // Tokens not recorded by onPurchaseTokenGrantedEvent are ignored, and removing the token
        // means a repeated consume event grants nothing.
        if(tokenToSkuMap.containsKey(token)) {
            String sku = tokenToSkuMap.get(token);
            tokenToSkuMap.remove(token);

            ASaveData saveData = API.get(ASaveData.class);
            // FirstPurchaseEvent fires only while the save data does not yet mark a payer, so it
            // fires once per save.
            if(!saveData.isPayer()) {
                FirstPurchaseEvent firstPurchaseEvent = API.get(EventModule.class).obtainFreeEvent(FirstPurchaseEvent.class);
                firstPurchaseEvent.setSku(sku);
                API.get(EventModule.class).fireEvent(firstPurchaseEvent);
            }
            saveData.setIsPayer(true);

            if(skuPayloadMap.containsKey(sku) && !skuIgnoreList.contains(sku)) {
                grantReward(skuPayloadMap.get(sku), null);
            }
        }
    }




    @EventHandler
    public void onPurchaseRestored (PurchaseRestoredEvent event) {
        String sku = event.getSku();
        if(skuPayloadMap.containsKey(sku) && !skuIgnoreList.contains(sku)) {
            grantReward(skuPayloadMap.get(sku), null);
        }
    }

    @EventHandler
    public void onPurchaseTokenGrantedEvent (PurchaseTokenGrantedEvent event) {
        tokenToSkuMap.put(event.getPurchaseToken(), event.getSku());


        String token = event.getPurchaseToken();
        IBilling billing = API.get(PlatformUtils.class).Billing();
        // INAPP purchases are consumed here and rewarded later in onPurchaseConsumeCompleteEvent.
        // Other types are acknowledged and set the payer flag, with no reward granted in this
        // method.
        if(event.getProductType() == ProductType.INAPP) {
            billing.consumePurchase(token);
        } else {
            billing.acknowledgePurchase(token);

            ASaveData saveData = API.get(ASaveData.class);
            if(!saveData.isPayer()) {
                FirstPurchaseEvent firstPurchaseEvent = API.get(EventModule.class).obtainFreeEvent(FirstPurchaseEvent.class);
                firstPurchaseEvent.setSku(event.getSku());
                API.get(EventModule.class).fireEvent(firstPurchaseEvent);
            }
            saveData.setIsPayer(true);
        }
    }


    public void register (String sku, RewardPayload product) {
        skuPayloadMap.put(sku, product);
    }

    public void setPlacement (String placement) {
        this.placement = placement;
    }
}
