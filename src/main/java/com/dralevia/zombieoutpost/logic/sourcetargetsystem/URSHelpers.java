/*
 * Static helpers that show an InfoDialog when a navigation target can't be used. One explains the
 * level at which the target unlocks; the other says it is not available now.
 */
package com.dralevia.zombieoutpost.logic.sourcetargetsystem;

import com.dralevia.engine.api.API;
import com.dralevia.engine.localization.Localization;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.dialogs.InfoDialog;

public class URSHelpers {

    public static void showLocked(int globalLevelRequired) {
        // The title key and the formatted number both come from GameData for the same global
        // level. Only the title is translated; the number is inserted as GameData formats it.
        String levelKey = GameData.get().getLevelTitleFromGlobalLevel(globalLevelRequired);
        String unlocksLevelLvlKey = I18NKeys.UNLOCKS_AT_LVL_LVL_N.getKey();

        Localization localization = API.get(Localization.class);

        String levelRawString = GameData.get().getFormattedLevelNumber(globalLevelRequired);
        CharSequence translatedLevelKey = localization.getTranslatedKey(levelKey);

        // The unlock template is given two arguments in this order: the translated level title,
        // then the formatted level number.
        CharSequence content = localization.format(unlocksLevelLvlKey, translatedLevelKey, levelRawString);

        InfoDialog.show(I18NKeys.LOCKED.getKey(), content, I18NKeys.OKAY.getKey());

    }

    public static void showNotAvailable() {
        InfoDialog.show(I18NKeys.NOT_AVAILABLE_NOW.getKey(), I18NKeys.COME_BACK_LATER.getKey(), I18NKeys.OK.getKey());
    }
}
