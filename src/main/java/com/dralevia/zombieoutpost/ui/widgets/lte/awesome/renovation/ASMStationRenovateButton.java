/*
 * Renovate button for an ASM station that swaps two views in one cell. The renovate view holds the
 * card and UC cost segment beside the button label. The state view holds a single upper-case label
 * for the maxed or locked state. buildInner builds both views but leaves the cell empty, so one of
 * setRenovateView, setMaxed or setComingSoon must be called before anything shows. refresh writes
 * the costs and turns short amounts red.
 */
package com.dralevia.zombieoutpost.ui.widgets.lte.awesome.renovation;

import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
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

public class ASMStationRenovateButton extends TextOffsetButton {

    private Table costSegment;
    private Image ucIcon;
    private ILabel ucLabel;
    private ILabel cardsLabel;
    private ILabel stateLabel;
    private Table stateView;
    private Table renovateView;
    private Cell<Table> viewCell;

    public ASMStationRenovateButton() {
        super(OffsetButton.Style.GREEN_PASTEL_35_25_8_30, GameFont.BOLD_40, I18NKeys.RENOVATE.getKey());

        setTextColorAsBackground();
        setDisabledLabelColor(ColorLibrary.OLD_SILVER.getColor());
    }

    @Override
    protected void buildInner(Table table) {
        renovateView = constructRenovateView();
        stateView = constructStateView();

        // The cell starts empty; the set methods below put one of the two views into it.
        viewCell = table.add().grow();
    }

    private Table constructRenovateView() {
        // label and labelCell are inherited fields set here, so the base class's text and color
        // calls act on this label.
        label = Labels.make(font, text);
        label.setEllipsis(true);
        label.setAlignment(Align.center);

        costSegment = constructCostSegment();

        Table segment = new Table();
        segment.pad(30);
        segment.defaults().space(30);

        segment.add(costSegment).growX().height(120f);
        labelCell = segment.add(label).width(500);
        return segment;
    }

    private Table constructStateView() {
        stateLabel = Labels.make(font);

        Table segment = new Table();

        segment.add(stateLabel);

        return segment;
    }

    private Table constructCostSegment() {

        Image image = new Image(Resources.getDrawable("ui/asm/ui-lte-cards-icon"), Scaling.fit);
        cardsLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor());

        Table cardsCost = new Table();
        cardsCost.defaults().space(5);
        cardsCost.add(image).size(91, 95);
        cardsCost.add(cardsLabel).padBottom(10);

        ucIcon = new Image();
        ucIcon.setScaling(Scaling.fit);
        ucLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor());

        Table ucCost = new Table();
        ucCost.defaults().space(5);
        ucCost.add(ucIcon).size(91, 95);
        ucCost.add(ucLabel).padBottom(10);

        Table costSegment = new Table();
        costSegment.defaults().space(50);
        costSegment.add(cardsCost);
        costSegment.add(ucCost);

        return costSegment;
    }

    @Override
    public void visuallyEnable() {
        super.visuallyEnable();
        // The cost segment's background follows the button's enabled or disabled color.
        costSegment.setBackground(Squircle.SQUIRCLE_25.getDrawable(style.getEnabledBackgroundColor()));
    }

    @Override
    public void visuallyDisable() {
        super.visuallyDisable();
        costSegment.setBackground(Squircle.SQUIRCLE_25.getDrawable(style.getDisabledBackgroundColor()));
    }


    public void setMaxed() {
        disable();
        viewCell.setActor(stateView);
        stateLabel.setText(I18NKeys.MAXED.getKey());
        // The label resolves the key, and the text is then read back and upper-cased with
        // Locale.ROOT so the casing does not depend on the device locale.
        stateLabel.setText(stateLabel.getText().toString().toUpperCase(Locale.ROOT));
    }


    public void setComingSoon() {
        disable();
        viewCell.setActor(stateView);
        // Same as setMaxed but shows the locked text.
        stateLabel.setText(I18NKeys.LOCKED.getKey());
        stateLabel.setText(stateLabel.getText().toString().toUpperCase(Locale.ROOT));
    }

    public void setRenovateView() {
        enable();
        viewCell.setActor(renovateView);
    }

    @Override
    public void setEnabledLabelColor(Color color) {
        super.setEnabledLabelColor(color);
        // The state label follows the same color as the main label, so both views match.
        stateLabel.setColor(color);
    }

    @Override
    public void setDisabledLabelColor(Color color) {
        super.setDisabledLabelColor(color);
        stateLabel.setColor(color);
    }

    public void refresh( int needCards, int ownedCards, int cost) {
        // The color is reset to white first so a red from an earlier refresh does not stay.
        ucLabel.setText(MiscUtils.numberToAbbreviation(cost));
        ucLabel.setColor(ColorLibrary.WHITE.getColor());

        int currentCurrency = ASMRushController.get().getSaveState().getState().getUpgradeCurrency();

        CharArray builder = MiscUtils.builder;
        builder.setLength(0);
        // When short, only the owned count is wrapped in red markup, e.g. 3 of 10 gives
        // "[#ff5353]3[]/10", and the main label is turned red.
        if(ownedCards < needCards) {
            builder.append("[#ff5353]").append(ownedCards).append("[]");
            builder.append("/").append(needCards);
            cardsLabel.setText(builder);
            getLabel().setColor(ColorLibrary.PERSIAN_RED.getColor());
        } else {
            builder.append(ownedCards).append("/").append(needCards);
            cardsLabel.setText(builder);
        }


        // The UC balance from the rush save state is compared to the cost; if it is below, the
        // cost text turns red.
        if(currentCurrency < cost) {
            ucLabel.setColor(Color.valueOf("#ff5353"));
        }

        ucIcon.setDrawable(Currency.UC.getDrawable());
    }
}
