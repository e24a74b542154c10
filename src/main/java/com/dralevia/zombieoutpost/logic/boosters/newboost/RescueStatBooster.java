/*
 * Raises rescue stats, either for a configured subset or for all of them. load reads an optional
 * list of stat ids from JSON. execute then reports the same final value once per listed stat, or
 * once under the general parameter when no list was given. Unlike the other boosters here, it has
 * no navigation state check and runs in every state.
 */
package com.dralevia.zombieoutpost.logic.boosters.newboost;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.api.API;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.boosters.IBoosterOwner;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.GameParams;
import com.dralevia.zombieoutpost.logic.missions.MStat;

public class RescueStatBooster extends AScalableTradeBoost {

    /**
     * This is null when the JSON had no stats entry; execute treats null and an empty list the
     * same way.
     */
    private Array<MStat> stats;

    @Override
    public void load(JsonValue data) {
        super.load(data);

        if (data.has("stats")) {
            JsonValue stats = data.get("stats");

            this.stats = new Array<>();

            String[] statsStrings = stats.asStringArray();
            for (String statsString : statsStrings) {
                // Ids are resolved at load time, so a bad entry fails during loading rather than
                // in execute. An unknown id aborts loading with a RuntimeException that names the
                // id.
                MStat stat = MStat.fromId(statsString);
                if (stat == null) {
                    throw new RuntimeException("Unknown stat: " + statsString);
                }
                this.stats.add(stat);
            }
        }
    }

    @Override
    public void execute(BoosterManager.BoostReporter reporter, IBoosterOwner owner) {
        float finalValue = getFinalValue(owner);

        if (stats != null && !stats.isEmpty()) {
            // set for the listed stats only
            for (MStat stat : this.stats) {
                // Each listed stat gets its own keyed parameter, so with two listed stats the same
                // value is reported twice, once per key.
                reporter.addValue(GameParams.RESCUE_STAT_INCREASE.get(stat.getId()), finalValue);
            }
        } else {
            // set for all stats
            reporter.addValue(GameParams.RESCUE_STAT_INCREASE.get(), finalValue);
        }
    }

    @Override
    public CharSequence getDescription(int level) {
        Localization localization = API.get(Localization.class);

        return localization.format(I18NKeys.BOOST_DESCRIPTION_RESCUE_STAT.getKey(), MiscUtils.formatPercent(getValueForLevel(level)));
    }
}
