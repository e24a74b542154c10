/*
 * Offers a rescue prompt when the next level perk the player has not yet taken is of rescue type.
 * Perks are scanned in game-data order, and names already stored in the save's perk list are
 * skipped.
 */
package com.dralevia.zombieoutpost.walkie.talkie.logic.data.action.required.trade;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.LevelPerkData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.walkie.talkie.logic.data.action.required.IActionRequiredDataProvider;

public class RescueAwaitingActionRequiredDataProvider implements IActionRequiredDataProvider {
    @Override
    public String getDescription() {
        return I18NKeys.WORKERS_AWAIT_RESCUE.getKey();
    }

    @Override
    public String getIconPath() {
        return "ui-walkie-talkie-action-resque";
    }

    @Override
    public boolean isAvailable() {
        Array<LevelPerkData> perkList = GameData.get().getLevelData().getPerkList();
        // A missing perk list means no prompt.
        if (perkList == null) {
            return false;
        }
        // only the first perk not yet owned decides
        for (LevelPerkData perkData : perkList) {
            String name = perkData.getName();
            if (API.get(SaveData.class).getLevelPerks().contains(name)) {
                continue;
            }
            // Example: with perks A, B and C and A owned, B decides; if B is not rescue type, C is
            // never looked at.
            return perkData.getPerkType() == LevelPerkData.PerkType.RESCUE;
        }
        // Reached when every perk is owned or the list is empty.
        return false;
    }

    @Override
    public int getPriority() {
        return 3;
    }
}
