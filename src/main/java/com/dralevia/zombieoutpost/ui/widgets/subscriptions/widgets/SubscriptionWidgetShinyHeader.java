/*
 * Builds the coloured header strip of a subscription widget: a rounded-top background, a
 * translucent black shadow painted behind it, two highlight bars laid over it, and a bottom
 * separator line. The colour constructor sets up only this decoration. The style constructor adds
 * an icon and a left-aligned title to the same row. Callers can then attach a timer with
 * addTimerWidget.
 */
package com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.widgets.Shadow;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.ASubscriptionWidget;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.SubscriptionStyle;

public class SubscriptionWidgetShinyHeader extends Table {

    /**
     * Uses the header itself as its source and is painted in drawBackground before the background,
     * at 30% alpha.
     */
    private final Shadow shadow;

    public SubscriptionWidgetShinyHeader(Color color) {

        // Built here but attached with addActor further down, so it is not a table cell and takes
        // no space from the icon and title row.
        Table shines = constructShinesOverlay();

        setBackgroundColor(color);

        shadow = new Shadow(this, Resources.getDrawable("ui-white-pixel", Color.BLACK));
        shadow.setAlpha(.3f);

        // Offsets only cell content. The shine overlay fills its parent, so it ignores this
        // padding.
        padLeft(60);

        addActor(shines);

        UIUtils.addBottomSeparator(this, ASubscriptionWidget.BORDER_COLOR);
    }

    public SubscriptionWidgetShinyHeader(SubscriptionStyle style) {
        this(style.getHeaderColor());

        // The icon is fixed at 130 high and scaled to fit. The title then grows into the rest of
        // the row.
        addIcon(style.getMainIconDrawable()).height(130f);
        addTitle(style.getTitle(), Align.left);
    }

    /**
     * Returns the timer so the caller can drive it. It is placed on the right, 30 from the edge
     * and lifted 7.
     */
    public SubscriptionTimerWidget addTimerWidget(SubscriptionStyle subscriptionStyle) {
        SubscriptionTimerWidget timerWidget = new SubscriptionTimerWidget(subscriptionStyle.getTextColor());

        UIUtils.wrap(timerWidget, this).right().padRight(30).padBottom(7);
        return timerWidget;
    }

    @Override
    protected void drawBackground(Batch batch, float parentAlpha, float parentX, float parentY) {
        // Must come before super.drawBackground so the header covers the shadow. In the reverse
        // order the shadow would tint the header.
        shadow.drawShadow(batch, parentAlpha, parentX, parentY);

        super.drawBackground(batch, parentAlpha, parentX, parentY);
    }

    /**
     * Expand on both cells gives each bar its own half, so one can pin to the top-left and the
     * other to the bottom-right. Each bar is 216x19, inset 24 vertically and 30 horizontally.
     */
    private Table constructShinesOverlay() {
        Table overlayTable = new Table();
        overlayTable.setFillParent(true);

        // A white bar at 30% alpha lightens the top, and a black bar at 20% alpha darkens the
        // bottom.
        Image shineUp = new Image(Squircle.SQUIRCLE_8.getDrawable(new Color(1f, 1f, 1f, 0.3f)));
        Image shineDown = new Image(Squircle.SQUIRCLE_8.getDrawable(new Color(0f, 0f, 0f, 0.2f)));

        overlayTable.pad(24f, 30f, 24f, 30f).defaults().expand().size(216f, 19f);
        overlayTable.add(shineUp).left().top();
        overlayTable.add(shineDown).right().bottom();

        return overlayTable;
    }

    /**
     * Public so the header can be recoloured after construction. It replaces the whole background
     * drawable.
     */
    public void setBackgroundColor(Color color) {
        setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(color));
    }

    public Cell<Image> addIcon(Drawable drawable) {
        return add(new Image(drawable, Scaling.fit));
    }

    public void addTitle(String title, int alignment) {
        ILabel titleLabel = Labels.make(GameFont.STROKED_40, ColorLibrary.WHITE.getColor(), title);
        titleLabel.setAlignment(alignment);

        // spaceLeft keeps 14 between the title and the previous cell, such as the icon. padBottom
        // 10 lifts the text.
        add(titleLabel).grow().padBottom(10).spaceLeft(14);
    }
}
