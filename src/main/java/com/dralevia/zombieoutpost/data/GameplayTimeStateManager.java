/*
 * Decides the active gameplay time mode from two inputs: counts of open pages of certain interface
 * kinds, kept by page open and close events, and the last navigation state from navigation events.
 * Every event updates its input and then recomputes the mode through a fixed priority order, which
 * getActiveMode reads. The constructor seeds the navigation state from the current navigation, but
 * the page counts start at zero, so pages already open before construction are not counted.
 */
package com.dralevia.zombieoutpost.data;

import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.zombieoutpost.events.PageClosedEvent;
import com.dralevia.zombieoutpost.events.PageOpenedEvent;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.ui.pages.IMissionModePage;
import com.dralevia.zombieoutpost.ui.pages.IProfitModeGameplayPage;
import com.dralevia.zombieoutpost.ui.pages.missions.IFightPage;

public class GameplayTimeStateManager implements EventListener {

    private GameplayTimeMode activeMode = GameplayTimeMode.NONE;
    /**
     * Counters rather than flags, so stacked pages of the same kind keep the mode until the last
     * one closes.
     */
    private int fightGameplayPageOpenCount;
    private int missionModePageOpenCount;
    private int profitPageOpenCount;
    private Navigation.NavigationState navigationState;

    public enum GameplayTimeMode {
        MISSIONS,
        LTE,
        PROFIT,
        MISSION_MODES,
        CORE,
        NONE
    }

    public GameplayTimeStateManager() {
        API.get(EventModule.class).registerEventListener(this);
        navigationState = Navigation.currentState();
        recalculateActiveMode();
    }

    public GameplayTimeMode getActiveMode() {
        return activeMode;
    }

    @EventHandler
    public void onPageOpened(PageOpenedEvent event) {
        Class<?> aClass = event.getAClass();
        // A page class can implement several of these interfaces, so each counter is checked
        // independently.
        fightGameplayPageOpenCount = updateOpenCount(fightGameplayPageOpenCount, IFightPage.class.isAssignableFrom(aClass), true);
        profitPageOpenCount = updateOpenCount(profitPageOpenCount, IProfitModeGameplayPage.class.isAssignableFrom(aClass), true);
        missionModePageOpenCount = updateOpenCount(missionModePageOpenCount, IMissionModePage.class.isAssignableFrom(aClass), true);
        recalculateActiveMode();
    }

    @EventHandler
    public void onPageClosed(PageClosedEvent event) {
        Class<?> aClass = event.getAClass();
        fightGameplayPageOpenCount = updateOpenCount(fightGameplayPageOpenCount, IFightPage.class.isAssignableFrom(aClass), false);
        profitPageOpenCount = updateOpenCount(profitPageOpenCount, IProfitModeGameplayPage.class.isAssignableFrom(aClass), false);
        missionModePageOpenCount = updateOpenCount(missionModePageOpenCount, IMissionModePage.class.isAssignableFrom(aClass), false);
        recalculateActiveMode();
    }

    @EventHandler
    public void onNavigationCompleted(NavigationCompletedEvent event) {
        navigationState = event.getState();
        recalculateActiveMode();
    }

    private int updateOpenCount(int count, boolean matches, boolean opened) {
        if (!matches) {
            return count;
        }
        if (opened) {
            return count + 1;
        }
        // Clamped at zero so a close without a matching open, such as for a page opened before
        // this manager existed, cannot drive a count negative.
        return Math.max(count - 1, 0);
    }

    /**
     * First match wins: open fight page, then ASM navigation, then a profit page or FARM, then a
     * mission mode page, then TRADE, else NONE; for example a fight page open while navigation is
     * FARM gives MISSIONS.
     */
    private void recalculateActiveMode() {
        if (fightGameplayPageOpenCount > 0) {
            activeMode = GameplayTimeMode.MISSIONS;
            return;
        }

        if (navigationState == Navigation.NavigationState.ASM) {
            activeMode = GameplayTimeMode.LTE;
            return;
        }

        if (profitPageOpenCount > 0 || navigationState == Navigation.NavigationState.FARM) {
            activeMode = GameplayTimeMode.PROFIT;
            return;
        }

        if (missionModePageOpenCount > 0) {
            activeMode = GameplayTimeMode.MISSION_MODES;
            return;
        }

        if (navigationState == Navigation.NavigationState.TRADE) {
            activeMode = GameplayTimeMode.CORE;
            return;
        }

        activeMode = GameplayTimeMode.NONE;
    }
}
