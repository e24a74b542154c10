/*
 * Builds the HUD for a clan fight. It shows the speed-up control and adds a skip button that hands
 * off to the clan brawl system. It also ties both the layer's clock and its time-scale button to
 * that system's shared time scale, so the UI runs at the same speed as the fight.
 */
package com.dralevia.zombieoutpost.logic.guild;

import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.realtimefight.view.RealtimeFightUILayer;
import com.dralevia.zombieoutpost.logic.worlds.ClanFightWorld;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;

public class ClanFightUILayer extends RealtimeFightUILayer<ClanFightWorld> {

    private final JuicyTextButton skipButton;

    public ClanFightUILayer(ClanFightWorld world) {
        super(world);

        speedupButton.setVisible(true);

        // The skip button reuses the hold-speed button style, and its label padding is reset so
        // that only a bottom gap of 12 remains.
        skipButton = new JuicyTextButton(HOLD_SPEED_BUTTON_STYLE, GameFont.STROKED_28, I18NKeys.SKIP_REGULAR.getKey());
        skipButton.getLabelCell().pad(0).padBottom(12);
        skipButton.setOnClick(()-> {
            API.get(ClanTotalBrawlSystem.class).skipFight();
        });
        UIUtils.wrap(skipButton, hudLayer).bottom().right().padBottom(100).padRight(300).size(230, 150);
    }

    @Override
    public void act(float delta) {
        // At a scale of 2, a 0.016 s frame advances the UI by 0.032 s; when no system is
        // registered, the scale falls back to 1.
        super.act(delta * ClanTotalBrawlSystem.getDeltaScale()); // scale UI time by the fight's time scale
    }

    @Override
    protected ITimeScaleModifier getTimeScaleModifySettings() {
        return new ITimeScaleModifier() {
            @Override
            public void onTimeScaleButtonPressed() {
                API.get(ClanTotalBrawlSystem.class).cycleTimeScale();
                // The button is refreshed from the system's new scale, so the cycle call has to
                // come first or the button would show the old speed.
                updateTimeScaleButton(getCurrentTimeScale());
            }

            @Override
            public float getCurrentTimeScale() {
                return ClanTotalBrawlSystem.getDeltaScale();
            }
        };
    }

    @Override
    public void updateGoRenderer() {}

}
