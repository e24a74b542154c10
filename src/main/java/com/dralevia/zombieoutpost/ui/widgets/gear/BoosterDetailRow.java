/*
 * Base for a row that shows one booster's value and description, with label fonts chosen by the
 * subclass. It creates both labels but adds no cells, leaving their placement to subclasses.
 * setData fills the row from a booster and can replace the value with an item's own boost.
 * setRarity turns the labels white and setEmpty switches them to the darker empty-state colours.
 */
package com.dralevia.zombieoutpost.ui.widgets.gear;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.boosters.AItemBooster;
import com.dralevia.zombieoutpost.logic.boosters.ProfitBooster;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class BoosterDetailRow extends Table {

    protected final Label valueLabel;
    protected final Label infolabel;

    public BoosterDetailRow(GameFont labelFont, GameFont infoFont) {
        super();

        valueLabel = Labels.make(labelFont, ColorLibrary.WHITE.getColor());
        valueLabel.setAlignment(Align.left);
        valueLabel.setAlignment(Align.center);

        infolabel = Labels.make(infoFont,ColorLibrary.WHITE.getColor());
        // The info label wraps, so the subclass layout has to give it a width.
        infolabel.setWrap(true);
    }

    public void setText(CharSequence sequence) {
        infolabel.setText(sequence);
    }

    /**
     * The order matters: setData(booster) sets its own value first, and setValue then replaces it
     * with the item's global profit boost.
     */
    public void setData(AItemBooster booster, ItemSaveData item) {
        setData(booster);
        setValue(item.getGlobalProfitBoost());

    }

    public void setData(AItemBooster booster) {
        infolabel.setText(booster.getDescription());
        PeacefulRarity rarity = booster.getPeacefulGearItemData().getRarity();
        setRarity(rarity);
        // Profit boosters show the profit percent for their rarity, read from the game config with
        // 0 as the second argument; every other booster shows its start value.
        if(booster instanceof ProfitBooster) {
            setValue(GameData.get().getPcb().getItemProfitPercent(rarity, 0));
        } else {
            setValue(booster.getStartValue());
        }
    }

    public void setData(CharSequence sequence, float value) {
        setText(sequence);
        setValue(value);
    }

    /**
     * The value is shown as given, not multiplied by 100, with "+" before it and "%" after.
     */
    public void setValue(float pct) {
        CharSequence friendlyString = BigNumber.getFriendlyString(pct);
        valueLabel.setText(MiscUtils.append("+", friendlyString, "%"));
    }

    /**
     * The base version makes both labels white whatever the rarity; subclasses add the rarity
     * colouring.
     */
    public void setRarity(PeacefulRarity rarity) {
        valueLabel.setColor(ColorLibrary.WHITE.getColor());
        infolabel.setColor(ColorLibrary.WHITE.getColor());
    }

    public void resetLabelColors() {
        valueLabel.setColor(ColorLibrary.OUTER_SPACE.getColor());
        infolabel.setColor(ColorLibrary.GRAY_MID.getColor());
    }

    /**
     * Texts are emptied and colours reset, ready for the next setData.
     */
    public void setEmpty() {
        resetLabelColors();

        valueLabel.setText("");
        infolabel.setText("");
    }
}
