/*
 * Prompts when some slot of the current level can be unlocked, using the save data's own rule.
 * Both getDescription and isAvailable rescan the slot list, so they agree as long as state does
 * not change between the calls.
 */
package com.dralevia.zombieoutpost.walkie.talkie.logic.data.action.required.trade;

import com.dralevia.engine.api.API;
import com.dralevia.engine.localization.Localization;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.walkie.talkie.logic.data.action.required.IActionRequiredDataProvider;

public class StationUnlockActionRequiredDataProvider implements IActionRequiredDataProvider {
    @Override
    public String getDescription() {
        String baseKey = I18NKeys.CAN_UNLOCK_STATION_X.getKey();
        String name = getUnlockableSlotName();
        if (name == null) {
            return baseKey;
        }
        // The slot name itself serves as the translation key for the station's display name.
        CharSequence stationName = API.get(Localization.class).getTranslatedKey(name);
        return API.get(Localization.class).format(baseKey, stationName).toString();
    }

    @Override
    public String getIconPath() {
        return "ui-walkie-talkie-action-unlock-station";
    }

    @Override
    public boolean isAvailable() {
        return getUnlockableSlotName() != null;
    }

    /**
     * Returns the first unlockable slot in list order, or null if there is none; only that first
     * match is named in the text.
     */
    private String getUnlockableSlotName() {
        for (String slotName : API.get(GameData.class).getCurrentLevelData().getSlotList()) {
            if (API.get(SaveData.class).canUnlockSlot(slotName)) {
                return slotName;
            }
        }
        return null;
    }

    @Override
    public int getPriority() {
        return 2;
    }
}
