/*
 * Extends the realtime fight HUD for team brawl fights with a visible speedup button and a
 * tactical abilities strip bound to the current fight's left-side tacticals manager. The strip
 * starts hidden. showLiveTacticalAbilities fills it from a fight's tactical save data and
 * hideTacticalAbilities clears it. The tacticalAbilitiesVisible flag gates update and boink, so
 * both do nothing while the strip is hidden. The constructor gets the fight system from the API
 * registry and reads its fight at once, so that fight must already exist.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.dralevia.zombieoutpost.logic.fight.IFightSpeedManager;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.realtimefight.view.RealtimeFightUILayer;
import com.dralevia.zombieoutpost.logic.worlds.ArenaFightWorld;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.widgets.fight.TacticalAbilitiesContainer;

public class ClanWarTeamBrawlUILayer extends RealtimeFightUILayer<ArenaFightWorld> {

    private static final float LIVE_TACTICALS_PAD_BOTTOM = 100f;

    private final TacticalAbilitiesContainer liveTacticalAbilitiesContainer;
    /**
     * Tracks whether the strip is shown; it is set together with the container's visibility in
     * show and hide.
     */
    private boolean tacticalAbilitiesVisible;

    @Override
    protected IFightSpeedManager getFightSpeedManager() {
        // Fight speed comes from the team brawl fight system, not from a manager owned by this
        // layer.
        return API.get(ClanWarTeamBrawlFightSystem.class).getSpeedManager();
    }

    public ClanWarTeamBrawlUILayer(ArenaFightWorld world) {
        super(world);

        speedupButton.setVisible(true);

        ClanWarTeamBrawlFightSystem fightSystem = API.get(ClanWarTeamBrawlFightSystem.class);
        // Bound once, at construction, to the left tacticals manager of the fight present at that
        // moment.
        liveTacticalAbilitiesContainer = new TacticalAbilitiesContainer(fightSystem.getFight().getLeftTacticalsManager(), null);
        liveTacticalAbilitiesContainer.setVisible(false);
        // Placed in the HUD layer, anchored to the bottom and lifted by LIVE_TACTICALS_PAD_BOTTOM
        // (100 units).
        Cell<?> liveTacticalsCell = UIUtils.wrap(liveTacticalAbilitiesContainer, hudLayer).bottom();
        liveTacticalsCell.padBottom(LIVE_TACTICALS_PAD_BOTTOM);
    }

    public void showLiveTacticalAbilities(IFightData fightData) {
        // Null fight data is handled as a hide request, so callers need not check for null first.
        if(fightData == null) {
            hideTacticalAbilities();
            return;
        }

        tacticalAbilitiesVisible = true;
        liveTacticalAbilitiesContainer.setVisible(true);
        liveTacticalAbilitiesContainer.setShowLockedSlots(true);
        liveTacticalAbilitiesContainer.setTacticalSaveData(fightData.getTacticalSaveData());
    }

    public void hideTacticalAbilities() {
        tacticalAbilitiesVisible = false;
        liveTacticalAbilitiesContainer.setVisible(false);
        liveTacticalAbilitiesContainer.setTacticalSaveData(null);
    }

    public void updateTacticalAbilities() {
        if(tacticalAbilitiesVisible) {
            liveTacticalAbilitiesContainer.update();
        }
    }

    public void boinkTacticalForSource(LiveFighter source, String tacticalName) {
        // only the left-side (player) fighter's tacticals are shown
        if(!tacticalAbilitiesVisible || source == null || source.isRight()) {
            return;
        }
        // Null or empty names are dropped here as well as in the view controller, so other callers
        // get the same guard.
        if(tacticalName == null || tacticalName.isEmpty()) {
            return;
        }
        liveTacticalAbilitiesContainer.boinkItem(tacticalName);
    }
}
