/*
 * Decides whether a shovel blade upgrade prompt should show by chaining checks that each return
 * false early. It needs save data to be present, the next level to be under the configured
 * maximum, the named timer to be inactive, a missions level of at least 3, and enough brave coins
 * for the cost at the current shovel level. Text, icon and priority 3 are fixed.
 */
package com.dralevia.zombieoutpost.walkie.talkie.logic.data.action.required.fight;

import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.TimerManager;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.fight.FightBalance;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;
import com.dralevia.zombieoutpost.walkie.talkie.logic.data.action.required.IActionRequiredDataProvider;

public class ShovelUpgradeActionRequiredDataProvider implements IActionRequiredDataProvider {
    @Override
    public String getDescription() {
        return I18NKeys.SHOVEL_BLADE_UPGRADE_AVAILABLE.getKey();
    }

    @Override
    public String getIconPath() {
        return "ui-walkie-talkie-action-blade-upgrade";
    }

    @Override
    public boolean isAvailable() {
        //check level up bounds. If reached return false
        FightBalance fightBalance = GameData.get().getFightBalance();
        SaveData saveData = API.get(SaveData.class);
        // Save data is looked up through the service registry and may be absent; fight balance is
        // read before this check.
        if (saveData == null) {
            return false;
        }

        MissionsSaveData missionsData = saveData.get().getMissionsData();
        int shovelLevel = missionsData.getShovelLevel();
        int maxLevel = fightBalance.getMaxShovelLevel();

        int upgradeLevel = shovelLevel + 1;
        // Example: with a maximum of 10, shovel level 8 gives 9 and passes, while level 9 gives 10
        // and returns false.
        if (upgradeLevel >= maxLevel) {
            return false;
        }

        //no upgrade is offered while the upgrade timer is active
        TimerManager timerManager = API.get(TimerManager.class);
        if (timerManager.isTimerActive("shupd2")) {
            return false;
        }

        //check if we can upgrade
        if (missionsData.getLevel() < 3) {
            return false;
        } else {
            // Cost is computed from the current level, not the upgrade level; holding exactly the
            // cost in coins counts as affordable.
            int upgradeCost = FightBalanceFormulas.calculateBladeUpgradeCost(shovelLevel);
            return CustomCurrencyBank.getAmount(CustomCurrency.BRAVE_COIN) >= upgradeCost;
        }
    }

    @Override
    public int getPriority() {
        return 3;
    }
}
