/*
 * Base for harbor pass quests whose target count comes from XML. Subclass event handlers feed
 * setQuestProgress, which caps progress at the target; reaching the target completes and
 * deactivates the quest. An optional row widget is refreshed after each change. Whether the quest
 * was collected is asked of the harbor pass controller by quest name.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.events.aq.RewardClaimEvent;
import com.dralevia.engine.logic.quests.AQuest;
import com.dralevia.engine.logic.quests.QuestTypeEnum;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.logic.funds.FundsManager;
import com.dralevia.zombieoutpost.logic.funds.HarborPassController;
import com.dralevia.zombieoutpost.ui.widgets.quests.HarborPassQuestRowWidget;

public abstract class AHarborPassQuest extends AQuest {

	private int requiredProgress;

	private HarborPassQuestRowWidget widget;

	@Override
	public void setFromXML (XmlReader.Element element) {
		super.setFromXML(element);
		// The requiredProgress attribute has no default, so a missing or non-numeric value makes
		// XML loading fail.
		requiredProgress = Integer.parseInt(element.getAttribute("requiredProgress"));
	}

	@Override
	public int getRequiredProgress () {
		return requiredProgress;
	}

	@Override
	public boolean isQuestCompleteImpl () {
		return getQuestProgress() >= getRequiredProgress();
	}

	@Override
	public void setQuestComplete () {
		super.setQuestComplete();
		// Completion also deactivates the quest, so it stops advancing after the target is
		// reached.
		this.deActivate();

		if (widget != null) {
			widget.update();
		}
	}

	@Override
	public void setQuestProgress (float questProgress) {
		// The cap keeps stored progress at the target: with a target of 5 and progress 4, adding 3
		// stores 5, then the check below completes the quest.
		super.setQuestProgress(Math.min(questProgress, getRequiredProgress()));
		if (getQuestProgress() >= getRequiredProgress()) {
			this.setQuestComplete();
		}

		if (widget != null) {
			widget.update();
		}
	}

	public void setWidget (HarborPassQuestRowWidget widget) {
		this.widget = widget;
		// The widget is refreshed as soon as it is attached, so a null argument throws here.
		widget.update();
	}

	public boolean isCollected() {
		// A disabled harbor pass fund or a missing controller both read as not collected.
		if (!FundsManager.isFundEnabled(FundsManager.FundType.HARBOR_PASS)) return false;
		HarborPassController hp = (HarborPassController) FundsManager.FundType.HARBOR_PASS.getController();
		if(hp == null) return false;
		return hp.isQuestCollected(getName());
	}

	public Drawable getDescriptorIcon() {
		// Default icon; each concrete harbor pass quest below overrides it.
		return Resources.getDrawable("ui-quest-upgrade-icon");
	}

	@Override
	public void fireAnalyticsEvent (String name, String fundName, int fundTypeID, QuestTypeEnum fundType, int rewardCount) {
		// The claim event fires only when rewardCount is exactly 8; every other count sends
		// nothing.
		if (rewardCount == 8) {
			RewardClaimEvent.fire("battle_pass", fundName, null);
		}
	}

}
