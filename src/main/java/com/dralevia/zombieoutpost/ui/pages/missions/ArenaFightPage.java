/*
 * Shows a running arena fight by laying the arena system's UI layer, its HUD and an "arena" title
 * over the page, with the top and bottom panels hidden. Each frame it drives the fight and world
 * from the arena system's speed manager, so hold-to-slow and speed changes affect the simulation
 * but not the page's own UI. Showing and hiding reset the system's fight screen state and post
 * paired global audio events.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.arena.ArenaFightStates;
import com.dralevia.zombieoutpost.logic.arena.ArenaFightSystem;
import com.dralevia.zombieoutpost.logic.arena.ArenaUILayer;
import com.dralevia.zombieoutpost.logic.fight.IFightSpeedManager;
import com.dralevia.zombieoutpost.ui.main.APage;
import com.dralevia.zombieoutpost.ui.pages.IMissionModePage;

public class ArenaFightPage extends APage implements IMissionModePage {

    public ArenaFightPage() {
        this.setBottomPanelEnabled(false);
        this.setTopPanelEnabled(false);
    }

    @Override
    protected void constructContent(Table contentTable) {
        setFadeOnShow(true);

        ArenaFightSystem arenaFightSystem = API.get(ArenaFightSystem.class);
        ArenaUILayer uiLayer = arenaFightSystem.getViewController().getUiLayer();
        ILabel arenaTitle = Labels.make(GameFont.STROKED_50, I18NKeys.ARENA.getKey());
        Table titleTable = new Table();
        titleTable.setFillParent(true);
        // The title ignores touches so taps pass through to the HUD beneath it.
        titleTable.setTouchable(Touchable.disabled);
        titleTable.add(arenaTitle).expand().top().padTop(100f);
        Table uiHudLayer = uiLayer.getHudLayer();
        // The UI layer goes on the page itself, while the HUD and title go into the content table,
        // which is then brought in front of it.
        this.addActor(uiLayer);
        contentTable.addActor(uiHudLayer);
        contentTable.addActor(titleTable);
        contentTable.toFront();
    }

    @Override
    public void act(float delta) {
        ArenaFightSystem arenaFightSystem = API.get(ArenaFightSystem.class);
        IFightSpeedManager fightSpeedManager = arenaFightSystem.getSpeedManager();
        // Hold-to-slow is re-read from the current fight every frame, so a change in the fight
        // applies on the next frame.
        fightSpeedManager.setHoldToSlowEnabled(arenaFightSystem.getFight().isHoldToSlowEnabled());
        fightSpeedManager.update(delta);
        float fightSpeedScale = fightSpeedManager.getEffectiveTimeScale();
        float fightDelta;
        // the wave end delay runs unscaled
        if (arenaFightSystem.getFight().getState() == ArenaFightStates.WAVE_END_DELAY) {
            fightDelta = delta;
        } else {
            fightDelta = delta * fightSpeedScale;
        }
        float heroDelta = delta * fightSpeedScale;
        arenaFightSystem.getFight().update(fightDelta);
        arenaFightSystem.getWorld().update(heroDelta);
        // The page's own actors still receive the raw delta, so UI animations keep normal speed.
        super.act(delta);
    }

    @Override
    public void show() {
        super.show();
        ArenaFightSystem arenaFightSystem = API.get(ArenaFightSystem.class);
        arenaFightSystem.resetFightScreenState();
        // The league background is refreshed only when a world exists.
        if (arenaFightSystem.getWorld() != null) {
            arenaFightSystem.getWorld().updateLeagueBackground();
        }
        AudioManager.controller().postGlobalEvent(2833803249L);
    }

    @Override
    public void hide() {
        ArenaFightSystem arenaFightSystem = API.get(ArenaFightSystem.class);
        arenaFightSystem.resetFightScreenState();
        // Clears the screen state and fight visuals before the page hides.
        arenaFightSystem.getViewController().clearFightPresentation();
        super.hide();
        AudioManager.controller().postGlobalEvent(2007203414L);
    }
}
