/*
 * Runs and shows the pet-run fight screen. Each frame, act advances the current fight before the
 * page's own actors update. The fight system's UI layer, its HUD layer and a foreground table with
 * the title, level and progress widget are layered into the page. show resets the level label, the
 * rewards and the progress bar from PetRunSystem, and updateProgressWidget can be called again
 * later to move the bar along the enemy queue.
 */
package com.dralevia.zombieoutpost.ui.pages.petrun;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.game.gamelogic.fights.PetRunSystem;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.petrun.PetRunFightSystem;
import com.dralevia.zombieoutpost.logic.petrun.PetRunUILayer;
import com.dralevia.zombieoutpost.ui.main.APage;
import com.dralevia.zombieoutpost.ui.pages.IMissionModePage;
import com.dralevia.zombieoutpost.ui.widgets.MissionModeProgressWidget;

public class PetRunFightingPage extends APage implements IMissionModePage {

    /**
     * Created in constructContent; updateProgressWidget checks it for null in case it runs before
     * the page is built.
     */
    private MissionModeProgressWidget progressWidget;

    /**
     * Stays null until constructContent runs, so refreshCurrentLevelLabel depends on the page
     * already being built.
     */
    private ILabel levelLabel;


    public PetRunFightingPage () {
        setBottomPanelEnabled(false);
        setTopPanelEnabled(false);
    }

    @Override
    protected void constructContent(Table parent) {
        setFadeOnShow(true);

        // The fight system's view controller owns the UI layer, so this page only places it; the
        // page does not build it.
        PetRunSystem prs = API.get(PetRunSystem.class);
        PetRunUILayer uiLayer = prs.getFightSystem().getViewController().getUiLayer();

        ILabel title = Labels.make(GameFont.STROKED_50, I18NKeys.PET_RUN.getKey());
        levelLabel = Labels.make(GameFont.STROKED_36, I18NKeys.LEVEL_N_ORANGE.getKey());

        progressWidget = new MissionModeProgressWidget(true);
        progressWidget.setSize(602, 400);

        Table titleTable = new Table();
        titleTable.add(title);
        titleTable.row();
        titleTable.add(levelLabel);


        Table fgLayer = new Table();
        fgLayer.setFillParent(true);
        fgLayer.top();

        fgLayer.add(titleTable).padTop(100);
        fgLayer.row();
        fgLayer.add(progressWidget).padTop(200);

        // The HUD layer goes in before fgLayer so the title and progress widget are added later
        // and draw over it; uiLayer is attached to the page itself instead of to parent.
        parent.addActor(uiLayer.getHudLayer());
        addActor(uiLayer);
        parent.addActor(fgLayer);

        // Moves parent to the end of its own parent's children so it draws over siblings added
        // earlier.
        parent.toFront();
    }

    @Override
    public void act(float delta) {
        PetRunSystem prs = API.get(PetRunSystem.class);
        // Updating the fight before super.act lets the child actors see this frame's fight state
        // when they act.
        prs.getFightSystem().getFight().update(delta);

        super.act(delta);
    }

    public void refreshCurrentLevelLabel() {
        PetRunSystem prs = API.get(PetRunSystem.class);
        int currentStationIndex = prs.getCurrentStationIndex();
        // The station index is zero-based while the label counts from one, so index 0 shows level
        // 1.
        levelLabel.format(currentStationIndex + 1);
    }

    @Override
    public void show() {
        super.show();

        refreshCurrentLevelLabel();

        updateProgressWidget(true);
        progressWidget.animateToast();

        AudioManager.controller().postGlobalEvent(98515478L);
        AudioManager.controller().postGlobalEvent(803010303L);

    }

    @Override
    public void hide() {
        super.hide();
    }

    public void updateProgressWidget(boolean firstTime) {
        // Returns silently if the page has not been constructed yet.
        if (progressWidget == null) return;

        PetRunSystem prs = API.get(PetRunSystem.class);
        PetRunFightSystem fs = prs.getFightSystem();
        int totalQueueSize = fs.getFight().getRightQueueSize();
        int currentIndex = fs.getFight().getRightQueueIndex();

        if (firstTime) {
            // Rewards are loaded only on the first call; later calls move the bar and keep the
            // same rewards.
            progressWidget.setRewards(prs.getCurrentRewardPayload());
        }

        // Progress is the position in the right-hand enemy queue; for example, a queue of 10 at
        // index 3 passes (10, 3).
        progressWidget.updateProgress(totalQueueSize, currentIndex);
    }
}
