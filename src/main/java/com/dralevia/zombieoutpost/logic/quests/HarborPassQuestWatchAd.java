/*
 * Harbor pass quest that adds one for each rewarded ad granted, with its own watch-ad icon.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.list.AdRewardGrantedEvent;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class HarborPassQuestWatchAd extends AHarborPassQuest {
	@Override
	public CharSequence getDescription () {
		return I18NKeys.WATCH_AD.getKey();
	}

	@EventHandler
	public void onAdRewardGrantedEvent(AdRewardGrantedEvent event) {
		// The placement is not checked, so an ad granted at any placement counts here, unlike the
		// placement filter in BoostRevenueTimeQuest.
		this.setQuestProgress(getQuestProgress() + 1);
	}

	@Override
	public Drawable getDescriptorIcon () {
		return Resources.getDrawable("ui-quest-watch-ad-icon");
	}
}
