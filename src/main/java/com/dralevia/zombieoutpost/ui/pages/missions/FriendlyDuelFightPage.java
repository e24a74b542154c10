/*
 * Hosts a friendly duel on a full-screen page with no top or bottom panel. The UI layer and HUD
 * come from FriendlyDuelFightSystem's view controller. Each frame the page itself advances the
 * fight and the world, scaled by the system's speed manager, before acting its own actors. Show
 * and hide both reset the system's fight-screen state, and hide also clears the presentation.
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
import com.dralevia.zombieoutpost.logic.fight.IFightSpeedManager;
import com.dralevia.zombieoutpost.logic.friendlyduel.FriendlyDuelFightSystem;
import com.dralevia.zombieoutpost.logic.friendlyduel.FriendlyDuelUILayer;
import com.dralevia.zombieoutpost.ui.main.APage;
import com.dralevia.zombieoutpost.ui.pages.IMissionModePage;

public class FriendlyDuelFightPage extends APage implements IMissionModePage {

    public FriendlyDuelFightPage() {
        setBottomPanelEnabled(false);
        setTopPanelEnabled(false);
    }

    @Override
    protected void constructContent(Table pageContent) {
        setFadeOnShow(true);

        FriendlyDuelUILayer uiLayer = API.get(FriendlyDuelFightSystem.class)
            .getViewController()
            .getUiLayer();

        ILabel titleLabel = Labels.make(GameFont.STROKED_50, I18NKeys.DUEL.getKey());

        Table topColumn = new Table();
        topColumn.setFillParent(true);
        // The title overlay fills the page but ignores touches, so taps pass through to the HUD
        // and fight layer beneath it.
        topColumn.setTouchable(Touchable.disabled);
        topColumn.add(titleLabel).expand().top().padTop(100);

        Table hudLayer = uiLayer.getHudLayer();

        // The UI layer is a direct child of the page, while the HUD and title go into pageContent,
        // which is then brought to the front so they draw above the UI layer.
        addActor(uiLayer);
        pageContent.addActor(hudLayer);
        pageContent.addActor(topColumn);

        pageContent.toFront();
    }

    @Override
    public void act(float delta) {
        FriendlyDuelFightSystem system = API.get(FriendlyDuelFightSystem.class);
        IFightSpeedManager fightSpeedManager = system.getSpeedManager();
        // Hold-to-slow is synced from the fight every frame before the speed manager updates, so
        // the time scale read next already reflects it.
        fightSpeedManager.setHoldToSlowEnabled(system.getFight().isHoldToSlowEnabled());
        fightSpeedManager.update(delta);
        final float timeScale = fightSpeedManager.getEffectiveTimeScale();
        // During WAVE_END_DELAY the fight gets unscaled time, so that pause lasts real seconds at
        // any speed, while the world is always scaled. With delta 0.016 and timeScale 2, the world
        // gets 0.032 and the fight gets 0.032, or 0.016 during the delay.
        final float scaledFightDelta = system.getFight().getState() == ArenaFightStates.WAVE_END_DELAY
            ? delta
            : delta * timeScale;
        final float scaledWorldDelta = delta * timeScale;
        system.getFight().update(scaledFightDelta);
        system.getWorld().update(scaledWorldDelta);

        super.act(delta);
    }

    @Override
    public void show() {
        super.show();
        FriendlyDuelFightSystem duelSystem = API.get(FriendlyDuelFightSystem.class);
        duelSystem.resetFightScreenState();
        // The world may be null here, so the league background is refreshed only when a world
        // exists.
        if (duelSystem.getWorld() != null) {
            duelSystem.getWorld().updateLeagueBackground();
        }

        AudioManager.controller().postGlobalEvent(2833803249L);
    }

    @Override
    public void hide() {
        FriendlyDuelFightSystem duelSystem = API.get(FriendlyDuelFightSystem.class);
        duelSystem.resetFightScreenState();
        // Fight state and presentation are cleared before the base hide runs, then a closing audio
        // event is posted.
        duelSystem.getViewController().clearFightPresentation();
        super.hide();
        AudioManager.controller().postGlobalEvent(2007203414L);
    }
}
