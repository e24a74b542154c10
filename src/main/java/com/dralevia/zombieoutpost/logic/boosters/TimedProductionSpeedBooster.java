/*
 * Multiplies global slot speed by the mul read from the perk XML, except in the ASM state. Its
 * description is whatever was given through setDescription, not generated text. mul stays 0 if
 * loadFromPerkXml never ran, since float fields start at zero.
 */
package com.dralevia.zombieoutpost.logic.boosters;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.boosters.IBoosterOwner;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.GameParams;

public class TimedProductionSpeedBooster extends PerkBooster {

    private float mul;

    public TimedProductionSpeedBooster() {
    }

    @Override
    public void loadFromPerkXml(XmlReader.Element xml) {
        // The attribute is required, so loading throws when mul is missing.
        this.mul = xml.getFloatAttribute("mul");
    }

    @Override
    public void execute(BoosterManager.BoostReporter reporter, IBoosterOwner owner) {
        if (API.get(Navigation.class).getState() == Navigation.NavigationState.ASM) return;

        reporter.boost(GameParams.SLOT_SPEED_MUL.get(), mul);
    }
    @Override
    public CharSequence getGeneratedDescription(IBoosterOwner boosterOwner) {
        return getDescription();
    }
}
