/*
 * Drives a consecutive-days event: rewards come from the descriptor XML, and saved data holds one
 * claimed flag per reward. Day unlocks are measured from the start time of the event's saved
 * timer. The dialog reads rewards, readyToClaim and getDayRemainingSeconds to lay out and refresh
 * its cards.
 */
package com.dralevia.zombieoutpost.logic.lte.consecutivedays;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.TimerData;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.lte.ALimitedTimeEvent;
import com.dralevia.engine.logic.lte.LTEDescriptor;
import com.dralevia.engine.logic.lte.LTEManager;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.dialogs.lte.EventStartDialog;

public class ConsecutiveDaysLte extends ALimitedTimeEvent<ConsecutiveDaysLTEData> {

	private final Array<RewardPayload> rewards = new Array<>();

	public Array<RewardPayload> getRewards () {
		return rewards;
	}

	@Override
	public void mainUIButtonClicked() {
		LTEManager manager = API.get(LTEManager.class);

		// A scheduled event opens the start dialog and a started one opens the days dialog;
		// otherwise the click does nothing.
		if (manager.isLteScheduled(getDescriptor())) {
			GameUI.showDialog(EventStartDialog.class);
		} else if (manager.isLteStarted(getDescriptor())) {
			GameUI.getDialog(ConsecutiveDaysLTEDialog.class).show(this);
		}
	}

	@Override
	public void setDescriptor (LTEDescriptor descriptor) {
		super.setDescriptor(descriptor);

		XmlReader.Element rewardsXml = descriptor.getXml().getChildByName("rewards");
		Array<XmlReader.Element> rewards = rewardsXml.getChildrenByName("payload");
		// Payloads are appended in document order, which fixes the day order.
		for (XmlReader.Element rewardXml: rewards) {
			RewardPayload reward = new RewardPayload(rewardXml);
			this.rewards.add(reward);
		}
	}

	@Override
	protected ConsecutiveDaysLTEData initEmpty() {
		ConsecutiveDaysLTEData emptyData = new ConsecutiveDaysLTEData();
		// Sized from rewards, so setDescriptor must already have loaded them.
		emptyData.initDays(rewards.size);
		return emptyData;
	}

	@Override
	protected void initFrom(ConsecutiveDaysLTEData lteData) {

	}

	@Override
	public void setScheduled() {

	}

	@Override
	public void setStarted() {

	}

	public boolean readyToClaim(int day) {
		ASaveData saveData = API.get(ASaveData.class);
		// Without a saved timer under this event's key, no day is ready.
		TimerData timerData = saveData.get().timerList.get(getEventTimerKey());

		if (timerData == null) {
			return false;
		}

		long targetTime = timerData.getStartTime();

		// Day N unlocks N whole days after the start, so day 1 adds 86,400,000 ms.
		targetTime += day * 24 * 60 * 60 * 1000L;

		if (API.get(PlatformUtils.class).Misc().currentTimeMillis() >= targetTime) {
			return true;
		}

		return false;
	}

	public long getDayRemainingSeconds (int day) {
		ASaveData saveData = API.get(ASaveData.class);
		TimerData timerData = saveData.get().timerList.get(getEventTimerKey());

		if (timerData == null) {
			return 0;
		}

		long targetTime = timerData.getStartTime();

		targetTime += day * 24 * 60 * 60 * 1000L;

		// Example: a timer started an hour ago gives 82,800 seconds for day 1. The value turns
		// negative once the day has passed, and it is 0 when there is no timer.
		return (targetTime - API.get(PlatformUtils.class).Misc().currentTimeMillis()) / 1000;
	}

	public String getEventTimerKey() {
		// The dialog's timer widget uses this same key.
		return "lte-progress-" + getDescriptor().getName();
	}

	@Override
	public void finish() {
		super.finish();
	}
}
