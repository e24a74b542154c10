/*
 * Fires an upgrade action once on release, and repeatedly while the button is held down, speeding
 * up the longer the hold lasts. The touch listener sets a hold flag that act reads every frame.
 * Release clears the flag, the timer and the streak, so the next hold starts again at the slow
 * rate.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.dralevia.engine.fonts.FontSize;

@Deprecated
public class UpgradeButton extends CostButton {

    private final Runnable onUpgrade;

    /**
     * This starting value is replaced in act before it is first compared, so with a streak of 0
     * the first repeat comes after 0.1 s.
     */
    private float touchHoldTime = 0.2f;
    private float touchHoldTimer;

    private boolean hold;

    private int holdStreak = 0;

    public UpgradeButton(FontSize fontSize, Runnable onUpgrade) {
        super(fontSize);
        this.onUpgrade = onUpgrade;

        addListener(new ClickListener(){
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // A hold starts only when the ClickListener accepts the press; returning false
                // leaves the event to other listeners.
                if (!super.touchDown(event, x, y, pointer, button)) return false;
                hold = true;
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);
                hold = false;
                touchHoldTimer = 0;
                holdStreak = 0;
                // The release still runs the action once, even after a long hold has already fired
                // repeats.
                if (isEnabled()) {
                    onUpgrade.run();
                }
            }
        });
    }

    public void setMaxState() {
        disable();
        countLabel.setText("Max");
        currencyViewCell.setActor(null).size(0);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (hold) {
            if (isEnabled()) {
                touchHoldTimer += delta;

                // The streak is clamped to 0..60 and scaled to 0..1; for example, a streak of 30
                // gives 0.5.
                float relativeTime = MathUtils.clamp((float) holdStreak, 0, 60) / 60f;

                // pow3In keeps the interval near 0.1 s early and drops it toward 0.03 s late: at
                // 0.5 the curve gives 0.125, so the interval is 0.1 - 0.07 * 0.125 ≈ 0.091 s. From
                // 60 repeats onward it stays at 0.03 s.
                touchHoldTime = MathUtils.lerp(0.1f, 0.03f, Interpolation.pow3In.apply(relativeTime));

                if (touchHoldTimer >= touchHoldTime) {
                    holdStreak += 1;
                    onUpgrade.run();
                    touchHoldTimer = 0;
                }
            }
        }
    }
}
