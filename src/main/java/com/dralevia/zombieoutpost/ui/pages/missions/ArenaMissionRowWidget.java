/*
 * Mission list row for the arena that switches between two views. The active view shows rank,
 * points and a countdown to the daily end. The cooldown view dims the row with an overlay, blanks
 * the numbers and counts down to the next start. updateData requests fresh arena data, and
 * reevaluate picks the view from the arena's active flag; loading completion and the
 * arena-data-loaded event both lead back to reevaluate. Clicks are blocked while the arena is
 * inactive.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.data.arena.response.ArenaEnterResponseData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.ArenaDataLoadedEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.ArenaManager;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.missions.arena.ArenaNotificationProvider;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.ArenaPage;

public class ArenaMissionRowWidget extends AMissionRowWidget implements EventListener {

    private Table cooldownLayer;


    public ArenaMissionRowWidget() {
        // Registering before the row is built lets onArenaDataLoadedEvent refresh it; the locked
        // layer shows level 4 as formatted by GameData.
        API.get(EventModule.class).registerEventListener(this);
        addName();
        addRank();
        addPoints();
        addTimer();

        setStyle(MissionWidgetStyle.ARENA);

        getNameLabel().setText(I18NKeys.ARENA.getKey());
        setOnClick(() -> {
            PageManager.show(ArenaPage.class);
        });

        initCooldownLayer();

        unlocksAtLayer.setData(GameData.get().getFormattedLevelNumber(4));

        NotificationsManager.registerButton(ArenaNotificationProvider.class, this);
    }

    /**
     * The overlay is built once and attached only in the cooldown view; fill-parent makes it cover
     * the whole row.
     */
    private void initCooldownLayer() {
        cooldownLayer = new Table();
        cooldownLayer.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#000000bf")));
        cooldownLayer.setFillParent(true);
    }

    public void updateData() {
        // While the arena is active, a loading state is shown only on the first load and
        // finishLoading runs when the request returns; reevaluate also runs at once on whatever
        // data is cached.
        if (API.get(ArenaManager.class).getArenaInfo().isActive()) {

            if (!isLoadedOnce()) {
                startLoading();
            }
            API.get(ArenaManager.class).requestAllArena(this::finishLoading);
        }

        // reevaluate widgets
        reevaluate();
    }

    public void reevaluate() {
        // Locked rows keep their locked look and are not switched.
        if (isLocked()) {
            return;
        }

        if (API.get(ArenaManager.class).getArenaInfo().isActive()) {
            setActiveView();
        } else {
            setCooldownView();
        }
    }

    private void setActiveView() {
        cooldownLayer.remove();
        // bring the data from cache
        ArenaEnterResponseData cachedArenaEnterData = API.get(ArenaManager.class).getCachedArenaEnterData();
        // With no cached enter data, the overlay is already removed but the counts and timer stay
        // as they were.
        if (cachedArenaEnterData == null) {
            return;
        }
        final int rank = cachedArenaEnterData.getRank();
        final int points = cachedArenaEnterData.getPoints();
        getPointsWidget().setCount(points);
        getRankWidget().setCount(rank);

        // Puts the timer back into its cell, undoing the move into the overlay that the cooldown
        // view makes.
        timerWidget.setPosition(0, 0);
        timerWidgetCell.setActor(timerWidget);

        timerWidget.getTimeLeftLabel().setText(I18NKeys.ENDS_IN.getKey());

        timerWidget.setTimerKey("arena-daily-end");
        timerWidget.resume();

        updateNotificationVisibility();
    }

    private void setCooldownView() {
        addActor(cooldownLayer);

        // Loading is ended here because no request is made while the arena is inactive.
        if (isLoading()) {
            finishLoading();
        }

        timerWidget.setPosition(0, 0);
        timerWidgetCell.setActor(timerWidget);
        // The timer is first laid out in its cell so that pack gives it a real size and position.
        // It is then moved into the overlay at the same row coordinates with the cell's size, so
        // it draws on top of the dimming layer instead of under it.
        pack();
        // The pooled vector is zeroed before use and returned to the pool afterwards, so no vector
        // is allocated per call.
        Vector2 vec = Pools.obtain(Vector2.class);
        vec.setZero();
        timerWidget.localToAscendantCoordinates(this, vec);
        float width = timerWidgetCell.getActorWidth();
        float height = timerWidgetCell.getActorHeight();
        timerWidget.setWidth(width);
        timerWidget.setHeight(height);
        cooldownLayer.addActor(timerWidget);
        timerWidget.setX(vec.x);
        timerWidget.setY(vec.y);
        vec.setZero();
        Pools.free(vec);

        // Empty strings blank the rank and points while the arena is closed.
        getPointsWidget().setCount("");
        getRankWidget().setCount("");

        timerWidget.getTimeLeftLabel().setText(I18NKeys.STARTS_IN.getKey());

        timerWidget.setTimerKey("arena-daily-start");
        timerWidget.resume();

        updateNotificationVisibility();
    }

    @Override
    public void unlock() {
        super.unlock();
        // A newly unlocked row loads its arena data straight away.
        updateData();
    }

    @Override
    protected boolean clickBlocked() {
        return super.clickBlocked() || !API.get(ArenaManager.class).getArenaInfo().isActive();
    }

    @EventHandler
    public void onArenaDataLoadedEvent(ArenaDataLoadedEvent event) {
        reevaluate();
    }

    /**
     * super shows the content, and the reevaluate after it fills in the rank, points and timer
     * from the cached data.
     */
    @Override
    public void finishLoading() {
        // show content
        super.finishLoading();

        // now reevaluate the current content
        reevaluate();
    }
}
