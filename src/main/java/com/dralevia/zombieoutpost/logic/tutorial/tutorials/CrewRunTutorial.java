/*
 * Points an overlay finger at the send-crew button on the trade roadmap page while a crew run is
 * ready to start, and completes the tutorial once the run state becomes in progress. The
 * roadmap-opened delay, evaluate and AFK state changes all lead into tryShowCrewRunHint, which
 * re-checks every condition and hides the hint when any fails. The crewRunHintVisible flag is
 * shared with the highlight system's after-disable callback, so it drops to false whenever that
 * highlight is switched off. Showing the hint and completing happen only at step 0.
 */
package com.dralevia.zombieoutpost.logic.tutorial.tutorials;

import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.AbstractTutorial;
import com.dralevia.zombieoutpost.data.RoadmapBlockedRunState;
import com.dralevia.zombieoutpost.events.PageClosedEvent;
import com.dralevia.zombieoutpost.events.PageOpenedEvent;
import com.dralevia.zombieoutpost.events.TradeRoadmapAfkStateChangedEvent;
import com.dralevia.zombieoutpost.logic.TradeAfkManager;
import com.dralevia.zombieoutpost.logic.TradeLevelManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.pages.trade.entrance.TradeRoadmapPage;
import com.dralevia.zombieoutpost.ui.pages.trade.entrance.sections.afk.TradeRoadmapAfkRewardsSection;
import com.dralevia.zombieoutpost.ui.pages.trade.entrance.sections.afk.TradeRoadmapSendCrewButton;

public class CrewRunTutorial extends AbstractTutorial {

    /**
     * Seconds the libGDX Timer waits after the roadmap page opens before the first hint check.
     */
    private static final float ROADMAP_HINT_DELAY_SECONDS = 0.2f;

    /**
     * True only while this tutorial's finger is up; hideCrewRunHint relies on it so it never
     * disables a highlight it did not show.
     */
    private boolean crewRunHintVisible;

    @Override
    protected void evaluate() {
        tryShowCrewRunHint();
    }

    @EventHandler
    public void onPageOpened(PageOpenedEvent event) {
        if (getStep() != 0) return;
        if (!TradeRoadmapPage.class.equals(event.getAClass())) return;

        Timer.schedule(new Timer.Task() {
            @Override
            public void run() {
                tryShowCrewRunHint();
            }
        }, ROADMAP_HINT_DELAY_SECONDS);
    }

    @EventHandler
    public void onPageClosed(PageClosedEvent event) {
        if (!TradeRoadmapPage.class.equals(event.getAClass())) return;
        // Runs at any step, so closing the roadmap page always removes a visible hint.
        hideCrewRunHint();
    }

    @EventHandler
    public void onTradeRoadmapAfkStateChangedEvent(TradeRoadmapAfkStateChangedEvent event) {
        if (getStep() != 0) return;

        TradeAfkManager afkManager = API.get(TradeAfkManager.class);
        // Without an AFK manager the state cannot be read, so the hint is taken down rather than
        // left stale.
        if (afkManager == null) {
            hideCrewRunHint();
            return;
        }

        // Completion comes only from this event: once the refreshed roadmap card reports
        // IN_PROGRESS the hint goes and complete() is called; any other state re-runs the show
        // check.
        RoadmapBlockedRunState blockedRunState = afkManager.refreshRoadmapCardData().getRoadmapBlockedRunState();
        if (blockedRunState == RoadmapBlockedRunState.IN_PROGRESS) {
            hideCrewRunHint();
            complete();
            return;
        }

        tryShowCrewRunHint();
    }

    private void tryShowCrewRunHint() {
        if (getStep() != 0) return;

        TradeRoadmapAfkRewardsSection afkRewardsSection = getAfkRewardsSection();
        TradeRoadmapSendCrewButton startButton = afkRewardsSection == null ? null : afkRewardsSection.getStartButton();
        if (!shouldHighlightSendCrewButton(startButton)) {
            hideCrewRunHint();
            return;
        }

        HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        // Skips re-showing when the finger already sits on this button and the flag agrees, so
        // repeated events do not restart the highlight.
        if (highlightSystem.isFingerOnActor(startButton) && crewRunHintVisible) {
            return;
        }

        // The callback is registered before the finger is shown, so any later disable of the
        // highlight resets the flag, whether or not it came from this class.
        highlightSystem.setAfterDisableRunnable(() -> crewRunHintVisible = false);
        highlightSystem.showOverlayFinger(afkRewardsSection, startButton);
        crewRunHintVisible = true;
    }

    private boolean shouldHighlightSendCrewButton(JuicyTextButton startButton) {
        if (startButton == null) return false;
        if (!PageManager.isOpen(TradeRoadmapPage.class)) return false;
        if (TradeLevelManager.hasEnteredCurrentLevelBefore()) return false;
        // Hides the hint once the player has both the profit and the adventure level to travel;
        // having only one of the two still allows it.
        if (TradeLevelManager.hasEnoughProfitForLevel() && TradeLevelManager.hasEnoughAdventureLevelToTravel()) return false;
        if (!startButton.isVisible() || !startButton.hasParent() || startButton.isDisabled()) return false;

        TradeAfkManager afkManager = API.get(TradeAfkManager.class);
        if (afkManager == null) return false;

        RoadmapBlockedRunState blockedRunState = afkManager.refreshRoadmapCardData().getRoadmapBlockedRunState();
        // Every state other than READY_TO_START, IN_PROGRESS included, suppresses the hint.
        return blockedRunState == RoadmapBlockedRunState.READY_TO_START;
    }

    private TradeRoadmapAfkRewardsSection getAfkRewardsSection() {
        // Returns null while the page is closed or cannot be fetched, which tryShowCrewRunHint
        // treats as no button.
        if (!PageManager.isOpen(TradeRoadmapPage.class)) return null;

        TradeRoadmapPage page = PageManager.get(TradeRoadmapPage.class);
        if (page == null) return null;

        return page.getAfkRewardsSection();
    }

    private void hideCrewRunHint() {
        if (!crewRunHintVisible) return;

        crewRunHintVisible = false;
        GameUI.getUIHighlightSystem().disableHighlight();
    }

    @Override
    protected String getName() {
        return "crew_run_tutorial";
    }

    @Override
    protected int getCompleteStep() {
        return 1;
    }
}
