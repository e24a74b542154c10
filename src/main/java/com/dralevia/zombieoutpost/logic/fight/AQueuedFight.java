/*
 * Runs wave-based fights in which each side's active fighters live in the left and right arrays
 * handed to a RealTimeFightSimulator. Queued waves per side are spawned into those arrays at the
 * current queue index. Simulator callbacks, spawns, deaths and state changes all go out through
 * the shared MissionModeFightEventBus, which also holds the listeners. The generic S is the
 * fight's state enum, changed only through setState.
 */
package com.dralevia.zombieoutpost.logic.fight;

import com.badlogic.gdx.utils.Array;
import com.dralevia.zombieoutpost.logic.fightboost.FighterState;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.stat.FightStatResolver;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.logic.realtimefight.Attack;
import com.dralevia.zombieoutpost.logic.realtimefight.IRealTimeFightCallbacks;
import com.dralevia.zombieoutpost.logic.realtimefight.RealTimeFightSimulator;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AQueuedFight<S extends Enum<S>, L extends IMissionModeFightListener<S>> {

    private static final Logger log = LoggerFactory.getLogger(AQueuedFight.class);
    /**
     * The fighters currently in play on each side; the constructor passes these same arrays to the
     * simulator.
     */
    protected final Array<LiveFighter> left = new Array<>();
    protected final Array<LiveFighter> right = new Array<>();
    protected final RealTimeFightSimulator simulator;
    protected final FightStatResolver statResolver;
    protected final MissionModeFightEventBus<S, L> eventBus;
    /**
     * A queued wave represents a set of dudes that should be next
     */
    private final Array<Array<LiveFighter>> rightQueue = new Array<>();
    private final Array<Array<LiveFighter>> leftQueue = new Array<>();
    /**
     * Position of the current wave in each queue; spawnNextLeftWave and spawnNextRightWave read
     * these but never change them.
     */
    protected int rightQueueIndex = 0;
    protected int leftQueueIndex = 0;
    /**
     * Null until the first setState call; setState then reports that change with null as the old
     * state.
     */
    protected S state;
    protected float stateTimer = 0;

    public AQueuedFight(MissionModeFightEventBus<S, L> eventBus) {
        this.eventBus = eventBus;

        // Each simulator callback is forwarded unchanged to the event bus, so listeners see
        // simulator events and this class's own spawn and death events on one channel.
        this.simulator = new RealTimeFightSimulator(new IRealTimeFightCallbacks() {

            @Override
            public void onFighterState(LiveFighter liveFighter, FighterState fighterState) {
                eventBus.dispatchFighterState(liveFighter, fighterState);
            }

            @Override
            public void onAttackEnd(Attack attack) {
                eventBus.dispatchAttackEnded(attack);
            }

            @Override
            public void onDamageTaken(LiveFighter unit, float damage, Attack attack) {
                eventBus.dispatchDamageTaken(unit, damage, attack);
            }

            @Override
            public void onAttackStart(Attack attack) {
                eventBus.dispatchAttackStarted(attack);
            }
        });

        this.statResolver = new FightStatResolver();

        simulator.setLeft(left);
        simulator.setRight(right);
    }

    public Array<LiveFighter> getLeft() {
        return left;
    }

    public Array<LiveFighter> getRight() {
        return right;
    }

    public S getState() {
        return state;
    }


    /**
     * Clears stun, poison and crit-streak state and the last target so nothing carries over from
     * the previous wave.
     */
    protected void resetFighterForWave(LiveFighter dude) {
        dude.stunTimer = 0;
        dude.poisonReceiveDmg = 0;
        dude.poisonDuration = 0;
        dude.poisonStacks = 0;
        dude.poisonIntervalTimer = 0;
        dude.consecutiveCrits = 0;
        dude.lastTarget = null;

        // Pets start their attack timer from the shared fight config's pet hit speed; every other
        // fighter type uses its raw INTENSITY stat.
        if (dude.getFighterType() == LiveFighter.FighterType.PET) {
            dude.attackTimer = LiveFightSystem.getConfig().getPetHitSpd();
        } else {
            dude.attackTimer = dude.getRawStat(MStat.INTENSITY);
        }
    }

    public void addListener(L listener) {
        eventBus.addListener(listener);
    }

    public void clearListeners() {
        eventBus.clearListeners();
    }

    public void removeListener(L listener) {
        eventBus.removeListener(listener);
    }

    /**
     * Sets the side flag before adding, so listeners that receive SPAWNED already see the fighter
     * on the correct side.
     */
    public void addLeft(LiveFighter liveFighter) {
        liveFighter.setLeft(true);
        left.add(liveFighter);
        eventBus.dispatchFighterState(liveFighter, FighterState.SPAWNED);
    }

    public void addRight(LiveFighter liveFighter) {
        liveFighter.setLeft(false);
        right.add(liveFighter);
        eventBus.dispatchFighterState(liveFighter, FighterState.SPAWNED);
    }

    public boolean isLeftDead() {
        return isSideDead(left);
    }

    public boolean isRightDead() {
        return isSideDead(right);
    }

    /**
     * Removes dead fighters through the iterator while looping, then dispatches DIED for each one
     * removed.
     */
    protected void cleanDeadFighters() {
        for (Iterator<LiveFighter> it = left.iterator(); it.hasNext(); ) {
            LiveFighter f = it.next();
            if (f.isDead()) {
                it.remove();
                killDude(f);
            }
        }
        for (Iterator<LiveFighter> it = right.iterator(); it.hasNext(); ) {
            LiveFighter f = it.next();
            if (f.isDead()) {
                it.remove();
                killDude(f);
            }
        }
    }

    protected boolean allReachedDestination() {
        return teamReachedDestination(left) && teamReachedDestination(right);
    }

    /**
     * An empty team counts as arrived, so a side with no fighters never holds up
     * allReachedDestination.
     */
    protected boolean teamReachedDestination(Array<LiveFighter> team) {
        if (team.isEmpty()) {
            return true;
        }
        for (LiveFighter f : team) {
            if (!f.reachedDestination()) {
                return false;
            }
        }
        return true;
    }

    /**
     * A side counts as dead when it is empty or when no fighter in it is both targetable and
     * alive; a living but untargetable fighter does not keep its side alive.
     */
    @SuppressWarnings("DataFlowIssue")
    protected boolean isSideDead(Array<LiveFighter> team) {
        if (team.isEmpty()) return true;
        for (LiveFighter f : team) {
            if (f.isTargetable() && f.notDead()) return false;
        }
        return true;
    }

    /**
     * Returns the first REGULAR fighter on the left, or null when the left side holds only other
     * fighter types or is empty.
     */
    protected LiveFighter getPlayerFighter() {
        for (int i = 0; i < left.size; i++) {
            LiveFighter ff = left.get(i);
            if (ff.getFighterType() == LiveFighter.FighterType.REGULAR) {
                return ff;
            }
        }

        return null;
    }

    /**
     * Dispatches DIED for every fighter, dead or not, then empties the array.
     */
    protected void killFighters(Array<LiveFighter> fighters) {
        for (LiveFighter f : fighters) {
            killDude(f);
        }
        fighters.clear();
    }

    /**
     * True when no wave follows the current one. With 3 queued waves, index 2 gives 2 >= 2, so
     * this is true even though wave 2 can still be spawned; with an empty queue, 0 >= -1 is also
     * true.
     */
    protected boolean rightQueueEmpty() {
        return rightQueueIndex >= rightQueue.size - 1;
    }

    protected boolean leftQueueEmpty() {
        return leftQueueIndex >= leftQueue.size - 1;
    }

    /**
     * Spawns the wave at the current index; when the index is past the end it does nothing and the
     * current fighters stay.
     */
    protected void spawnNextLeftWave() {
        if (leftQueueIndex >= leftQueue.size) {
            return;
        }
        // The old fighters are cleared without DIED events, unlike killFighters; each fighter of
        // the new wave then gets SPAWNED through addLeft.
        left.clear();
        for (LiveFighter dude : leftQueue.get(leftQueueIndex)) {
            addLeft(dude);
        }
    }

    protected void spawnNextRightWave() {
        if (rightQueueIndex >= rightQueue.size) {
            return;
        }
        right.clear();
        for (LiveFighter dude : rightQueue.get(rightQueueIndex)) {
            addRight(dude);
        }
    }

    /**
     * Setting the same state again does nothing: it neither restarts stateTimer nor sends an
     * event.
     */
    protected void setState(S newState) {
        S oldState = state;
        if (oldState == newState) return;
        stateTimer = 0;
        state = newState;
        eventBus.dispatchStateChanged(oldState, newState);
    }

    public int getRightQueueIndex() {
        return rightQueueIndex;
    }

    public int getRightQueueSize() {
        return rightQueue.size;
    }

    /**
     * Sends DIED for every fighter on both sides, then empties the queues and the simulator and
     * rewinds both indexes. The current state and the listeners are left as they are.
     */
    public void reset() {
        killFighters(left);
        killFighters(right);
        rightQueue.clear();
        leftQueue.clear();
        simulator.clear();
        leftQueueIndex = 0;
        rightQueueIndex = 0;
        stateTimer = 0;
    }

    protected void killDude(LiveFighter dude) {
        eventBus.dispatchFighterState(dude, FighterState.DIED);
    }

    /**
     * The wave array is stored as given, so changes the caller makes to it later show up when that
     * wave spawns.
     */
    public void queueRight(Array<LiveFighter> wave) {
        rightQueue.add(wave);
    }

    public void queueLeft(Array<LiveFighter> wave) {
        leftQueue.add(wave);
    }
}
