/*
 * Harbor pass quest that counts won fights from two sources, zombie hunt missions and the arena,
 * with a description formatted with the target count and a fight icon.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.events.ArenaFightEvent;
import com.dralevia.zombieoutpost.events.ZombieHuntFightWinEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class HarborPassQuestWinFight extends AHarborPassQuest {

	@Override
	public CharSequence getDescription () {
		String translation = I18NKeys.WIN_N_FIGHTS.getKey();
		Localization localization = API.get(Localization.class);
		return localization.format(translation, getRequiredProgress());
	}


	@EventHandler
	public void onMissionWinFight(ZombieHuntFightWinEvent event) {
		// Every zombie hunt win event adds one with no further check.
		setQuestProgress(getQuestProgress() + 1);
	}

	@EventHandler
	public void onArenaFightEvent(ArenaFightEvent event) {
		// Arena events are filtered by result, so only a win adds one; any other result leaves
		// progress unchanged.
		if(ArenaFightEvent.ArenaFightResult.WIN.equals(event.getArenaFightResult())) {
			setQuestProgress(getQuestProgress() + 1);
		}
	}

	@Override
	public Drawable getDescriptorIcon () {
		return Resources.getDrawable("ui-quest-fight-icon");
	}
}
