/*
 * Builds a purchase-confirmation dialog that tells the player how many diamonds a purchase will
 * take and offers a single confirm button. The constructor styles the outer dialog frame. The
 * overridden construct methods then lay out a decorated title band and a body whose decorative
 * bottom layer sits behind the text and button. setData must run after the content is built: it
 * binds the caller's Runnable to the confirm button and fills the diamond count into the localized
 * message.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.DiamondBilling;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;

public class SpendDiamondsConfirmDialog extends AJuicyDialog {

    private ILabel infoLabel;
    private JuicyTextButton confirmButton;

    public SpendDiamondsConfirmDialog() {
        dialog.setBorderDrawable(Squircle.SQUIRCLE_80_BORDER.getDrawable(Color.valueOf("#2d1d1a")));
        dialog.bringBorderFront();
        dialog.pad(8);
    }

    @Override
    protected void constructContent(Table table) {
        // Clears the table's own background so the squircle from getDialogBackground and the
        // decoration layers show through.
        table.setBackground((Drawable) null);
        Table backgroundTable = constructBottomDecorationLayer();
        infoLabel = Labels.make(GameFont.BOLD_28, ColorLibrary.OUTER_SPACE.getColor(), I18NKeys.SPEND_X_DIAMONDS_TO_PURCHASE.getKey());
        infoLabel.setWrap(true);
        infoLabel.setAlignment(Align.center);
        confirmButton = new JuicyTextButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_32, I18NKeys.CONFIRM.getKey());

        // Table.pad takes top, left, bottom, right, so the body gets 130 above, 50 below and 70 on
        // each side.
        table.pad(130, 70, 50, 70);

        // Added as an actor rather than a cell, so it takes no layout slot, and its fill-parent
        // setting stretches it over the whole table. Being added before the cells, it is drawn
        // first and so lies under the label and button.
        table.addActor(backgroundTable);
        table.add(infoLabel).width(850).growX().spaceTop(50);
        table.row();
        table.add(confirmButton).minWidth(380).minHeight(180).spaceTop(100);
    }

    @Override
    protected Drawable getDialogBackground() {
        return Squircle.SQUIRCLE_80.getDrawable(ColorLibrary.WHITE.getColor());
    }

    /**
     * Returns a full-size table whose content is pinned to its bottom: a narrow tab row above a
     * full-width band 140 high. The tab is 45 high and 26% of the strip's width, so a 1000-wide
     * strip gives a 260-wide tab.
     */
    protected Table constructBottomDecorationLayer() {
        Image topRightImage = new Image(Squircle.SQUIRCLE_35_TOP_RIGHT.getDrawable(Color.valueOf("#d3c4b9")));
        Image bottomImage = new Image(Squircle.SQUIRCLE_80_BOTTOM.getDrawable(Color.valueOf("#d3c4b9")));

        Table decorationTable = new Table();
        decorationTable.add(topRightImage).expandX().left().width(Value.percentWidth(0.26f, decorationTable)).height(45);
        decorationTable.row();
        decorationTable.add(bottomImage).growX().height(140);

        Table backgroundTable = new Table();
        backgroundTable.setFillParent(true);

        // expandY with bottom pushes the strip to the lower edge, and padBottom(1) leaves one
        // pixel under it.
        backgroundTable.add(decorationTable).growX().expandY().bottom().padBottom(1);

        return backgroundTable;
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.PURCHASE_CONFIRMATION.getKey();
    }

    @Override
    protected Color getTitleFontColor() {
        return ColorLibrary.WHITE.getColor();
    }

    @Override
    protected GameFont getTitleFont() {
        return GameFont.STROKED_32;
    }

    @Override
    protected void constructTitleSegment(Table table) {
        Image topImage = new Image(Squircle.SQUIRCLE_80_TOP.getDrawable(Color.valueOf("#d3c4b9")));
        Image bottomLeftImage = new Image(Squircle.SQUIRCLE_35_BOTTOM_LEFT.getDrawable(Color.valueOf("#d3c4b9")));

        Table decorationTable = new Table();
        decorationTable.add(topImage).growX().height(140).padTop(50);
        decorationTable.row();
        decorationTable.add(bottomLeftImage).expandX().right().width(Value.percentWidth(0.3f, decorationTable)).height(65).padRight(1);
        decorationTable.setFillParent(true);

        // Builds the title label here and stores it and its cell in the inherited titleLabel and
        // titleLabelCell fields. Ellipsis makes an overlong title end in an ellipsis rather than
        // wrap.
        titleLabel = Labels.make(getTitleFont(), getTitleFontColor(), getDialogTitle());
        titleLabel.setEllipsis(true);
        titleLabel.setAlignment(Align.center);
        // The decoration fills the title segment and is added before the label's cell, so it is
        // drawn behind the title text.
        table.addActor(decorationTable);
        titleLabelCell = table.add(titleLabel).pad(40).minWidth(500);
    }

    /**
     * Must run after constructContent, because both fields are created there. The button's
     * previous click action is replaced. The shown count comes from DiamondBilling for the cost's
     * SKU, not from the cost's own count.
     */
    public void setData(Cost<ICurrency> cost, Runnable runnable) {
        confirmButton.setOnClick(runnable);
        infoLabel.format(DiamondBilling.getDisplayedDiamondsCount(cost.getSku()));
    }
}
