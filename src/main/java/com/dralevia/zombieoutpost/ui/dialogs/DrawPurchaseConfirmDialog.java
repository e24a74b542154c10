/*
 * Shows a confirmation dialog for spending gems on draw tickets, with cancel and confirm buttons
 * and a "do not show this again today" switch. The caller must call setData before showing it.
 * setData fills the message with the gem and draw counts, turns the switch off and stores the
 * handler. Confirm hides the dialog and then passes the switch state to the handler. Cancel only
 * hides it, so the handler is not called. Beige rounded shapes are layered behind the title and
 * along the bottom of the content.
 */
package com.dralevia.zombieoutpost.ui.dialogs;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.widgets.SwitchWidget;

public class DrawPurchaseConfirmDialog extends AJuicyDialog {

    /**
     * Replaced on every setData call; the confirm click skips the callback while this is null.
     */
    private ConfirmHandler confirmHandler;

    private JuicyTextButton cancelButton;
    private JuicyTextButton confirmButton;

    private ILabel infoLabel;
    private RememberChoiceRow rememberChoiceRow;

    public DrawPurchaseConfirmDialog() {
        super();

        // A dark rounded border is drawn in front of the dialog, with 8 pixels of padding inside
        // it.
        dialog.setBorderDrawable(Squircle.SQUIRCLE_80_BORDER.getDrawable(Color.valueOf("#2d1d1a")));
        dialog.bringBorderFront();
        dialog.pad(8f);
    }

    @Override
    protected void constructContent(Table content) {
        // Removes the content table's own background, so only the dialog background and the bottom
        // decoration show behind the message and buttons.
        content.setBackground((Drawable) null);
        Table decorationLayer = constructBottomDecorationLayer();

        // The message key is formatted with two arguments by setData, the gem count first and the
        // draw count second; wrapping keeps long translations inside the 860-wide cell.
        infoLabel = Labels.make(GameFont.BOLD_28, ColorLibrary.OUTER_SPACE.getColor(), I18NKeys.CONSUME_X_GEMS_TO_PURCHASE_Y_DRAW_TICKETS.getKey());
        infoLabel.setWrap(true);
        infoLabel.setAlignment(Align.center);

        rememberChoiceRow = new RememberChoiceRow();

        cancelButton = new JuicyTextButton(OffsetButton.Style.WHITE_GRAY_JUICY_50_20, GameFont.STROKED_32, I18NKeys.CANCEL.getKey());
        confirmButton = new JuicyTextButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_32, I18NKeys.CONFIRM.getKey());

        cancelButton.setOnClick(this::hide);
        // The switch is read at click time, after hide, so the handler receives whatever state the
        // player left it in.
        confirmButton.setOnClick(() -> {
            hide();
            if (confirmHandler != null) confirmHandler.confirm(rememberChoiceRow.isChecked());
        });

        Table buttonsTable = new Table();
        buttonsTable.defaults().width(360f).height(180f).space(32f);
        buttonsTable.add(cancelButton);
        buttonsTable.add(confirmButton);

