/*
 * Shows fame point milestone rewards in a horizontal scroll strip, with the fame point icon pinned
 * in a corner. The constructor fills the milestone widget from game data, sets its claim action to
 * claim all fame point rewards at once, and registers the widget for events. Whenever a fame point
 * currency change event arrives, updateProgress queues a refresh for the next frame. The refresh
 * passes the owned amount and the last claimed index to the milestone widget and then scrolls the
 * strip to that index.
 */
package com.dralevia.zombieoutpost.ui.widgets.arena;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.data.MissionsSaveData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.missions.MissionCurrencyChangedEvent;
import com.dralevia.zombieoutpost.logic.arena.FamePointsSystem;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.MilestoneProgressionWidget;

public class FamePointsTrain extends BorderedTable implements EventListener {

    private final MilestoneProgressionWidget progressionWidget;
    private final CustomScrollPane progressScrollPane;
    private final Image famePointsIcon;

    public Image getFamePointsIcon() {
        return famePointsIcon;
    }

    public FamePointsTrain() {
        setPressedScale(1f);

        setBorderDrawable(Squircle.SQUIRCLE_62_BORDER_TOP.getDrawable(Color.valueOf("#75706b")));
        setBackground(Squircle.SQUIRCLE_62_TOP.getDrawable(Color.valueOf("#c2b8b0")));

        progressionWidget = MilestoneProgressionWidget.makeFamePointMilestoneProgression();

        progressScrollPane = WidgetLibrary.SCROLL_PANE_HORIZONTAL(progressionWidget);
        // Turning off overscroll on both axes and elastic overscroll makes the strip stop hard at
        // its ends.
        progressScrollPane.setOverscroll(false, false);
        progressScrollPane.setElasticOverscroll(false);
        famePointsIcon = new Image(CustomCurrency.FAME_POINTS.getDrawable(), Scaling.fit);
        // Placed with addActor below rather than in a cell, so these absolute coordinates decide
        // where it appears, not the table layout.
        famePointsIcon.setPosition(20, 20);
        famePointsIcon.setSize(90, 90);

        padLeft(50).padRight(30).defaults().space(45);
        add(progressScrollPane).grow();
        addActor(famePointsIcon);

        // Every claim from the milestone widget goes through FamePointsSystem to claim all fame
        // point rewards, rather than one reward.
        progressionWidget.populateFrom(GameData.get().getFamePointRewardData().getRewards(), () -> {
            FamePointsSystem famePointsSystem = API.get(FamePointsSystem.class);
            famePointsSystem.claimAllFamePointRewards();
        });

        API.get(EventModule.class).registerEventListener(this);
    }

    public void updateProgress() {
        // Returns early when no reward containers exist; otherwise the scroll step would look up
        // index 0 in an empty list.
        if (progressionWidget.getRewardContainers().isEmpty()) return;
        // postRunnable runs the refresh on the render thread before the next frame, after the
        // current event handling has finished.
        Gdx.app.postRunnable(() -> {
            SaveData saveData = API.get(SaveData.class);
            MissionsSaveData missionsData = saveData.get().getMissionsData();

            int ownedAmount = CustomCurrencyBank.getAmount(CustomCurrency.FAME_POINTS);
            int lastClaimedRewardIndex = missionsData.getFamePointsSaveData().getLastClaimedRewardIndex();

            progressionWidget.setData(ownedAmount, lastClaimedRewardIndex);

            scrollToFirstNotClaimedReward();
        });
    }

    public void scrollToFirstNotClaimedReward() {
        SaveData saveData = API.get(SaveData.class);
        MissionsSaveData missionsData = saveData.get().getMissionsData();
        int lastClaimedRewardIndex = missionsData.getFamePointsSaveData().getLastClaimedRewardIndex();
        // Clamps the last claimed index to 0: -1 centres container 0, and 3 centres container 3.
        int index = Math.max(0, lastClaimedRewardIndex);

        Actor rewardContainer = progressionWidget.getRewardContainers().get(index);
        progressScrollPane.centerActorX(rewardContainer);
    }

    @EventHandler
    public void onMissionCurrencyChanged(MissionCurrencyChangedEvent event) {
        // Changes to any other currency type are ignored.
        if(event.getCurrencyType() == CustomCurrency.FAME_POINTS) {
            updateProgress();
        }
    }
}
