/*
 * Counterpart of the global profit booster that acts only in the ASM navigation state. The mul
 * read from XML, or set through setMul, drives only the description. execute instead reports the
 * multiplier from the ASM rush controller's current balance boost data, so the applied value
 * follows the rush balance rather than the perk's mul.
 */
package com.dralevia.zombieoutpost.logic.boosters;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.boosters.IBoosterOwner;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.GameParams;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;

public class LteGlobalProfitBooster extends LevelUpgradeBooster {

    @Override
    public void loadFromPerkXml(XmlReader.Element xml) {
        super.loadFromPerkXml(xml);
        // The attribute is required, so loading throws if mul is missing.
        value = xml.getFloatAttribute("mul");
    }

    @Override
    public CharSequence getGeneratedTitle() {
        // The title is null unless an override was set.
        return titleOverride;
    }

    @Override
    public CharSequence getGeneratedDescription(IBoosterOwner boosterOwner) {
        return API.get(Localization.class).format(I18NKeys.X_N_TO_GLOBAL_PROFITS.getKey(), MiscUtils.simplifyFloat(value));
    }

    public void setMul(float value){
        this.value = value;
    }

    @Override
    public void execute(BoosterManager.BoostReporter reporter, IBoosterOwner owner) {
        // Outside the ASM state nothing is reported.
        if (API.get(Navigation.class).getState() == Navigation.NavigationState.ASM) {
            super.execute(reporter, owner);
            // The multiplier is fetched on every execute call, so it tracks the rush balance at
            // that moment.
            float multiplier = ASMRushController.get().getBalance().getBoostData().getMultiplier();
            reporter.boost(GameParams.PROFIT_MUL.get(), multiplier);
        }
    }

    @Override
    public Table createIconView() {
        // Without an override the generic upgrade icon is used.
        if(iconOverride == null) {
            return initBasicIconView("ui-upgrade-icon");
        } else {
            return initBasicIconView(iconOverride);
        }
    }
}
