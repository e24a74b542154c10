/*
 * Pressable reward badge for one leaderboard barrier. The field initializer and the constructor
 * call the subclass hooks, then wire a click that shows a reward toast for the current data's
 * reward. setData stores the barrier data and makes this widget the reward's source actor.
 * setBreakCounter writes "count/max" into the counter label, but only when data with a claim limit
 * is present.
 */
package com.dralevia.zombieoutpost.ui.widgets.leaderboard;

import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.leaderboard.BarrierData;
import com.dralevia.zombieoutpost.ui.ToastSystem;

public abstract class ALeaderboardBarrierRewardWidget extends PressableTable {

	protected BarrierData data;

	/**
	 * Field initializers run before the constructor body, so initBreakCounterLabel is called
	 * before construct() and before any subclass field is assigned.
	 */
	protected final ILabel breakCounterLabel = initBreakCounterLabel();

	public ALeaderboardBarrierRewardWidget() {
		construct();

		setOnClick(() -> {
			// Reads data at click time, so the toast always uses the latest setData value.
			ToastSystem.getInstance().showRewardToast(this, 5, 85, data.getReward());
		});
	}

	public void setData(BarrierData data) {
		this.data = data;
		if (data.getReward() != null) {
			data.getReward().setSourceActor(this);
		}
	}

	public void setBreakCounter(int count) {
		if (data == null) return;
		if (!data.hasClaimLimit()) return;
		// Clears the shared MiscUtils builder before reuse; count 3 with a limit of 10 gives
		// "3/10".
		MiscUtils.builder.setLength(0);
		MiscUtils.builder.append(count).append("/").append(data.getMaxClaims());
		breakCounterLabel.setText(MiscUtils.builder.toString());
	}

	protected abstract void construct();

	protected abstract ILabel initBreakCounterLabel();
}
