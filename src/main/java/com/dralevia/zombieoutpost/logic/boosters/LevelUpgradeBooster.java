/*
 * Base for level-upgrade perks whose execute and XML loading do nothing, so subclasses that call
 * super get no extra effect. The generated description is null unless a subclass overrides it.
 */
package com.dralevia.zombieoutpost.logic.boosters;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.boosters.IBoosterOwner;

public class LevelUpgradeBooster extends PerkBooster {
    @Override
    public void execute(BoosterManager.BoostReporter reporter, IBoosterOwner tombstoneRefugee) {
    }

    @Override
    public CharSequence getGeneratedDescription(IBoosterOwner boosterOwner) {
        return null;
    }

    @Override
    public void loadFromPerkXml(XmlReader.Element xml) {

    }
}
