/*
 * Reads a stat, an icon name and a percent from the perk XML, and on execute multiplies that
 * stat's mission stat increase parameter. Its description comes from the stat perk data stored
 * under this perk's name, so it relies on the name having been set by generate.
 */
package com.dralevia.zombieoutpost.logic.boosters;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.boosters.IBoosterOwner;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.logic.GameParams;
import com.dralevia.zombieoutpost.logic.missions.MStat;

/**
 * Perk linked to a mission stat. It boosts that stat's mission stat increase parameter by its
 * increase percent, so 10 gives 1.1.
 */
public class MissionStatIncreaseBooster extends PerkBooster {

    private MStat statToBoost;
    private String iconName;
    private float increaseAmount;

    @Override
    public void loadFromPerkXml(XmlReader.Element xml) {
        // stat, icon and increasePercent are all required; the attribute getters without defaults
        // throw when one is missing.
        MStat stat = MStat.valueOf(xml.getAttribute("stat"));
        this.statToBoost = stat;
        this.iconName = xml.getAttribute("icon");
        this.increaseAmount = xml.getFloatAttribute("increasePercent");
    }

    @Override
    public Table createIconView() {
        return initBasicIconView(iconName);
    }

    @Override
    public void execute(BoosterManager.BoostReporter reporter, IBoosterOwner owner) {
        reporter.boost(GameParams.MISSION_STAT_INCREASE.get(statToBoost.getId()), BoosterManager.percentToMul(increaseAmount));
    }

    @Override
    public CharSequence getGeneratedDescription(IBoosterOwner boosterOwner) {
        // getName is null for perks built without a name attribute.
        return GameData.get().getStatPerkData(getName()).getDescription();
    }

}
