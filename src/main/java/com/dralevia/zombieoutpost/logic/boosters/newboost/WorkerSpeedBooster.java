/*
 * Speeds up workers, either by character tag or as a general staff walk speed. load reads an
 * optional workerTags string list from JSON. execute reports the final value once per tag, or once
 * under the general parameter when there are no tags.
 */
package com.dralevia.zombieoutpost.logic.boosters.newboost;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.api.API;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.boosters.IBoosterOwner;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.GameParams;

public class WorkerSpeedBooster extends AScalableTradeBoost {

    /**
     * This is null when the JSON lacks workerTags; execute treats an empty array the same as null.
     */
    private String[] workers;

    @Override
    public void load(JsonValue data) {
        super.load(data);

        if (data.has("workerTags")) {
            JsonValue workerTags = data.get("workerTags");
            workers = workerTags.asStringArray();
        }
    }

    @Override
    public void execute(BoosterManager.BoostReporter reporter, IBoosterOwner owner) {
        // Nothing is reported in the ASM navigation state, in either mode.
        if (Navigation.currentState() == Navigation.NavigationState.ASM) {
            return;
        }

        float boostValue = getFinalValue(owner);

        if(workers != null && workers.length != 0) {
            // Each tag gets its own CHARACTER_TAG_SPEED_MUL entry with the same value; the tagged
            // mode never touches STAFF_WALK_SPEED_MUL.
            for (String keyAttributeTag : this.workers) {
                reporter.addValue(GameParams.CHARACTER_TAG_SPEED_MUL.get(keyAttributeTag), boostValue);
            }
        } else {
            // set worker walk speed in general
            reporter.addValue(GameParams.STAFF_WALK_SPEED_MUL.get(), boostValue);
        }
    }

    @Override
    public CharSequence getDescription(int level) {
        Localization localization = API.get(Localization.class);

        return localization.format(I18NKeys.BOOST_DESCRIPTION_WORKER_SPEED.getKey(), MiscUtils.formatPercent(getValueForLevel(level)));
    }
}
