/*
 * Wraps a RegularRewardWidget in a cell and can cover it with a translucent dark squircle and a
 * check-mark image to show it as claimed. Instances come from a pool through make, which clears
 * the claimed state, frees any previous inner widget and installs a new one built for the payload
 * class. The payload overload then fills that inner widget with data.
 */
package com.dralevia.zombieoutpost.ui.widgets.reward.asm;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;

public class ClaimableRewardWidget extends Table {

	private RegularRewardWidget rewardWidget;
	private Table claimedLayer;
	private Cell<RegularRewardWidget> rewardWidgetCell;

	public ClaimableRewardWidget () {

		Image claimIcon = new Image(Resources.getDrawable("ui/ui-daily-bonus-mark"), Scaling.fit);
		claimedLayer = new Table();
		claimedLayer.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("00000065")));
		claimedLayer.add(claimIcon);
		claimedLayer.setFillParent(true);

		// This empty cell grows to fill the table, and make later places the inner reward widget
		// in it.
		rewardWidgetCell = add().grow();
	}

	public static ClaimableRewardWidget make (ARewardPayload rewardPayload) {
		ClaimableRewardWidget widget = make(rewardPayload.getClass());
		widget.rewardWidget.setData(rewardPayload);

		return widget;
	}

	public static ClaimableRewardWidget make (Class<? extends ARewardPayload> tClass) {
		ClaimableRewardWidget widget = Pools.obtain(ClaimableRewardWidget.class);
		widget.setClaimed(false);

		/* Clean up old payload widget if exists */
		if (widget.rewardWidget != null) {
			Pools.free(widget.rewardWidget);
		}

		/* Make and set new payload widget to cell */
		RegularRewardWidget rewardWidget = RegularRewardWidget.make(tClass);
		widget.rewardWidget = rewardWidget;
		widget.rewardWidgetCell.setActor(rewardWidget);

		return widget;
	}

	public RegularRewardWidget getRewardWidget () {
		return rewardWidget;
	}

	public void setClaimed (boolean isClaimed) {
		if (isClaimed) {
			// claimedLayer fills its parent and is added as an extra child after the inner widget,
			// so it draws on top of it. remove() detaches it again.
			this.addActor(claimedLayer);
		} else {
			claimedLayer.remove();
		}
	}

}
