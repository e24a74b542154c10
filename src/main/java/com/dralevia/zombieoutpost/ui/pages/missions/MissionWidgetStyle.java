/*
 * Defines the colour palette, background art path and optional currency widget style for each kind
 * of mission widget. ARENA and BOSS carry identical values, and only HUNT supplies a currency
 * style.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.ui.widgets.ACurrencyWidget;

public enum MissionWidgetStyle {

    /**
     * Constructor order: background, left pattern, wrapper, dot, shadow, text colour, art path,
     * currency style. A null currency style means the widget has no mission-specific currency
     * look.
     */
    ARENA(Color.valueOf("#67B0F8"), Color.valueOf("#3278BF"), Color.valueOf("#255A8F"), Color.valueOf("#5FA4EC"), Color.valueOf("#153850"), Color.valueOf("#A4D1FF"), "ui/ui-missions-arena-art", null),
    HUNT(Color.valueOf("#EFA151"), Color.valueOf("#965324"), Color.valueOf("#703E1B"), Color.valueOf("#EA9548"), Color.valueOf("#834217"), Color.valueOf("#FFD338"), "ui/ui-missions-zombie-hunt-art", ACurrencyWidget.Style.MISSION_HUNT),
    BOSS(Color.valueOf("#67B0F8"), Color.valueOf("#3278BF"), Color.valueOf("#255A8F"), Color.valueOf("#5FA4EC"), Color.valueOf("#153850"), Color.valueOf("#A4D1FF"), "ui/ui-missions-arena-art", null);

    private final Color backgroundColor;
    private final Color leftPatternColor;
    private final Color wrapperColor;
    private final Color dotColor;
    private final Color shadowColor;
    private final Color textColor;
    /**
     * Only the art path is stored; getDrawable turns it into a Drawable through Resources.
     */
    private final String drawable;
    private final ACurrencyWidget.Style currencyStyle;

    public Color getBackgroundColor () {
        return backgroundColor;
    }

    public Color getLeftPatternColor () {
        return leftPatternColor;
    }

    public Color getWrapperColor () {
        return wrapperColor;
    }

    public Color getDotColor () {
        return dotColor;
    }

    public Color getShadowColor () {
        return shadowColor;
    }

    public Color getTextColor () {
        return textColor;
    }

    public ACurrencyWidget.Style getCurrencyStyle () {
        return currencyStyle;
    }

    MissionWidgetStyle (Color backgroundColor, Color leftPatternColor, Color wrapperColor, Color dotColor, Color shadowColor, Color textColor, String drawable, ACurrencyWidget.Style currencyStyle) {
        this.backgroundColor = backgroundColor;
        this.leftPatternColor = leftPatternColor;
        this.wrapperColor = wrapperColor;
        this.dotColor = dotColor;
        this.shadowColor = shadowColor;
        this.textColor = textColor;
        this.drawable = drawable;
        this.currencyStyle = currencyStyle;
    }

    /**
     * The drawable is looked up by path on every call rather than cached in the enum.
     */
    public Drawable getDrawable () {
        return Resources.getDrawable(drawable);
    }
}
