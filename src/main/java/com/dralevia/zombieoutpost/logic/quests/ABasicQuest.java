/*
 * Adds a badge tier read from quest XML to the engine quest, fixes required progress at 1, and
 * exposes the first reward's mini icon and count text for display.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.logic.quests.AQuest;
import lombok.Getter;

import java.util.Locale;

public abstract class ABasicQuest extends AQuest {

	@Getter
	private BadgeType badge;

	public ABasicQuest () {
		super();
	}

	public Drawable getRewardIcon() {
		ARewardPayload rewardPayload = getSoleReward();

		Drawable miniDrawable = rewardPayload.getMiniDrawable();

		return miniDrawable;
	}

	public CharSequence getRewardCount() {
		ARewardPayload soleReward = getSoleReward();
		return soleReward.getCountText();
	}

	public ARewardPayload getSoleReward () {
		// Only the first entry of the reward list is used; libGDX Array.first throws on an empty
		// array, so each quest of this kind needs at least one reward.
		return getRewardPayload().getRewards().first();
	}

	@Override
	public void setFromXML (XmlReader.Element element) {
		super.setFromXML(element);
		// The badge attribute is optional and defaults to none; upper-casing with a fixed English
		// locale maps "gold" to GOLD whatever the device locale, and a value with no matching
		// constant makes valueOf throw during loading.
		badge = BadgeType.valueOf(element.getAttribute("badge", "none").toUpperCase(Locale.ENGLISH));
	}

	@Override
	public int getRequiredProgress () {
		return 1;
	}

	public enum BadgeType {
		NONE, BRONZE, SILVER, GOLD
	}

}
