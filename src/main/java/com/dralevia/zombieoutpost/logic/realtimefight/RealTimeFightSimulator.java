/*
 * Runs a real-time fight between a left and a right team of LiveFighter. tick first advances the
 * attacks in flight, then each fighter on the left and then the right: poison, stun, movement and
 * attack charge. When a fighter's charge fills it picks a target and creates a pooled Attack. When
 * that attack's timer passes its duration, hits apply damage and roll stun, poison, regen, life
 * steal and combo. State changes are reported through the callbacks, and setLeft and setRight must
 * be called before tick or tickMovementOnly.
 */
package com.dralevia.zombieoutpost.logic.realtimefight;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.pooling.PoolWithBookkeeping;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.fight.GunData;
import com.dralevia.zombieoutpost.data.fight.LiveFightGameData;
import com.dralevia.zombieoutpost.logic.fightboost.FighterState;
import com.dralevia.zombieoutpost.logic.livefight.LiveFightSystem;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.livefight.sim.IRealTimeFightSimAPI;
import com.dralevia.zombieoutpost.logic.livefight.states.FighterSpecialStatus;
import com.dralevia.zombieoutpost.logic.missions.MStat;

import java.util.Comparator;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sim that handles real-time 2D fight
 */
public class RealTimeFightSimulator implements IRealTimeFightSimAPI {

    private static final Logger log = LoggerFactory.getLogger(RealTimeFightSimulator.class);

    /**
     * hitFlashTimer is set to this on every damage, and tickMovement counts it down.
     */
    public static final float HIT_FLASH_DURATION = 0.14f;

    /**
     * Fixed delay before a melee hit lands for any fighter that is not a pet.
     */
    public static final float MELEE_DURATION = 0.2f;

    /**
     * Distance per second used to turn a pet's distance to its target into a melee duration.
     */
    public static final float PET_JUMP_SPEED = 6.0f;

    public static final float PET_MELEE_MIN_DURATION = 0.44f;

    public static final float PET_MELEE_MAX_DURATION = 0.6f;

    /**
     * Lower bound on projectile travel time, so even an adjacent target waits at least 0.2
     * seconds.
     */
    private static final float MIN_PROJECTILE_DURATION = 0.2f;

    /**
     * Team membership decides enemies: fighters on the left attack the right team and the reverse.
     */
    private Array<LiveFighter> left;

    private Array<LiveFighter> right;

    private float timeElapsedSeconds;

    /**
     * Fighters whose distance exceeds this are out of visible range, so they can neither attack
     * nor be targeted.
     */
    private float wall = 2.9f;

    /**
     * All crit, dodge and effect rolls, target shuffles and poison durations draw from this
     * generator, so a fixed seed repeats them for the same inputs.
     */
    private final RandomXS128 random;

    private final IRealTimeFightCallbacks callbacks;

    /**
     * Attacks come from here and are freed once all their hits are counted, or on clear.
     */
    private final PoolWithBookkeeping<Attack> attackPool;

    private final Array<Attack> attacks = new Array<>();

    /**
     * Reused buffer that filterTargets returns; each call overwrites it, so its contents must not
     * be kept.
     */
    private final Array<LiveFighter> targetingTemp = new Array<>();

    public RealTimeFightSimulator(IRealTimeFightCallbacks callbacks) {
        this.callbacks = callbacks;

        random = new RandomXS128();
        attackPool = new PoolWithBookkeeping<>("lf-attack-pool") {
            @Override
            protected Attack newObject() {
                return new Attack();
            }
        };
    }

    @Override
    public float getWall() {
        return wall;
    }

    public void setWall(float wall) {
        this.wall = wall;
    }

    @Override
    public RandomXS128 getRandom() {
        return random;
    }

    @Override
    public float getTimeElapsedSeconds() {
        return timeElapsedSeconds;
    }

    public void setLeft(Array<LiveFighter> left) {
        this.left = left;
    }

    public void setRight(Array<LiveFighter> right) {
        this.right = right;
    }

    /**
     * Attacks are advanced before fighters, so an attack created during this tick first moves on
     * the next tick. Right fighters tick after left ones and see left's changes from the same
     * tick.
     */
    public void tick(float deltaSeconds) {
        timeElapsedSeconds += deltaSeconds;

        tickAttacks(deltaSeconds);

        for (int i = 0; i < left.size; i++) {
            LiveFighter fighter = left.get(i);
            tickFighter(fighter, deltaSeconds);
        }

        for (int i = 0; i < right.size; i++) {
            LiveFighter fighter = right.get(i);
            tickFighter(fighter, deltaSeconds);
        }
    }

