/*
 * Timed quest for logging in, described with its target count; it declares no event handler, so
 * its progress changes only through calls made outside this class.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.dralevia.engine.api.API;
import com.dralevia.engine.localization.Localization;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class LoginTimeQuest extends TimeQuest {

    @Override
    public CharSequence getDescription () {
        String translation = I18NKeys.QUEST_LOGIN_N_TIME.getKey();
        Localization localization = API.get(Localization.class);
        return localization.format(translation, getRequiredProgress());
    }

}
