/*
 * Harbor pass quest for logging in with its own icon; it declares no event handler, so its
 * progress changes only through calls made outside this class.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class HarborPassQuestLogin extends AHarborPassQuest {

	@Override
	public CharSequence getDescription () {
		return I18NKeys.LOGIN_QUEST.getKey();
	}

	@Override
	public Drawable getDescriptorIcon () {
		return Resources.getDrawable("ui-quest-daily-bonus-icon");
	}
}
