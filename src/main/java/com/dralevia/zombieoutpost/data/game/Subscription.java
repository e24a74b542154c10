/*
 * Lists the subscription passes, each with a string id, a UI style supplied on demand and an
 * optional listener for side effects. A static map resolves ids back to constants, while titles
 * and data are fetched on every call from the global GameData subscription data. Callers trigger a
 * listener through the run methods, which do nothing for passes without one. The listeners grant
 * or remove rewards through payload grants and the MissionsManager and PerkManager services looked
 * up from API.
 */
package com.dralevia.zombieoutpost.data.game;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.utils.Supplier;
import com.dralevia.zombieoutpost.data.game.subs.ASubscriptionData;
import com.dralevia.zombieoutpost.data.game.subs.EliteSubscriptionData;
import com.dralevia.zombieoutpost.data.game.subs.MissionsSubscriptionData;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.perks.PerkManager;
import com.dralevia.zombieoutpost.logic.shop.AvatarPayload;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;
import com.dralevia.zombieoutpost.logic.shop.FramePayload;
import com.dralevia.zombieoutpost.logic.shop.TitlePayload;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.SubscriptionStyle;

public enum Subscription {
    /**
     * Styles are supplied rather than stored, so SubscriptionStyle is read only when getStyle is
     * called.
     */
    LOOTING_PASS("looting-pass", () -> SubscriptionStyle.LOOTING_PASS, null),
    MISSIONS_PASS("missions-pass", () -> SubscriptionStyle.MISSIONS_PASS, new ActivationListener() {
        @Override
        public void onDeactivation() {
            // On cancellation, the special avatar tied to the missions pass is removed by the name
            // in its payload.
            AvatarPayload specialAvatarPayload = GameData.get().getSubscriptionsData().getMissionsSubscriptionData().getSpecialAvatarPayload();
            MissionsManager missionsManager = API.get(MissionsManager.class);
            missionsManager.safeRemoveAvatar(specialAvatarPayload.getName());
        }

        @Override
        public void onPurchaseActivation() {
            MissionsSubscriptionData missionsSubscriptionData = GameData.get().getSubscriptionsData().getMissionsSubscriptionData();
            CurrencyPayload zombieHuntVoucherPayload = new CurrencyPayload();
            zombieHuntVoucherPayload.setType(CustomCurrency.ZOMBIE_HUNT_VOUCHER);
            zombieHuntVoucherPayload.setCurrencyAmount(missionsSubscriptionData.getZombieHuntLimitIncrease());
            zombieHuntVoucherPayload.setOrigin("missions-pass-subscription-immediate");
            zombieHuntVoucherPayload.setOriginType("iap");
            zombieHuntVoucherPayload.silentGrant();

            CurrencyPayload fightVouchers = new CurrencyPayload();
            fightVouchers.setType(CustomCurrency.FIGHT_VOUCHER);
            fightVouchers.setCurrencyAmount(missionsSubscriptionData.getArenaVoucherLimitIncrease());

            fightVouchers.setOrigin("missions-pass-subscription-immediate");
            fightVouchers.setOriginType("iap");
            fightVouchers.silentGrant();
        }
    }),

    AD_TICKET_PASS("ad-ticket-pass", () -> SubscriptionStyle.AD_TICKET_PASS, new ActivationListener() {
        @Override
        public void onDeactivation() {
            // On cancellation, the special title tied to this pass is removed by the name in its
            // payload.
            TitlePayload specialTitlePayload = GameData.get().getSubscriptionsData().getAdTicketSubscriptionData().getSpecialTitlePayload();
            MissionsManager missionsManager = API.get(MissionsManager.class);
            missionsManager.safeRemoveTitle(specialTitlePayload.getName());
        }

    }),

    ELITE_PASS("elite-pass", () -> SubscriptionStyle.ELITE_PASS, new ActivationListener() {
        @Override
        public void onActivation() {
            // Grants the revenue perk each time activation logic runs, and deactivation below
            // turns the same perk off by name.
            GameData.get().getSubscriptionsData().getEliteSubscriptionData().getRevenuePerkPayload().silentGrant();
        }

        @Override
        public void onDeactivation() {
            // Removes the special frame, then deactivates the revenue perk by the name of the perk
            // in the same payload that activation grants.
            EliteSubscriptionData eliteSubscriptionData = GameData.get().getSubscriptionsData().getEliteSubscriptionData();
            FramePayload specialFramePayload = eliteSubscriptionData.getSpecialFramePayload();
            MissionsManager missionsManager = API.get(MissionsManager.class);
            missionsManager.safeRemoveFrame(specialFramePayload.getName());

            // Revenue perk for elite pass cancellation
            String perkName = eliteSubscriptionData.getRevenuePerkPayload().getPerkData().getName();
            PerkManager perkManager = API.get(PerkManager.class);
            perkManager.deActivateExternalPermanentPerk(perkName);
        }
    }),

    /**
     * This pass has no style, so getStyle returns null, and its listener does nothing on
     * deactivation.
     */
    ARENA_PASS("arena-pass", () -> null, new ActivationListener() {
        @Override
        public void onDeactivation() {

        }
    }),
    /**
     * Passes with a null listener skip all three special logic hooks.
     */
    TRADING_PASS("trading-pass", () -> SubscriptionStyle.TRADING_PASS, null),
    FIGHTING_PASS("fighting-pass", () -> SubscriptionStyle.FIGHTING_PASS, null),
    FARMING_PASS("farming-pass", () -> SubscriptionStyle.FARMING_PASS, null),
    ;

    /**
     * Cached copy of values(), so callers avoid allocating a new array on each call.
     */
    public static final Subscription[] VALUES = Subscription.values();

    private final String id;
    private final Supplier<SubscriptionStyle> styleSupplier;

    private final ActivationListener activationListener;

    /**
     * Filled by the static block once all constants exist; ids must be unique, or a later constant
     * replaces an earlier one.
     */
    private static final ObjectMap<String, Subscription> idMap = new ObjectMap<>();

    static {
        Subscription[] values = Subscription.values();
        for (Subscription value : values) {
            idMap.put(value.getId(), value);
        }
    }

    public String getId() {
        return id;
    }

    Subscription(String id, Supplier<SubscriptionStyle> styleSupplier, ActivationListener activationListener) {
        this.id = id;
        this.styleSupplier = styleSupplier;
        this.activationListener = activationListener;
    }

    /**
     * Returns null for an unknown id.
     */
    public static Subscription fromId(String id) {
        return idMap.get(id);
    }

    public String getTitle() {
        return GameData.get().getSubscriptionsData().getSubscriptionData(this).getTitle();
    }

    public SubscriptionStyle getStyle() {
        return styleSupplier.get();
    }

    /**
     * Only onDeactivation must be implemented; the other two hooks do nothing by default.
     */
    public interface ActivationListener {
        default void onActivation() {

        }
        void onDeactivation();

        default void onPurchaseActivation() {

        }
    }

    public ASubscriptionData getData() {
        return GameData.get().getSubscriptionsData().getSubscriptionData(this);
    }

    /**
     * Each run method forwards to the listener hook of the same kind and does nothing when the
     * constant has no listener.
     */
    public void runDeactivationSpecialLogic() {
        if(activationListener != null) {
            activationListener.onDeactivation();
        }
    }

    public void runPurchaseActivationSpecialLogic() {
        if(activationListener != null) {
            activationListener.onPurchaseActivation();
        }
    }

    public void runActivationSpecialLogic() {
        if(activationListener != null) {
            activationListener.onActivation();
        }
    }
}
