/*
 * Event that carries one Zombie, set by the caller through setZombie since no static helper
 * exists; reset calls super.reset() first and then nulls the zombie.
 */
package com.dralevia.zombieoutpost.events;

import com.dralevia.engine.events.Event;
import com.dralevia.zombieoutpost.game.gamelogic.people.Zombie;

public class LootZombieAlmostArrivedEvent extends Event {
    private Zombie zombie;

    public Zombie getZombie() {
        return zombie;
    }

    public void setZombie(Zombie zombie) {
        this.zombie = zombie;
    }

    @Override
    public void reset() {
        super.reset();
        zombie = null;
    }
}
