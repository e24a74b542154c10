/*
 * Offers a boss-challenge prompt with a fixed text key, icon and priority 4. It counts as
 * available only while the live fight state machine is in the waiting-for-boss-acknowledge state.
 */
package com.dralevia.zombieoutpost.walkie.talkie.logic.data.action.required.fight;

import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.livefight.states.FightState;
import com.dralevia.zombieoutpost.walkie.talkie.logic.data.action.required.IActionRequiredDataProvider;

public class BossAvailableActionRequiredDataProvider implements IActionRequiredDataProvider {
    @Override
    public String getDescription() {
        return I18NKeys.BOSS_READY_TO_CHALLENGE.getKey();
    }

    @Override
    public String getIconPath() {
        return "ui-walkie-talkie-action-boss-challenge";
    }

    @Override
    public boolean isAvailable() {
        // Reads the shared fight system's current state on every call, so availability changes as
        // soon as that state moves on.
        return LiveFightSystem.get().getStateMachine().getState() == FightState.WAITING_FOR_BOSS_ACKNOWLEDGE;
    }

    @Override
    public int getPriority() {
        return 4;
    }
}
