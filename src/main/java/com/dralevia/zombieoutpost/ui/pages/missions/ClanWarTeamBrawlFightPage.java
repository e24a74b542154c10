/*
 * Hosts the clan war team brawl fight: it fetches the fight system from the API registry, mounts
 * that system's UI layer on the page and its HUD in the content container, and advances the fight
 * and its world every frame. The speed manager sets the time scale for each frame. Entering and
 * leaving the page both reset the fight screen state. Leaving also clears the fight presentation.
 * Each transition posts its own global audio event.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.clanwar.ClanWarTeamBrawlFightSystem;
import com.dralevia.zombieoutpost.clanwar.ClanWarTeamBrawlUILayer;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.arena.ArenaFightStates;
import com.dralevia.zombieoutpost.logic.fight.IFightSpeedManager;
import com.dralevia.zombieoutpost.ui.main.APage;
import com.dralevia.zombieoutpost.ui.pages.IMissionModePage;

public class ClanWarTeamBrawlFightPage extends APage implements IMissionModePage {

    public ClanWarTeamBrawlFightPage() {
        setBottomPanelEnabled(false);
        setTopPanelEnabled(false);
    }

    @Override
    protected void constructContent(Table container) {
        setFadeOnShow(true);

        ClanWarTeamBrawlFightSystem fightSystem = API.get(ClanWarTeamBrawlFightSystem.class);
        // The UI layer belongs to the fight system's view controller, so this page adds the
        // system's existing layer rather than building a new one.
        ClanWarTeamBrawlUILayer uiLayer = fightSystem.getViewController().getUiLayer();

        ILabel attackLabel = Labels.make(GameFont.STROKED_50, I18NKeys.ATTACK.getKey());

        Table attackLabelTable = new Table();
        attackLabelTable.setFillParent(true);
        // The full-screen label table ignores touches, so input passes through to the HUD's attack
        // controls beneath it.
        attackLabelTable.setTouchable(Touchable.disabled);
        attackLabelTable.add(attackLabel).expand().top().padTop(100f);

        Table attackButton = uiLayer.getHudLayer();

        addActor(uiLayer);
        container.addActor(attackButton);
        container.addActor(attackLabelTable);

        // Called after addActor(uiLayer), so the container moves to the end of its parent's
        // children and draws over actors that were added earlier.
        container.toFront();
    }

    @Override
    public void act(float delta) {
        ClanWarTeamBrawlFightSystem fightSystem = API.get(ClanWarTeamBrawlFightSystem.class);
        IFightSpeedManager fightSpeedManager = fightSystem.getSpeedManager();

        // The hold-to-slow flag is copied from the fight before update, so the speed manager uses
        // this frame's setting when it computes the time scale.
        fightSpeedManager.setHoldToSlowEnabled(fightSystem.getFight().isHoldToSlowEnabled());
        fightSpeedManager.update(delta);

        float effectiveTimeScale = fightSpeedManager.getEffectiveTimeScale();

        // During WAVE_END_DELAY the fight runs on real time while the world stays scaled. For
        // example, with scale 0.5 and delta 0.016, the fight gets 0.016 during the delay and 0.008
        // otherwise, and the world always gets 0.008.
        float fightDelta = fightSystem.getFight().getState() == ArenaFightStates.WAVE_END_DELAY ? delta : (effectiveTimeScale * delta);
        float worldDelta = effectiveTimeScale * delta;

        // The fight and world advance before super.act, so UI actors react to the state after this
        // frame's update.
        fightSystem.getFight().update(fightDelta);
        fightSystem.getWorld().update(worldDelta);


        super.act(delta);
    }

    @Override
    public void show() {
        super.show();
        ClanWarTeamBrawlFightSystem fightSystem = API.get(ClanWarTeamBrawlFightSystem.class);
        fightSystem.resetFightScreenState();
        // The world may be null here, so the background refresh is skipped in that case instead of
        // throwing.
        if (fightSystem.getWorld() != null) {
            fightSystem.getWorld().updateLeagueBackground();
        }
        AudioManager.controller().postGlobalEvent(2833803249L);
    }

    @Override
    public void hide() {
        ClanWarTeamBrawlFightSystem fightSystem = API.get(ClanWarTeamBrawlFightSystem.class);
        // The state is reset and the presentation cleared before super.hide runs.
        fightSystem.resetFightScreenState();
        fightSystem.getViewController().clearFightPresentation();
        super.hide();
        AudioManager.controller().postGlobalEvent(2007203414L);
    }
}