    /**
     * Moves both teams without poison, stun checks or attacks; hitFlashTimer still counts down.
     */
    public void tickMovementOnly(float delta) {
        for (int i = 0; i < left.size; i++) {
            LiveFighter fighter = left.get(i);
            tickMovement(fighter, delta);
        }

        for (int i = 0; i < right.size; i++) {
            LiveFighter fighter = right.get(i);
            tickMovement(fighter, delta);
        }
    }

    /**
     * rpm is used as seconds between shots. Shot n starts at timer >= n*rpm and hit n lands at
     * timer >= duration + n*rpm. For example, with rpm 0.1, burst 3 and duration 0.5, shots start
     * at 0, 0.1 and 0.2 and hits land at 0.5, 0.6 and 0.7. Each attack advances at most one shot
     * and one hit per call, so a large delta spreads a burst over several ticks.
     */
    private void tickAttacks(float deltaSeconds) {
        for (Iterator<Attack> iterator = attacks.iterator(); iterator.hasNext(); ) {
            Attack attack = iterator.next();
            attack.timer += deltaSeconds;

            GunData gunData = attack.source.getGunData();
            float rpm = gunData.getRpm();

            if (attack.shotsAmount < attack.hitsAmount) {
                float shotModifier = attack.shotsAmount * rpm;
                if (attack.timer >= shotModifier) {
                    // shotsAmount still increases past the limit, so the shot schedule keeps going
                    // without raising events.
                    if (attack.shotsAmount < attack.getShootEffectLimit()) {
                        // raise shoot event
                        callbacks.onAttackStart(attack);
                    }
                    attack.shotsAmount++;
                }
            }

            if (attack.hitsDelivered < attack.hitsAmount) {
                float hitModifier = attack.duration + attack.hitsDelivered * rpm;
                if (attack.timer >= hitModifier) {
                    // The count rises even when the target has died, so the attack still completes
                    // and is freed.
                    attack.hitsDelivered++;
                    if (!attack.target.isDead()) {
                        // reached target
                        onAttackReached(attack);

                        // hitsDelivered was already incremented, so this check is true only on the
                        // first hit; ATTACKED is sent once per attack.
                        if (attack.hitsDelivered <= 1) {
                            callbacks.onFighterState(attack.source, FighterState.ATTACKED);
                        }
                    }
                }
            }

            if (attack.hitsDelivered >= attack.hitsAmount) {
                attackPool.free(attack);
                iterator.remove();
            }
        }
    }

    /**
     * Returns the in-flight attacks to the pool and restarts elapsed time; fighters, teams and
     * wall are left unchanged.
     */
    public void clear() {
        timeElapsedSeconds = 0;
        for (Attack attack : attacks) {
            attackPool.free(attack);
        }
        attacks.clear();
        targetingTemp.clear();
    }


    /**
     * Poison runs first, so a poison kill stops this fighter from moving or attacking, since both
     * skip dead fighters.
     */
    private void tickFighter(LiveFighter fighter, float delta) {
        tickPoison(fighter, delta);

        tickStun(fighter, delta);

        tickMovement(fighter, delta);

        tickAttack(fighter, delta);
    }

    /**
     * secondsWalked grows by delta times MOVE_SPEED until reachedDestination, then it is pinned
     * and REACHED_DESTINATION is raised. Later calls return early, so the event fires once per
     * arrival. A stunned or dead fighter does not move, but its flash timer still drops, even
     * below zero.
     */
    public void tickMovement(LiveFighter fighter, float delta) {
        fighter.hitFlashTimer -= delta;

        if (!canMove(fighter)) {
            return;
        }

        if (fighter.reachedDestination()) {
            return;
        }

        float moveSpeed = fighter.getStat(MStat.MOVE_SPEED);
        fighter.secondsWalked += (delta * moveSpeed);

        if (fighter.reachedDestination()) {
            // Pins the walked amount so a large step does not overshoot the destination.
            fighter.secondsWalked = fighter.startPosition - fighter.destination;
            callbacks.onFighterState(fighter, FighterState.REACHED_DESTINATION);
        }
    }

