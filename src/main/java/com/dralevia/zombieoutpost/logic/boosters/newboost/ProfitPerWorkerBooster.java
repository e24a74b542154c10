/*
 * Adds a profit multiplier that grows with the number of working characters in the current player
 * level context, which is read from save data on each execute call. getDescription shows the
 * per-worker value as a localized percentage.
 */
package com.dralevia.zombieoutpost.logic.boosters.newboost;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.boosters.IBoosterOwner;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.PlayerLevelData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.GameParams;

public class ProfitPerWorkerBooster extends AScalableTradeBoost {

    @Override
    public void execute(BoosterManager.BoostReporter reporter, IBoosterOwner owner) {
        // The booster is skipped entirely in the ASM navigation state, before save data is
        // touched.
        if (Navigation.currentState() == Navigation.NavigationState.ASM) {
            return;
        }

        SaveData saveData = API.get(SaveData.class);
        PlayerLevelData context = saveData.getContext();
        // Nothing is reported without a loaded level context or with no working characters, rather
        // than a zero value.
        if (context == null) return;
        Array<?> allWorkingCharacters = context.getWorkerStateMap().getWorkingCharacters();
        if (allWorkingCharacters.isEmpty()) return;

        int allWorkingCharactersSize = allWorkingCharacters.size;

        float boostPerCharacter = getFinalValue(owner);

        // The boost scales linearly with the worker count: for example, 4 working characters with
        // a per-character value of 0.05 report 0.2 under PROFIT_MUL.
        float boostValue = allWorkingCharactersSize * boostPerCharacter;

        reporter.addValue(GameParams.PROFIT_MUL.get(), boostValue);
    }

    @Override
    public CharSequence getDescription(int level) {
        Localization localization = API.get(Localization.class);

        return localization.format(I18NKeys.BOOST_DESCRIPTION_PROFIT_PER_WORKER.getKey(), MiscUtils.formatPercent(getValueForLevel(level)));
    }
}
