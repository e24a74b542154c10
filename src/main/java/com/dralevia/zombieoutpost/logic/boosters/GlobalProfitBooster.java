/*
 * Applies a global profit multiplier read from the perk's mul attribute, but only outside the ASM
 * navigation state. loadFromPerkXml fills the inherited value. The description formats that value
 * and execute reports it. setMul lets code replace it after loading.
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

public class GlobalProfitBooster extends LevelUpgradeBooster {

    @Override
    public void loadFromPerkXml(XmlReader.Element xml) {
        super.loadFromPerkXml(xml);
        // getFloatAttribute without a default throws when mul is absent, so every perk of this
        // type needs the attribute.
        value = xml.getFloatAttribute("mul");
    }

    @Override
    public CharSequence getGeneratedTitle() {
        // Returns titleOverride as is, so the title is null unless an override was set, unlike the
        // base class fallback of "Booster".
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
        // In the ASM state this booster contributes nothing; LteGlobalProfitBooster handles that
        // state instead.
        if (API.get(Navigation.class).getState() == Navigation.NavigationState.ASM) return;

        super.execute(reporter, owner);

        reporter.boost(GameParams.PROFIT_MUL.get(), getValue());
    }

    @Override
    public Table createIconView() {
        // Without an override the generic upgrade icon region is used.
        if(iconOverride == null) {
            return initBasicIconView("ui-upgrade-icon");
        } else {
            return initBasicIconView(iconOverride);
        }
    }
}
