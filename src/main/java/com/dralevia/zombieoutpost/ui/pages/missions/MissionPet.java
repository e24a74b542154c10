/*
 * Gives a mission pet its combat movement: a dash toward the target, a knockback on the enemy, and
 * a run back home. Both attack methods first store the return point in initialPositionCached. They
 * then run most of the way to the target and, on arrival, play the secondary attack, post an audio
 * event, call the caller's callback, and push the enemy. performRunBackAnim later runs back to
 * that cached point with the sprite mirrored. Dash and return speeds are multiplied by the world's
 * time-scale multiplier.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.math.Vector2;
import com.esotericsoftware.spine.AnimationState;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.logic.worlds.AMissionWorld;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

public class MissionPet extends MissionCharacter {
    public MissionPet(String skeleName, String skinName, AMissionWorld missionWorld, boolean addToContainer, String missionWorldEntityName) {
        super(skeleName, skinName, missionWorld, addToContainer, missionWorldEntityName);

        // The skin is applied here because setupSkele is overridden to do nothing.
        spineRendererComponent.setAndUpdateSkin(skinName);
        // Baseline speed for the walk animation: a moveSpeed of 600 plays the walk at twice normal
        // speed.
        referenceSpeed = 300;
    }

    @Override
    protected void setupSkele(String skeleName) {
        // no skeleton setup
    }

    @Override
    protected void setWalkingAnimation() {
        spineRendererComponent.animationState.clearTracks();
        spineRendererComponent.animationState.setAnimation(0, "walk", true);

        ((AnimationState.TrackEntry) animationState.getTracks().get(0)).setTimeScale(moveSpeed / referenceSpeed);
    }

    @Override
    public String getAttackAnimation() {
        return "hit";
    }

    @Override
    public String getSecondaryAttackAnim() {
        return "hit";
    }

    @Override
    public void performRunBackAnim(Runnable onComplete) {
        TransformComponent transformComponent = go.getComponent(TransformComponent.class);
        // Negating scale.x mirrors the sprite so it faces home; the completion runnable negates it
        // again to restore the original facing.
        transformComponent.scale.x *=-1;
        runTo(initialPositionCached.x , initialPositionCached.y , missionWorld.getTimeScaleMultiplier() * 800, new Runnable() {
            @Override
            public void run() {
                transformComponent.scale.x *= -1;
                onComplete.run();
            }
        });
    }

    @Override
    public void performMeleeAttackAnim(Vector2 attackCachePosition, Vector2 pos, MissionFighter enemy, Runnable onComplete) {
        // The return point is the fighter's position minus its preferred offset;
        // performRunBackAnim later runs to it.
        initialPositionCached.set(pos);
        initialPositionCached.sub(getPreferredOffset());

        // The run target is pulled back to 90% of the way from pos: with pos (0,0) and a target of
        // (100,0) the pet stops at (90,0).
        tmp.set(attackCachePosition).sub(pos);
        float frac = 0.9f;
        tmp.scl(frac);
        attackCachePosition.set(tmp).add(pos);


        runTo(attackCachePosition.x, attackCachePosition.y, missionWorld.getTimeScaleMultiplier() * 1400, new Runnable() {
            @Override
            public void run() {
                secondaryAttack();

                if(isSoundEnabled()) {
                    AudioManager.controller().postGlobalEvent(2503238777L);
                }

                onComplete.run();

                // Knockback direction is the unit vector from pos to the stop point, scaled to
                // 1500; a dash along +x gives an offset velocity of (1500, 0) plus an upward z of
                // 700, which the enemy's update turns into a hop.
                tmp.set(attackCachePosition).sub(pos).nor().scl(1500);
                enemy.positionalOffsetVelocity.set(tmp.x, tmp.y, 700);

            }
        });
    }

    @Override
    public void performAttackAnim(Vector2 attackCachePosition, Vector2 pos, MissionFighter enemy, Runnable onComplete) {
        initialPositionCached.set(pos);
        initialPositionCached.sub(getPreferredOffset());

        // Same 90% shortening as in the melee attack, written as one chain through tmp.
        attackCachePosition.set(tmp.set(attackCachePosition).sub(pos).scl(0.9f)).add(pos);


        runTo(attackCachePosition.x, attackCachePosition.y, missionWorld.getTimeScaleMultiplier() * 1400, () -> {
            secondaryAttack();

            AudioManager.controller().postGlobalEvent(2503238777L);

            onComplete.run();

            tmp.set(attackCachePosition).sub(pos).nor().scl(1500);
            enemy.positionalOffsetVelocity.set(tmp.x, tmp.y, 700);

        });
    }
}
