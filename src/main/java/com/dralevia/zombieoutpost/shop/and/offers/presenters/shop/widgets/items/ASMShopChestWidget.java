/*
 * Shop card for a chest offer: it finds the chest definition named by the payload's first reward
 * and shows that chest's title and icon over a 35-radius squircle frame with two animated stars.
 * The inner table is rebuilt here without the parent's content, and the inner cell is pinned to
 * 400 units after both the parent's data setup and its card layout. When no chest resolves, the
 * title and icon stay as they are and the info button uses the parent's handling.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.data.ChestData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.shop.ChestPayload;
import com.dralevia.zombieoutpost.shop.and.offers.ui.shop.utilities.AnimatedStarsLayer;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.lte.awesome.ASMManagerChestInfoDialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ASMShopChestWidget extends ShopChestWidget {

    private static final Logger log = LoggerFactory.getLogger(ASMShopChestWidget.class);

    @Override
    protected void onPresenterDataSet(SimpleShopItemPresenterData presenterData) {
        super.onPresenterDataSet(presenterData);
        if (innerCell != null) {
            innerCell.height(400f);
        }
    }

    @Override
    protected void assembleCardLayout() {
        super.assembleCardLayout();
        if (innerCell != null) {
            innerCell.height(400f);
        }
        card.pad(10f, 10f, 33f, 10f);
    }

    @Override
    protected void assembleInnerLayout() {
        // Does not call the parent's version; the inner table is rebuilt with only the title above
        // the chest icon.
        inner.clearChildren();
        inner.padBottom(3f);

        inner.add(titleLabel).size(300f, 100f);
        inner.row();
        // Both sides follow the inner table's width: at 500 units wide the icon is 300 wide and
        // 375 tall, bottom-aligned in the space under the title row.
        inner.add(icon).expand()
                .size(Value.percentWidth(0.6f, inner), Value.percentWidth(0.750f, inner))
                .align(Align.bottom);
    }

    @Override
    protected void initAnimatedStarsLayer(AnimatedStarsLayer animatedStarsLayer) {
        animatedStarsLayer.addStar(0.22f, 0.730f, 70);
        animatedStarsLayer.addStar(0.76f, 0.500f, 47, false);
    }

    @Override
    protected Table initBackgroundDecorationLayer() {
        // Runs during component setup after the card has been created, so the card's border can be
        // swapped for the 35-radius squircle that matches the pieces below.
        card.setBorderDrawable(Squircle.SQUIRCLE_35_BORDER.getDrawable(Color.valueOf("#201711")));

        Image topCardImage = new Image(Squircle.SQUIRCLE_35_TOP.getDrawable(Color.valueOf("#d5c4b9")));

        Image bottomCardShadowImage = new Image(Squircle.SQUIRCLE_35_BOTTOM_SHADOW.getDrawable(Color.valueOf("#00000066")));
        // The shadow sits in its own fill-parent table, added as a free actor over the bottom band
        // and anchored to that band's bottom edge.
        Table bottomShadowTable = new Table();
        bottomShadowTable.setFillParent(true);
        bottomShadowTable.add(bottomCardShadowImage).growX().expandY().bottom();

        Image bottomCardImage = new Image(Squircle.SQUIRCLE_35_BTM.getDrawable(Color.valueOf("#d5c4b9")));
        Table cardBottom = new Table();
        cardBottom.add(bottomCardImage).growX().height(225f);
        cardBottom.addActor(bottomShadowTable);

        Table backgroundTable = new Table();
        backgroundTable.setFillParent(true);
        // With every cell expanding vertically, the 100-unit top band stays at the top and the
        // 225-unit bottom band at the bottom, leaving the middle empty.
        backgroundTable.defaults().expandY();

        backgroundTable.add(topCardImage).growX().height(100f).top();
        backgroundTable.row();
        backgroundTable.add(cardBottom).growX().bottom();

        return backgroundTable;
    }

    @Override
    protected void setIcon() {
        ChestData chestData = resolveChestData();
        // Nothing happens until both the icon actor and the chest exist; a chest whose icon is
        // null keeps the current drawable.
        if (icon == null || chestData == null) {
            return;
        }

        if (chestData.getIcon() != null) {
            icon.setDrawable(chestData.getIcon());
        }
    }

    @Override
    protected void setTitle() {
        ChestData chestData = resolveChestData();
        if (titleLabel == null || chestData == null) {
            return;
        }

        titleLabel.setText(chestData.getTitle());
    }

    @Override
    protected void onInfoButtonClick() {
        ChestData chestData = resolveChestData();
        if (chestData == null) {
            super.onInfoButtonClick();
            return;
        }

        // The dialog receives the chest, a callback that starts this widget's purchase
        // transaction, and the current cost.
        ASMManagerChestInfoDialog chestInfo = DialogManager.show(ASMManagerChestInfoDialog.class);
        chestInfo.setData(chestData, this::startTransaction, getCost());
    }

    @Override
    protected ILabel getTitleLabel() {
        return Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor());
    }

    /**
     * Returns null when there is no payload, the reward list is empty or the first reward is not a
     * chest; otherwise it looks the chest's name up in the game's chest map.
     */
    private ChestData resolveChestData() {
        if (payload == null) {
            return null;
        }

        if (payload.getRewards().size == 0) {
            return null;
        }

        ARewardPayload arw = payload.getRewards().first();
        if (!(arw instanceof ChestPayload)) {
            return null;
        }

        String chestName = ((ChestPayload) arw).getName();
        return GameData.get().getChestMap().get(chestName);
    }
}
