/*
 * Shows a stat's current value, an arrow and the next value in one row, hiding the arrow and next
 * value when the two are equal. The constructors only create the child widgets. The two static
 * factories build the Maxed subclass, which adds a max-value label, and arrange all children into
 * columns. Callers then fill the row through setStat or setNonStat and, for Maxed, through the
 * exposed max-value label.
 */
package com.dralevia.zombieoutpost.ui.widgets.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import lombok.Getter;

public class StatUpgradeRowWidget extends Table {

    protected final StatWidget statWidget;
    protected final Image arrowImage;
    protected ILabel nextValueLabel;

    public StatWidget getStatWidget() {
        return statWidget;
    }

    /**
     * Uses one font for both name and value, with white for both.
     */
    private StatUpgradeRowWidget(String arrowRegion, GameFont labelFont, Color nextValueLabelColor) {
        this(arrowRegion, labelFont, labelFont, ColorLibrary.WHITE.getColor(), ColorLibrary.WHITE.getColor(), nextValueLabelColor);
    }

    /**
     * Only creates the children and adds nothing to the table, so the layout comes from the
     * factory that builds the instance.
     */
    private StatUpgradeRowWidget(String arrowRegion, GameFont nameLabelFont, GameFont valueLabelFont, Color nameLabelColor, Color valueLabelColor, Color nextValueLabelColor) {
        statWidget = StatWidget.MAKE(nameLabelFont, valueLabelFont, nameLabelColor, valueLabelColor);
        arrowImage = new Image(Resources.getDrawable(arrowRegion), Scaling.fit);
        nextValueLabel = Labels.make(GameFont.STROKED_20, nextValueLabelColor);
    }

    /**
     * The arrow and next value show whenever the two floats are not exactly equal, whether the
     * next value is higher or lower. With equal values, only the current stat stays visible.
     */
    public void setStat(MStat statTitle, float value, float nextValue) {
        statWidget.setStat(statTitle, value);
        nextValueLabel.setText(MissionsManager.formatStatValue(statTitle, nextValue));

        boolean isNextGreater = value != nextValue;
        arrowImage.setVisible(isNextGreater);
        nextValueLabel.setVisible(isNextGreater);
    }

    /**
     * nameKey is a localization key. The name gets a colon, and both values are formatted as
     * percentages rather than through the stat formatter.
     */
    public void setNonStat(String nameKey, float value, float nextValue) {
        statWidget.setText(nameKey, value, true);
        nextValueLabel.setText(MissionsManager.formatPercent(nextValue));

        boolean isNextGreater = value != nextValue;
        arrowImage.setVisible(isNextGreater);
        nextValueLabel.setVisible(isNextGreater);
    }

    /**
     * Columns follow add order: stat (growing), arrow, next value and max value. The defaults
     * space of 15 separates the cells added after it.
     */
    public static Maxed MAKE_FOR_FLAGS_TIER_BUFF() {

        Maxed maxed = new Maxed("ui-stat-up-arrow", GameFont.BOLD_20, GameFont.STROKED_20, Color.valueOf("534b46"), Color.WHITE, Color.valueOf("96f094"));
        // Width and centring are set on the StatWidget's own value cell and label, which it
        // exposes through getters.
        maxed.statWidget.getValueLabelCell().width(220f);
        maxed.statWidget.getValueLabel().setAlignment(Align.center);
        maxed.nextValueLabel.setAlignment(Align.center);

        maxed.padLeft(15f).padRight(15f).defaults().space(15f);
        maxed.add(maxed.statWidget).padBottom(10f).growX();
        maxed.add(maxed.arrowImage).height(40f);
        maxed.add(maxed.nextValueLabel).padBottom(10f).width(200f);
        maxed.add(maxed.maxValueLabel).width(150f);

        return maxed;
    }


    /**
     * Adds a fixed MAX label between the next-value and max-value columns; the next-value cell
     * takes the spare width and left-aligns its content.
     */
    public static Maxed MAKE_FOR_FLAGS_DIALOG() {
        Maxed maxed = new Maxed("ui-stat-up-arrow", GameFont.STROKED_20, GameFont.STROKED_20, ColorLibrary.WHITE.getColor(), ColorLibrary.WHITE.getColor(), Color.valueOf("96f094"));
        maxed.statWidget.getTextLabelCell().width(300f);
        maxed.statWidget.getValueLabelCell().width(150f);
        maxed.statWidget.getValueLabel().setAlignment(Align.center);
        maxed.nextValueLabel.setAlignment(Align.center);

        ILabel maxLabel = Labels.make(GameFont.STROKED_20, Color.valueOf("#96f094"), I18NKeys.MAX_UPPERCASE.getKey());
        maxLabel.setAlignment(Align.center);
        // Ellipsis cuts the MAX text when it is wider than its 100-wide cell instead of letting it
        // widen the row.
        maxLabel.setEllipsis(true);

        maxed.padLeft(15f).padRight(10f);
        maxed.add(maxed.statWidget).padBottom(10f).growX();
        maxed.add(maxed.arrowImage).size(40f, 36f);
        maxed.add(maxed.nextValueLabel).width(150f).padBottom(10f).expandX().left();
        maxed.add(maxLabel).width(100f).padBottom(10f);
        maxed.add(maxed.maxValueLabel).width(130f).padBottom(10f);

        return maxed;
    }

    /**
     * Row variant with an extra max-value label; the label is created here but placed only by the
     * factories above.
     */
    public static class Maxed extends StatUpgradeRowWidget {

        @Getter
        protected ILabel maxValueLabel;

        private Maxed(String arrowRegion, GameFont labelFont, GameFont valueFont, Color nameLabelColor, Color valueLabelColor, Color nextValueLabelColor) {
            super(arrowRegion, labelFont, valueFont, nameLabelColor, valueLabelColor, nextValueLabelColor);
            maxValueLabel = Labels.make(GameFont.STROKED_20, Color.valueOf("#96f094"));
            maxValueLabel.setAlignment(Align.center);
        }
    }
}
