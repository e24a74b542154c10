/*
 * Base class for the pressable rush event cards. It draws a spine animation with a border image
 * and an overlay on top: an info panel at the top-right, the event name panel bottom-left and a
 * time row at the bottom. Subclasses fill the info and time parts through constructInfoView and
 * constructTimeTable. Both are called from this constructor, before the subclass's own field
 * initializers and constructor body run. getTargetTime exposes the moment the event is counted
 * down to.
 */
package com.dralevia.zombieoutpost.ui.widgets.rush;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;

public abstract class RushEventWidget extends PressableTable {

    protected ILabel eventNameLabel;
    protected Table viewContainer;

    /**
     * Fills the card's height as its only cell; everything else is drawn over it as loose actors.
     */
    protected final SpineActor spineActor;

    public RushEventWidget() {
        setPressedScale(0.94f);

        // The overlay is built first, which calls the subclass hooks. The border and overlay are
        // added as actors after the spine cell, so they draw on top of the animation.
        final Table container = constructOverlay();

        Image border = new Image(Squircle.SQUIRCLE_50_BORDER.getDrawable(Color.valueOf("#5c4640")));
        border.setFillParent(true);

        spineActor = new SpineActor();
        spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        add(spineActor).growY();

        addActor(border);
        addActor(container);
    }

    private Table constructOverlay() {
        final Table container = new Table();
        container.setFillParent(true);
        // The 30 bottom pad keeps the time row off the card's lower edge.
        container.padBottom(30f);

        final Table nameTable = constructNameContainer();

        viewContainer = getInfoContainerTable();
        constructInfoView(viewContainer);

        Table timeTable = new Table();
        constructTimeTable(timeTable);

        container.add(viewContainer).expand().top().right().padTop(12).padRight(12f);
        container.row();
        // The negative left pad lets the name panel overhang the card's left edge by 20.
        container.add(nameTable).expand().left().padLeft(-20f).bottom();
        container.row();
        container.add(timeTable).growX();

        return container;
    }

    private Table constructNameContainer() {
        final Table backgroundPanel = WidgetLibrary.SHINE_BACKGROUND_TABLE(6f, 240f, 10f);

        // The 40 and 38 side pads leave room around the name inside the mid panel.
        backgroundPanel.pad(0, 40f, 0f, 38f);

        eventNameLabel = Labels.make(GameFont.STROKED_36, ColorLibrary.WHITE.getColor());
        backgroundPanel.setBackground(Resources.getDrawable("ui-rush-mid-panel"));
        backgroundPanel.add(eventNameLabel).grow().padBottom(10f);

        return backgroundPanel;
    }

    private Table getInfoContainerTable() {
        final Image shine = new Image(Resources.getDrawable("ui-white-shine"));

        // The shine is drawn by hand in drawBackground rather than added as a child. It follows
        // the table's draw position, is inset 40 from the left and 6 from the bottom, and is 6
        // shorter than the table.
        Table table = new Table() {
            @Override
            protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
                super.drawBackground(batch, parentAlpha, x, y);

                shine.setPosition(x + 40f, y + 6f);
                shine.setSize(225f, this.getHeight() - 6f);

                // Passing 0.15 as parentAlpha fixes the shine's strength and ignores the alpha
                // this table is drawn with.
                shine.draw(batch, 0.15f);
            }
        };

        table.setBackground(Resources.getDrawable("ui-rush-corner-panel"));
        table.padLeft(25f).padRight(25f);

        return table;
    }

    /**
     * Called once from the base constructor to fill the top-right info panel; subclass fields with
     * initializers are not set yet at that point.
     */
    protected abstract void constructInfoView(Table table);


    /**
     * Called once from the base constructor with an empty table for the bottom time row.
     */
    protected abstract void constructTimeTable(Table table);

    public abstract long getTargetTime();
}
