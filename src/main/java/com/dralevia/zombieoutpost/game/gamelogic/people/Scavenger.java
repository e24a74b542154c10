/*
 * Scavenger that owns a ScavengerBubble widget, which is bound to it and hidden from construction
 * onward. init registers a "Scavenger" audio object for the Spine-event sounds. onRemove removes
 * the bubble and completes the current task against the World.
 */
package com.dralevia.zombieoutpost.game.gamelogic.people;

import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.PeopleSystem;
import com.dralevia.zombieoutpost.ui.widgets.ScavengerBubble;
import lombok.Getter;

public class Scavenger extends Person {

    @Getter
    private final ScavengerBubble bubble = new ScavengerBubble();

    public Scavenger(PeopleSystem peopleSystem) {
        super(peopleSystem);

        bubble.bind(this);
        bubble.setVisible(false);
    }

    @Override
    public void init() {
        super.init();

        akGameObject = AudioManager.controller().obtainAndRegisterAKGameObject("Scavenger");
    }

    public void onRemove() {
        bubble.remove();
        // Needs a task to be assigned, since its result is dereferenced directly.
        getTask().setComplete(API.get(World.class), this, true);
    }

    @Override
    public float getSpeed() {
        // A fixed speed of 4, which gives a max linear acceleration of 400 × 0.4 = 160.
        return 2f * 2;
    }

}
