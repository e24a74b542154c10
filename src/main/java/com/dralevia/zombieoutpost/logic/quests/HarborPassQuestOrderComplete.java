/*
 * Harbor pass quest that adds one for each customer payment and shows its own order icon.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.events.CustomerPaidEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;

public class HarborPassQuestOrderComplete extends AHarborPassQuest {

	@Override
	public CharSequence getDescription () {
		return I18NKeys.ORDER_COMPLETE.getKey();
	}

	@EventHandler
	public void onOrderComplete(CustomerPaidEvent event) {
		// Each payment event adds one; the base class caps the total at the target.
		this.setQuestProgress(getQuestProgress() + 1);
	}

	@Override
	public Drawable getDescriptorIcon () {
		return Resources.getDrawable("ui-quest-complete-order-icon");
	}
}
