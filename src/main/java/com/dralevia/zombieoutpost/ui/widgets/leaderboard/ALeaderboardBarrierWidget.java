/*
 * Barrier marker holding BarrierData, a broken flag and a reward widget that the subclass builds
 * in the constructor and that is hidden at once. setWhole clears the flag and shows the reward
 * only when the data has a claim limit. setBroken and animateBreak set the flag and hide the
 * reward. Every visibility change also closes an open reward toast. initFromXML runs the subclass
 * reconstruct after the base XML setup.
 */
package com.dralevia.zombieoutpost.ui.widgets.leaderboard;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.sceneuix.UIXException;
import com.dralevia.engine.sceneuix.UIXScene;
import com.dralevia.engine.sceneuix.elements.UIXTable;
import com.dralevia.zombieoutpost.data.leaderboard.BarrierData;
import com.dralevia.zombieoutpost.ui.ToastSystem;

public abstract class ALeaderboardBarrierWidget extends UIXTable {
	protected boolean broken;
	protected BarrierData data;
	
	public boolean isBroken() {
		return broken;
	}

	public BarrierData getData() {
		return data;
	}

	protected ALeaderboardBarrierRewardWidget rewardWidget;

	public ALeaderboardBarrierWidget() {
		// constructRewardWidget is called from this superclass constructor, so the subclass's own
		// fields are not yet initialized when it runs.
		addActor(rewardWidget = constructRewardWidget());
		setBarrierRewardVisible(false);
	}

	public abstract ALeaderboardBarrierRewardWidget constructRewardWidget();
	
	public void setPassedPlayersCount(int count) {
		// The reward widget ignores the count until it has data with a claim limit.
		rewardWidget.setBreakCounter(count);
	}

	public void setData(BarrierData data, BarrierData nextData) {
		this.data = data;
		rewardWidget.setData(data);
	}

	public void animateBreak() {
		broken = true;
		setBarrierRewardVisible(false);
	}

	public void setWhole() {
		this.broken = false;
		// Requires setData to have been called first, since data is read without a null check.
		if (data.hasClaimLimit()) {
			setBarrierRewardVisible(true);
		} else {
			setBarrierRewardVisible(false);
		}
	}
	
	public void setBroken() {
		broken = true;
		setBarrierRewardVisible(false);
	}
	
	protected void setBarrierRewardVisible(boolean visible) {
		rewardWidget.setVisible(visible);
		// Closes any shown reward toast on every call, whether the reward is being shown or
		// hidden.
		ToastSystem toastSystem = ToastSystem.getInstance();
		if (toastSystem.isRewardToastShown()) {
			toastSystem.hideToast();
		}
	}

	@Override
	public void initFromXML(UIXScene scene, XmlReader.Element element) throws UIXException {
		super.initFromXML(scene, element);

		reconstruct();
	}

	protected abstract void reconstruct();
}
