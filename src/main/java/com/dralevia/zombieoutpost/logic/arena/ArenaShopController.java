/*
 * Drives the arena shop: picks an info dialog for each offer by the runtime class of its first
 * reward, and the dialog's confirm action starts a purchase. A purchase spends the offer's cost
 * through save data, grants the reward payload through the transaction manager, then records the
 * purchase count, closes the dialog and fires ArenaShopPurchasedEvent. Stock checks compare saved
 * purchase counts with the offer's stock amount. It also listens for rewarded-ad grants and, when
 * the placement matches the free-tooth cost SKU, grants a reusable tooth payload.
 */
package com.dralevia.zombieoutpost.logic.arena;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.AdRewardGrantedEvent;
import com.dralevia.engine.logic.ATransactionManager;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.arena.shop.ArenaShopData;
import com.dralevia.zombieoutpost.data.arena.shop.ArenaShopOfferData;
import com.dralevia.zombieoutpost.data.arena.shop.ArenaShopSaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.ArenaShopPurchasedEvent;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.shop.CharacterPayload;
import com.dralevia.zombieoutpost.logic.shop.ChestPayload;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;
import com.dralevia.zombieoutpost.logic.shop.MilitaryGearItemSkinPayload;
import com.dralevia.zombieoutpost.logic.shop.UndecidedItemPayload;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.arena.shop.info.ArenaDialogHandler;
import com.dralevia.zombieoutpost.ui.dialogs.arena.shop.info.ArenaShopBasicInfoArenaDialog;
import com.dralevia.zombieoutpost.ui.dialogs.arena.shop.info.ArenaShopCharacterInfoArenaDialog;
import com.dralevia.zombieoutpost.ui.dialogs.arena.shop.info.ArenaShopChestInfoArenaDialog;
import com.dralevia.zombieoutpost.ui.dialogs.arena.shop.info.ArenaShopMinimalGearInfoArenaDialog;
import com.dralevia.zombieoutpost.ui.dialogs.arena.shop.info.ArenaShopSkinInfoArenaDialog;

public class ArenaShopController implements EventListener {

    /**
     * Origin and origin type written onto qualifying rewards when an offer is paid in teeth or
     * golden teeth.
     */
    private static final String ARENA_SHOP_ORIGIN = "arena_shop";
    private static final String CURRENCY_ORIGIN_TYPE = "currency";

    /**
     * Keyed by exact payload class; the ARewardPayload entry serves as the fallback for any class
     * without its own handler.
     */
    private final ObjectMap<Class<?>, ArenaDialogHandler<?>> dialogMap = new ObjectMap<>();
    /**
     * One payload reused for every free-tooth grant; getTeethPayload sets its amount before
     * returning it.
     */
    private final RewardPayload teethPayload;

    public ArenaShopController() {
        register(ChestPayload.class, new ArenaDialogHandler<>(ArenaShopChestInfoArenaDialog.class));
        register(UndecidedItemPayload.class, new ArenaDialogHandler<>(ArenaShopMinimalGearInfoArenaDialog.class));
        register(MilitaryGearItemSkinPayload.class, new ArenaDialogHandler<>(ArenaShopSkinInfoArenaDialog.class));
        register(CharacterPayload.class, new ArenaDialogHandler<>(ArenaShopCharacterInfoArenaDialog.class));
        register(ARewardPayload.class, new ArenaDialogHandler<>(ArenaShopBasicInfoArenaDialog.class));


        CurrencyPayload currencyPayload = new CurrencyPayload();
        currencyPayload.setType(CustomCurrency.TOOTH);
        teethPayload = new RewardPayload();
        teethPayload.getRewards().add(currencyPayload);
        teethPayload.setOrigin("arena-shop-free-tooth");
        teethPayload.setOriginType("rv");

        EventModule eventModule = API.get(EventModule.class);
        eventModule.registerEventListener(this);
    }

    /**
     * A second registration for the same class replaces the earlier handler.
     */
    public void register(Class<?> clazz, ArenaDialogHandler<?> handler) {
        dialogMap.put(clazz, handler);
    }

    /**
     * Only the first reward of the offer picks the dialog and receives the source actor;
     * confirming in the dialog runs startTransaction for the whole offer.
     */
    public void showDialogForOffer(final ArenaShopOfferData offerData, Actor sourceActor, boolean primaryShopItem) {
        ARewardPayload rewardPayload = offerData.getRewardPayload().getRewards().first();
        rewardPayload.setSourceActor(sourceActor);
        ArenaDialogHandler<?> handler = getDialogHandler(rewardPayload.getClass());
        handler.setData(primaryShopItem, rewardPayload, offerData.getCost(), () -> startTransaction(offerData));
        DialogManager.show(handler.getDialog());

    }

    /**
     * The lookup matches the exact class with no superclass search, so a subclass of ChestPayload
     * that has no entry of its own gets the basic info dialog.
     */
    private ArenaDialogHandler<?> getDialogHandler(Class<? extends ARewardPayload> clazz) {
        if (!dialogMap.containsKey(clazz)) {
            return dialogMap.get(ARewardPayload.class);
        }
        return dialogMap.get(clazz);
    }

