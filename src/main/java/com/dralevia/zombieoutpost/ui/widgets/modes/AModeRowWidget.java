/*
 * Builds an abstract card for a game mode row: a title label, two info rows that subclasses
 * supply, and a layered background of a dots pattern, a stretched left decoration, a right-aligned
 * icon and an inner shadow. The constructor wires up the layout, while colors and drawables arrive
 * later from a ModeWidgetStyle through setStyle and updateStyle. Notification widgets are
 * forwarded into a wrapper drawn above the card, and clicks pass through a clickBlocked check that
 * subclasses may override.
 */
package com.dralevia.zombieoutpost.ui.widgets.modes;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.notification.providers.INotificationContainer;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.pages.ModeWidgetStyle;
import com.dralevia.zombieoutpost.ui.pages.missions.ElevatedCard;
import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;
import com.dralevia.zombieoutpost.ui.widgets.PatternWidget;

public abstract class AModeRowWidget extends ElevatedCard implements INotificationContainer {

    /**
     * Both images get no drawable in the constructor and stay empty until updateStyle runs.
     */
    protected Image leftBackgroundDecoration;
    protected Image icon;

    protected ILabel titleLabel;

    /**
     * Null until setStyle is called; updateStyle reads it without a check, so setStyle must come
     * first.
     */
    protected ModeWidgetStyle style;
    protected final NotificationWidget.Wrapper notificationWidgetWrapper = new NotificationWidget.Wrapper();
    protected final Table firstInfoRow;
    protected final Table secondInfoRow;

    public AModeRowWidget () {
        super();

        outerShadow.setShadowDrawable(Squircle.SQUIRCLE_60.getDrawable(Color.BLACK));
        outerShadow.setShadowHeight(130f);
        outerShadow.setOffsetY(20f);

        titleLabel = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor());

        // These factory calls run inside the superclass constructor, before a subclass's own field
        // initializers, so overrides must not depend on subclass fields.
        firstInfoRow = constructFirstInfoRow();
        secondInfoRow = constructSecondInfoRow();


        Table backgroundLayer = constructBackgroundLayer();

        defaults().expandX().left();

        top().left();

        // Added as a plain child before any cell, so it is drawn beneath the title and info rows.
        addActor(backgroundLayer);

        add(titleLabel).top().left().padLeft(35f).padTop(20f);
        row();
        add(firstInfoRow).left().padLeft(40f).padTop(20f);
        row();

        // expandY with bottom pushes the second row to the card's lower edge and leaves the spare
        // height between it and the first row.
        add(secondInfoRow).left().expandY().bottom().padLeft(35f).padBottom(50f);

        bringShadowToFront();

        bringBorderFront();

        // Added after everything else, so it draws above the background, rows, shadow and border.
        addActor(notificationWidgetWrapper);

    }

    protected Table constructBackgroundLayer() {
        leftBackgroundDecoration = new Image();
        leftBackgroundDecoration.setScaling(Scaling.stretch);
        leftBackgroundDecoration.setAlign(Align.left);

        icon = new Image();
        icon.setScaling(Scaling.fit);
        icon.setAlign(Align.right);

        Table dotsBackgroundPattern = constructDotsBackgroundPattern();

        Table iconTable = new Table();
        iconTable.setFillParent(true);
        iconTable.add(icon).pad(8).grow();

        Table backgroundLayer = new Table();
        backgroundLayer.setFillParent(true);
        backgroundLayer.pad(4f);
        // Children draw in insertion order: first the dots pattern, then the left decoration cell
        // added next, then the icon table, and last the inner shadow layer on top.
        backgroundLayer.addActor(dotsBackgroundPattern);
        // A fixed width of 700 anchored left, stretched to the full layer height by growY together
        // with Scaling.stretch.
        backgroundLayer.add(leftBackgroundDecoration).width(700).growY().expandX().left();
        backgroundLayer.addActor(iconTable);
        backgroundLayer.addActor(innerShadowLayer);
        return backgroundLayer;
    }

    public void setStyle (ModeWidgetStyle modeWidgetStyle) {
        this.style = modeWidgetStyle;

        updateStyle();

    }

    public void updateStyle () {
        setBackground(Squircle.SQUIRCLE_60.getDrawable(style.getBackgroundColor()));

        innerShadow.setDrawable(Resources.getDrawable(Squircle.SQUIRCLE_60_BOTTOM_SHADOW.getRegionName(), Color.valueOf("#00000073")));

        icon.setDrawable(style.getDrawable());

        leftBackgroundDecoration.setDrawable(Resources.getDrawable("ui-proft-modes-page-pattern", style.getLeftPatternColor()));

        setBorderDrawable(Squircle.SQUIRCLE_60_BORDER.getDrawable(Color.valueOf("#2c1610")));
    }

    private Table constructDotsBackgroundPattern() {
        TextureRegion region = new TextureRegion(API.get(Resources.class).getRegion("ui-proft-modes-widget-pattern-1"));
        Color color = Color.valueOf("#00000014");

        PatternWidget patternWidget = new PatternWidget(region);
        patternWidget.orientation(PatternWidget.Orientation.HORIZONTAL);
        patternWidget.patternScale(1.2f);
        patternWidget.patternColor(color);
        Table container = new Table();
        container.setFillParent(true);
        container.add(patternWidget).fillX().expand().top();

        return container;
    }

    protected Table constructFirstInfoRow() {
        return new Table();
    }

    protected Table constructSecondInfoRow() {
        return new Table();
    }

    @Override
    public void addNotificationWidget (NotificationWidget widget) {
        notificationWidgetWrapper.addNotificationWidget(widget);
    }

    @Override
    public void setOnClick(Runnable callback) {
        // The wrapper checks clickBlocked on every click rather than once at registration; a null
        // callback leaves the card clickable but doing nothing.
        super.setOnClick(() -> {
            if(clickBlocked()) return;

            if(callback != null) {
                callback.run();
            }
        });
    }

    protected boolean clickBlocked() {
        return false;
    }
}
