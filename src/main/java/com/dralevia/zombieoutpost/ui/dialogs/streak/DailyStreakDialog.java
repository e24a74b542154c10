/*
 * Shows the daily streak as seven day widgets: six in a WidgetsContainer built with 3, and a wider
 * last-day widget below them. constructContent stores them in day order so that update can give
 * the widget at index i day i + 1. The dialog registers itself with the event module when built.
 * It refreshes when shown, and again on streak reset or unlock events, but only while it is open.
 * The dialog and title segment are BorderedTables drawn with squircle shapes, and the dialog's
 * background draws a shadow first.
 */
package com.dralevia.zombieoutpost.ui.dialogs.streak;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.timedresets.DailyResetEvent;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.events.DailyStreakResetEvent;
import com.dralevia.zombieoutpost.events.StreakUnlockedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.DailyStreakManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.Shadow;
import com.dralevia.zombieoutpost.ui.widgets.ShineWidget;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.daily.streak.DailyStreakWidget;
import com.dralevia.zombieoutpost.ui.widgets.daily.streak.LastDayDailyStreakWidget;

public class DailyStreakDialog extends ADialog implements EventListener {

    /**
     * Holds the six grid widgets followed by the last-day widget, so indices 0..6 map to days
     * 1..7; it is null until constructContent runs.
     */
    private Array<DailyStreakWidget> dailyStreakWidgets;

    /**
     * Returns the live array itself, so callers see the same widgets that update refreshes.
     */
    public Array<DailyStreakWidget> getDailyStreakWidgets() {
        return dailyStreakWidgets;
    }

    private final Shadow shadow;

    public DailyStreakDialog() {
        API.get(EventModule.class).registerEventListener(this);

        shadow = new Shadow(this, Squircle.SQUIRCLE_80.getDrawable(Color.BLACK), 175, 20);

        ((BorderedTable) dialog).setBorderDrawable(Squircle.SQUIRCLE_80_BORDER.getDrawable(Color.valueOf("#41362e")));
    }

    @Override
    protected void initDialogTable() {
        dialog = new BorderedTable() {
            @Override
            protected void drawBackground(Batch batch, float x, float y, float parentAlpha) {
                // The shadow is drawn before the background so that the panel covers it.
                shadow.drawShadow(batch, x, y,parentAlpha);
                super.drawBackground(batch, x, y, parentAlpha);
            }
        };
        ((BorderedTable)dialog).setPressedScale(1f);
        dialog.pad(0);
        // Assigned through super as well, so the base class field points at this BorderedTable.
        super.dialog = dialog;
    }

    @Override
    protected void initTitleSegment() {
        BorderedTable titleSegment = new BorderedTable();
        titleSegment.setPressedScale(1f);
        titleSegment.pad(0);
        titleSegment.setBackground(Squircle.SQUIRCLE_80_TOP.getDrawable(Color.valueOf("#43a6f2")));
        titleSegment.setBorderDrawable(Squircle.SQUIRCLE_80_BORDER_TOP.getDrawable(Color.valueOf("#053151")));
        super.titleSegment = titleSegment;
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.DAILY_STREAK_TITLE.getKey();
    }

    @Override
    protected Color getTitleFontColor() {
        return ColorLibrary.WHITE.getColor();
    }

    @Override
    protected GameFont getTitleFont() {
        return GameFont.STROKED_50;
    }

    @Override
    protected void constructOverlay(Table table) {
        table.add(closeButton).expand().top().right().padTop(40).padRight(30);
    }

    @Override
    protected void constructContent(Table table) {

        WidgetsContainer<DailyStreakWidget> dailyStreakWidgetsContainer = new WidgetsContainer<>(3);
        dailyStreakWidgetsContainer.defaults().minSize(380, 420).fill().space(54, 34, 54, 34);
        for (int i = 0; i < 6; i++) {
            DailyStreakWidget widget = new DailyStreakWidget();
            dailyStreakWidgetsContainer.add(widget);
        }

        LastDayDailyStreakWidget lastDayDailyStreakWidget = new LastDayDailyStreakWidget();

        table.pad(64, 50, 90, 50);
        table.add(dailyStreakWidgetsContainer);
        table.row();
        // The last-day widget sits on its own row, stretched across the width of the grid above
        // it, with a fixed height of 500.
        table.add(lastDayDailyStreakWidget).fillX().spaceTop(50).height(500);

        // Grid widgets are added first, in insertion order, and the last-day widget last; update
        // depends on this order to number the days.
        dailyStreakWidgets = new Array<>();
        dailyStreakWidgets.addAll(dailyStreakWidgetsContainer.getWidgets());
        dailyStreakWidgets.add(lastDayDailyStreakWidget);
    }

