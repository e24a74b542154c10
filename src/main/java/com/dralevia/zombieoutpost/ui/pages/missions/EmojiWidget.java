/*
 * Pops an emoji image for a fighter. Each call to show records the entity and resets the actor's
 * actions and alpha. The image then scales in, holds, fades out and runs the caller's callback,
 * while it rises 50 units in parallel.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.zombieoutpost.logic.livefight.world.LiveFighterEntity;
import com.dralevia.zombieoutpost.ui.utils.Emojis;

public class EmojiWidget extends Image {

    private LiveFighterEntity liveFighterEntity;

    public LiveFighterEntity getLiveFighterEntity() {
        return liveFighterEntity;
    }

    public EmojiWidget() {
        setScaling(Scaling.fit);
        setSize(90, 90);
    }

    public void show(LiveFighterEntity liveFighterEntity, Emojis.Emoji emoji, final Runnable runnable) {
        this.liveFighterEntity = liveFighterEntity;
        // Clearing actions and restoring alpha lets a repeated show restart cleanly even while an
        // earlier animation is still running.
        clearActions();
        getColor().a = 1f;
        setDrawable(Resources.getDrawable(emoji.getRegion()));
        setScale(0f);
        setOrigin(Align.center);
        // The sequence lasts 0.2 + 1.3 + 0.2 = 1.7 seconds before the callback runs, and runnable
        // must be non-null when it fires.
        addAction(Actions.sequence(Actions.scaleTo(1f, 1f, 0.2f, Interpolation.swingOut), Actions.delay(1.3f), CustomActions.fadeOut(0.2f), Actions.run(new Runnable() {
            @Override
            public void run() {
                runnable.run();
            }
        })));

        // This action runs alongside the sequence. moveBy is relative, so each show raises the
        // image another 50 units unless the caller resets its position.
        addAction(Actions.moveBy(0, 50.0f, 0.2f, Interpolation.swingOut));
    }
}