    /**
     * STUN_FINISHED is raised on the tick where the timer drops below zero after starting the tick
     * positive; the timer is then held at zero.
     */
    public void tickStun(LiveFighter fighter, float delta) {
        if (fighter.isDead()) {
            return;
        }

        boolean wasStunned = fighter.stunTimer > 0;
        fighter.stunTimer -= delta;
        if (fighter.stunTimer < 0) {
            fighter.stunTimer = 0f;
            if (wasStunned) {
                callbacks.onFighterState(fighter, FighterState.STUN_FINISHED);
            }
        }
    }

    public boolean canMove(LiveFighter fighter) {
        return fighter.stunTimer <= 0 && !fighter.isDead();
    }

    /**
     * While poisonDuration is positive, poisonReceiveDmg is dealt once per configured interval. At
     * most one poison hit happens per call, and the surplus carries over: with interval 1.0 and
     * the timer at 1.3, one hit is dealt and 0.3 remains. The damage is dealt with a null attack.
     */
    private void tickPoison(LiveFighter fighter, float delta) {
        if (fighter.isDead()) {
            return;
        }

        if (fighter.poisonDuration <= 0) {
            fighter.poisonStacks = 0;
            return;
        }

        fighter.poisonIntervalTimer += delta;
        LiveFightGameData config = LiveFightSystem.getConfig();
        float poisonDamageInterval = config.getPoisonInterval();

        if (fighter.poisonIntervalTimer >= poisonDamageInterval) {
            damageFighter(fighter, fighter.poisonReceiveDmg, null);
            fighter.poisonIntervalTimer -= poisonDamageInterval;
        }

        fighter.poisonDuration -= delta;
    }


    /**
     * attackTimer charges toward INTENSITY, so INTENSITY acts as seconds between attacks. A value
     * of zero or less disables attacking, and stun pauses charging.
     */
    private void tickAttack(LiveFighter fighter, float delta) {
        if (fighter.isDead()) {
            return;
        }

        float maxIntensity = fighter.getStat(MStat.INTENSITY);
        if (maxIntensity <= 0) {
            return;
        }

        if (fighter.isStunned()) {
            return;
        }

        fighter.attackTimer += delta;
        // Capping the charge stops time spent walking or out of range from banking extra attacks.
        fighter.attackTimer = Math.min(fighter.attackTimer, maxIntensity);

        // Ranged fighters can fire while still walking; melee fighters must have arrived first.
        if (!fighter.isRanged() && !fighter.reachedDestination()) {
            return;
        }

        if (!isFighterInVisibleRange(fighter)) {
            return;
        }

        if (fighter.attackTimer >= maxIntensity) {

            LiveFighter target = acquireTarget(fighter);
            fighter.lastTarget = target;
            if (target == null) {
                return;
            }

            executeAttack(fighter, target);

            // The charge resets only after an attack is made; with no target it stays full and the
            // attack is retried on the next tick.
            fighter.attackTimer = 0;
        }
    }


    /**
     * Heals regenMul * (REGEN_MUL + 1) of max HP, capped at max HP. For example, 0.05 * 1.2 * 200
     * max HP gives 12.
     */
    private void checkForRegen(LiveFighter fighter, LiveFighter target) {
        if (rollSecondaryStat(fighter, target, MStat.REGEN, MStat.ANTI_REGEN)) {
            float mul = fighter.getStat(MStat.REGEN_MUL);

            float maxHp = fighter.getMaxHp();
            float baseAmount = LiveFightSystem.getConfig().getRegenMul() * (mul + 1f);

            float regenAmount = baseAmount * maxHp;

            float currHp = fighter.getCurrHp();
            fighter.setCurrHp(Math.min(currHp + regenAmount, maxHp));

            callbacks.onFighterState(fighter, FighterState.REGEN);
        }
    }

    /**
     * Pets are dispatched first whatever side they are on. The created attack is returned so
     * checkForCombo can mark it.
     */
    private Attack executeAttack(LiveFighter fighter, LiveFighter target) {
        if (fighter.getFighterType() == LiveFighter.FighterType.PET) {
            return doPetAttack(fighter, target);
        } else if (fighter.isLeft()) {
            return doLeftFighterAttack(fighter, target);
        } else {
            return doRightFighterAttack(fighter, target);
        }
    }

