/*
 * Prompts about dropped military gear waiting in the missions drop queue. Availability compares
 * each queued item with the best rarity already equipped in its slot across loadouts. The
 * description inserts the translated rarity of the last queued item into a format key. Both
 * methods read the queue fresh from save data on each call.
 */
package com.dralevia.zombieoutpost.walkie.talkie.logic.data.action.required.fight;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.localization.Localization;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.walkie.talkie.logic.data.action.required.IActionRequiredDataProvider;

public class LootItemDroppedActionRequiredDataProvider implements IActionRequiredDataProvider {
    @Override
    public String getDescription() {
        String baseKey = I18NKeys.RARITY_ITEM_FOUND.getKey();
        final Array<MilitaryGear> dropQueue = API.get(SaveData.class).get().getMissionsData().getDropQueue();
        // With nothing queued, the unformatted key is returned as is.
        if (dropQueue.isEmpty()) {
            return baseKey;
        }
        // The last entry supplies the rarity; it need not be the item that made isAvailable true.
        MilitaryGear m = dropQueue.get(dropQueue.size - 1);
        String rarityTitleKey = m.getRarity().getTitle();
        CharSequence rarityTitle = API.get(Localization.class).getTranslatedKey(rarityTitleKey);
        return API.get(Localization.class).format(baseKey, rarityTitle).toString();
    }

    @Override
    public String getIconPath() {
        return "ui-walkie-talkie-exotic-item-found";
    }

    @Override
    public boolean isAvailable() {
        final Array<MilitaryGear> dropQueue = API.get(SaveData.class).get().getMissionsData().getDropQueue();
        if (dropQueue.isEmpty()) {
            return false;
        }
        // available as soon as one dropped gear beats the best rarity equipped in its slot
        for (MilitaryGear dropGear : dropQueue) {
            // Strict less-than: gear whose rarity equals the equipped best does not count, so
            // rarity numbers 3 against 3 give false and 3 against 4 give true.
            if (MissionsManager.getHighestRarityThroughLoadouts(dropGear.getSlot()).getRarityNumber()
                    < dropGear.getRarity().getRarityNumber()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getPriority() {
        return 1;
    }
}
