/*
 * Holds the immutable layout numbers that MilitaryGearsLoadoutWidget.construct reads. These are
 * one tile width and height shared by both slot containers, then vertical and horizontal spacing
 * and four-sided padding for each container. The with-skin values apply to the six-slot container
 * under the skin-set strip, and the without-skin values apply to the four-slot one.
 */
package com.dralevia.zombieoutpost.ui.widgets.loadout.display;

public final class MilitaryGearsLoadoutWidgetConfig {
    public final int widgetWidth;
    public final int widgetHeight;
    public final int withSkinVerticalSpace;
    public final int withSkinHorizontalSpace;
    public final int withoutSkinVerticalSpace;
    public final int withoutSkinHorizontalSpace;
    public final float withSkinPadTop;
    public final float withSkinPadLeft;
    public final float withSkinPadBottom;
    public final float withSkinPadRight;
    public final float withoutSkinPadTop;
    public final float withoutSkinPadLeft;
    public final float withoutSkinPadBottom;
    public final float withoutSkinPadRight;

    /**
     * Arguments follow field order. Spacing values are whole numbers and paddings are floats, and
     * construct passes each padding in the order top, left, bottom, right.
     */
    public MilitaryGearsLoadoutWidgetConfig(int widgetWidth, int widgetHeight, int withSkinVerticalSpace, int withSkinHorizontalSpace, int withoutSkinVerticalSpace, int withoutSkinHorizontalSpace, float withSkinPadTop, float withSkinPadLeft, float withSkinPadBottom, float withSkinPadRight, float withoutSkinPadTop, float withoutSkinPadLeft, float withoutSkinPadBottom, float withoutSkinPadRight) {
        this.widgetWidth = widgetWidth;
        this.widgetHeight = widgetHeight;

        this.withSkinVerticalSpace = withSkinVerticalSpace;
        this.withSkinHorizontalSpace = withSkinHorizontalSpace;
        this.withoutSkinVerticalSpace = withoutSkinVerticalSpace;
        this.withoutSkinHorizontalSpace = withoutSkinHorizontalSpace;

        this.withSkinPadTop = withSkinPadTop;
        this.withSkinPadLeft = withSkinPadLeft;
        this.withSkinPadBottom = withSkinPadBottom;
        this.withSkinPadRight = withSkinPadRight;
        this.withoutSkinPadTop = withoutSkinPadTop;
        this.withoutSkinPadLeft = withoutSkinPadLeft;
        this.withoutSkinPadBottom = withoutSkinPadBottom;
        this.withoutSkinPadRight = withoutSkinPadRight;
    }
}
