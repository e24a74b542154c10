/*
 * Computes a starting cash multiplier that changes geometrically with perk level and reports it on
 * execute. execute reports whatever value the last setValueFromLevel call stored.
 */
package com.dralevia.zombieoutpost.logic.boosters;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.boosters.IBoosterOwner;
import com.dralevia.zombieoutpost.logic.GameParams;

public class StartingCashBooster extends APermanentPerkBooster {

    private BigNumber tmp = BigNumber.make(0);

    protected float initialBoost;
    private float levelStep;

    @Override
    public void loadFromPerkXml(XmlReader.Element xml) {
        super.loadFromPerkXml(xml);
        initialBoost = xml.getFloatAttribute("initialBoost", 1f);
        // With initialBoost 2 and levelStep 1.5, level 2 gives 2 × 1.5² = 4.5. With the default
        // step of 0.01, the value falls at each level.
        levelStep = xml.getFloatAttribute("levelStep", .01f);
    }

    @Override
    public void setValueFromLevel(int level) {
        value = initialBoost * ((float) Math.pow(levelStep, level));
    }

    @Override
    public String getValueStringForLevel(int level) {
        // tmp is a single instance reused on every call. The displayed number is the multiplier
        // times 100, so 4.5 becomes 450, and it is turned into a String before return.
        tmp.set(100);
        float val = (float) (initialBoost * Math.pow(levelStep, level));
        tmp.multiply(val);
        return (tmp.getFriendlyString()).toString();
    }

    @Override
    public void execute(BoosterManager.BoostReporter reporter, IBoosterOwner owner) {
        reporter.boost(GameParams.STARTING_CASH_MUL.get(), value);
    }

}