    /**
     * The choice rests on the target, not the attacker: a melee hit is used only when the target
     * is melee and has reached its destination, and a projectile is used otherwise.
     */
    private Attack doLeftFighterAttack(LiveFighter fighter, LiveFighter target) {
        Attack attack;
        if (target.isMelee() && target.reachedDestination()) {
            float meleeDuration = getMeleeDuration(fighter, target);

            attack = makeMeleeAttack(fighter, target, meleeDuration);
        } else {
            float projectileDuration = getProjectileDuration(fighter, target);

            attack = makeRangedAttack(fighter, target, projectileDuration);
        }
        return attack;
    }

    private Attack doPetAttack(LiveFighter fighter, LiveFighter target) {
        // tickAttack stored this target just before the call; clearing it makes the pet pick again
        // for its next attack.
        fighter.lastTarget = null; // remove last target so we get new one

        Attack attack;
        if (fighter.isMelee()) {
            float meleeDuration = getMeleeDuration(fighter, target);

            attack = makeMeleeAttack(fighter, target, meleeDuration);
        } else {
            float duration = getProjectileDuration(fighter, target);

            attack = makeRangedAttack(fighter, target, duration);
        }

        return attack;
    }

    /**
     * The choice rests on the attacker's own kind.
     */
    private Attack doRightFighterAttack(LiveFighter fighter, LiveFighter target) {
        Attack attack;
        if (fighter.isMelee()) {
            // do melee
            float meleeDuration = getMeleeDuration(fighter, target);

            attack = makeMeleeAttack(fighter, target, meleeDuration);
        } else {
            // do ranged projectile
            float projectileDuration = getProjectileDuration(fighter, target);

            attack = makeRangedAttack(fighter, target, projectileDuration);
        }
        return attack;
    }

    /**
     * Travel time is distance divided by gun speed, with a floor of 0.2. For example, distance 3
     * at speed 10 gives 0.3, while distance 1 gives 0.1 and is raised to 0.2.
     */
    private float getProjectileDuration(LiveFighter fighter, LiveFighter target) {
        GunData gunData = fighter.getGunData();
        float speed = gunData.getSpeed();


        return Math.max(MIN_PROJECTILE_DURATION, fighter.dst(target) / speed);
    }

    /**
     * Pets take distance divided by 6, clamped to the range 0.44 to 0.6. For example, distance 3
     * gives 0.5, while distance 1.2 gives 0.2 and is raised to 0.44.
     */
    private float getMeleeDuration(LiveFighter fighter, LiveFighter target) {
        float meleeDuration = MELEE_DURATION;

        if (fighter.getFighterType() == LiveFighter.FighterType.PET) {
            float dst = fighter.dst(target);
            if (dst <= 0) {
                meleeDuration = PET_MELEE_MIN_DURATION;
            } else {
                meleeDuration = MathUtils.clamp(dst / PET_JUMP_SPEED, PET_MELEE_MIN_DURATION, PET_MELEE_MAX_DURATION);
            }
        }
        return meleeDuration;
    }

    /**
     * Burst size, crit and dodge are set once per attack, so every hit in the burst shares them. A
     * crit extends the crit streak, capped at maxCritStack, and a miss resets the streak to zero.
     */
    private Attack makeRangedAttack(LiveFighter fighter, LiveFighter target, float projectileDuration) {
        Attack attack = attackPool.obtain();

        attack.source = fighter;
        attack.target = target;
        attack.timer = 0;
        attack.duration = projectileDuration;
        attack.attackType = Attack.AttackType.RANGED;

        attacks.add(attack);

        GunData gunData = fighter.getGunData();

        attack.hitsAmount = gunData.getBurstAmount();
        attack.shootEffectLimit = gunData.getShootEffectLimit();


        boolean isCrit = rollSecondaryStat(fighter, target, MStat.CRIT, MStat.ANTI_CRIT);
        if (isCrit) {
            fighter.consecutiveCrits = Math.min(LiveFightSystem.getConfig().getMaxCritStack(), fighter.consecutiveCrits + 1);
            attack.isCrit = true;
        } else {
            attack.source.consecutiveCrits = 0;
        }

        // pre-roll dodge, as we still send the ball even if dodged
        if (rollSecondaryStat(target, fighter, MStat.DODGE, MStat.ANTI_DODGE)) {
            attack.isDodge = true;
        }

        return attack;
    }