    @Override
    protected void constructTitleSegment(Table table) {

        Image darkMask = new Image(Resources.getDrawable("ui-white-pixel", Color.valueOf("#00000040")));
        Table tmpTable = new Table();
        tmpTable.setFillParent(true);
        // The negative bottom padding pushes the 30-pixel translucent strip just below the title
        // segment's bottom edge.
        tmpTable.add(darkMask).height(30).expand().fillX().bottom().padBottom(-30);

        ShineWidget shine = new ShineWidget();
        shine.getLeftImage().setDrawable(Squircle.SQUIRCLE_15.getDrawable(Color.valueOf("#8fceff")));
        shine.getRightImage().setDrawable(Squircle.SQUIRCLE_15.getDrawable(Color.valueOf("#338ed4")));
        shine.getLeftShineCell().width(140).padLeft(307).padTop(20);
        shine.getRightShineCell().width(310).padRight(307).padBottom(22);

        Image leftHeaderImage = new Image(Resources.getDrawable("ui-daily-streak-header-part"));
        Image rightHeaderImage = new Image(Resources.getDrawable("ui-daily-streak-header-part"));

        Table headerTable = new Table();
        headerTable.setFillParent(true);
        // The negative top padding lifts the two header images above the segment, anchored to its
        // bottom.
        headerTable.padBottom(18).defaults().expand().bottom().padTop(-95);
        headerTable.addActor(shine);
        headerTable.add(leftHeaderImage).size(148, 278).left().padLeft(166);
        headerTable.add(rightHeaderImage).size(148, 278).right().padRight(166);

        // Scene2d draws children in the order they are added, so the header art added here is
        // drawn before the title content from super, and tmpTable, added after it, is drawn over
        // both.
        table.addActor(headerTable);

        super.constructTitleSegment(table);

        table.addActor(tmpTable);


    }

    @Override
    protected Drawable getDialogBackground() {
        return Squircle.SQUIRCLE_80.getDrawable(Color.valueOf("#cccccc"));
    }

    @Override
    public void show() {
        super.show();

        // The refresh runs after super.show(), so the entry animation plays on a dialog that is
        // already shown.
        update();
    }

    @EventHandler
    public void onStreakReset(DailyStreakResetEvent event) {
        // Closed dialogs skip the refresh; show() refreshes them when they next open.
        if (DialogManager.isOpen(DailyStreakDialog.class)) {
            update();
        }
    }

    @EventHandler
    public void onStreakUnlock(StreakUnlockedEvent event) {
        if (DialogManager.isOpen(DailyStreakDialog.class)) {
            update();
        }
    }

    /**
     * Each widget gets a 0.35 s animation with a delay of 0.06 s per index. For example, index 3
     * (day 4) starts at 0.18 s and the last-day widget at index 6 starts at 0.36 s.
     */
    private void update() {
        for (int i = 0; i < dailyStreakWidgets.size; i++) {
            DailyStreakWidget widget = dailyStreakWidgets.get(i);
            MiscUtils.boinkActor(widget, 0.35f, (float) i * 0.06f);
            widget.updateDay(i + 1);
        }
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // debug shortcut: force a daily reset
        if (Gdx.input.isKeyJustPressed(Input.Keys.D)) {
            // The manager's reset handler is called directly with an event taken from the event
            // module, not fired through it.
            DailyStreakManager manager = API.get(DailyStreakManager.class);
            DailyResetEvent dailyResetEvent = API.get(EventModule.class).obtainFreeEvent(DailyResetEvent.class);
            manager.onDailyReset(dailyResetEvent);
        }
    }
}
