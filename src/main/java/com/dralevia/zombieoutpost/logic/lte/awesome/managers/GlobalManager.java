/*
 * Applies a manager boost across the whole game. While unlocked and in the ASM navigation state,
 * it reports a global profit multiplier for its level and, when speed multipliers are configured,
 * a global slot speed multiplier. Its description and value text both come from the data's
 * multiplier text for the current level.
 */
package com.dralevia.zombieoutpost.logic.lte.awesome.managers;

import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.boosters.IBoosterOwner;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.GameParams;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.GlobalManagerData;

public class GlobalManager extends Manager<GlobalManagerData> {

    CharArray builder = new CharArray();

    @Override
    public void execute(BoosterManager.BoostReporter reporter, IBoosterOwner target) {
        if(isLocked()) return;
        if(API.get(Navigation.class).getState() != Navigation.NavigationState.ASM) return;

        // The multiplier is taken from the BigNumber pool and filled by the data, then freed right
        // after reporting, so it should not be held after boostBN returns.
        BigNumber profitMul = BigNumber.pool();
        getData().getMulByLevel(getLevel(), profitMul);
        reporter.boostBN(GameParams.PROFIT_MUL.get(), profitMul);
        profitMul.free();

        // An empty speed list means the manager boosts profit only.
        if(getData().getSpeedMulList().size > 0 ) {
            float speedMul = getData().getSpeedMulByLevel(getLevel());
            reporter.boost(GameParams.SLOT_SPEED_MUL.get(), speedMul);
        }
    }

    @Override
    public CharSequence getGeneratedDescription(IBoosterOwner target) {
        return API.get(Localization.class).format(I18NKeys.X_N_TO_GLOBAL_PROFITS.getKey(), getData().getMulValueText(getLevel()));
    }

    @Override
    public float getValue() {
        return 0;
    }

    @Override
    public void loadFromPerkXml(XmlReader.Element el) {
        super.loadFromPerkXml(el);
        // getData must already be set, since the name is copied from it.
        setName(getData().getName());
    }

    @Override
    public CharSequence getValueString() {
        return getData().getMulValueText(getLevel());
    }
}
