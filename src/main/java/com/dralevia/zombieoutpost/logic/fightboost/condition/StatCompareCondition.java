/*
 * A condition that compares a stat of the boost's source fighter against a percentage of that
 * stat. The stat, the operator symbol and the other fields are read from JSON.
 */
package com.dralevia.zombieoutpost.logic.fightboost.condition;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.zombieoutpost.logic.fightboost.FightBoostTargetType;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.tac.exec.data.LFBoostContext;
import com.dralevia.zombieoutpost.logic.missions.MStat;

public class StatCompareCondition implements IFightCondition {

    private FightBoostTargetType target;
    private MStat stat;
    private float percent;
    private ComparisonOperator comparisonOperator;

    public FightBoostTargetType getTarget() {
        return target;
    }

    public MStat getStat() {
        return stat;
    }

    public float getPercent() {
        return percent;
    }

    public ComparisonOperator getComparisonOperator() {
        return comparisonOperator;
    }

    @Override
    public void write(Json json) {
        // no implementation
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        // Each id is resolved through its type's own lookup, and an operator symbol that is not
        // recognised leaves comparisonOperator null.
        target = FightBoostTargetType.fromId(jsonData.getString("target"));
        stat = MStat.fromId(jsonData.getString("stat"));
        comparisonOperator = ComparisonOperator.fromSymbol(jsonData.getString("operator"));
        percent = jsonData.getFloat("percent");
    }

    @Override
    public boolean check(LFBoostContext context) {
        LiveFighter src = context.getSource();
        // For HP the left side is current HP. For example, with percent 0.3, operator "<" and an
        // HP stat of 1000, check passes while current HP is below 300.
        float a = stat == MStat.HP ? src.getCurrHp() : src.getStat(stat);
        float b = src.getStat(stat) * percent;

        return comparisonOperator.compare(a, b);
    }
}
