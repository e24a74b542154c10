/*
 * A toast panel that shows a centered, colored header above a horizontal row of reward widgets.
 * The constructor builds the layout once. setData clears the row and adds one widget per reward in
 * the payload, so the same panel can be refilled for different rewards.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.widgets.ToastWidget;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

public class MissionPageRewardsWidget extends ToastWidget {

    private final WidgetsContainer<ARewardWidget<?>> widgetsContainer;

    public MissionPageRewardsWidget(String header, String headerColor) {
        ILabel titleLabel = Labels.make(GameFont.STROKED_28, Color.valueOf(headerColor), header);
        titleLabel.setAlignment(Align.center);

        setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#00000033")));

        widgetsContainer = WidgetsContainer.makeHorizontal();

        // These defaults apply to every reward widget added later: each gets a fixed 128x131 cell
        // with 28 units between cells.
        widgetsContainer.defaults().space(28f).size(128f, 131f);

        Table content = new Table();

        content.add(titleLabel).grow().padTop(25f);
        content.row();
        content.add(widgetsContainer).pad(25f, 39f, 39f, 39f);

        // The pointer sits at the bottom edge with no horizontal shift.
        setPointerAlignment(Align.bottom);
        setPointerXOffset(0f);

        setContent(content);
    }

    public void setData(RewardPayload reward) {
        // The previous reward widgets are freed first; without this, each call would append to the
        // old row.
        widgetsContainer.freeChildren();

        for (ARewardPayload rewardPayload : reward.getRewards()) {
            ARewardWidget<?> rewardWidget = ARewardWidget.obtain(rewardPayload);
            widgetsContainer.add(rewardWidget);
        }
    }
}
