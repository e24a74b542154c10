/*
 * Builds a vertical column of reward rows for one fund; each row holds square reward slots whose
 * claim callback goes to FundsManager for this column's fund type.
 */
package com.dralevia.zombieoutpost.ui.widgets.funds;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.zombieoutpost.logic.funds.FundsManager;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;

public class FundColumn extends Table {
	private final FundsManager.FundType fundType;
	private final int widgetSize;
	private final WidgetsContainer<FundRewardsRow> rewardContainer;

	public WidgetsContainer<FundRewardsRow> getRewardContainer() {
		return rewardContainer;
	}

	public FundColumn(FundsManager.FundType fundType, int widgetSize, int space) {
		this.fundType = fundType;
		this.widgetSize = widgetSize;

		rewardContainer = new WidgetsContainer<>(1);
		rewardContainer.defaults().height(widgetSize).space(space);

		// Half the spacing goes above and below the column; for example, space 20 gives 10 units
		// at each end.
		float halfSpace = space * 0.5f;
		padTop(halfSpace).padBottom(halfSpace);

		add(rewardContainer).growY();
	}

	public void addReward(RewardPayload rewardPayload) {
		FundRewardsRow rewardsRow = new FundRewardsRow();
		rewardsRow.defaults().size(widgetSize, widgetSize);
		rewardsRow.setProgressState();
		// The claim callback is attached after setReward because setOnClaim reaches only the slots
		// already in the row.
		rewardsRow.setReward(rewardPayload);
		// Every slot in the row calls FundsManager.claimAll for this column's fund type rather
		// than claiming that slot alone.
		rewardsRow.setOnClaim(() -> FundsManager.claimAll(fundType));
		rewardContainer.add(rewardsRow);
	}

	public void resetContent() {
		// freeChildren empties the rows so the column can be refilled with addReward.
		rewardContainer.freeChildren();
	}

	public Array<FundRewardsRow> getWidgets() {
		return rewardContainer.getWidgets();
	}
}
