/*
 * Gates the arena feature by the player's global level and keeps progress as a soft-tutorial
 * state. State 0 means locked, 1 unlocked and 2 done. Players above the unlock level are marked
 * done. Players below it get the arena mission row locked. At exactly the unlock level, event
 * handlers guide the player with arrows from the missions button to the arena row, then the arena
 * fight button, and finally the first opponent's fight button. Clicking that last button marks the
 * tutorial done. Each arrow's click listener clears the highlight and removes itself on the first
 * click.
 */
package com.dralevia.zombieoutpost.logic.tutorial.soft;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.ASoftTutorialStep;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.DialogShowComplete;
import com.dralevia.zombieoutpost.events.FeatureUnlockedEvent;
import com.dralevia.zombieoutpost.events.PageOpenedEvent;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.game.Navigation;
import com.dralevia.zombieoutpost.logic.INavigable;
import com.dralevia.zombieoutpost.logic.arena.ArenaClient;
import com.dralevia.zombieoutpost.logic.shop.UnlockFeaturePayload;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.pages.ArenaOpponentsDialog;
import com.dralevia.zombieoutpost.ui.pages.ArenaPage;
import com.dralevia.zombieoutpost.ui.pages.missions.ArenaMissionRowWidget;
import com.dralevia.zombieoutpost.ui.pages.missions.MissionsPage;
import com.dralevia.zombieoutpost.ui.widgets.arena.ArenaOpponentRowWidget;

public class ArenaTutorial extends ASoftTutorialStep implements INavigable {
    /**
     * Used as the step name and as the key into softTutorialStates read by isComplete.
     */
    public static final String KEY = "arena_tutorial";
    /**
     * Compared with playerData.globalLevel. Most handlers act only when the level is exactly this
     * value.
     */
    public static final int UNLOCK_LEVEL = 5;
    public static final int UNLOCK_SLOT_LEVEL = 45;
    private static final int UNLOCK_SLOT_INDEX = 1;

    public ArenaTutorial() {
        super(KEY);
    }

    /**
     * At level 5 or below the step starts. Above it, for example at level 7, the state is set to
     * done unless it already is.
     */
    @Override
    public void initOnStart() {
        PlayerData playerData = (PlayerData) API.get(SaveData.class).get();

        if (playerData.globalLevel <= UNLOCK_LEVEL) {
            start();
        } else {
            final int state = softTutorialManager.getState(stepName);
            if (state != FINAL_STEP) {
                softTutorialManager.setState(stepName,FINAL_STEP, "arena_done");
            }
        }
    }

    @Override
    protected void onStart() {

        PlayerData playerData = (PlayerData) API.get(SaveData.class).get();

        final int globalLvl = playerData.globalLevel;

        final int state = softTutorialManager.getState(stepName);
        // Below 5 the row is locked. At exactly 5 it is unlocked and the state set to 1. Above 5
        // the row is activated and the state set to 2.
        if(globalLvl < UNLOCK_LEVEL) {
            lock();
        } else if(globalLvl == UNLOCK_LEVEL){
            unlock();

            // This guard keeps a finished tutorial from dropping back to state 1 at level 5.
            if(state != FINAL_STEP) {
                softTutorialManager.setState(stepName, UNLOCKED_STEP, "arena_unlocked");
            }

        } else if(globalLvl > UNLOCK_LEVEL){
            activate();

            if(state != FINAL_STEP) {
                softTutorialManager.setState(stepName, FINAL_STEP, "arena_done");
            }
        }
    }

    @Override
    public void lock() {
        PageManager.get(MissionsPage.class).getArenaMissionRowWidget().lock();
    }

    @Override
    public void unlock() {
        PageManager.get(MissionsPage.class).getArenaMissionRowWidget().unlock();

    }

    @Override
    public void activate() {
        PageManager.get(MissionsPage.class).getArenaMissionRowWidget().unlock();
    }

    @Override
    public boolean canNavigate() {
        return !isRegistered();
    }

    @EventHandler
    public void onNavigationComplete(NavigationCompletedEvent event) {
        PlayerData playerData = (PlayerData) API.get(SaveData.class).get();
        // Only a player at exactly the unlock level is affected.
        if(playerData.globalLevel != UNLOCK_LEVEL) return;

        final int state = softTutorialManager.getState(stepName);
        if(event.getState() == Navigation.NavigationState.HOME) {
            // When navigation reaches HOME in state 0, the state moves to 1 and the row is
            // unlocked. This covers a row that onStart locked while the level was still below 5.
            if (state == LOCKED_STEP) {
                softTutorialManager.setState(stepName, 1, "arena_unlocked");
                unlock();
            }
        }
    }

