/*
 * Juicy offset button showing a label above a timer row, which holds a clock icon and a time label
 * on a translucent dark rounded backing. The constructor creates both labels before build(style)
 * runs; buildInner reads both fields, so they must be set before any build. setTimerDuration only
 * rewrites the timer text. The Builder supplies font defaults and requires a style.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.widgets.JuicyOffsetButton;

public class JuicyTimerButton extends JuicyOffsetButton {

    private final ILabel aboveLabel;
    private final ILabel timerLabel;

    public ILabel getTimerLabel () {
        return timerLabel;
    }

    public ILabel getAboveLabel () {
        return aboveLabel;
    }

    public JuicyTimerButton (Style style, String aboveLabel, GameFont aboveFont, GameFont timeFont) {
        this.aboveLabel = Labels.make(aboveFont, aboveLabel);
        this.timerLabel = Labels.make(timeFont);
        build(style);
    }

    @Override
    protected void buildInner (Table frontTable) {
        Image clockIcon = new Image(Resources.getDrawable("ui-time-icon"));
        clockIcon.setScaling(Scaling.fit);

        Table timerTable = new Table();
        // The backing colour is black with alpha 0x33, about 20 percent opacity, in RRGGBBAA form.
        timerTable.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#00000033")));
        timerTable.add(clockIcon).expand().left();
        timerTable.add(timerLabel).padRight(15).padTop(-10);

        // Existing children are cleared so that a rebuild does not add a second copy of the
        // labels; the above label and the timer row then go on separate rows.
        frontTable.clearChildren();
        frontTable.add(aboveLabel);
        frontTable.row();
        frontTable.add(timerTable);

        // The parent's buildInner runs last, so anything it adds comes after this layout.
        super.buildInner(frontTable);
    }

    public void setTimerDuration (int secondsLeft) {
        timerLabel.setText(MiscUtils.formatSeconds(secondsLeft));
    }

    public static class Builder {
        private Style style;
        private String aboveTextKey = "";
        private GameFont aboveTextFont = GameFont.STROKED_24;
        private GameFont timerFont = GameFont.STROKED_24;

        public Builder style (Style style) {
            this.style = style;
            return this;
        }

        public Builder aboveText (String text) {
            // A null text falls back to an empty key, and null fonts in the setters below are
            // ignored, so STROKED_24 stays in use.
            this.aboveTextKey = text != null ? text : "";
            return this;
        }

        public Builder aboveTextFont (GameFont font) {
            if (font != null) {
                this.aboveTextFont = font;
            }
            return this;
        }

        public Builder timerFont (GameFont font) {
            if (font != null) {
                this.timerFont = font;
            }
            return this;
        }

        public JuicyTimerButton build() {
            // Style has no default, so building without one fails at once with
            // IllegalArgumentException instead of passing null on to build.
            if(style == null)
                throw new IllegalArgumentException("JuicyTimerButton.Builder: style is required");
            return new JuicyTimerButton(style, aboveTextKey, aboveTextFont, timerFont);
        }
    }
}
