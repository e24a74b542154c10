/*
 * Implements a pressable on/off switch: an 80 by 80 knob image sits at the left edge when off and
 * at the right edge when on, over a rounded background with a border overlay. A click flips the
 * state, animates the knob, then calls the optional onToggle callback. set() changes the state
 * without animation or callback. A size change re-places the knob at once so it stays against the
 * correct edge.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;

public class ToggleWidget extends PressableTable {
    private final Image switchIcon;

    /**
     * Optional; when null a click only flips the state and moves the knob.
     */
    private Runnable onToggle;


    private boolean toggled;

    public boolean isToggled() {
        return toggled;
    }

    public void setOnToggle(Runnable onToggle) {
        this.onToggle = onToggle;
    }

    public ToggleWidget() {
        setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#f4e7de")));

        Image border = new Image(Squircle.SQUIRCLE_35_BORDER.getDrawable(Color.valueOf("#848383")));
        border.setFillParent(true);
        switchIcon = new Image(Resources.getDrawable("ui-toggle-green-button"), Scaling.fit);
        switchIcon.setSize(80f,80f);

        addActor(border);
        addActor(switchIcon);

        switchIcon.setOrigin(Align.center);

        toggled = false;

        // The state flips before the callback runs, so onToggle sees the new value through
        // isToggled.
        setOnClick(() -> {
            toggled = !toggled;
            updateIconPosition(true);

            if(onToggle != null) {
                onToggle.run();
            }
        });

    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        updateIconPosition(false);
    }

    /**
     * Programmatic change: the knob jumps into place and onToggle is not called.
     */
    public void set(boolean toggled) {
        this.toggled = toggled;
        updateIconPosition(false);
    }

    private void updateIconPosition(boolean animate) {
        // On state, knob touches the right edge: a width of 200 gives x = 200 - 80 = 120; off
        // always uses x = 0.
        float x = getWidth()-switchIcon.getWidth();

        if(!toggled) x = 0f;

        // Dropping pending moves stops an earlier slide from overriding this target, for example
        // after two quick clicks.
        switchIcon.clearActions();

        if(animate) {
            // Slides to the target over 0.1 seconds.
            switchIcon.addAction(Actions.moveTo(x, 0f, 0.1f, Interpolation.smoother));
        } else {
            switchIcon.setPosition(x, 0f);
        }
    }
}
