/*
 * Poolable combat record for one live-fight participant: identity, side and role flags, raw and
 * final stats, current HP, equipped military skins, and per-frame timers for movement, attacks,
 * hit flash, stun and poison. setStat writes the raw map, which also supplies max HP, while
 * getStat reads the final map, which this class never fills. Position is kept as a remaining
 * distance that shrinks as secondsWalked grows, and dst adds two fighters' distances. Equality and
 * hashing use only the id, so a pooled instance needs its id set before it goes into hashed
 * collections.
 */
package com.dralevia.zombieoutpost.logic.livefight;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.dralevia.zombieoutpost.data.fight.GunData;
import com.dralevia.zombieoutpost.data.fight.GunsRepository;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.MilitarySlot;
import com.dralevia.zombieoutpost.logic.fight.FighterStats;
import com.dralevia.zombieoutpost.logic.missions.MStat;

import java.util.Objects;

import lombok.Getter;
import lombok.Setter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LiveFighter implements Pool.Poolable {

    private static final Logger log = LoggerFactory.getLogger(LiveFighter.class);

    /**
     * Fallback gun id used by getGunData when no weapon skin is equipped or its skin data is
     * missing; reset does not clear it.
     */
    @Setter
    private String defaultGunId;

    @Getter @Setter
    private String id;
    @Getter @Setter
    private String username;

    @Getter
    private FighterStats rawStatMap = new FighterStats();
    @Getter
    private FighterStats finalStatMap = new FighterStats();
    @Getter @Setter
    private boolean statsDirty = true;

    @Getter @Setter
    private IFightData fightData;


    @Getter
    private float currHp;

    // contains a skinId for each slot
    @Getter
    private final ObjectMap<MilitarySlot, String> militarySkins = new ObjectMap<>();
    // enables/disables fighter to be acted on
    @Getter @Setter
    private boolean targetable = true;

    /**
     * Public and mutable; cleared on reset so a pooled fighter keeps no reference to an earlier
     * target.
     */
    public LiveFighter lastTarget;

    /** What it is in the game (hero, pet, drone). */
    @Getter @Setter
    private FighterType fighterType;
    @Getter @Setter
    private String ownerId;

    @Getter @Setter
    private boolean left;
    @Getter @Setter
    private boolean boss;
    @Getter @Setter
    private boolean melee;
    @Getter @Setter
    private boolean ranged;

    /**
     * Subtracted from startPosition in getDistance, so a larger value means the fighter has
     * advanced further.
     */
    public float secondsWalked;

    /**
     * Remaining distance at or below which the fighter counts as arrived; see reachedDestination.
     */
    public float destination;

    public float startPosition;
    public float attackTimer;
    /** Hit flash: seconds remaining. */
    public float hitFlashTimer;

    /** Remaining stun in seconds. */
    public float stunTimer;

    /** Poison DOT stack count. */
    public int poisonStacks;
    /** Seconds until the next damage tick. */
    public float poisonIntervalTimer;
    /** Remaining poison duration in seconds. */
    public float poisonDuration;
    /** Base damage per stack per tick. */
    public float poisonReceiveDmg;

    /** Consecutive critical hits. */
    public int consecutiveCrits;

    @Getter @Setter
    private String dieAnimOverride;
    @Getter @Setter
    private String charSkin;
    @Getter @Setter
    private float visualScale = 1f;

    public enum FighterType {
        REGULAR,
        PET,
        DRONE
    }


    public String getSkinForSlot(MilitarySlot militarySlot) {
        return militarySkins.get(militarySlot);
    }

    @Override
    public void reset() {
        // Clears per-fight state for reuse from a pool. username, left and defaultGunId are left
        // untouched, and fighterType goes back to REGULAR rather than null.
        currHp = 0;

        id = null;

        rawStatMap.clear();
        finalStatMap.clear();
        fightData = null;
        statsDirty = true;
        militarySkins.clear();
        lastTarget = null;
        fighterType = FighterType.REGULAR;
        ownerId = null;

        targetable = true;

        melee = false;
        ranged = false;

        secondsWalked = 0;
        destination = 0;
        startPosition = 0;
        attackTimer = 0;
        hitFlashTimer = 0f;
        stunTimer = 0f;

        boss = false;

        dieAnimOverride = null;
        charSkin = null;
        visualScale = 1f;

        poisonStacks = 0;
        poisonIntervalTimer = 0f;
        poisonDuration = 0f;
        poisonReceiveDmg = 0f;

        consecutiveCrits = 0;
    }

    public void setCurrHp(float currHp) {
        this.currHp = currHp;
    }

    public float getStat(MStat stat) {
        return finalStatMap.getValue(stat);
    }

    public float getRawStat(MStat stat) {
        return rawStatMap.getValue(stat);
    }

    public boolean isRight() {
        return !left;
    }


    /**
     * Max HP comes from the raw map, not the final one, so it ignores any difference between final
     * and raw HP.
     */
    public float getMaxHp() {
        return rawStatMap.getValue(MStat.HP);
    }

    public boolean isDead() {
        // Zero HP counts as dead, so a freshly reset fighter (currHp 0) is dead until its HP is
        // set.
        return currHp <= 0;
    }

    public boolean notDead() {
        return !isDead();
    }

    public GunData getGunData() {
        // Uses defaultGunId when no weapon skin is equipped or the skin id has no data; otherwise
        // it resolves the skin's projectile id through getDataOrDefault.
        GunsRepository repo = GameData.get().getGunsRepository();
        String skinId = getSkinForSlot(MilitarySlot.WEAPON);
        if (skinId == null) {
            return repo.getProjectileData(defaultGunId);
        }

        MilitaryGearSkinData skinData = GameData.get().getSkin(skinId);
        if (skinData == null) {
            return repo.getProjectileData(defaultGunId);
        }
        return repo.getDataOrDefault(skinData.getProjectileId());
    }

    public String getMeleeAnim() {
        // Returns the melee skin's animation, or "real-time/slash" when no melee skin is equipped,
        // its data is missing, or it defines no animation.
        String skinId = getSkinForSlot(MilitarySlot.MELEE);
        if (skinId == null) {
            return "real-time/slash";
        } else {
            MilitaryGearSkinData skinData = GameData.get().getSkin(skinId);
            if (skinData == null) {
                return "real-time/slash";
            }
            if (skinData.getMeleeAnim() == null) {
                return "real-time/slash";
            }
            return skinData.getMeleeAnim();
        }
    }

    public boolean isStunned() {
        return stunTimer > 0f;
    }

    public boolean isPoisoned() {
        return poisonDuration > 0f;
    }

    public void setStat(MStat stat, float value) {
        rawStatMap.setValue(stat, value);
    }

    public float getDistance() {
        // Clamped at zero so walking past the start never gives a negative distance: startPosition
        // 10 with secondsWalked 12 gives 0.
        return Math.max(0, startPosition - secondsWalked);
    }

    public boolean reachedDestination() {
        // Arrival includes equality: a distance of 3 with a destination of 3 counts as reached.
        return getDistance() <= destination;
    }

    public float dst(LiveFighter other) {
        // Sum of both remaining distances: 4 and 6 give 10.
        return getDistance() + other.getDistance();
    }

    /** 0..1 strength for the hit flash overlay; peaks right after {@link #hitFlashTimer} is set, then fades. */
    public float getHitFlashAlpha() {
        // Full strength while at least 0.14 s remain, then a linear fade: 0.07 s left gives an
        // alpha of 0.5.
        return MathUtils.clamp(hitFlashTimer / 0.14f, 0f, 1f);
    }

    /** Ticks down {@link #hitFlashTimer}. */
    public void tickVisualState(float deltaSec) {
        // Clamped so the timer stays non-negative once the flash has ended.
        hitFlashTimer = Math.max(0f, hitFlashTimer - deltaSec);
    }

    @Override
    public boolean equals(Object o) {
        // Identity rests on id alone and requires the exact same class; two fighters with null ids
        // are equal, and hashCode returns 0 for both to stay consistent.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LiveFighter fighter = (LiveFighter) o;
        return Objects.equals(id, fighter.id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Returns the id, which is null after reset.
        return id;
    }
}