    @EventHandler
    public void onPageOpenedEvent(PageOpenedEvent event) {
        PlayerData playerData = (PlayerData) API.get(SaveData.class).get();
        if(playerData.globalLevel != UNLOCK_LEVEL) return;

        if(event.getAClass() == MissionsPage.class) {
            final int state = softTutorialManager.getState(stepName);
            if(state == 1) {
                // The arrow is posted to a later frame after the missions page opens. It is
                // skipped when the arena client is not active.
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        ArenaClient arenaClient = API.get(ArenaClient.class);

                        if (!arenaClient.isActive()) return;

                        showArrowOnArenaWidget();
                    }
                });

            }
        } else if(event.getAClass() == ArenaPage.class) {
            final int state = softTutorialManager.getState(stepName);
            // States 0 and 1 both get the fight-button arrow. The done state does not.
            if(state < FINAL_STEP) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        showArrowOnFightButton();
                    }
                });
            }
        }
    }

    @EventHandler
    public void onFeatureUnlockedEvent(FeatureUnlockedEvent event) {
        // Continues only for the ARENA feature, at level 5, in state 1, with an active arena
        // client. It then points at the missions button on a later frame.
        if(!UnlockFeaturePayload.Feature.ARENA.equals(event.getFeature())) return;
        PlayerData playerData = (PlayerData) API.get(SaveData.class).get();
        if(playerData.globalLevel != UNLOCK_LEVEL) return;

        final int state = softTutorialManager.getState(stepName);
        if (state != 1) {
            return;
        }

        ArenaClient arenaClient = API.get(ArenaClient.class);

        if (!arenaClient.isActive()) return;

        Gdx.app.postRunnable(this::showArrowOnMissionsButton);
    }

    private void showArrowOnFightButton() {
        ArenaPage.FightButton fightButton = PageManager.get(ArenaPage.class).getFightButton();

        HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        Cell cell = UIUtils.findCell(fightButton);
        // Places the arrow on the fight button's cell. The first click removes it.
        highlightSystem.showArrow(cell, 90, 100f);

        fightButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y){
                super.clicked(event, x, y);
                highlightSystem.disableHighlight();
                fightButton.removeListener(this);
            }
        });
    }

    private void showArrowOnOppFightButton() {
        ArenaOpponentsDialog arenaOpponentsDialog = DialogManager.get(ArenaOpponentsDialog.class);
        final Array<ArenaOpponentRowWidget> widgets = arenaOpponentsDialog.getOpponentsContainer().getWidgets();
        // With no opponents there is no button to point at, so the tutorial is marked done at
        // once.
        if(widgets.isEmpty()) {
            // just mark tutorial completed
            markCompleted();
            return;
        }
        // Only the first opponent row is highlighted. Clicking its fight button marks the tutorial
        // done.
        final ArenaOpponentRowWidget firstOpp = widgets.first();
        CostOffsetButton fightButton = firstOpp.getFightButton();

        HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        Cell cell = UIUtils.findCell(fightButton);
        highlightSystem.showArrow(cell, 270, 100f);

        fightButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y){
                super.clicked(event, x, y);
                highlightSystem.disableHighlight();
                fightButton.removeListener(this);

                markCompleted();
            }
        });
    }

    /**
     * Sets state 2. After that, isComplete returns true and onFightDialogOpened stops showing
     * arrows.
     */
    private void markCompleted() {
        softTutorialManager.setState(stepName,FINAL_STEP, "arena_done");
    }

    @EventHandler
    public void onFightDialogOpened(DialogShowComplete event) {
        // This handler has no level check. Completion alone decides whether the opponent arrow
        // appears.
        if(isComplete()) return;

        if(event.getAClass() == ArenaOpponentsDialog.class) {
            showArrowOnOppFightButton();
        }
    }

    private void showArrowOnArenaWidget() {
        ArenaMissionRowWidget arenaMissionRowWidget = PageManager.get(MissionsPage.class).getArenaMissionRowWidget();

        HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        Cell cell = UIUtils.findCell(arenaMissionRowWidget);
        highlightSystem.showArrow(cell, 270, 100f);

        arenaMissionRowWidget.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y){
                super.clicked(event, x, y);
                highlightSystem.disableHighlight();
                arenaMissionRowWidget.removeListener(this);
            }
        });
    }

    private void showArrowOnMissionsButton() {
        JuicyTextButton missionButton = GameUI.get().getBaseUILayout().getMainLayout().getMissionButton();

        HighlightSystem highlightSystem = GameUI.getUIHighlightSystem();
        Cell cell = UIUtils.findCell(missionButton);
        highlightSystem.showArrow(cell, 90, 100f);

        missionButton.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y){
                super.clicked(event, x, y);
                highlightSystem.disableHighlight();
                missionButton.removeListener(this);
            }
        });
    }

    /**
     * Reads the saved state directly, so it works without an instance. A missing key counts as 0,
     * and only 2 or more counts as complete.
     */
    public static boolean isComplete() {
        final int state = ((PlayerData) API.get(SaveData.class).get()).softTutorialStates.get(KEY, 0);

        return state >= FINAL_STEP;
    }

    public static final int MAX_FAKE_ARENA_FIGHTS = 5;

    /**
     * The comparisons "state < FINAL_STEP" and "state >= FINAL_STEP" depend on the states being
     * ordered 0, 1, 2.
     */
    private static final int LOCKED_STEP = 0;
    private static final int UNLOCKED_STEP = 1;
    private static final int FINAL_STEP= 2;


    private boolean pageOpenScheduled;
    private boolean finished = false;
    private boolean tutorialOngoing = false;
}
