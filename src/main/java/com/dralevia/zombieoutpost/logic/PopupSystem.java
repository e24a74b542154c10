/*
 * Shows one popup at a time as a table that slides down from above the main UI layout, rests below
 * the top panel, then slides back up and hides. The holder table is built when core data is ready.
 * showPopup swaps the given content into the holder's single cell, places the holder above the
 * layout, starts the slide-in and queues the slide-out. The popupShown flag links these steps: a
 * call made while it is set is deferred to a timer that retries until the flag clears. Panning the
 * holder starts the slide-out at once.
 */
package com.dralevia.zombieoutpost.logic;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.main.panels.top.TopPanel;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;

public class PopupSystem implements EventListener {

    /**
     * Gap kept between the bottom of the top panel and the popup's resting position.
     */
    private static final int SPACE_FROM_TOP_BAR = 30;

    /**
     * Delay before the slide-out begins, counted from the showPopup call; the 0.5 second slide-in
     * runs inside this window.
     */
    private static final float SHOW_TIME_SECONDS = 6f;

    /**
     * Wait between retries while another popup is on screen.
     */
    private static final float SCHEDULE_DELAY_SECONDS = 3f;

    /**
     * Top panel height assumed when GameUI has no default top panel.
     */
    private static final int DEFAULT_TOP_OFFSET = 200;

    /**
     * Null until onCoreDataReadyEvent runs, so showPopup needs that event to have fired first.
     */
    public Table holder;

    /**
     * The holder's only cell; each popup puts its content here, replacing the previous content.
     */
    private Cell<Table> holderCell;

    /**
     * Set true when the slide-in starts, and back to false only when the slide-out
     * finishes.
     */
    private boolean popupShown = false;

    /**
     * Registering here is what lets onCoreDataReadyEvent be delivered.
     */
    public PopupSystem() {
        API.<EventModule>get(EventModule.class).registerEventListener(this);
    }

    /**
     * A later event of the same kind builds a new holder and rebinds holderCell to the new
     * holder's cell.
     */
    @EventHandler
    public void onCoreDataReadyEvent(CoreDataReadyEvent event) {
        holder = constructHolder();
    }

    /**
     * Besides returning the table, this stores its cell in holderCell, so the returned table must
     * be the one kept in holder for showPopup to fill the right cell.
     */
    public Table constructHolder() {
        BorderedTable holder = new BorderedTable();
        holder.setPressedScale(0.95f);
        holder.setBackground(Squircle.SQUIRCLE_35.getDrawable(ColorLibrary.WHITE.getColor()));
        holder.setBorderDrawable(Squircle.SQUIRCLE_35_BORDER.getDrawable(ColorLibrary.SEALSKIN.getColor()));
        holder.addListener(new ActorGestureListener() {
            @Override
            public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
                super.pan(event, x, y, deltaX, deltaY);

                // Any pan gesture on the popup starts the slide-out with no delay, so the player
                // can swipe it away.
                closePopup(0f);
            }
        });

        // The content cell grows to fill the holder, with 50 units of padding on every side.
        this.holderCell = holder.add().grow().pad(50f);

        return holder;
    }

    public void showPopup(Table content) {
        if(popupShown) {
            // another popup is currently shown, retry later
            schedule(content);
            return;
        }

        this.holder.setVisible(true);
        // Replaces whatever content an earlier popup left in the cell.
        holderCell.setActor(content).grow();
        this.holder.toFront();
        Table currentMainUILayout = GameUI.getCurrentMainUILayout();
        // Without a main layout the holder is made visible and filled but not placed or animated,
        // and popupShown stays false.
        if(currentMainUILayout == null) {
            return;
        }
        // The start point is centred horizontally and sits just above the layout's top edge. The
        // width is read before setSize, so this x uses the holder's previous width; the private
        // showPopup recomputes x after sizing.
        float x = (currentMainUILayout.getWidth() - holder.getWidth()) / 2f;
        float y = currentMainUILayout.getHeight();
        holder.setPosition(x, y);
        // The holder is sized before the slide because the private showPopup computes the resting
        // y from getHeight.
        holder.setSize(holder.getPrefWidth(), holder.getPrefHeight());
        currentMainUILayout.addActor(holder);
        showPopup();
        // This is added next to the slide-in rather than after it, so both sequences run together
        // and the slide-out starts 6 seconds after this call.
        closePopup(SHOW_TIME_SECONDS);
    }

    /**
     * Each deferred content gets its own timer task. If a popup is still shown when the task
     * fires, the task schedules a fresh one and cancels itself, so each waiting content retries
     * every 3 seconds on its own schedule.
     */
    private void schedule(Table content) {
        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                if(!popupShown) {
                    showPopup(content);
                }else {
                    schedule(content);
                    this.cancel();
                }
            }
        }, SCHEDULE_DELAY_SECONDS);
    }

    /**
     * The resting y is layout height minus holder height minus top panel height minus 30. For
     * example, with a layout 1920 high, a holder 300 high and a panel 150 high: 1920 - 300 - 150 -
     * 30 = 1440.
     */
    private void showPopup() {

        TopPanel defaultTopPanel = GameUI.get().getDefaultTopPanel();
        Table layout = GameUI.getCurrentMainUILayout();
        float panelHeight = defaultTopPanel != null ? defaultTopPanel.getPrefHeight() : DEFAULT_TOP_OFFSET;

        float x = (layout.getWidth() - holder.getWidth()) / 2f;
        float y = layout.getHeight() - holder.getHeight() - panelHeight - SPACE_FROM_TOP_BAR;

        holder.setPosition(x, layout.getHeight());
        // The flag is set before the animation starts, so a showPopup call made during the
        // slide-in is deferred.
        popupShown = true;
        // Clearing first drops any slide-out still pending from an earlier popup before the new
        // sequences are added.
        holder.clearActions();
        holder.addAction(Actions.sequence(
            Actions.moveTo(x, y, 0.5f, Interpolation.sine),
            Actions.run(() -> popupShown = true)
        ));
    }

    /**
     * After the given delay the holder moves over 0.5 seconds to the top edge of the trade overlay
     * parent, centred on it, then is hidden and the flag is cleared. A pan and the timed close can
     * each queue one of these; the first to finish clears the flag.
     */
    private void closePopup(float delay) {
        Table overlayParent = GameUI.get().getTradeOverlayParent();
        float x = (overlayParent.getWidth() - holder.getWidth()) / 2f;
        float y = overlayParent.getHeight();

        holder.addAction(Actions.sequence(
            Actions.delay(delay),
            Actions.moveTo(x, y, 0.5f),
            Actions.run(() -> {
                holder.setVisible(false);
                popupShown = false;
            })
        ));
    }
}
