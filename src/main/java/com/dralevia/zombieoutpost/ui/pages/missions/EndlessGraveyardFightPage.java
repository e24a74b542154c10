/*
 * Shows the endless graveyard fight. The page has a header with a title and the current level,
 * plus a progress widget driven by the fight's right queue. It mounts the graveyard fight system's
 * UI layer, and act advances the fight by the raw frame delta before updating the page's actors.
 * On show, the page refreshes the level, the progress and rewards, plays the widget's toast and
 * posts an audio event.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.game.gamelogic.EndlessGraveyardSystem;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.graveyard.EndlessGraveyardFightSystem;
import com.dralevia.zombieoutpost.logic.graveyard.EndlessGraveyardUILayer;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.main.APage;
import com.dralevia.zombieoutpost.ui.pages.IMissionModePage;
import com.dralevia.zombieoutpost.ui.widgets.MissionModeProgressWidget;

public class EndlessGraveyardFightPage extends APage implements IMissionModePage {

    private ILabel levelLabel;
    private MissionModeProgressWidget progressWidget;

    public EndlessGraveyardFightPage() {
        setBottomPanelEnabled(false);
        setTopPanelEnabled(false);
    }

    @Override
    protected void constructContent(Table container) {
        setFadeOnShow(true);

        EndlessGraveyardUILayer uiLayer = API.get(EndlessGraveyardSystem.class).getFightSystem().getViewController().getUiLayer();
        
        ILabel textLabel = Labels.make(GameFont.STROKED_50, I18NKeys.ENDLESS_GRAVEYARD.getKey());
        // The level label has no text until refreshCurrentLevelLabel runs from show.
        levelLabel = Labels.make(GameFont.STROKED_50, ColorLibrary.WHITE.getColor());

        progressWidget = new MissionModeProgressWidget(true);
        progressWidget.setSize(602, 400);

        Table labelTable = new Table();
        labelTable.add(textLabel);
        labelTable.add(levelLabel).padLeft(10f);

        Table table = new Table();
        table.setFillParent(true);

        table.top();
        // The table is top-aligned, with the header 100 units from the top and the progress widget
        // 200 units below the header.
        table.add(labelTable).padTop(100f);
        table.row();
        table.add(progressWidget).padTop(200f);

        container.addActor(uiLayer.getHudLayer());
        addActor(uiLayer);
        container.addActor(table);

        // The container moves to the end of its parent's children, so the HUD and the header draw
        // over actors that were added earlier.
        container.toFront();
    }

    public void refreshCurrentLevelLabel() {
        int currentLevel = EndlessGraveyardSystem.getCurrentLevel();
        // The label shows the stored level plus one, so a stored value of 4 appears as 5.
        levelLabel.setText(currentLevel + 1);
    }

    @Override
    public void act(float delta) {
        EndlessGraveyardSystem system = API.get(EndlessGraveyardSystem.class);
        // The fight advances by the unscaled frame delta.
        system.getFightSystem().getFight().update(delta);
        super.act(delta);
    }

    @Override
    public void hide() {
        super.hide();
        AudioManager.controller().postGlobalEvent(3110287572L);
    }

    @Override
    public void show() {
        super.show();
        refreshCurrentLevelLabel();
        updateProgressWidget(true);
        progressWidget.animateToast();
        AudioManager.controller().postGlobalEvent(3840954864L);
    }

    public void updateProgressWidget(boolean refreshRewards) {
        // progressWidget exists only after constructContent, so earlier calls return without doing
        // anything.
        if (progressWidget == null) return;

        EndlessGraveyardFightSystem fightSystem = API.get(EndlessGraveyardSystem.class).getFightSystem();

        int size = fightSystem.getFight().getRightQueueSize();
        int index = fightSystem.getFight().getRightQueueIndex();
        // Rewards are replaced only on request. show passes true, while other callers can refresh
        // progress alone.
        if (refreshRewards) {
            progressWidget.setRewards(API.get(EndlessGraveyardSystem.class).getCurrentRewardPayload());
        }
        // The widget receives the right queue's size and current index, for example 10 and 3.
        progressWidget.updateProgress(size, index);
    }
}
