/*
 * Wraps a close-icon button in a padded table. A click closes the main layout's current page
 * unless a click delay is on. act counts that delay down and clears it after a quarter second. The
 * touchable toggles switch all input on or off separately from the delay.
 */
package com.dralevia.zombieoutpost.ui.buttons;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.zombieoutpost.ui.GameUI;

public class BottomCloseButton extends Table {

    private final float clickDelayTime = .25f;
    private boolean delayClick;
    private float timer = 0f;

    public void setDelayClick(boolean delayClick) {
        this.delayClick = delayClick;
    }

    public BottomCloseButton() {
        MainUIIconButton button = new MainUIIconButton(EasyOffsetButton.Style.CLOSE_BUTTON, "ui/ui-close-icon");
        button.getIconCell().pad(30f);
        add(button).pad(15f);
        button.setOnClick(() -> {
            if (delayClick) return;
            GameUI.get().getMainLayout().closePage();
        });
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The timer only advances while the delay is on. At 60 frames per second, about 15 frames
        // pass before clicks work again. Resetting the timer to 0 makes each later delay last the
        // full 0.25 s.
        if (delayClick) {
            timer += delta;
            if (timer >= clickDelayTime) {
                timer = 0f;
                delayClick = false;
            }
        }
    }

    public void disable() {
        setTouchable(Touchable.disabled);
    }

    public void enable() {
        setTouchable(Touchable.enabled);
    }
}