    /**
     * No burst, crit or dodge is set here, so these fields keep whatever values the pooled
     * instance holds.
     */
    private Attack makeMeleeAttack(LiveFighter fighter, LiveFighter target, float meleeDuration) {
        Attack attack = attackPool.obtain();

        attack.source = fighter;
        attack.target = target;
        attack.timer = 0;
        attack.duration = meleeDuration;
        attack.attackType = Attack.AttackType.MELEE;

        attacks.add(attack);
        return attack;
    }

    /**
     * A dodged hit reports the dodge and stops, with no damage and no effects. Otherwise the total
     * damage is divided across the burst: ATK 50, DEF 20 and burst 3 give 30 in all, 10 per hit.
     * Effects apply only on the first hit, in this order: stun, poison, regen, steal, combo. A
     * combo attack skips poison and combo, so a combo cannot chain another combo.
     */
    private void onAttackReached(Attack attack) {

        LiveFighter fighter = attack.source;
        LiveFighter target = attack.target;

        if (target.isDead()) {
            return;
        }

        if (attack.isDodge) {
            callbacks.onFighterState(fighter, FighterState.OWN_ATTACK_DODGED);
            callbacks.onFighterState(target, FighterState.DODGED);
            return;
        }

        // Keeps the divisor at least 1 when hitsAmount is zero or negative.
        int hitsAmount = Math.max(1, attack.hitsAmount);
        boolean applyEffects = false;
        // hitsDelivered was incremented before this call, so the first hit sees 1.
        if (!(attack.hitsDelivered > 1)) {
            applyEffects = true;
            // enter only at first attack
        }

        if (attack.isCrit) {
            callbacks.onFighterState(fighter, FighterState.CRITTED_ENEMY);
            callbacks.onFighterState(target, FighterState.GOT_CRITTED);
        }

        // damage is split evenly across the hits of a burst
        float damage = calculateFinalDamage(fighter, target, attack.isCrit, attack.isCombo);

        damageFighter(target, damage / hitsAmount, attack);

        callbacks.onAttackEnd(attack);

        if (applyEffects) {
            checkForStun(fighter, target);
        }
        if (applyEffects && !attack.isCombo) {
            // avoid re-calculating status after combo procced
            checkForPoison(fighter, target);
        }
        if (applyEffects) {
            checkForRegen(fighter, target);
        }
        if (applyEffects) {
            // Steal uses the full, undivided damage rather than the per-hit share.
            checkForSteal(fighter, target, damage);
        }
        if (applyEffects && !attack.isCombo) {
            // avoid re-calculating status after combo procced
            checkForCombo(fighter, target);
        }
    }

    /**
     * Base damage is ATK minus DEF, floored at zero. A crit multiplies it by (CRIT_MUL + 1) *
     * defaultCritMul * stack, where stack = max(1, critComboMul * (consecutiveCrits - 1) + 1). For
     * example, CRIT_MUL 0.5, default 2, critComboMul 0.25 and 3 consecutive crits give 3 * 1.5 =
     * 4.5. A combo multiplies by 1 + COMBO_MUL.
     */
    private float calculateFinalDamage(LiveFighter fighter, LiveFighter target, boolean crit, boolean isCombo) {
        LiveFightGameData config = LiveFightSystem.getConfig();

        float atk = fighter.getStat(MStat.ATK);
        float def = target.getStat(MStat.DEF);

        float finalDamage = atk - def;
        finalDamage = Math.max(0f, finalDamage);
        float critMul = 1f;
        if (crit) {
            critMul = (fighter.getStat(MStat.CRIT_MUL) + 1f) * config.getDefaultCritMul();

            float critComboMul = config.getCritComboMul();

            float critComboStacks = Math.max(1f, critComboMul * (fighter.consecutiveCrits - 1) + 1f);

            critMul = critMul * critComboStacks;
        }

        float comboMul = isCombo ? (1f + fighter.getStat(MStat.COMBO_MUL)) : 1f;

        return finalDamage * comboMul * critMul;
    }

