/*
 * Makes a claimable reward slot whose locked state shows a lock icon in the top-left corner.
 */
package com.dralevia.zombieoutpost.ui.widgets.funds;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.ui.widgets.reward.ClaimableRewardContainer;

public class FundRewardContainer extends ClaimableRewardContainer {

	@Override
	protected Actor initLockedState() {
		Image lockImage = new Image(Resources.getDrawable("ui-lock"), Scaling.fit);
		Table lockTable = new Table();
		lockTable.setFillParent(true);
		// The fill-parent table overlays the slot; the 98-unit lock is pinned top-left and nudged
		// past the corner by negative padding.
		lockTable.add(lockImage).size(98).expand().left().top().padTop(-7).padLeft(-13);
		return lockTable;
	}
}
