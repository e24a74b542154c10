/*
 * Renovate button for a station card: a green offset button whose content cell holds either the
 * renovate view or a single state label. The renovate view shows card and upgrade-currency costs
 * above the button text, and the state label reads maxed or locked. buildInner creates both views
 * and keeps the content cell, and setMaxed, setComingSoon and setRenovateView swap the actor in it
 * while disabling or enabling the button. refresh fills the cost labels and marks in red what the
 * player lacks, reading the player's currency from the rush save state.
 */
package com.dralevia.zombieoutpost.ui.widgets.lte.awesome.renovation;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;

import java.util.Locale;

public class ASMStationRenovateOffsetButton extends TextOffsetButton {
    private Table renovateView;
    private Table stateView;

    private ILabel stateLabel;
    private ILabel cardsLabel;
    private ILabel ucLabel;
    private Image ucIcon;

    /**
     * Holds whichever of the two views is showing. It stays empty until one of the view setters
     * runs.
     */
    private Cell<Table> viewCell;
    private Table costSegment;

    public ASMStationRenovateOffsetButton() {
        super(OffsetButton.Style.GREEN_PASTEL_35_30, GameFont.BOLD_40, I18NKeys.RENOVATE.getKey());

        setTextColorAsBackground();

        // The override below passes this colour to stateLabel as well.
        setDisabledLabelColor(ColorLibrary.OLD_SILVER.getColor());
    }

    @Override
    protected void buildInner(Table content) {
        renovateView = constructRenovateView();
        stateView = constructStateView();

        this.viewCell = content.add().grow();
    }

    private Table constructRenovateView() {
        // Assigned to the inherited label field using the inherited font and text, so the
        // superclass's label colour handling acts on this label.
        this.label = Labels.make(font, text);
        this.label.setEllipsis(true);
        this.label.setAlignment(Align.center);

        this.costSegment = constructCostSegment();

        Table renovateV = new Table();

        renovateV.pad(30).defaults().space(30f);

        renovateV.add(costSegment).growX().height(120f);

        // A fixed 500 width combined with ellipsis cuts long translations instead of widening the
        // button.
        labelCell = renovateV.add(label).width(500);

        return renovateV;
    }

    private Table constructStateView() {
        stateLabel = Labels.make(font);

        Table stateV = new Table();

        stateV.add(stateLabel);

        return stateV;
    }

    private Table constructCostSegment() {
        Image cardsIcon = new Image(Resources.getDrawable("ui-lte-cards-icon"), Scaling.fit);
        cardsLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor());

        ucIcon = new Image();
        ucIcon.setScaling(Scaling.fit);
        ucLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor());

        Table cardsSegment = new Table();
        cardsSegment.defaults().space(5);
        cardsSegment.add(cardsIcon).size(91f, 95f);
        cardsSegment.add(cardsLabel).padBottom(10);

        Table ucSeg = new Table();
        ucSeg.defaults().space(5);
        ucSeg.add(ucIcon).size(91f, 95f);
        ucSeg.add(ucLabel).padBottom(10);

        Table wholeSegment = new Table();
        wholeSegment.defaults().space(50);

        wholeSegment.add(cardsSegment);
        wholeSegment.add(ucSeg);

        return wholeSegment;
    }

    @Override
    public void visuallyEnable() {
        super.visuallyEnable();
        // The cost strip follows the button's enabled or disabled background colour.
        this.costSegment.setBackground(Squircle.SQUIRCLE_25.getDrawable(this.style.getEnabledBackgroundColor()));
    }

    @Override
    public void visuallyDisable() {
        super.visuallyDisable();

        this.costSegment.setBackground(Squircle.SQUIRCLE_25.getDrawable(this.style.getDisabledBackgroundColor()));
    }

    /**
     * Disables the button and shows the state view. The second setText upper-cases whatever the
     * first produced, using Locale.ROOT.
     */
    public void setMaxed() {
        this.disable();


        this.viewCell.setActor(this.stateView);

        stateLabel.setText(I18NKeys.MAXED.getKey());
        stateLabel.setText(stateLabel.getText().toString().toUpperCase(Locale.ROOT));
    }

    public void setComingSoon() {
        this.disable();

        this.viewCell.setActor(this.stateView);

        stateLabel.setText(I18NKeys.LOCKED.getKey());
        stateLabel.setText(stateLabel.getText().toString().toUpperCase(Locale.ROOT));
    }

    /**
     * Re-enables the button and puts the cost and label view back into the cell.
     */
    public void setRenovateView() {
        this.enable();

        this.viewCell.setActor(this.renovateView);
    }

    @Override
    public void setEnabledLabelColor(Color color) {
        super.setEnabledLabelColor(color);
        // Keeps the state label's colour in step with the main label.
        stateLabel.setColor(color);
    }

    @Override
    public void setDisabledLabelColor(Color color) {
        super.setDisabledLabelColor(color);
        stateLabel.setColor(color);
    }

    /**
     * The currency label is reset to white on every call because it is only ever turned red below.
     * For example, 500 required with 300 held makes it red.
     */
    public void refresh(int requiredCards, int cards, int requiredUC) {
        this.ucLabel.setText(MiscUtils.numberToAbbreviation(requiredUC));
        this.ucLabel.setColor(ColorLibrary.WHITE.getColor());

        int ucPlayerHas = ASMRushController.get().getSaveState().getState().getUpgradeCurrency();

        CharArray builder = MiscUtils.builder;
        builder.setLength(0);
        // Setting cards data
        if (cards < requiredCards) {
            // Only the count is coloured through markup. For example, 3 of 5 cards gives
            // "[#ff5353]3[]/5", and the button text turns red.
            builder.append("[#ff5353]").append(cards).append("[]")
                    .append("/")
                    .append(requiredCards);
            this.cardsLabel.setText(builder);
            this.getLabel().setColor(ColorLibrary.PERSIAN_RED.getColor());
        } else {
            // The builder is shared, so its contents are handed to the label right away.
            builder.append(cards).append("/").append(requiredCards);
            this.cardsLabel.setText(builder);
        }

        if (ucPlayerHas < requiredUC) {
            this.ucLabel.setColor(Color.valueOf("#ff5353"));
        }

        // The icon is assigned on each refresh instead of at construction.
        ucIcon.setDrawable(Currency.UC.getDrawable());
    }

}
