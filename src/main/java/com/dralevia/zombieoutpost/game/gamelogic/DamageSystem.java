/*
 * Applies damage to people: direct hits through damagePerson, and damage over time held per person
 * as pooled Dot objects keyed by DotType. update walks every person, advances each Dot, turns the
 * damage it has built up into a hit, and returns finished Dots to the pool. Dots leave a person
 * only through update or freePerson, which is what keeps the pool's bookkeeping balanced.
 */
package com.dralevia.zombieoutpost.game.gamelogic;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.pooling.PoolWithBookkeeping;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.damage.Dot;
import com.dralevia.zombieoutpost.game.gamelogic.damage.DotType;
import com.dralevia.zombieoutpost.game.gamelogic.people.Person;
import com.dralevia.zombieoutpost.game.gamelogic.people.Zombie;
import com.dralevia.zombieoutpost.game.gamelogic.tasks.TaskType;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.entities.ShootTextEntity;

public class DamageSystem {

    private final World world;
    /**
     * Every Dot obtained in addDot is freed once, either when it completes in update or when its
     * person is released in freePerson.
     */
    private PoolWithBookkeeping<Dot> dotPoolWithBookkeeping = new PoolWithBookkeeping<Dot>("DotPool") {
        @Override
        protected Dot newObject() {
            return new Dot();
        }
    };

    public DamageSystem(World world) {
        this.world = world;
    }

    public void update(float delta) {
        Array<Person> people = world.getPeopleSystem().getPeople();
        for (Person person : people) {
            ObjectMap<DotType, Dot> dots = person.getDots();
            ObjectMap.Entries<DotType, Dot> iterator = dots.iterator();
            while (iterator.hasNext()) {
                ObjectMap.Entry<DotType, Dot> next = iterator.next();
                DotType key = next.key;
                Dot value = next.value;

                value.update(delta);

                float damage = value.consumeDamage();
                // MathUtils.isEqual compares with a small tolerance, so a near-zero tick skips
                // damagePerson entirely, including the floating text shown for zombies.
                if (!MathUtils.isEqual(damage, 0f)) {
                    damagePerson(person, damage);
                }

                if (value.isComplete()) {
                    dotPoolWithBookkeeping.free(value);
                    // Removing through the iterator keeps the ObjectMap walk valid while entries
                    // are dropped mid-loop.
                    iterator.remove();
                }
            }
        }
    }

    public void addDot(Person person, DotType dotType, float damagePerSecond, float duration) {
        // Only one Dot per type exists on a person; a second addDot of the same type is ignored,
        // so it neither restarts the duration nor stacks the damage.
        if (person.getDots().containsKey(dotType)) {
            // Can't add the same dot twice
            return;
        }
        Dot obtain = dotPoolWithBookkeeping.obtain();
        obtain.setup(damagePerSecond, duration, 0.5f);
        person.getDots().put(dotType, obtain);
    }

    public void damagePerson(Person person, float amount) {
        // Dead people ignore further damage, so the death handling below runs once and hp is not
        // pushed lower.
        if (!person.isAlive()) {
            return;
        }
        if (person instanceof Zombie) {
            // The text shows the negated rounded amount with a floor of 1, e.g. 0.3 rounds to 0
            // and is lifted to 1, shown as -1, while 12.6 shows -13.
            ShootTextEntity.make(person.getX(), person.getY(), -Math.max(Math.round(amount), 1), 0.8f, ColorLibrary.RED_DARK.getColor());
        }
        person.setCurrentHp(person.getCurrentHp() - amount);
        if (person.getCurrentHp() <= 0) {
            person.setAlive(false);
            // DIE is queued only if the person is not already running a DIE task, and any current
            // task is then ended through setComplete.
            if (person.getTask() == null || person.getTask().getTaskType() != TaskType.DIE) {
                person.setNextTaskType(TaskType.DIE);
                if (person.getTask() != null) {
                    person.getTask().setComplete(world, person, true);
                }

            }
        }
    }

    public void freePerson(Person person) {
        // Frees every Dot back to the pool before clearing the map, so a person released
        // mid-effect does not leave pooled objects unreturned.
        ObjectMap<DotType, Dot> dots = person.getDots();
        for (Dot dot : dots.values()) {
            dotPoolWithBookkeeping.free(dot);
        }
        dots.clear();
    }
}
