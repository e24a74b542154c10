/*
 * Displays a translated mission stat name next to its formatted value, built on the text-and-value
 * base widget. The setters translate a title or key, optionally append a colon, and format the
 * value through MissionsManager, either per stat or as a percentage. Factories choose fonts and
 * colours. The Maxed subclass appends a third label for the maximum value, and one of its
 * factories rebuilds the whole row. A static initializer registers the class with the widget pool.
 */
package com.dralevia.zombieoutpost.ui.widgets.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import lombok.Getter;

public class StatWidget extends TextValueWidget {

    static {
        // Pool entries are built with the no-arg constructor, so pooled instances get no font or
        // colour arguments but do get the ellipsis setup.
        Pooling.WIDGET_POOL.addPool(StatWidget::new, StatWidget.class);
    }

    private StatWidget(GameFont nameLabelFont, GameFont valueLabelFont, Color nameLabelColor, Color valueLabelColor) {
        super(nameLabelFont, valueLabelFont, nameLabelColor, valueLabelColor);
        setEllipsis();
    }

    private StatWidget() {
        setEllipsis();
    }

    /**
     * Caps the name cell at 240 and lets the label cut its text with an ellipsis; both
     * constructors call this.
     */
    private void setEllipsis() {
        textLabelCell.maxWidth(240f);
        textLabel.setEllipsis(true);
    }

    /**
     * The shorter overloads default to a colon after the name and no suffix.
     */
    public void setStat(MStat statTitle, float value) {
        setStat(statTitle, value, true);
    }

    public void setStat(MStat statTitle, float value, boolean colon) {
        setStat(statTitle, value, colon, false);
    }

    /**
     * The title is translated first, and with colon true a name such as "Damage" becomes
     * "Damage:". The value format depends on the stat through MissionsManager.
     */
    public void setStat(MStat statTitle, float value, boolean colon, boolean suffix) {
        Localization localization = API.get(Localization.class);
        CharSequence statName = localization.getTranslatedKey(statTitle.getTitle());

        if(colon) {
            setText(statName + ":");
        }
        else {
            setText(statName.toString());
        }

        setValue(MissionsManager.formatStatValue(statTitle, value, suffix));
    }

    /**
     * Adds no colon, and the value goes through the percent formatter with its flag set instead of
     * the stat formatter.
     */
    public void setBonusStat(MStat statTitle, float value) {
        Localization localization = API.get(Localization.class);
        setText(localization.getTranslatedKey(statTitle.getTitle()).toString());
        setValue(MissionsManager.formatPercent(value, true));
    }

    /**
     * statName is a localization key, not display text; the value is always shown as a percentage.
     */
    public void setText(String statName, float value, boolean colon) {
        Localization localization = API.get(Localization.class);
        CharSequence statNameLocalized = localization.getTranslatedKey(statName);

        if(colon) {
            setText(statNameLocalized + ":");
        }
        else {
            setText(statNameLocalized.toString());
        }

        setValue(MissionsManager.formatPercent(value));
    }

    /**
     * Uses the same font for name and value, with the name in a dark tint and the value in white.
     */
    public static StatWidget MAKE(GameFont labelFont) {
        return new StatWidget(labelFont, labelFont, Color.valueOf("534b46"), Color.WHITE);
    }

    public static StatWidget MAKE(GameFont nameLabelFont, GameFont valueLabelFont) {
        return new StatWidget(nameLabelFont, valueLabelFont, Color.valueOf("#49413e"), Color.WHITE);
    }

    public static StatWidget MAKE(GameFont nameLabelFont, GameFont valueLabelFont, Color nameLabelColor, Color valueLabelColor) {
        return new StatWidget(nameLabelFont, valueLabelFont, nameLabelColor, valueLabelColor);
    }

    public static Maxed MAKE_MAXED(GameFont nameLabelFont, GameFont valueLabelFont, GameFont maxValueLabelFont, Color nameLabelColor, Color valueLabelColor, Color maxValueLabelColor) {
        return new Maxed(nameLabelFont, valueLabelFont, maxValueLabelFont, nameLabelColor, valueLabelColor, maxValueLabelColor);
    }

    /**
     * Keeps the constructor's layout and only tunes alignment and the max column's gap and width.
     */
    public static Maxed MAKE_MAXED_FLAG_INFO() {
        Maxed maxed = MAKE_MAXED(GameFont.BOLD_20, GameFont.STROKED_20, GameFont.STROKED_20, Color.valueOf("#534b46"), Color.WHITE, Color.valueOf("#96f094"));
        maxed.valueLabel.setAlignment(Align.right);
        maxed.maxValueLabel.setAlignment(Align.center);
        maxed.maxValueLabelCell.spaceLeft(10f).width(130f);
        return maxed;
    }

    public static Maxed MAKE_MAXED_TACTICAL_INFO() {
        Maxed maxed = MAKE_MAXED(GameFont.STROKED_20, GameFont.STROKED_20, GameFont.STROKED_20, ColorLibrary.WHITE.getColor(), ColorLibrary.WHITE.getColor(), Color.valueOf("#96f094"));
        // Removes every cell the constructors added, including the 240 maxWidth from setEllipsis,
        // then rebuilds the row. The cell fields are reassigned so getters and later tweaks reach
        // the new cells. The badge is the last column.
        maxed.clearChildren();
        maxed.maxValueLabel.setAlignment(Align.center);
        Image maxBadge = new Image(Resources.getDrawable("ui-max-badge"), Scaling.fit);

        maxed.textLabelCell = maxed.add(maxed.textLabel).padBottom(10f).width(220f);
        maxed.valueLabelCell = maxed.add(maxed.valueLabel).padBottom(10f).expandX().left().spaceLeft(20f);
        maxed.maxValueLabelCell = maxed.add(maxed.maxValueLabel).padBottom(10f).space(15f);
        maxed.add(maxBadge);


        return maxed;
    }

    /**
     * Blanks both name and value while keeping the widget and its cells in place.
     */
    public void setEmpty() {
        setText("");
        setValue("");
    }

    /**
     * Adds a third label for the maximum value, appended as a new cell after those the superclass
     * constructors created.
     */
    public static class Maxed extends StatWidget {

        @Getter
        private final ILabel maxValueLabel;

        /**
         * Not final because MAKE_MAXED_TACTICAL_INFO replaces it with the rebuilt cell.
         */
        @Getter
        private Cell<ILabel> maxValueLabelCell;

        private Maxed(GameFont nameLabelFont, GameFont valueLabelFont, GameFont maxValueLabelFont, Color nameLabelColor, Color valueLabelColor, Color maxValueLabelColor) {
            super(nameLabelFont, valueLabelFont, nameLabelColor, valueLabelColor);
            maxValueLabel = Labels.make(maxValueLabelFont, maxValueLabelColor);
            maxValueLabelCell = this.add(maxValueLabel);
        }

        public void setMaxValue(String s) {
            maxValueLabel.setText(s);
        }
    }

}