    @Override
    public void damageFighter(LiveFighter fighter, float damage, Attack attack) {
        float currHp = fighter.getCurrHp();
        fighter.setCurrHp(currHp - damage);
        fighter.hitFlashTimer = HIT_FLASH_DURATION;

        callbacks.onFighterState(fighter, FighterState.TOOK_DAMAGE);
        callbacks.onDamageTaken(fighter, damage, attack);
    }

    @Override
    public void healFighter(LiveFighter fighter, float amount) {
        fighter.setCurrHp(fighter.getCurrHp() + amount);
        callbacks.onFighterState(fighter, FighterState.REGEN);
    }

    private void checkForPoison(LiveFighter fighter, LiveFighter target) {
        if (rollSecondaryStat(fighter, target, MStat.POISON, MStat.ANTI_POISON)) {

            applyPoison(fighter, target);
        }
    }

    /**
     * A fresh poison sets the full duration, zero stacks, a reset interval and damage = ATK *
     * poisonAtkMul * (POISON_MUL + 1). For example, 40 * 0.1 * 1.5 gives 6. Reapplying adds a
     * stack, keeps the longer of the current duration and a random one, and multiplies damage by
     * the stack increase, so 6 * 1.2 gives 7.2. The interval timer keeps running when poison is
     * reapplied.
     */
    private void applyPoison(LiveFighter fighter, LiveFighter target) {
        LiveFightGameData config = LiveFightSystem.getConfig();
        if (target.poisonDuration > 0) {

            float duration = MiscUtils.random(random, 0f, config.getPoisonDuration());
            target.poisonStacks++;
            target.poisonDuration = Math.max(duration, target.poisonDuration);

            target.poisonReceiveDmg *= config.getPoisonStackDmgIncrease();
        } else {
            target.poisonDuration = config.getPoisonDuration();
            target.poisonStacks = 0;
            target.poisonIntervalTimer = 0f;

            float poisonAtkMul = config.getPoisonAtkMul();

            target.poisonReceiveDmg = fighter.getStat(MStat.ATK) * poisonAtkMul * (fighter.getStat(MStat.POISON_MUL) + 1f);
        }
        callbacks.onFighterState(fighter, FighterState.POISONED_ENEMY);
        callbacks.onFighterState(target, FighterState.GOT_POISONED);
    }

    private void checkForStun(LiveFighter fighter, LiveFighter target) {
        if (rollSecondaryStat(fighter, target, MStat.STUN, MStat.ANTI_STUN)) {
            // Overwrites any remaining stun instead of adding to it.
            target.stunTimer = LiveFightSystem.getConfig().getStunDuration();

            callbacks.onFighterState(fighter, FighterState.STUNNED_ENEMY);
            callbacks.onFighterState(target, FighterState.GOT_STUNNED);
        }
    }

    private void checkForCombo(LiveFighter fighter, LiveFighter target) {
        if (rollSecondaryStat(fighter, target, MStat.COMBO, MStat.ANTI_COMBO)) {

            // The combo attack is queued at once against the same target and runs on its own
            // timer.
            Attack attack = executeAttack(fighter, target);
            attack.isCombo = true;

            callbacks.onFighterState(fighter, FighterState.COMBO);
        }
    }

    private void checkForSteal(LiveFighter fighter, LiveFighter target, float dealtDamage) {

        if (rollSecondaryStat(fighter, target, MStat.LIFE_STEAL, MStat.ANTI_LIFE_STEAL)) {
            // Heals stealMul * (LIFE_STEAL_MUL + 1) of the damage dealt, capped at max HP. For
            // example, 0.1 * 1.0 * 30 damage gives 3.
            float healPercent = LiveFightSystem.getConfig().getStealMul() * (fighter.getStat(MStat.LIFE_STEAL_MUL) + 1f);
            float amount = healPercent * dealtDamage;

            float maxHp = fighter.getMaxHp();

            float currHp = fighter.getCurrHp();
            fighter.setCurrHp(Math.min((currHp + amount), maxHp));

            callbacks.onFighterState(fighter, FighterState.STEAL);
            callbacks.onFighterState(target, FighterState.GOT_STOLEN);
        }
    }

