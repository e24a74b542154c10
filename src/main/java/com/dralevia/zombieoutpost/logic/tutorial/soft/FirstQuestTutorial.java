/*
 * One-shot step that, on level 1, reveals the trade quests button after the level-complete rewards
 * screen closes and briefly constrains input to that button. The remote-config boolean
 * "main_quests_disabled" turns the whole step off. One second after the screen closes, the button
 * is made visible and constraints are applied. A click lifts the constraints, and so does a second
 * timer 1.5 seconds later, which also reports the step complete. lock, unlock and activate do
 * nothing, so the button's visibility is set only here.
 */
package com.dralevia.zombieoutpost.logic.tutorial.soft;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.logic.tutorial.OneShotStep;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.CustomScreenClosedEvent;
import com.dralevia.zombieoutpost.logic.INavigable;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.TradeQuestButton;
import com.dralevia.zombieoutpost.ui.screens.LevelCompleteRewardsDropScreen;

@Deprecated
public class FirstQuestTutorial extends OneShotStep implements INavigable {

    public static final int UNLOCK_LEVEL = 1;

    public FirstQuestTutorial() {
        super("firstqtut");
    }

    @EventHandler
    public void onCustomScreenClosedEvent(CustomScreenClosedEvent event) {
        if (API.get(PlatformUtils.class).Firebase().getRCBoolean("main_quests_disabled")) return;

        // Compares class identity, so only the rewards drop screen itself triggers the step, not a
        // subclass.
        if(event.getAClass() == LevelCompleteRewardsDropScreen.class) {
            if(API.get(SaveData.class).get().globalLevel == UNLOCK_LEVEL) {
                Timer.schedule(new Timer.Task() {
                    @Override
                    public void run() {
                        TradeQuestButton questsButton = GameUI.get().getTradeUILayout().getQuestsButton();
                        questsButton.setVisible(true);

                        tutorialManager.enableConstraints(questsButton, 150f);

                        // This listener stays attached, so every later click also calls
                        // disableConstraints.
                        questsButton.addListener(new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                tutorialManager.disableConstraints();
                            }
                        });

                        // Completion is reported 1.5 seconds after the button appears, whether or
                        // not the player clicked it.
                        Timer.schedule(new Timer.Task() {
                            @Override
                            public void run() {
                                tutorialManager.disableConstraints();
                                reportStepComplete();
                            }
                        }, 1.5f);
                    }
                }, 1);
            }
        }
    }

    @Override
    public boolean canNavigate() {
        // Navigation is allowed only when isRegistered returns false.
        return !isRegistered();
    }

    @Override
    public void activate() {
    }

    @Override
    public void lock() {
        // Not needed
    }

    @Override
    public void unlock() {
        // Not needed
    }


}