    /**
     * Metadata is stamped before the cost is spent so the granted rewards already carry it; the
     * grant runs inside the transaction callback, and transactionFinished only runs after the
     * grant completes.
     */
    public void startTransaction(final ArenaShopOfferData offerData) {
        final RewardPayload rewardPayload = offerData.getRewardPayload();
        if (isArenaCurrencyPurchase(offerData.getCost())) {
            applyArenaShopSourceMetadata(rewardPayload);
        }

        API.get(ASaveData.class).performTransaction(offerData.getCost(), "teeth", ARENA_SHOP_ORIGIN, new Runnable() {
            @Override
            public void run() {
                API.get(ATransactionManager.class).grantReward(rewardPayload, new Runnable() {
                    @Override
                    public void run() {
                        transactionFinished(offerData);
                    }
                }, false);
            }
        });
    }

    /**
     * A null cost counts as not an arena purchase; only TOOTH and GOLDEN_TOOTH qualify.
     */
    private boolean isArenaCurrencyPurchase(Cost<ICurrency> cost) {
        if (cost == null) {
            return false;
        }

        ICurrency currency = cost.getCurrency();
        return currency == CustomCurrency.TOOTH || currency == CustomCurrency.GOLDEN_TOOTH;
    }

    /**
     * Applies to every reward in the payload, not just the first one used for the dialog.
     */
    private void applyArenaShopSourceMetadata(RewardPayload rewardPayload) {
        if (rewardPayload == null) {
            return;
        }

        for (ARewardPayload reward : rewardPayload.getRewards()) {
            if (!shouldApplyArenaShopSourceMetadata(reward)) {
                continue;
            }
            reward.setOrigin(ARENA_SHOP_ORIGIN);
            reward.setOriginType(CURRENCY_ORIGIN_TYPE);
        }
    }

    /**
     * Chests always qualify; currency rewards qualify only for loot shovels, pet vouchers or
     * tactical vouchers, and every other reward keeps its existing origin.
     */
    private boolean shouldApplyArenaShopSourceMetadata(ARewardPayload rewardPayload) {
        if (rewardPayload == null) {
            return false;
        }

        if (rewardPayload instanceof ChestPayload) {
            return true;
        }

        if (!(rewardPayload instanceof CurrencyPayload)) {
            return false;
        }

        ICurrency currency = ((CurrencyPayload) rewardPayload).getType();
        return currency == CustomCurrency.LOOT_SHOVEL
                || currency == CustomCurrency.PET_VOUCHER
                || currency == CustomCurrency.TACTICAL_VOUCHER;
    }

    /**
     * Counts the purchase and saves it, closes the dialog whose handler matches the first reward's
     * class, then announces the purchase.
     */
    public void transactionFinished(ArenaShopOfferData offerData) {
        final ARewardPayload rewardPayload = offerData.getRewardPayload().getRewards().first();

        ArenaShopController shopController = API.get(ArenaShopController.class);

        shopController.registerPurchase(offerData.getId());

        DialogManager.close(getDialogHandler(rewardPayload.getClass()).getDialog());

        ArenaShopPurchasedEvent.fire(offerData);
    }

    /**
     * The amount is rewritten from shop data on every call, and the same payload instance is
     * returned each time.
     */
    public RewardPayload getTeethPayload() {
        ArenaShopData arenaShopData = API.get(GameData.class).getArenaShopData();
        ((CurrencyPayload) teethPayload.getRewards().first()).setCurrencyAmount(arenaShopData.getRwTokenGrantAmount() );
        return teethPayload;
    }

    public ArenaShopSaveData getShopSaveData() {
        return API.get(SaveData.class).get().getMissionsData().getArenaShopSaveData();
    }

    public ArenaShopData getShopData() {
        return GameData.get().getArenaShopData();
    }

    /**
     * Each call adds one to the saved count for the offer and writes save data at once.
     */
    public void registerPurchase(String offerId) {
        getShopSaveData().increment(offerId);
        API.get(SaveData.class).save();
    }

    /**
     * An unknown id gives false and unlimited stock gives true; otherwise, with a stock of 3,
     * counts of 0 to 2 give true and a count of 3 gives false.
     */
    public boolean inStock(String offerId) {

        ArenaShopOfferData offerData = getShopData().getOffer(offerId);
        if(offerData == null) return false;

        if(offerData.isUnlimitedStock()) return true;

        return getShopSaveData().getPurchasedAmount(offerId) < offerData.getStockAmount();
    }

    @EventHandler
    public void onAdRewardGrantedEvent(AdRewardGrantedEvent adRewardGrantedEvent) {
        // Only ad grants whose placement equals the SKU of the free-tooth cost lead to a reward.
        if(!adRewardGrantedEvent.getPlacement().equals(getShopData().getFreeToothCost().getSku())) return;

        RewardPayload rewardPayload = getTeethPayload();
        API.get(ATransactionManager.class).grantReward(rewardPayload, null);
    }

    /**
     * Remaining stock is the stock amount minus the saved count, for example 5 - 2 = 3.
     */
    public int getStockAmount(String offerId) {
        ArenaShopOfferData offerData = getShopData().getOffer(offerId);
        ArenaShopSaveData shopSaveData = getShopSaveData();
        return offerData.getStockAmount() - shopSaveData.getPurchasedAmount(offerId);
    }
}
