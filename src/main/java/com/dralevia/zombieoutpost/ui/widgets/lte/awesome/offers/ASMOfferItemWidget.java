/*
 * Lays out a generic offer card inside the inherited container: a rounded item box with the reward
 * icon and a wrapped title over it, an improvement row, and the amount label at the bottom.
 * constructContainer builds the pieces and then calls constructInnerContent, which subclasses can
 * override to arrange them differently. setReward fills in the title, icon and amount from the
 * payload.
 */
package com.dralevia.zombieoutpost.ui.widgets.lte.awesome.offers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.localization.GameFont;

public class ASMOfferItemWidget<T extends ARewardPayload> extends ASMOfferWidget<T> {

    protected Image rewardIcon;
    protected Cell<Image> iconCell;
    protected ILabel rewardName;

    protected Table itemContainer;

    protected ImproveArrowRow improveRow;

    public Cell<Image> getIconCell() {
        return iconCell;
    }

    private Cell<Table> mainContainerCell;

    public Cell<Table> getMainContainerCell() {
        return mainContainerCell;
    }

    {
        // The container goes in at a fixed 396 by 646, and its cell is kept so callers can change
        // that size.
        mainContainerCell = add(container).size(396, 646);
    }

    @Override
    protected void constructContainer(Table container) {
        super.constructContainer(container);

        rewardName = Labels.make(GameFont.STROKED_22, Color.valueOf("#f5e5de"));
        rewardName.setAlignment(Align.center);

        rewardName.setWrap(true);

        rewardIcon = new Image();
        rewardIcon.setScaling(Scaling.fit);

        improveRow = new ASMOfferWidget.ImproveArrowRow();

        itemContainer = new Table();


        itemContainer.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#a09891")));

        iconCell = itemContainer.add(rewardIcon).size(210);

        Table bottomPart = new Table();
        bottomPart.setFillParent(true);
        // The title fills the item box as an overlay, anchored to its top and wrapped at three
        // quarters of the box width, so 240 for a 320-wide box.
        bottomPart.add(rewardName).expand().top().width(Value.percentWidth(0.75f, itemContainer));

        itemContainer.addActor(bottomPart);

        container.top();

        constructInnerContent(container);

        // Brought to the front after the content is added, so the border draws over it.
        border.toFront();
    }

    protected void constructInnerContent(Table container) {
        // Configure the inner layout
        container.add(itemContainer).height(374).pad(43, 38, 0, 38).growX();
        container.row();
        container.add(improveRow).height(68).growX().spaceTop(39);
        container.row();
        container.add(amountLabel).padBottom(20).expandY().bottom();
    }

    @Override
    public ASMOfferItemWidget<?> setReward(T payload) {
        rewardName.setText(payload.getTitle());
        rewardIcon.setDrawable(payload.getIcon());
        setAmount(payload.getCount());
        return this;
    }
}
