/*
 * Each constant maps to one atlas region name and a radius taken from the constant's own name at
 * class load. getDrawable resolves that region through Resources, either plain or with a tint. The
 * static helpers build the same region names from a radius at run time, so callers can reach a
 * region without naming its constant, or reach one that has no constant.
 */
package com.dralevia.engine.logic.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.resources.Resources;

/**
 * White rounded-rectangle ("squircle") regions of the UI atlas, tinted when drawn. A constant is
 * named by its corner radius and variant (BORDER, TOP, BOTTOM/BTM, LEFT, RIGHT, ..., or one radius
 * per corner); its region is "ui-white-squircle-" followed by the variant words and then the
 * numbers, e.g. SQUIRCLE_35_BORDER is "ui-white-squircle-border-35".
 */
public enum Squircle {
    /**
     * Constants with several numbers name one radius per corner, and getRadius reports only the
     * first: SQUIRCLE_0_30_30_30 has radius 0 and SQUIRCLE_60_100 has 60.
     */
    SQUIRCLE_0_30_30_30("ui-white-squircle-0-30-30-30"),
    SQUIRCLE_0_70_70_70("ui-white-squircle-0-70-70-70"),
    SQUIRCLE_0_70_70_70_BORDER("ui-white-squircle-border-0-70-70-70"),
    SQUIRCLE_2("ui-white-squircle-2"),
    SQUIRCLE_4("ui-white-squircle-4"),
    SQUIRCLE_5("ui-white-squircle-5"),
    SQUIRCLE_6("ui-white-squircle-6"),
    SQUIRCLE_8("ui-white-squircle-8"),
    SQUIRCLE_10("ui-white-squircle-10"),
    SQUIRCLE_10_90("ui-white-squircle-10-90"),
    SQUIRCLE_12("ui-white-squircle-12"),
    SQUIRCLE_15("ui-white-squircle-15"),
    SQUIRCLE_15_BORDER_6("ui-white-squircle-border-15-6"),
    SQUIRCLE_15_BOTTOM_SHADOW("ui-white-squircle-bottom-shadow-15"),
    SQUIRCLE_16("ui-white-squircle-16"),
    SQUIRCLE_16_BORDER("ui-white-squircle-border-16"),
    SQUIRCLE_20("ui-white-squircle-20"),
    SQUIRCLE_20_BORDER("ui-white-squircle-border-20"),
    SQUIRCLE_20_BORDER_6("ui-white-squircle-border-20-6"),
    SQUIRCLE_20_TOP("ui-white-squircle-top-20"),
    SQUIRCLE_25("ui-white-squircle-25"),
    SQUIRCLE_25_BORDER("ui-white-squircle-border-25"),
    SQUIRCLE_25_BORDER_6("ui-white-squircle-border-25-6"),
    SQUIRCLE_25_BOTTOM_SHADOW("ui-white-squircle-bottom-shadow-25"),
    SQUIRCLE_25_BTM("ui-white-squircle-bottom-25"),
    SQUIRCLE_25_LEFT("ui-white-squircle-left-25"),
    SQUIRCLE_25_RIGHT("ui-white-squircle-right-25"),
    SQUIRCLE_30("ui-white-squircle-30"),
    SQUIRCLE_30_50_50_30_BORDER("ui-white-squircle-border-30-50-50-30"),
    SQUIRCLE_30_BORDER("ui-white-squircle-border-30"),
    SQUIRCLE_35("ui-white-squircle-35"),
    SQUIRCLE_35_BORDER("ui-white-squircle-border-35"),
    SQUIRCLE_35_BORDER_6("ui-white-squircle-border-35-6"),
    SQUIRCLE_35_BORDER_BOTTOM("ui-white-squircle-border-bottom-35"),
    SQUIRCLE_35_BORDER_RIGHT("ui-white-squircle-border-right-35"),
    SQUIRCLE_35_BORDER_TOP("ui-white-squircle-border-top-35"),
    SQUIRCLE_35_BOTTOM_LEFT("ui-white-squircle-bottom-left-35"),
    SQUIRCLE_35_BOTTOM_RIGHT("ui-white-squircle-bottom-right-35"),
    SQUIRCLE_35_BOTTOM_SHADOW("ui-white-squircle-bottom-shadow-35"),
    SQUIRCLE_35_BTM("ui-white-squircle-bottom-35"),
    SQUIRCLE_35_CORNERS("ui-white-squircle-corners-35"),
    SQUIRCLE_35_LEFT("ui-white-squircle-left-35"),
    SQUIRCLE_35_RIGHT("ui-white-squircle-right-35"),
    SQUIRCLE_35_TOP("ui-white-squircle-top-35"),
    SQUIRCLE_35_TOP_RIGHT("ui-white-squircle-top-right-35"),
    SQUIRCLE_40("ui-white-squircle-40"),
    SQUIRCLE_40_BORDER("ui-white-squircle-border-40"),
    SQUIRCLE_40_BTM("ui-white-squircle-bottom-40"),
    SQUIRCLE_40_LEFT("ui-white-squircle-left-40"),
    SQUIRCLE_42_BORDER("ui-white-squircle-border-42"),
    SQUIRCLE_45_BOTTOM_RIGHT("ui-white-squircle-bottom-right-45"),
    SQUIRCLE_45_LEFT("ui-white-squircle-left-45"),
    SQUIRCLE_50("ui-white-squircle-50"),
    SQUIRCLE_50_BORDER("ui-white-squircle-border-50"),
    SQUIRCLE_50_BORDER_TOP("ui-white-squircle-border-top-50"),
    SQUIRCLE_50_BOTTOM_SHADOW("ui-white-squircle-bottom-shadow-50"),
    SQUIRCLE_50_BTM("ui-white-squircle-bottom-50"),
    SQUIRCLE_50_LEFT("ui-white-squircle-left-50"),
    SQUIRCLE_50_RIGHT("ui-white-squircle-right-50"),
    SQUIRCLE_50_TOP("ui-white-squircle-top-50"),
    SQUIRCLE_55("ui-white-squircle-55"),
    SQUIRCLE_55_BORDER("ui-white-squircle-border-55"),
    SQUIRCLE_60("ui-white-squircle-60"),
    SQUIRCLE_60_100("ui-white-squircle-60-100"),
    SQUIRCLE_60_100_BORDER("ui-white-squircle-border-60-100"),
    SQUIRCLE_60_60_35_35("ui-white-squircle-60-60-35-35"),
    SQUIRCLE_60_BORDER("ui-white-squircle-border-60"),
    SQUIRCLE_60_BOTTOM("ui-white-squircle-bottom-60"),
    SQUIRCLE_60_BOTTOM_SHADOW("ui-white-squircle-bottom-shadow-60"),
    SQUIRCLE_60_TOP("ui-white-squircle-top-60"),
    SQUIRCLE_62_BORDER_BOTTOM("ui-white-squircle-border-bottom-62"),
    SQUIRCLE_62_BORDER_TOP("ui-white-squircle-border-top-62"),
    SQUIRCLE_62_TOP("ui-white-squircle-top-62"),
    SQUIRCLE_70("ui-white-squircle-70"),
    SQUIRCLE_70_0_70_70("ui-white-squircle-70-0-70-70"),
    SQUIRCLE_70_0_70_70_BORDER("ui-white-squircle-border-70-0-70-70"),
    SQUIRCLE_70_BORDER_TOP_BOTTOMLESS("ui-white-squircle-border-top-bottomless-70"),
    SQUIRCLE_70_TOP("ui-white-squircle-top-70"),
    SQUIRCLE_80("ui-white-squircle-80"),
    SQUIRCLE_80_BORDER("ui-white-squircle-border-80"),
    SQUIRCLE_80_BORDER_TOP("ui-white-squircle-border-top-80"),
    SQUIRCLE_80_BOTTOM("ui-white-squircle-bottom-80"),
    SQUIRCLE_80_BOTTOM_RIGHT("ui-white-squircle-bottom-right-80"),
    SQUIRCLE_80_BOTTOM_SHADOW("ui-white-squircle-bottom-shadow-80"),
    SQUIRCLE_80_LEFT("ui-white-squircle-left-80"),
    SQUIRCLE_80_RIGHT("ui-white-squircle-right-80"),
    SQUIRCLE_80_TOP("ui-white-squircle-top-80"),
    SQUIRCLE_80_TOP_LEFT("ui-white-squircle-top-left-80"),
    SQUIRCLE_90("ui-white-squircle-90"),
    SQUIRCLE_90_BORDER("ui-white-squircle-border-90"),
    SQUIRCLE_90_BOTTOM("ui-white-squircle-bottom-90"),
    SQUIRCLE_90_LEFT("ui-white-squircle-left-90"),
    SQUIRCLE_90_RIGHT("ui-white-squircle-right-90"),
    SQUIRCLE_90_TOP("ui-white-squircle-top-90"),
    SQUIRCLE_95_BOTTOM("ui-white-squircle-bottom-95"),
    SQUIRCLE_100_BOTTOM("ui-white-squircle-bottom-100"),
    SQUIRCLE_114("ui-white-squircle-114");

