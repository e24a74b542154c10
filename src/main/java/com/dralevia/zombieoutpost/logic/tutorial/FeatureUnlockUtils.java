/*
 * Builds the localized text that says what still locks a feature. Each builder turns a global
 * level, trade location, slot level, mission level or encounter into a translated title, then
 * formats it into an I18NKeys template. Titles and the Localization service are looked up through
 * GameData and API at call time. Most builders return null when a title or slot key is missing, so
 * callers must handle a null description. Indices passed in are 0-based, and the builders that
 * show a level number add one before formatting.
 */
package com.dralevia.zombieoutpost.logic.tutorial;

import com.dralevia.engine.api.API;
import com.dralevia.engine.localization.Localization;
import com.dralevia.zombieoutpost.data.LevelData;
import com.dralevia.zombieoutpost.data.LocationData;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;

public class FeatureUnlockUtils {

    /**
     * Formats UNLOCKS_AT with the translated title of the level at this global index. Returns null
     * when GameData has no title or an empty one for that index.
     */
    public static String buildGlobalLevelUnlockText(int globalLevelIndex) {
        String levelTitle = GameData.get().getLevelTitleFromGlobalLevel(globalLevelIndex);
        if (levelTitle == null || levelTitle.isEmpty()) {
            return null;
        }

        Localization localization = API.get(Localization.class);
        CharSequence translatedLevelTitle = localization.getTranslatedKey(levelTitle);

        return localization.format(I18NKeys.UNLOCKS_AT.getKey(), translatedLevelTitle).toString();
    }

    /**
     * Uses the same title lookup as buildGlobalLevelUnlockText but formats it with the
     * UNLOCKS_SOMEWHERE_LEVEL template.
     */
    public static String buildSomewhereLevelUnlockText(int globalLevelIndex) {
        String levelTitle = GameData.get().getLevelTitleFromGlobalLevel(globalLevelIndex);
        if (levelTitle == null || levelTitle.isEmpty()) {
            return null;
        }

        Localization localization = API.get(Localization.class);
        CharSequence translatedLevelTitle = localization.getTranslatedKey(levelTitle);

        return localization.format(I18NKeys.UNLOCKS_SOMEWHERE_LEVEL.getKey(), translatedLevelTitle).toString();
    }

    public static String buildTradeUnlockText(int globalLevelIndex) {
        LocationData locationData = GameData.get().getLocationDataFromGlobalLevel(globalLevelIndex);
        if (locationData == null) {
            return null;
        }

        Localization localization = API.get(Localization.class);
        String locationTitle = locationData.getTitle();
        // Two data lookups can return null here: a missing location and a location without a
        // title.
        if (locationTitle == null || locationTitle.isEmpty()) {
            return null;
        }

        CharSequence translatedLocationTitle = localization.getTranslatedKey(locationTitle);
        // The 0-based level within the location is shown 1-based, so a local level of 4 reads as 5
        // in the text.
        int localLevel = GameData.get().getLocalLevelFromGlobalLevel(globalLevelIndex) + 1;

        return localization.format(I18NKeys.UNLOCKS_ON_TRADE_LVL.getKey(), translatedLocationTitle, localLevel).toString();
    }

    /**
     * Returns null for a null or empty slot key. slotLevel is 0-based and shown plus one, so 27 is
     * formatted as 28.
     */
    public static String buildSlotLevelUnlockText(String slotKey, int slotLevel) {
        if (slotKey == null || slotKey.isEmpty()) {
            return null;
        }

        Localization localization = API.get(Localization.class);
        CharSequence translatedSlotName = localization.getTranslatedKey(slotKey);

        return localization.format(I18NKeys.UNLOCKS_AT_SLOT_LEVEL.getKey(), translatedSlotName, slotLevel + 1).toString();
    }

    /**
     * missionLevel is 0-based, so 0 is shown as 1.
     */
    public static String buildMissionLevelUnlockText(int missionLevel) {
        Localization localization = API.get(Localization.class);
        return localization.format(I18NKeys.UNLOCKS_MISSION_LEVELS.getKey(), missionLevel + 1).toString();
    }

    /**
     * Hands encounter wording to LiveFightSystem.
     */
    public static String buildEncounterUnlockText(int encounterId) {
        return LiveFightSystem.buildEncounterUnlockText(encounterId);
    }

    /**
     * Picks the requirement the player has not met yet. Below global level 2 the text names that
     * level; otherwise it names slot level 27 (shown as 28) of the slot at index 0.
     */
    public static String buildPermanentPerksUnlockText() {
        PlayerData playerData = API.get(SaveData.class).get();

        final int permanentPerksGlobalLevelRequired = 2;
        if (playerData.globalLevel < permanentPerksGlobalLevelRequired) {
            return buildGlobalLevelUnlockText(permanentPerksGlobalLevelRequired);
        }

        final int permanentPerksSlotIndexRequired = 0;
        final int permanentPerksUnlockSlotLevelRequired = 27;
        String slotKey = GameData.get().getSlotKeyByIndex(permanentPerksSlotIndexRequired);
        String text = buildSlotLevelUnlockText(slotKey, permanentPerksUnlockSlotLevelRequired);
        // A missing slot key makes buildSlotLevelUnlockText return null, so the global-level text
        // is used instead of returning nothing.
        if (text == null) {
            return buildGlobalLevelUnlockText(permanentPerksGlobalLevelRequired);
        }
        return text;
    }

    /**
     * Returns the translated NO_CHESTS_AVAILABLE message, which carries no level number.
     */
    public static String buildChestsUnlockText() {
        Localization localization = API.get(Localization.class);
        return localization.getTranslatedKey(I18NKeys.NO_CHESTS_AVAILABLE.getKey()).toString();
    }

    /**
     * Names the first slot of the current level. Returns null when there is no current level data
     * or it has no slots.
     */
    public static String buildTradeTravelUnlockText() {
        LevelData levelData = GameData.get().getCurrentLevelData();
        if (levelData == null || levelData.getSlots().isEmpty()) {
            return null;
        }

        int slotLevelRequired = 19; // lvl20 due to 0-index
        String firstSlotKey = levelData.getSlots().first();
        return buildSlotLevelUnlockText(firstSlotKey, slotLevelRequired);
    }

}
