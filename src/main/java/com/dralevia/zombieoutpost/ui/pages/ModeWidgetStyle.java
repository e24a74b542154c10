/*
 * Visual presets for mode widgets. Each constant holds a background colour, a left pattern colour,
 * a text colour, the name of an art drawable and a currency widget style. getDrawable looks up the
 * art through Resources on every call. It logs an error and returns null when the name is missing.
 * All the fund constants share one grey palette and differ only in their art.
 */
package com.dralevia.zombieoutpost.ui.pages;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.ui.widgets.ACurrencyWidget;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum ModeWidgetStyle {
    BOOK(
            Color.valueOf("#7c563a"),
            Color.valueOf("#543e2d"),
            Color.valueOf("#d6965e"),
            "ui-proft-modes-page-books-art",
            ACurrencyWidget.Style.MODE_WIDGET
    ),

    /**
     * GEAR and ARENA have no currency style, so getCurrencyStyle returns null for them, and
     * callers must handle that.
     */
    GEAR(
            Color.valueOf("#c57c42"),
            Color.valueOf("#a76530"),
            Color.valueOf("#d6965e"),
            "ui-proft-modes-page-peacefull-gear-art",
            null
    ),

    ARENA(
            Color.valueOf("#4794e0"),
            Color.valueOf("#2c67a2"),
            Color.valueOf("#96dbff"),
            "ui-missions-arena-art",
            null
    ),

    ZOMBIE_HUNT(
            Color.valueOf("#6882ad"),
            Color.valueOf("#42547e"),
            Color.valueOf("#f4e7de"),
            "ui-missions-zombie-hunt-art",
            ACurrencyWidget.Style.MODE_WIDGET
    ),

    LIBRARY_QUEST(
            Color.valueOf("#d3b8a1"),
            Color.valueOf("#9d897b"),
            Color.valueOf("#f4e7de"),
            "ui-missions-library-art",
            ACurrencyWidget.Style.MODE_WIDGET
    ),

    FARMING(
            Color.valueOf("#a4931e"),
            Color.valueOf("#837618"),
            Color.valueOf("#cbbb36"),
            "ui-proft-modes-page-farming-art",
            ACurrencyWidget.Style.MODE_WIDGET
    ),

    PET_RUN(
            Color.valueOf("#be2f49"),
            Color.valueOf("#882436"),
            Color.valueOf("#f4e7de"),
            "ui-missions-grass-farm-art",
            ACurrencyWidget.Style.MODE_WIDGET
    ),

    ENDLESS_GRAVEYARD(
            Color.valueOf("#4ea68a"),
            Color.valueOf("#1c775a"),
            Color.valueOf("#f4e7de"),
            "ui-missions-graveyard-art",
            ACurrencyWidget.Style.MODE_WIDGET
    ),

    /**
     * This and the fund constants below use the same three grey colours; only the art drawable
     * name differs between them.
     */
    HARBOR_PASS(
            Color.valueOf("#777777"),
            Color.valueOf("#333333"),
            Color.valueOf("#aaaaaa"),
            "ui-funds-harbor-pass-widget",
            ACurrencyWidget.Style.MODE_WIDGET
    ),

    TRAVEL_FUND(
            Color.valueOf("#777777"),
            Color.valueOf("#333333"),
            Color.valueOf("#aaaaaa"),
            "ui-funds-travel-fund-widget",
            ACurrencyWidget.Style.MODE_WIDGET
    ),

    ZOMBIE_HUNT_FUND(
            Color.valueOf("#777777"),
            Color.valueOf("#333333"),
            Color.valueOf("#aaaaaa"),
            "ui-funds-zombie-hunt-widget",
            ACurrencyWidget.Style.MODE_WIDGET
    ),

    VETERAN_FUND(
            Color.valueOf("#777777"),
            Color.valueOf("#333333"),
            Color.valueOf("#aaaaaa"),
            "ui-funds-veteran-fund-widget",
            ACurrencyWidget.Style.MODE_WIDGET
    ),

    SHOVEL_HANDLE_FUND(
            Color.valueOf("#777777"),
            Color.valueOf("#333333"),
            Color.valueOf("#aaaaaa"),
            "ui-funds-handle-fund-widget",
            ACurrencyWidget.Style.MODE_WIDGET
    ),

    SHOVEL_FUND(
            Color.valueOf("#777777"),
            Color.valueOf("#333333"),
            Color.valueOf("#aaaaaa"),
            "ui-funds-shovel-fund-widget",
            ACurrencyWidget.Style.MODE_WIDGET
    ),

    ;



    /**
     * A single logger shared by every constant; only getDrawable writes to it.
     */
    private static final Logger log = LoggerFactory.getLogger(ModeWidgetStyle.class);

    private final Color backgroundColor;
    private final Color leftPatternColor;
    private final Color textColor;

    /**
     * Holds a resource name rather than a Drawable, so the lookup happens on each getDrawable
     * call.
     */
    private final String drawable;

    /**
     * Null for GEAR and ARENA.
     */
    private final ACurrencyWidget.Style currencyStyle;

    ModeWidgetStyle(Color backgroundColor, Color leftPatternColor, Color textColor, String drawable, ACurrencyWidget.Style currencyStyle) {
        this.backgroundColor = backgroundColor;
        this.leftPatternColor = leftPatternColor;
        this.textColor = textColor;
        this.drawable = drawable;
        this.currencyStyle = currencyStyle;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public Color getLeftPatternColor() {
        return leftPatternColor;
    }

    public Color getTextColor() {
        return textColor;
    }

    public ACurrencyWidget.Style getCurrencyStyle() {
        return currencyStyle;
    }

    public Drawable getDrawable() {
        // Every constant listed has a non-null drawable name, so this branch is reached only if
        // one is added without art.
        if (drawable == null) {
            log.error("No drawable for mode widget style {}", name());
            return null;
        }
        return Resources.getDrawable(drawable);
    }
}