    private final String regionName;
    /**
     * Taken from the constant's name rather than from the region name.
     */
    private final int radius;

    Squircle(String regionName) {
        // The second underscore-separated piece must parse as an integer for every constant. A new
        // constant named otherwise would throw NumberFormatException here and stop the whole enum
        // from loading. SQUIRCLE_80_TOP_LEFT splits into SQUIRCLE, 80, TOP and LEFT, giving 80.
        this.regionName = regionName;
        // the first number of the name: SQUIRCLE_35_BORDER has radius 35
        this.radius = Integer.parseInt(name().split("_")[1]);
    }

    /**
     * A trailing number is not part of the radius: SQUIRCLE_25_BORDER_6 gives 25.
     */
    public int getRadius() {
        return radius;
    }

    public String getRegionName() {
        return regionName;
    }

    public Drawable getDrawable() {
        return Resources.getDrawable(regionName);
    }

    public Drawable getDrawable(Color color) {
        // Same region as getDrawable(), with the color passed on to Resources.
        return Resources.getDrawable(regionName, color);
    }

    public static Drawable getSquircle(int radius, Color color) {
        // The name is built, not checked against the constants: getSquircle(35, c) reaches the
        // region of SQUIRCLE_35, and what a radius with no region gives is left to Resources.
        return Resources.getDrawable("ui-white-squircle-" + radius, color);
    }

    public static Drawable getBorder(int radius, Color color) {
        // getBorder(35, c) reaches the region of SQUIRCLE_35_BORDER; no radius reaches the "-6"
        // border variants this way.
        return Resources.getDrawable("ui-white-squircle-border-" + radius, color);
    }

    public static Drawable getSquircleBtm(int radius, Color color) {
        // Uses the word "bottom", so getSquircleBtm(25, c) reaches the region of SQUIRCLE_25_BTM
        // and getSquircleBtm(60, c) that of SQUIRCLE_60_BOTTOM.
        return Resources.getDrawable("ui-white-squircle-bottom-" + radius, color);
    }

    /**
     * A squircle with two opposite corners rounded and two square, like a leaf.
     */
    public static Drawable getLeaf(int radius, Color color) {
        // Leaf regions have their own "ui-white-leaf-" prefix and no constant in this enum.
        return Resources.getDrawable("ui-white-leaf-" + radius, color);
    }
}
