/*
 * Full-screen page for a zombie hunt fight. It mounts the fight system's UI layer and HUD,
 * overlays a mode title, the current level and a wave progress widget, and drives the fight by
 * updating it from act on every frame. show refreshes the level label and the progress with
 * rewards and then plays the widget's toast. show and hide each post a global audio event. All
 * state is read from the ZombieHuntSystem registered with API rather than kept on the page.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.game.gamelogic.ZombieHuntSystem;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.zombiehunt.ZombieHuntFightSystem;
import com.dralevia.zombieoutpost.logic.zombiehunt.ZombieHuntUILayer;
import com.dralevia.zombieoutpost.ui.main.APage;
import com.dralevia.zombieoutpost.ui.pages.IMissionModePage;
import com.dralevia.zombieoutpost.ui.widgets.MissionModeProgressWidget;

public class ZombieHuntFightPage extends APage implements IMissionModePage {

    private ILabel levelLabel;
    private MissionModeProgressWidget progressWidget;


    public ZombieHuntFightPage() {
        setBottomPanelEnabled(false);
        setTopPanelEnabled(false);
    }

    @Override
    protected void constructContent(Table table) {
        setFadeOnShow(true);

        ZombieHuntSystem zombieHuntSystem = API.get(ZombieHuntSystem.class);
        ZombieHuntUILayer uiLayer = zombieHuntSystem.getFightSystem().getViewController().getUiLayer();

        ILabel modeLabel = Labels.make(GameFont.STROKED_50, I18NKeys.ZOMBIE_HUNT.getKey());
        levelLabel = Labels.make(GameFont.STROKED_36, I18NKeys.STATION_N_ORANGE.getKey());

        progressWidget = new MissionModeProgressWidget(true);
        progressWidget.setSize(602, 400);

        Table titleTable = new Table();
        titleTable.add(modeLabel);
        titleTable.row();
        titleTable.add(levelLabel);

        Table layoutTable =  new Table();
        layoutTable.setFillParent(true);
        layoutTable.top();
        layoutTable.add(titleTable).padTop(100f);
        layoutTable.row();
        layoutTable.add(progressWidget).padTop(200f);

        table.addActor(uiLayer.getHudLayer());
        // uiLayer goes on the page itself, while its HUD layer and the overlay go into table.
        // toFront then moves table to the end of its parent's children, so it draws over earlier
        // siblings.
        addActor(uiLayer);
        table.addActor(layoutTable);
        table.toFront();
    }

    public void refreshCurrentLevelLabel() {
        final int currentLevel = ZombieHuntSystem.getCurrentLevel();
        // The level is zero-based, so level 0 fills the label's format template as 1.
        levelLabel.format(currentLevel + 1);
    }

    @Override
    public void act(float delta) {
        ZombieHuntSystem zombieHuntSystem = API.get(ZombieHuntSystem.class);
        // Advancing the fight before super.act lets the actors act on this frame's fight state.
        zombieHuntSystem.getFightSystem().getFight().update(delta);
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

        AudioManager.controller().postGlobalEvent(3606008801L);
    }

    public void updateProgressWidget(boolean showRewards) {
        // progressWidget is only created in constructContent, so calls made before then do
        // nothing.
        if(progressWidget == null) return;

        ZombieHuntSystem zombieHuntSystem = API.get(ZombieHuntSystem.class);
        ZombieHuntFightSystem fightSystem = zombieHuntSystem.getFightSystem();
        // The waves are the right queue: its size is the total and its index is the current
        // position passed to updateProgress.
        int waveCount = fightSystem.getFight().getRightQueueSize();
        int currentWave = fightSystem.getFight().getRightQueueIndex();

        if(showRewards) {
            progressWidget.setRewards(zombieHuntSystem.getCombinedPayload(ZombieHuntSystem.getWinCount()));
        }
        progressWidget.updateProgress(waveCount, currentWave);
    }
}
