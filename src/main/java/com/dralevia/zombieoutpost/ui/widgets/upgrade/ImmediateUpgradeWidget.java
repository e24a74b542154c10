/*
 * Perk row that offers an immediate unlock for either a configured cost or gems worked out from
 * the coin price. The caller picks one with setAdPrice or setGemPrice, each of which places its
 * button into buttonContainer. setGemPrice needs setPerk to have been called first. The gem route
 * reports to UpgradeDialog from the transaction callback, and the other route reports when an
 * AdRewardGrantedEvent placement equals adCost's sku.
 */
package com.dralevia.zombieoutpost.ui.widgets.upgrade;

import com.badlogic.gdx.math.MathUtils;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.AdRewardGrantedEvent;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.offers.campaigns.OffersManager;
import com.dralevia.zombieoutpost.data.LevelPerkData;
import com.dralevia.zombieoutpost.data.game.CostConfigurationGameData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.shop.and.offers.descriptors.simple.SimpleOfferDescriptionData;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.UpgradeDialog;

public class ImmediateUpgradeWidget extends APerkUnlockWidget implements EventListener {

    /**
     * Upper bound applied to the gem price after rounding.
     */
    private static final int MAX_GEM_COST = 1_050;

    /**
     * Rebuilt on every setGemPrice call; until then the gem button has no cost set.
     */
    private Cost gemCost;
    private LevelPerkData perkData;
    private final Cost adCost;

    private final JuicyCostButton adButton;
    private final JuicyCostButton gemButton;

    public Cost getAdCost() {
        return adCost;
    }

    public LevelPerkData getPerkData() {
        return perkData;
    }

    @Override
    public void setPerk(LevelPerkData perkData) {
        super.setPerk(perkData);
        this.perkData = perkData;
    }

    @EventHandler
    public void onAdRewardGrantedEvent(AdRewardGrantedEvent event) {
        // The perk name comes from perkData, so setPerk must have run before a matching grant
        // arrives.
        if (event.getPlacement().equals(adCost.getSku())) {
            DialogManager.get(UpgradeDialog.class).onTransactionComplete(perkData.getName());

        }
    }

    public ImmediateUpgradeWidget() {
        API.get(EventModule.class).registerEventListener(this);

        // Read once from the cost configuration map under IMMEDIATE_UPDATE and shared by the
        // button and the placement check.
        adCost = API.get(GameData.class).getCostConfigData().getConfigMap().get(CostConfigurationGameData.CostConfigType.IMMEDIATE_UPDATE);


        adButton = new JuicyCostButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_32);
        adButton.setShowRwLimitLabel(true);
        adButton.setCost(adCost);
        adButton.setOnClick(() -> {
            API.get(ASaveData.class).performTransaction(adCost, "immediate_update", "main");
        });


        gemButton = new JuicyCostButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_28);
        gemButton.setOnClick(() -> {
            API.get(ASaveData.class).performTransaction(gemCost, "immediate_update", "main", () -> {
                DialogManager.get(UpgradeDialog.class).onTransactionComplete(perkData.getName());
            });
        });
    }

    public void setAdPrice() {
        buttonContainer.setActor(adButton);
    }

    public void setGemPrice() {
        // Both pooled numbers are freed at the end; perkUnlockPrice is not taken from the pool
        // here.
        BigNumber oneGemWorthOfCoins = BigNumber.pool();
        GameLogic.getOneGemWorthOfCoins(oneGemWorthOfCoins);
        BigNumber perkUnlockPrice = GameLogic.getPerkUnlockPrice(perkData);
        BigNumber gemsRequired = BigNumber.pool();

        gemsRequired.set(perkUnlockPrice);
        // Example: a price of 50,000 coins with one gem worth 100 coins gives 500 gems.
        gemsRequired.divide(oneGemWorthOfCoins);

        OffersManager manager = API.get(OffersManager.class);
        SimpleOfferDescriptionData baseGemAmountData = (SimpleOfferDescriptionData) manager.getDescriptorManager().getData("des.quickCash1");
        // The count in the "des.quickCash1" descriptor's cost serves as both the rounding step and
        // the lowest price.
        int baseGemAmount = baseGemAmountData.getCost().getCount().toNativeInt();
        int gemCost = gemsRequired.toNativeInt();
        // With a step of 100, 500 stays 500 and 530 becomes 600; the clamp then turns 1,200 into
        // 1,050 and 0 into 100.
        int roundedUpGemPrice = roundUpToStep(gemCost, baseGemAmount);
        roundedUpGemPrice = MathUtils.clamp(roundedUpGemPrice, baseGemAmount, MAX_GEM_COST);

        this.gemCost = Cost.make(Currency.HC, roundedUpGemPrice);
        this.gemCost.setSku("hc_immediate_update");
        gemButton.setCost(this.gemCost);

        gemsRequired.free();
        oneGemWorthOfCoins.free();

        buttonContainer.setActor(gemButton);
    }

    // rounds value up to the next multiple of step
    private int roundUpToStep(int value, int step) {
        // Integer division plus one when there is a remainder: 230 with a step of 100 gives 2,
        // then 3, then 300. A step of zero throws ArithmeticException.
        int i = value / step;
        if (value % step != 0) {
            i += 1;
        }
        return i * step;
    }

    @Override
    public void setOnClick(Runnable runnable) {
    }
}
