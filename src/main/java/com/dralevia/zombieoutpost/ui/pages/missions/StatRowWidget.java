/*
 * Shows one stat row: the stat's title on the left, its formatted value on the right, and an arrow
 * marking whether the value rose or fell against a previous value. Only setValues reads the
 * current flag, so setCurrent must be called before setValues to take effect; a current row never
 * shows an arrow.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.missions.MStat;

public class StatRowWidget extends Table {

    private final MStat stat;
    private final Table statRowWrapper;
    private final Label label;
    private final Image arrowImage;
    private final Label valueLabel;
    private final boolean enableBackground;
    private final Cell<Label> statLabelCell;
    private final Cell<Label> valueLabelCell;

    private boolean isCurrent = false;

    public Label getValueLabel() {
        return valueLabel;
    }

    public Label getLabel() {
        return label;
    }

    public Cell<Label> getStatLabelCell() {
        return statLabelCell;
    }

    public Cell<Label> getValueLabelCell() {
        return valueLabelCell;
    }

    public StatRowWidget(MStat stat, GameFont gameFont, Color statColors, boolean enableBackground) {
        this.stat = stat;
        this.enableBackground = enableBackground;
        statRowWrapper = new Table();

        label = Labels.make(gameFont);
        arrowImage = new Image();
        arrowImage.setSize(53, 59);
        // The centered origin lets the 180 degree rotation in setValues turn the arrow in place.
        arrowImage.setOrigin(Align.center);

        valueLabel = Labels.make(GameFont.STROKED_24);


        statLabelCell = statRowWrapper.add(label);
        statLabelCell.expandX().left();

        valueLabelCell = statRowWrapper.add(valueLabel);
        valueLabelCell.right().expandX().padBottom(5f);

        statRowWrapper.add(arrowImage);

        label.setText(stat.getTitle());
        label.setColor(statColors);
        label.setAlignment(Align.left);

        valueLabel.setAlignment(Align.right);

        statRowWrapper.pad(6f, 20f, 5f, 15f);
        add(statRowWrapper).growX();
    }

    public void setCurrent(boolean isCurrent) {
        this.isCurrent = isCurrent;
    }

    public Table getStatRowWrapper() {
        return statRowWrapper;
    }

    public StatRowWidget(MStat stat) {
        // Default row: a BOLD_24 title in a fixed dark color, with change backgrounds enabled.
        this(stat, GameFont.BOLD_24, Color.valueOf("#534B46"), true);
    }

    public void setValues(float value, float previousValue) {

        // Branches that hide the arrow leave the wrapper's background as an earlier call set it.
        // Only a rise or a fall with enableBackground replaces it.
        if(isCurrent) {
            arrowImage.setVisible(false);
        } else {
            arrowImage.setVisible(true);
            if(value > previousValue) {
                arrowImage.setDrawable(Resources.getDrawable("ui-green-arrow-up"));
                arrowImage.setRotation(0f);
                if(enableBackground) {
                    statRowWrapper.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("c2b8b0")));
                }
            } else if(value < previousValue) {
                arrowImage.setDrawable(Resources.getDrawable("ui-red-arrow-up"));
                arrowImage.setRotation(180f);
                if(enableBackground) {
                    statRowWrapper.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#a09891")));
                }
            } else {
                arrowImage.setVisible(false);
            }
        }

        // Math.round of a float returns an int clamped to the int range, so the parseInt below
        // always succeeds.
        String valueString = String.valueOf(Math.round(value));

        // Percentage stats hold a fraction. Scaling by 10000, rounding and dividing by 100 keeps
        // two decimals: 0.12345 becomes 1235 and then 12.35%, while 0.5 prints as 50.0% because
        // float text keeps one decimal.
        if(stat.isPercentageStat()) {

            float p1 = Math.round(value*10000f);
            float p2 = p1/100;
            String valString = "" + p2 +"%";
            valueLabel.setText(valString);

            return;
        }

        // Other stats show the rounded whole value through MiscUtils.numberToAbbreviation.
        valueLabel.setText(MiscUtils.numberToAbbreviation(Integer.parseInt(valueString)));
    }
}
