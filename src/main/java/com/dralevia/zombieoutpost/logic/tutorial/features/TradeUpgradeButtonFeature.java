/*
 * Shows the upgrade button on the trade screen once the player can use it. It starts ACTIVE when
 * the global level is above 0 or the player can afford the first upgrade; otherwise it starts
 * LOCKED. Every currency update re-checks affordability, so the button appears as soon as the
 * balance reaches the price.
 */
package com.dralevia.zombieoutpost.logic.tutorial.features;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.list.CurrencyUpdated;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.zombieoutpost.data.LevelPerkData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.MainUIIconButton;

public class TradeUpgradeButtonFeature extends AbstractFeature {
    @Override
    protected void initState() {
        PlayerData playerData = API.get(SaveData.class).get();

        // Any progress past global level 0 makes the button available regardless of the current
        // balance.
        if (playerData.globalLevel > 0) {
            setState(TutorialFeatureManager.FeatureState.ACTIVE);
        } else if (canAffordFirstUpgrade()) {
            setState(TutorialFeatureManager.FeatureState.ACTIVE);
        } else  {
            setState(TutorialFeatureManager.FeatureState.LOCKED);
        }
    }

    @EventHandler
    public void onCurrencyUpdated(CurrencyUpdated updated) {
        if (canAffordFirstUpgrade()) {
            activate();
        }
    }

    private boolean canAffordFirstUpgrade() {
        API.get(SaveData.class).getContext().getSc();

        // The first upgrade is the "addSurvivor1" perk, and its unlock price is tested with
        // canAffordSC. If the price is 100, a balance of 99 keeps the feature locked and 100
        // activates it.
        LevelPerkData perkData = GameData.get().getLevelData().getPerkData("addSurvivor1");
        return API.get(SaveData.class).canAffordSC(perkData.getUnlockPrice());
    }

    @Override
    protected void onLock() {
        MainUIIconButton upgradeButton = GameUI.get().getTradeUILayout().getUpgradeButton();
        // Locking takes the button out of its list, and onActivate adds it back to the same list.
        upgradeButton.getList().removeButton(upgradeButton, false);
    }

    @Override
    protected void onActivate() {
        MainUIIconButton upgradeButton = GameUI.get().getTradeUILayout().getUpgradeButton();
        upgradeButton.getList().addButton(upgradeButton, true);
    }

    @Override
    protected void onUnlock() {

    }

    @Override
    protected String getName() {
        return "trade_upgrade_button_feature";
    }

    @Override
    public String getUnlockDescription() {
        return "";
    }
}
