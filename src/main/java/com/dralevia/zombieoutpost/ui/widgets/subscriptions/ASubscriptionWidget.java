/*
 * Base card for a subscription offer. The constructor registers the widget with the event module
 * and then calls the two abstract hooks to fill a header table and a content table. It stacks them
 * as a 148-high header row over a content row that takes the rest of the space. Subclasses keep
 * references to parts built in the hooks and refresh them from reEvaluate.
 */
package com.dralevia.zombieoutpost.ui.widgets.subscriptions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.Shadow;
import com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets.SubscriptionPatternBackground;

public abstract class ASubscriptionWidget extends BorderedTable implements EventListener {

    protected static final float FEATURE_WIDGET_WIDTH = 680;
    protected static final float FEATURE_WIDGET_HEIGHT = 180;
    protected static final float CONTENT_HORIZONTAL_PAD = 43;
    protected static final float CONTENT_VERTICAL_PAD = 50;
    public static final Color BORDER_COLOR = Color.valueOf("#0a1f1f");

    private final Shadow underWidgetShadow;
    protected Table headerSegment;
    protected Table content;

    /**
     * The hooks run inside this constructor, before subclass field initializers. A subclass field
     * assigned in a hook must therefore have no initializer, or that initializer would overwrite
     * the value once this constructor returns.
     */
    public ASubscriptionWidget() {
        EventModule eventModule = API.get(EventModule.class);
        eventModule.registerEventListener(this);

        underWidgetShadow = new Shadow(this);

        setBackground((Drawable) null);
        headerSegment = new Table();
        constructHeaderSegment(headerSegment);
        content = new Table();
        constructContent(content);
        setPressedScale(1f);
        pad(3).top();
        add(headerSegment).height(148).growX();
        row();
        add(content).grow();
        // Raises the header above the content in draw order, so anything the header draws beyond
        // its cell overlaps the content instead of sitting under it.
        headerSegment.toFront();
        setBorderDrawable(Squircle.SQUIRCLE_50_BORDER.getDrawable(BORDER_COLOR));
        bringBorderFront();
    }

    // the shadow under the widget is drawn before the background
    @Override
    protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
        underWidgetShadow.drawShadow(batch, parentAlpha, x, y);
        super.drawBackground(batch, parentAlpha, x, y);
    }

    protected abstract void constructHeaderSegment(Table headerSegment);
    protected abstract void constructContent(Table content);

    /**
     * Empty base hook; overrides call super first and then refresh the parts they kept from
     * construction.
     */
    public void reEvaluate() {

    }

    /**
     * The lower shadow drawable is tinted with the given color and placed at the bottom of the
     * table, full width with 4 units of side padding.
     */
    protected static void initInnerShadow(Color color, Table table) {
        Drawable lowerShadow = Resources.getDrawable("game-ui-missions-lower-shadow", color);
        Image shadowImage = new Image(lowerShadow);
        UIUtils.wrap(shadowImage, table)
                .bottom()
                .growX()
                .expand()
                .padLeft(4)
                .padRight(4);
    }

    /**
     * The pattern is added as a plain actor rather than a cell, so the table's layout does not
     * place it, and toBack puts it under every other child. The returned pattern lets callers
     * adjust it, as the elite card does with rotation.
     */
    protected static SubscriptionPatternBackground initPattern(Table table, SubscriptionStyle style) {
        SubscriptionPatternBackground pattern = new SubscriptionPatternBackground(style);
        table.addActor(pattern);
        pattern.toBack();
        return pattern;
    }
}
