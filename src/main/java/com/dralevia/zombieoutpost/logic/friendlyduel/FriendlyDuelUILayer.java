/*
 * Extends the realtime fight HUD with a tacticals bar for the left-side fighter and a skip-replay
 * button. Both are anchored at the bottom of the HUD layer and stay hidden until the fight system
 * turns them on. A visibility flag, set by the show and hide methods, controls whether bar updates
 * and activation highlights happen.
 */
package com.dralevia.zombieoutpost.logic.friendlyduel;

import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.fight.IFightSpeedManager;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.realtimefight.view.RealtimeFightUILayer;
import com.dralevia.zombieoutpost.logic.worlds.ArenaFightWorld;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.widgets.fight.TacticalAbilitiesContainer;

public class FriendlyDuelUILayer extends RealtimeFightUILayer<ArenaFightWorld> {

    private static final float LIVE_TACTICALS_PAD_BOTTOM = 100f;
    private static final float REPLAY_SKIP_BUTTON_WIDTH = 230f;
    private static final float REPLAY_SKIP_BUTTON_HEIGHT = 150f;
    private static final float REPLAY_SKIP_BUTTON_GAP = 20f;

    private final TacticalAbilitiesContainer liveTacticalAbilitiesContainer;
    private final JuicyTextButton skipReplayButton;
    private boolean tacticalAbilitiesVisible;

    public FriendlyDuelUILayer(ArenaFightWorld world) {
        super(world);
        // The speedup button is made visible for duels.
        speedupButton.setVisible(true);

        FriendlyDuelFightSystem fightSystem = API.get(FriendlyDuelFightSystem.class);
        // This needs FriendlyDuelFightSystem to be registered in API already. The bar is bound to
        // the fight's left tacticals manager, which matches the filter in boinkTacticalForSource.
        liveTacticalAbilitiesContainer = new TacticalAbilitiesContainer(fightSystem.getFight().getLeftTacticalsManager(), null);
        liveTacticalAbilitiesContainer.setVisible(false);

        skipReplayButton = new JuicyTextButton(HOLD_SPEED_BUTTON_STYLE, GameFont.STROKED_28, I18NKeys.SKIP_REGULAR.getKey());
        skipReplayButton.getLabelCell()
                .pad(0f)
                .padBottom(12f);
        skipReplayButton.setVisible(false);

        UIUtils.wrap(liveTacticalAbilitiesContainer, hudLayer)
                .bottom()
                .padBottom(LIVE_TACTICALS_PAD_BOTTOM);

        // The button sits bottom-right with the same bottom padding as the tacticals bar, 300
        // units in from the right, and is sized 230 by 150.
        UIUtils.wrap(skipReplayButton, hudLayer)
                .bottom()
                .right()
                .padBottom(LIVE_TACTICALS_PAD_BOTTOM)
                .padRight(300f)
                .size(REPLAY_SKIP_BUTTON_WIDTH, REPLAY_SKIP_BUTTON_HEIGHT);
    }

    @Override
    protected IFightSpeedManager getFightSpeedManager() {
        // The speed manager is looked up through API on every call rather than stored.
        return API.get(FriendlyDuelFightSystem.class).getSpeedManager();
    }

    public void showLiveTacticalAbilities(IFightData leftFightData) {
        // Null data hides the bar instead of showing it empty.
        if (leftFightData == null) {
            hideTacticalAbilities();
            return;
        }

        tacticalAbilitiesVisible = true;
        liveTacticalAbilitiesContainer.setVisible(true);
        liveTacticalAbilitiesContainer.setShowLockedSlots(true);
        liveTacticalAbilitiesContainer.setTacticalSaveData(leftFightData.getTacticalSaveData());
    }

    public void hideTacticalAbilities() {
        tacticalAbilitiesVisible = false;
        liveTacticalAbilitiesContainer.setVisible(false);
        // The save data is cleared along with the flag, so a hidden bar holds no player's
        // tacticals.
        liveTacticalAbilitiesContainer.setTacticalSaveData(null);
    }

    public void updateTacticalAbilities() {
        if (!tacticalAbilitiesVisible) {
            return;
        }

        liveTacticalAbilitiesContainer.update();
    }

    public void boinkTacticalForSource(LiveFighter source, String tacticalId) {
        // Only activations from the left-side fighter are highlighted, since the bar shows that
        // side's tacticals; a right-side or null source is ignored.
        if (!tacticalAbilitiesVisible || source == null || source.isRight()) {
            return;
        }

        if (tacticalId == null || tacticalId.isEmpty()) {
            return;
        }

        liveTacticalAbilitiesContainer.boinkItem(tacticalId);
    }

    public void setOnSkipReplay(Runnable runnable) {
        skipReplayButton.setOnClick(runnable);
    }

    public void setSkipReplayVisible(boolean visible) {
        skipReplayButton.setVisible(visible);
    }
}