        content.pad(130f, 70f, 50f, 70f);
        // The decoration layer is added as a free actor rather than a cell, so it takes no part in
        // the row layout; its fill-parent wrapper stretches it over the whole content table.
        content.addActor(decorationLayer);
        content.add(infoLabel).width(860f).growX().spaceTop(30f);
        content.row();
        content.add(rememberChoiceRow).spaceTop(34f);
        content.row();
        content.add(buttonsTable).spaceTop(82f);
    }

    @Override
    protected Drawable getDialogBackground() {
        return Squircle.SQUIRCLE_80.getDrawable(ColorLibrary.WHITE.getColor());
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.DRAW_DIALOG_TITLE.getKey();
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
    protected void constructTitleSegment(Table titleSegment) {
        // These are two beige shapes behind the title: a full-width top band 140 high, and a tab
        // under its right end sized to 30% of the deco table's width, so a 1000-wide table gives a
        // 300-wide tab.
        Image topImage = new Image(Squircle.SQUIRCLE_80_TOP.getDrawable(Color.valueOf("#d3c4b9")));
        Image decoImage = new Image(Squircle.SQUIRCLE_35_BOTTOM_LEFT.getDrawable(Color.valueOf("#d3c4b9")));

        Table backDecoTable = new Table();
        backDecoTable.add(topImage).growX().height(140f).padTop(50f);
        backDecoTable.row();
        backDecoTable.add(decoImage).expandX().right().width(Value.percentWidth(0.3f, backDecoTable)).height(65f).padRight(1f);
        backDecoTable.setFillParent(true);

        // This assigns the inherited titleLabel and titleLabelCell fields, so the base class
        // refers to this label. Ellipsis cuts titles longer than the cell, which is at least 500
        // wide.
        titleLabel = Labels.make(getTitleFont(), getTitleFontColor(), getDialogTitle());
        titleLabel.setEllipsis(true);
        titleLabel.setAlignment(Align.center);

        // The deco table is added as an actor before the label cell, so the label is drawn on top
        // of the beige band.
        titleSegment.addActor(backDecoTable);
        titleLabelCell = titleSegment.add(titleLabel).pad(40f).minWidth(500f);
    }

    /**
     * The dialog can be reused: each call reformats the message, turns the switch off and drops
     * the previous handler for the new one.
     */
    public void setData(int gems, int draws, ConfirmHandler confirmHandler) {
        infoLabel.format(gems, draws);

        rememberChoiceRow.setChecked(false);
        this.confirmHandler = confirmHandler;
    }

    /**
     * Mirrors the title decoration at the bottom. A tab at the left, 26% of the strip width (260
     * of 1000), sits above a full-width band 140 high. The wrapper fills the content, and
     * expandY().bottom() pins the strip to the bottom edge.
     */
    private Table constructBottomDecorationLayer() {
        Image decoImage = new Image(Squircle.SQUIRCLE_35_TOP_RIGHT.getDrawable(Color.valueOf("#d3c4b9")));
        Image backImage = new Image(Squircle.SQUIRCLE_80_BOTTOM.getDrawable(Color.valueOf("#d3c4b9")));

        Table decoTable = new Table();
        decoTable.add(decoImage).expandX().left().width(Value.percentWidth(0.26f, decoTable)).height(45f);
        decoTable.row();
        decoTable.add(backImage).growX().height(140f);

        Table wrapperTable = new Table();
        wrapperTable.setFillParent(true);
        wrapperTable.add(decoTable).growX().expandY().bottom().padBottom(1f);

        return wrapperTable;
    }

    public interface ConfirmHandler {
        /**
         * Receives true when the "do not show this again today" switch was on at the moment of
         * confirming.
         */
        void confirm(boolean remembered);
    }

    private static class RememberChoiceRow extends Table {
        private boolean checked;

        /**
         * The switch's two callbacks keep checked in step when the player toggles it by hand.
         */
        private final SwitchWidget switchWidget = new SwitchWidget(() -> checked = true, () -> checked = false);

        private RememberChoiceRow() {
            ILabel label = Labels.make(GameFont.BOLD_24, ColorLibrary.OUTER_SPACE.getColor(), I18NKeys.DO_NOT_SHOW_THIS_AGAIN_TODAY.getKey());
            label.setWrap(true);

            defaults().expandX().center();
            add(label).width(520f).left();
            add(switchWidget).size(160f, 84f).right();
            // Starts off, matching the reset that setData performs on every reuse.
            setChecked(false);
        }

        private boolean isChecked() {
            return checked;
        }

        /**
         * Sets the field itself before moving the switch, so isChecked reflects the requested
         * value even if the switch does not call back.
         */
        private void setChecked(boolean checked) {
            this.checked = checked;
            if (checked) {
                switchWidget.switchOn(false);
            } else {
                switchWidget.switchOff(false);
            }
        }
    }
}
