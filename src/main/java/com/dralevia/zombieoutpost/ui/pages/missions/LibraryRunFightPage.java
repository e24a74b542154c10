/*
 * Shows the library-run fight overlay: a title, the current level and a progress widget drawn over
 * the fight view's UI layer, which belongs to the fight system rather than to this page. Each
 * frame the page steps the fight simulation taken from LibraryRunSystem before running its own
 * actors. On show it refreshes the level label and the progress bar with rewards, then plays the
 * widget's toast. updateProgressWidget reads the right-side queue size and index from the fight,
 * and callers can invoke it again to move the bar without reloading rewards.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.game.gamelogic.LibraryRunSystem;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.libraryrun.LibraryRunFightSystem;
import com.dralevia.zombieoutpost.logic.libraryrun.LibraryRunUILayer;
import com.dralevia.zombieoutpost.ui.main.APage;
import com.dralevia.zombieoutpost.ui.pages.IMissionModePage;
import com.dralevia.zombieoutpost.ui.widgets.MissionModeProgressWidget;

public class LibraryRunFightPage extends APage implements IMissionModePage {

    private ILabel levelLabel;
    private MissionModeProgressWidget progressWidget;

    public LibraryRunFightPage () {
        // Both shared panels are hidden so the fight view has the whole screen.
        setBottomPanelEnabled(false);
        setTopPanelEnabled(false);
    }

    @Override
    protected void constructContent (Table mainTable) {
        setFadeOnShow(true);

        LibraryRunFightSystem fightSystem = API.get(LibraryRunSystem.class).getFightSystem();
        // The UI layer comes from the fight system's view controller, so this page shows actors
        // that the fight system created and updates.
        LibraryRunUILayer uiLayer = fightSystem.getViewController().getUiLayer();

        ILabel titleLabel = Labels.make(GameFont.STROKED_50, I18NKeys.LIBRARY_RUN.getKey());
        // Only the format pattern is set here; the level number is filled in by
        // refreshCurrentLevelLabel on each show.
        levelLabel = Labels.make(GameFont.STROKED_36, I18NKeys.LEVEL_N_ORANGE.getKey());
        progressWidget = new MissionModeProgressWidget(true);
        progressWidget.setSize(602, 400);

        Table titleCont = new Table();
        titleCont.add(titleLabel);
        titleCont.row();
        titleCont.add(levelLabel);

        Table topCont = new Table();
        topCont.setFillParent(true);
        topCont.top();
        topCont.add(titleCont).padTop(100);
        topCont.row();
        topCont.add(progressWidget).padTop(200);
        
        // The HUD layer goes inside mainTable, but the UI layer is added to the page itself.
        mainTable.addActor(uiLayer.getHudLayer());
        addActor(uiLayer);
        mainTable.addActor(topCont);

        // addActor put uiLayer on top of the page's children, so mainTable is raised again to draw
        // its HUD and title over it.
        mainTable.toFront();
    }

    public void refreshCurrentLevelLabel () {
        int currentLevel = LibraryRunSystem.getCurrentLevel();
        // The stored level is zero-based and the label shows it one-based, so level 0 displays as
        // 1.
        levelLabel.format(currentLevel + 1);
    }

    @Override
    public void act (float delta) {
        // The fight is advanced before super.act, so actors act on the state of this frame's fight
        // update.
        API.get(LibraryRunSystem.class).getFightSystem().getFight().update(delta);
        super.act(delta);
    }

    @Override
    public void hide () {
        super.hide();

        // audio event posted when the fight page closes
        AudioManager.controller().postGlobalEvent(3110287572L);
    }

    @Override
    public void show () {
        super.show();
        refreshCurrentLevelLabel();
        // Passing true loads the current reward payload as well as the bar position.
        updateProgressWidget(true);
        progressWidget.animateToast();

        // audio event posted when the fight page opens
        AudioManager.controller().postGlobalEvent(3244518497L);
    }

    public void updateProgressWidget (boolean rewards) {
        // This guard covers calls made before constructContent has created the widget.
        if (progressWidget == null) {
            return;
        }
        LibraryRunFightSystem fightSystem = API.get(LibraryRunSystem.class).getFightSystem();
        int rightQueueSize = fightSystem.getFight().getRightQueueSize();
        int rightQueueIndex = fightSystem.getFight().getRightQueueIndex();

        // With false only the bar moves and the rewards already shown stay as they are.
        if (rewards) {
            progressWidget.setRewards(API.get(LibraryRunSystem.class).getCurrentRewardPayload());
        }
        // For example, a right queue of size 5 at index 2 passes (5, 2) to the widget.
        progressWidget.updateProgress(rightQueueSize, rightQueueIndex);
    }
}
