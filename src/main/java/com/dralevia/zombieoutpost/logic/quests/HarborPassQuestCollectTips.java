/*
 * Harbor pass quest that adds one per collected tip and shows its own tips icon; the description
 * key is used without a count.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.events.TipCollectedEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class HarborPassQuestCollectTips extends AHarborPassQuest {

	@Override
	public CharSequence getDescription () {
		return I18NKeys.COLLECT_TIPS.getKey();
	}

	@EventHandler
	public void onTipCollectedEvent(TipCollectedEvent event) {
		// Each tip event adds one; the base class caps the total at the target.
		this.setQuestProgress(getQuestProgress() + 1);
	}

	@Override
	public Drawable getDescriptorIcon () {
		return Resources.getDrawable("ui-quest-collect-tips-icon");
	}
}
