/*
 * Abstract base for Spine-driven fighters. It links each fighter to its LiveFighter data, HP bar
 * and name label, and holds its spawn point, destination and move speed. The play methods are
 * empty hooks that subclasses fill in per track. playAnimation queues a named animation on track
 * 0. reset restores the default speed and unbinds the fighter and the HP bar.
 */
package com.dralevia.zombieoutpost.logic.livefight.world;

import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Bone;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.ui.pages.missions.HPBarWidget;

public abstract class LiveFighterEntity extends LiveFightWorldEntity {

    public static final float DEFAULT_MOVE_SPEED = 170;

    /**
     * Assigned by subclass constructors; playAnimation dereferences it.
     */
    protected AnimationState animationState;
    private LiveFighter liveFighter;
    private HPBarWidget hpBarWidget;
    private ILabel usernameLabel;
    /**
     * Both vectors are returned by reference for callers to set in place, and reset does not clear
     * either of them.
     */
    protected final Vector2 spawnPosition = new Vector2();
    protected final Vector2 destination = new Vector2();
    private float moveSpeed = DEFAULT_MOVE_SPEED;

    public LiveFighter getLiveFighter () {
        return liveFighter;
    }

    public void setLiveFighter (LiveFighter liveFighter) {
        this.liveFighter = liveFighter;
    }

    public HPBarWidget getHpBarWidget () {
        return hpBarWidget;
    }

    public void setHpBarWidget (HPBarWidget hpBarWidget) {
        this.hpBarWidget = hpBarWidget;
    }

    public ILabel getUsernameLabel () {
        return usernameLabel;
    }

    public void setUsernameLabel (ILabel usernameLabel) {
        this.usernameLabel = usernameLabel;
    }

    public Vector2 getSpawnPosition () {
        return spawnPosition;
    }

    public Vector2 getDestination () {
        return destination;
    }

    public float getMoveSpeed () {
        return moveSpeed;
    }

    public void setMoveSpeed (float moveSpeed) {
        this.moveSpeed = moveSpeed;
    }

    /**
     * The hooks are empty so that subclasses override only the actions they animate.
     */
    public void playMeleeWindup () {

    }

    public void playMeleeAttack () {

    }

    public void playRangedAttack () {

    }

    public void playRunning () {

    }

    public void playWalking () {

    }

    public void playIdle () {

    }

    public void playGetHit () {

    }

    public void playAnimation (String animationName) {
        playAnimation(animationName, 0);
    }

    /**
     * Queues behind the entries already on track 0 rather than replacing them; an unknown name is
     * ignored without a warning.
     */
    public void playAnimation (String animationName, float delay) {
        Animation animation = findAnimation(animationName);
        if (animation != null) animationState.addAnimation(0, animation, false, delay);
    }

    public Animation findAnimation (String animation) {
        return getSpineRendererComponent().skeleton.getData().findAnimation(animation);
    }

    public void playGetStunned () {

    }


    @Override
    public void reset () {
        super.reset();
        moveSpeed = DEFAULT_MOVE_SPEED;
        // The username label is not cleared here and survives a pool cycle.
        liveFighter = null;
        hpBarWidget = null;
    }

    public abstract Bone getGunPositionBone ();

    /**
     * The base HP bar offset; the pet subclass returns 140 instead.
     */
    public float getHpBarOffset () {
        return 220;
    }

    public abstract Bone getMainBone ();
}
