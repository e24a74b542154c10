/*
 * Button for upgrading the mission shovel, priced at a zero-amount HC cost tagged with a
 * shovel-upgrade SKU. On click it reads the missions save data and checks whether the next shovel
 * level is allowed at the current mission level; if not, it shows a toast with the required level
 * instead of running the base click handling.
 */
package com.dralevia.zombieoutpost.ui.widgets.missions;

import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.localization.Localization;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.buttons.EasyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.EasyOffsetButton;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionBalance;

public class ShovelUpgradeButton extends EasyCostButton {

    public ShovelUpgradeButton() {
        super(EasyOffsetButton.Style.GREEN_BIG, GameFont.BOLD_36);

        Cost cost = Cost.make(Currency.HC, 0);
        cost.setSku("shovel-upgrade");
        setCost(cost);

        setOffset(37f);
    }

    @Override
    protected void triggerClicked() {
        SaveData saveData = API.get(SaveData.class);
        MissionsSaveData missionsData = saveData.get().getMissionsData();

        // Checks the level after the current one: a shovel at level 2 is tested for level 3.
        int toUpgradeTo = missionsData.getShovelLevel();
        toUpgradeTo++;

        // The mission level is truncated to int before the balance check.
        if(!MissionBalance.allowShovelUpgrade(toUpgradeTo, (int) missionsData.getLevel())) {
            // The toast shows the dependency plus one, so a dependency of 4 is shown as 5.
            int shovelLevelDependency = MissionBalance.getShovelLevelDependency(toUpgradeTo) + 1;
            String text = API.get(Localization.class).format(I18NKeys.MISSION_SHOVEL_UPGRADE_LEVEL_TOAST.getKey(), shovelLevelDependency);
            ToastSystem.getInstance().showToast(this, text, 700, GameFont.BOLD_28);
        } else {
            // Base click handling runs only when the balance check passes.
            super.triggerClicked();
        }
    }
}
