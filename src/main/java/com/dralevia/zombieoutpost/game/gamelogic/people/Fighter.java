/*
 * Person that registers its audio game object under "Fighter" during init and sets its own
 * movement caps. It overrides acceleration (50), velocity (3) and angular velocity (10) in place
 * of Person's values.
 */
package com.dralevia.zombieoutpost.game.gamelogic.people;

import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.game.gamelogic.PeopleSystem;

public class Fighter extends Person {
    public Fighter(PeopleSystem peopleSystem) {
        super(peopleSystem);
    }

    @Override
    public void init() {
        super.init();
        akGameObject = AudioManager.controller().obtainAndRegisterAKGameObject("Fighter");
    }

    @Override
    protected float getMaxCappedAcceleration() {
        return 50;
    }
    @Override
    protected float getMaxCappedVelocity() {
        return 3.0f;
    }

    @Override
    protected float getMaxCappedAngularVelocity() {
        return 10f;
    }


}