    /**
     * With CRIT 0.3 against ANTI_CRIT 0.1 the chance is 20 percent; an anti stat at or above the
     * main stat gives zero.
     */
    private boolean rollSecondaryStat(LiveFighter fighter, LiveFighter target, MStat mainStat, MStat antiStat) {
        float mainStatVal = fighter.getStat(mainStat);
        float antiStatVal = target.getStat(antiStat);

        // chance is the main stat minus the opposing anti stat, clamped to [0, 1]
        float chance = MathUtils.clamp((mainStatVal - antiStatVal), 0f, 1f);

        return MiscUtils.randomBoolean(random, chance);
    }


    @Override
    public Array<LiveFighter> getEnemyTeam(LiveFighter fighter) {
        return fighter.isLeft() ? right : left;
    }

    @Override
    public Array<LiveFighter> getTeam(LiveFighter fighter) {
        return fighter.isLeft() ? left : right;
    }

    @Override
    public Array<LiveFighter> getLeftTeam() {
        return left;
    }

    @Override
    public Array<LiveFighter> getRightTeam() {
        return right;
    }

    @Override
    public void applyStatus(FighterSpecialStatus status, LiveFighter caster, LiveFighter target) {
        // Only POISON has an effect here; any other status does nothing.
        switch (status) {
            case POISON -> {
                applyPoison(caster, target);
            }
        }
    }

    /**
     * A living lastTarget is kept without rechecking range or targetability. Otherwise visible
     * enemies are shuffled and then sorted by a stable sort, so enemies that compare equal are
     * chosen at random. REGULAR fighters prefer melee, then the nearest, then the lowest HP; pets
     * and drones prefer the nearest, then the lowest HP. Any other fighter type gets null.
     */
    @Override
    public LiveFighter acquireTarget(LiveFighter fighter) {
        if (fighter.lastTarget != null && !fighter.lastTarget.isDead()) {
            return fighter.lastTarget;
        }

        Array<LiveFighter> enemies = getEnemyTeam(fighter);
        Array<LiveFighter> visibleEnemies = filterTargets(fighter, enemies);

        if (visibleEnemies.isEmpty()) {
            return null;
        }

        MiscUtils.shuffle(random, visibleEnemies);

        LiveFighter.FighterType fighterType = fighter.getFighterType();

        switch (fighterType) {
            case REGULAR -> {
                visibleEnemies.sort(playerTargetComparator);
                return visibleEnemies.first();
            }
            case PET, DRONE -> {
                visibleEnemies.sort(distanceComparator);
                return visibleEnemies.first();
            }
        }


        return null;
    }

    /**
     * Skips self, untargetable, dead and out-of-range fighters, and returns the shared buffer,
     * which acquireTarget then shuffles and sorts in place.
     */
    private Array<LiveFighter> filterTargets(LiveFighter self, Array<LiveFighter> all) {
        targetingTemp.clear();

        for (int i = 0; i < all.size; i++) {
            LiveFighter fighter = all.get(i);
            if (fighter == self) {
                continue;
            }
            if (!fighter.isTargetable() || fighter.isDead()) {
                continue;
            }
            if (!isFighterInVisibleRange(fighter)) {
                continue;
            }
            targetingTemp.add(fighter);
        }

        return targetingTemp;
    }

    private final Comparator<LiveFighter> playerTargetComparator = (a, b) -> {
        boolean aMelee = a.isMelee();
        boolean bMelee = b.isMelee();

        if (aMelee && !bMelee) return -1;
        if (!aMelee && bMelee) return 1;

        int dst = Float.compare(a.getDistance(), b.getDistance());
        if (dst != 0) return dst;

        return Float.compare(a.getCurrHp(), b.getCurrHp());
    };

    private final Comparator<LiveFighter> distanceComparator = (a, b) -> {
        int dst = Float.compare(a.getDistance(), b.getDistance());
        if (dst != 0) return dst;

        return Float.compare(a.getCurrHp(), b.getCurrHp());
    };

    @Override
    public boolean isFighterInVisibleRange(LiveFighter fighter) {
        // The check is inclusive, so with wall 2.9 a fighter at distance 2.9 is visible.
        return fighter.getDistance() <= wall;
    }

    /**
     * A null or empty seed draws a seed from the global MathUtils generator, so runs differ.
     * Otherwise the seed is String.hashCode, so the same string replays the same rolls.
     */
    public void setSeed(String seed) {
        if (seed == null || seed.isEmpty()) {
            random.setSeed(MathUtils.random.nextLong());
        } else {
            random.setSeed(seed.hashCode());
        }
    }
}
