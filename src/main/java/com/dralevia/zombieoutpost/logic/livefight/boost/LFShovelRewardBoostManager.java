/*
 * Lets the player claim a fixed loot-shovel reward through a rewarded ad from a live-fight boost
 * row. The config is read lazily, once, from the misc configs, and is accepted only when its
 * payload holds exactly one ScalableCurrencyPayload of type LOOT_SHOVEL; a shared Cost is then
 * built on first use. The row's button calls requestActivate, which passes that cost to SaveData
 * under SKU, and the shovels are granted later, when an AdRewardGrantedEvent with SKU as placement
 * reaches this listener. The constructor registers the instance with EventModule, so that module
 * must already be available.
 */
package com.dralevia.zombieoutpost.logic.livefight.boost;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.ads.AdUnits;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.SubCost;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.AdRewardGrantedEvent;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.ATransactionManager;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.engine.utils.Supplier;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.MiscConfigsData;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.ScalableCurrencyPayload;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.looting.LFShovelRewardBoostNotificationProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LFShovelRewardBoostManager implements EventListener {

    private static final Logger log = LoggerFactory.getLogger(LFShovelRewardBoostManager.class);

    public static final String SKU = "lf_shovel_reward_boost";

    private static final String COST_COOLDOWN_KEY = "lf-shovel-reward-boost-cooldown";
    private static final String COST_IDENTIFIER = "lf-shovel-reward-boost-limit";
    private static final String AD_UNIT_IDENTIFIER = "BOOST";

    /**
     * Fixed row state: it never reports itself active and hides the progress widget, so the row
     * acts as a repeatable claim button; its cost, click and texts all read from the enclosing
     * manager, which resolves the config on demand.
     */
    private final LFTimedBoostRowData rowWidgetData = new LFTimedBoostRowData() {
        @Override
        public boolean isActive() {
            return false;
        }

        @Override
        public float getMaxSeconds() {
            return 1f;
        }

        @Override
        public float getRemainingSeconds() {
            return 0f;
        }

        @Override
        public boolean shouldShowProgressWidget() {
            return false;
        }

        @Override
        public Drawable getIconDrawable() {
            return CustomCurrency.LOOT_SHOVEL.getDrawable();
        }

        @Override
        public String getTitleKey() {
            return I18NKeys.LOOT_SHOVELS.getKey();
        }

        @Override
        public String getDescriptionKey() {
            return I18NKeys.LF_SHOVEL_REWARD_BOOST_DIALOG_DESC.getKey();
        }

        @Override
        public Cost<ICurrency> getButtonCost() {
            // Null when the config is missing or invalid, so the row has no cost to show then.
            return getSharedCost();
        }

        @Override
        public Class<? extends ANotificationProvider> getNotificationProvider() {
            return LFShovelRewardBoostNotificationProvider.class;
        }

        @Override
        public Runnable getOnClick() {
            // Method reference bound to this manager, so each click runs requestActivate with its
            // checks.
            return LFShovelRewardBoostManager.this::requestActivate;
        }

        @Override
        public void updateDescription(ILabel label) {
            // Fills the description label with the shovel count, or "0" while no valid payload
            // exists.
            label.format(getRewardCountText());
        }

        @Override
        public CharSequence getAdditionalButtonText() {
            return I18NKeys.GET.getKey();
        }

        @Override
        public CharSequence getIconBottomRightText() {
            // Prefixes the count with x: a count text of 5 shows as x5.
            return MiscUtils.append("x", getRewardCountText()).toString();
        }

        @Override
        public Runnable getFreeButtonOnClick() {
            // The free-button members keep the shared defaults, so its click falls back to
            // getOnClick and it stays hidden.
            return LFTimedBoostRowData$_CC.$default$getFreeButtonOnClick(this);
        }

        @Override
        public String getFreeButtonTextKey() {
            return LFTimedBoostRowData$_CC.$default$getFreeButtonTextKey(this);
        }

        @Override
        public boolean shouldShowFreeButton() {
            return LFTimedBoostRowData$_CC.$default$shouldShowFreeButton(this);
        }
    };
    /**
     * Always hands out the same row instance, whose getters query the manager on each call.
     */
    private final Supplier<LFTimedBoostRowData> rowWidgetSupplier = () -> rowWidgetData;

    /**
     * Reward granted on each matching ad reward; it stays null unless resolveConfigIfNeeded
     * accepted the config.
     */
    private RewardPayload rewardPayload;
    /**
     * The single shovel reward inside rewardPayload, used only for its count text.
     */
    private ScalableCurrencyPayload shovelPayload;
    /**
     * Set before validation runs, so a rejected config is checked once and stays disabled for this
     * instance.
     */
    private boolean configResolved;
    private boolean configValid;
    /**
     * Built lazily by getSharedCost and then reused, so every caller shares one Cost instance.
     */
    private Cost<ICurrency> sharedCost;

    /**
     * Registration here is what routes AdRewardGrantedEvent to onAdRewardGrantedEvent.
     */
    public LFShovelRewardBoostManager() {
        API.get(EventModule.class).registerEventListener(this);
    }

    public Supplier<LFTimedBoostRowData> getRowWidgetSupplier() {
        return rowWidgetSupplier;
    }

    public boolean isConfigured() {
        resolveConfigIfNeeded();
        return configValid;
    }

    public Cost<ICurrency> getSharedCost() {
        resolveConfigIfNeeded();
        if (!configValid) {
            return null;
        }
        if (sharedCost == null) {
            sharedCost = createSharedCost();
        }
        return sharedCost;
    }

    /**
     * True only with a valid cost, with SaveData and ATransactionManager registered, and with the
     * cost out of cooldown.
     */
    public boolean canActivate() {
        Cost<ICurrency> cost = getSharedCost();
        return cost != null
                && API.get(SaveData.class) != null
                && API.get(ATransactionManager.class) != null
                && !cost.isInCooldown();
    }

    /**
     * Does nothing when the boost is unconfigured or not activatable; it grants nothing itself,
     * and the shovels arrive through onAdRewardGrantedEvent.
     */
    public void requestActivate() {
        Cost<ICurrency> cost = getSharedCost();
        if (cost == null) {
            return;
        }

        if (!canActivate()) {
            return;
        }

        SaveData saveData = API.get(SaveData.class);
        if (saveData == null) {
            return;
        }

        saveData.performSafeTransaction(cost, SKU, "mission");
    }

    private CharSequence getRewardCountText() {
        resolveConfigIfNeeded();
        if (shovelPayload == null) {
            return "0";
        }

        return shovelPayload.getCountText();
    }

    /**
     * Runs the checks at most once. Example: a payload with two rewards logs an error, clears
     * rewardPayload and leaves configValid false; because configResolved is already true, later
     * calls return at once and the boost stays off.
     */
    private void resolveConfigIfNeeded() {
        if (configResolved) {
            return;
        }

        configResolved = true;

        MiscConfigsData.ShovelRewardBoostConfig config = getConfiguredBoost();
        // An absent or unconfigured boost is disabled without logging.
        if (config == null || !config.isConfigured()) {
            return;
        }

        RewardPayload payload = config.getPayload();
        if (payload == null) {
            log.error("LF shovel reward boost disabled: payload missing.");
            return;
        }

        // The origin fields set below go on this new payload object, not on the config's own
        // instance.
        rewardPayload = new RewardPayload(payload);
        if (rewardPayload.getRewards().size != 1) {
            log.error("LF shovel reward boost disabled: payload must contain exactly one reward, got {}.", rewardPayload.getRewards().size);
            rewardPayload = null;
            return;
        }

        ARewardPayload reward = rewardPayload.getRewards().first();
        if (!(reward instanceof ScalableCurrencyPayload)) {
            log.error("LF shovel reward boost disabled: payload must use ScalableCurrencyPayload, got {}.",
                    reward == null ? "null" : reward.getClass().getSimpleName());
            rewardPayload = null;
            return;
        }

        ScalableCurrencyPayload scalableCurrencyPayload = (ScalableCurrencyPayload) reward;
        if (scalableCurrencyPayload.getType() != CustomCurrency.LOOT_SHOVEL) {
            log.error("LF shovel reward boost disabled: payload type must be LOOT_SHOVEL, got {}.",
                    scalableCurrencyPayload.getType());
            rewardPayload = null;
            return;
        }

        // Reached only when every check has passed; from here on isConfigured returns true and
        // getSharedCost builds a cost.
        rewardPayload.setOrigin(SKU);
        rewardPayload.setOriginType("rv");
        shovelPayload = scalableCurrencyPayload;
        configValid = true;
    }

    @EventHandler
    public void onAdRewardGrantedEvent(AdRewardGrantedEvent event) {
        // Ignores ad rewards for other placements; only events whose placement equals SKU belong
        // to this boost.
        if (event == null || !SKU.equals(event.getPlacement())) {
            return;
        }

        ATransactionManager transactionManager = API.get(ATransactionManager.class);
        // The config is not resolved here, so nothing is granted unless an earlier call, such as
        // isConfigured or one of the row's getters, has already accepted it.
        if (transactionManager == null || rewardPayload == null) {
            return;
        }

        // After the grant, the callback refreshes the shovel boost notification state.
        transactionManager.grantReward(rewardPayload,
                () -> NotificationsManager.updateNotificationState(LFShovelRewardBoostNotificationProvider.class),
                false,
                true);
    }

    private MiscConfigsData.ShovelRewardBoostConfig getConfiguredBoost() {
        return GameData.get().getMiscConfigs().getLfShovelRewardBoost();
    }

    /**
     * Called only after configValid is set, so config is non-null here. The single sub-cost
     * charges one unit of Currency.RW up to the config's activation limit and carries SKU and the
     * BOOST ad unit; the cooldown comes from the config in seconds.
     */
    private Cost<ICurrency> createSharedCost() {
        MiscConfigsData.ShovelRewardBoostConfig config = getConfiguredBoost();
        Array<SubCost<ICurrency>> subCosts = new Array<>(1);

        SubCost<ICurrency> rewardedSubCost = new SubCost<>(Currency.RW, BigNumber.ONE, config.getActivationLimit());
        rewardedSubCost.setSku(SKU);
        rewardedSubCost.setAdUnit(AdUnits.getAdUnit(AD_UNIT_IDENTIFIER));
        subCosts.add(rewardedSubCost);

        Cost<ICurrency> cost = new Cost<>(subCosts, false, COST_COOLDOWN_KEY, COST_IDENTIFIER);
        cost.setCostCooldownTime(config.getCooldownSeconds());
        return cost;
    }
}
