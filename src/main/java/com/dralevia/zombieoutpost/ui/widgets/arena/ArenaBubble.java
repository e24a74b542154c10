/*
 * A speech-bubble table that shows one bold label inside the bubble cell inherited from
 * TableWithPointer, and keeps a reference to a player's fight data. show and hide animate it in
 * and out by fading and scaling around its bottom edge. Transform is turned on only while a scale
 * animation runs and switched off when it ends.
 */
package com.dralevia.zombieoutpost.ui.widgets.arena;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.TableWithPointer;
import com.dralevia.zombieoutpost.ui.utils.LabelWE;

public class ArenaBubble extends TableWithPointer {

    private IFightData playerData;

    private final LabelWE labelWE = new LabelWE(GameFont.BOLD_20, ColorLibrary.OUTER_SPACE.getColor());

    public IFightData getPlayerData() {
        return playerData;
    }

    public ArenaBubble() {
        super();

        bubble.add(labelWE).pad(5, 30, 5, 30).grow();

        pack();
    }

    public void setPlayer(IFightData pd) {
        this.playerData = pd;
    }
    private void setText(String text) {
        this.labelWE.setText(text);
    }

    public void show() {
        this.setVisible(true);
        // Starts fully transparent at zero scale so the fade and swing-out grow it from nothing.
        // Transform must be on for scaling to render, and the bottom origin makes it grow out of
        // its bottom edge.
        this.getColor().a = 0;
        this.setScale(0f);
        this.setTransform(true);
        this.setOrigin(Align.bottom);
        // Drops any pending actions, such as an unfinished hide that would make the bubble
        // invisible when it ends. The fade and the scale are added separately, so they run in
        // parallel.
        this.clearActions();
        this.addAction(CustomActions.fadeIn(0.15f));
        this.addAction(Actions.sequence(Actions.scaleTo(1f, 1f, 0.2f, Interpolation.swingOut), Actions.run(() -> {
            this.setTransform(false);
        })));
    }
    public void hide() {
        this.getColor().a = 1;
        this.setScale(1f);
        this.setTransform(true);
        this.addAction(CustomActions.fadeOut(0.15f));
        this.addAction(Actions.sequence(Actions.scaleTo(0f, 0f, 0.2f, Interpolation.swingIn), Actions.run(() -> {
            this.setTransform(false);
            this.setVisible(false);
        })));
    }
    /**
     * True only when the label holds some text, so an empty label means there is nothing to show.
     */
    public boolean shouldShow() {
        return !labelWE.getCurrentText().isEmpty();
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }
}
