/*
 * A Spine character fighter built on a CharacterGOWrapper game object. It maps fight actions onto
 * three tracks: movement loops on 0, one-shot attacks on 1 and hit reactions on 2, so an attack or
 * a hit plays over a walk or a run. The muzzle and main bones are resolved once, at construction.
 * Attack animation names come from the bound LiveFighter, and attacks are skipped when none is
 * bound. reset restores the base scale, clears tracks and effects, and returns the skeleton to its
 * setup pose for pool reuse.
 */
package com.dralevia.zombieoutpost.logic.livefight.world;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.utils.CharacterGOWrapper;

public class LiveFighterCharacterEntity extends LiveFighterEntity {

    /**
     * The scale applied by reset.
     */
    public static final float BASE_SCALE = 100f;

    private static final String WALK = "real-time/walk";
    private static final String IDLE = "real-time/idle";
    public static final String MELEE_SLASH = "real-time/slash";
    public static final String MELEE_BLUNT = "real-time/blunt";
    public static final String RANGED_DEFAULT = "real-time/ranged-default";
    private static final String RUN = "real-time/run";
    private static final String FLEE_CRY = "real-time/flee-1";
    public static final String FLEE_TAUNT = "real-time/flee-2";
    public static final String FLEE_TEASE = "real-time/zombie-taunt";
    private static final String GET_HIT = "real-time/get-hit";
    private static final String DIZZY = "dizzy";

    private static final int MOVE_TRACK_INDEX = 0;
    private static final int ATTACK_TRACK_INDEX = 1;
    private static final int GET_HIT_TRACK_INDEX = 2;

    /**
     * Owns the character GameObject, which is kept and reused across pool cycles.
     */
    private CharacterGOWrapper characterGOWrapper = new CharacterGOWrapper();
    private Bone gunPositionBone;
    private Bone mainBone;

    public CharacterGOWrapper getCharacterGOWrapper () {
        return characterGOWrapper;
    }

    @Override
    public Bone getGunPositionBone () {
        return gunPositionBone;
    }

    @Override
    public Bone getMainBone () {
        return mainBone;
    }

    public LiveFighterCharacterEntity () {
        gameObject = characterGOWrapper.getCharacterGO();
        animationState = gameObject.getSpineComponent().animationState;
        // At this point the inherited scale field still holds its default of 0, so the transform
        // scale is 0 until reset or setScale applies a real value.
        gameObject.getTransformComponent().scale.set(scale, scale);

        Skeleton skeleton = characterGOWrapper.getSpineComponent().skeleton;
        // findBone returns null when a name is absent, and the bone getters then return null.
        gunPositionBone = skeleton.findBone("muzzle-muzzle0000");
        mainBone = skeleton.findBone("main");
    }

    @Override
    public void reset () {
        super.reset();
        setScale(BASE_SCALE);
        characterGOWrapper.resetEffects();
        // Clearing the tracks alone leaves the last applied pose on the bones, so the setup pose
        // is restored afterwards.
        animationState.clearTracks();
        getSpineRendererComponent().skeleton.setToSetupPose();
    }

    @Override
    public void playRangedAttack () {
        super.playRangedAttack();
        LiveFighter liveFighter = getLiveFighter();
        if (liveFighter == null) return;
        String shootAnim = liveFighter.getGunData().getShootAnim();
        animationState.setAnimation(ATTACK_TRACK_INDEX, shootAnim, false);
        // The queued empty animation ends the attack track once the shot finishes, leaving
        // movement on track 0 visible.
        animationState.addEmptyAnimation(ATTACK_TRACK_INDEX, 0, 0);
    }

    @Override
    public void playMeleeWindup () {
        super.playMeleeWindup();
        LiveFighter liveFighter = getLiveFighter();
        if (liveFighter == null) return;
        String meleeAnim = liveFighter.getMeleeAnim();
        // The melee animation name comes from the fighter, not from the MELEE_* constants.
        animationState.setAnimation(ATTACK_TRACK_INDEX, meleeAnim, false);
        animationState.addEmptyAnimation(ATTACK_TRACK_INDEX, 0, 0);
    }

    @Override
    public void playRunning () {
        super.playRunning();
        animationState.setAnimation(MOVE_TRACK_INDEX, RUN, true);
    }

    @Override
    public void playWalking () {
        super.playWalking();
        animationState.setAnimation(MOVE_TRACK_INDEX, WALK, true);
    }

    @Override
    public void playIdle () {
        super.playIdle();
        animationState.setAnimation(MOVE_TRACK_INDEX, IDLE, true);
    }

    @Override
    public void playGetHit () {
        super.playGetHit();
        animationState.setAnimation(GET_HIT_TRACK_INDEX, GET_HIT, false);
        // Same pattern as for attacks, but the hit reaction mixes out over 0.1 s.
        animationState.addEmptyAnimation(GET_HIT_TRACK_INDEX, 0.1f, 0);
    }

    @Override
    public void playGetStunned () {
        super.playGetStunned();
        // Dizzy replaces the movement loop on track 0, so the next idle, walk or run call ends the
        // stun animation.
        animationState.setAnimation(MOVE_TRACK_INDEX, DIZZY, true);
    }
}
