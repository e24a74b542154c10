/*
 * Records what an entity is pinned to, either another world entity or a Spine bone, and reports
 * where that target is now. It is poolable, so reset clears the link, the attached flag and the
 * offset before the object is reused.
 */
package com.dralevia.zombieoutpost.logic.livefight.world;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pool;
import com.esotericsoftware.spine.Bone;

import lombok.Getter;

public class AttachComponent implements Pool.Poolable {

    @Getter
    private boolean attached;
    private LiveFightWorldEntity attachedToEntity;
    private Bone attachedToBone;
    @Getter
    private Vector2 offset = new Vector2();

    /**
     * Scratch vector that getAttachPosition returns every time, so each call overwrites the value
     * a caller got from the call before.
     */
    private final Vector2 t2 = new Vector2();
    public Vector2 getAttachPosition() {
        // An entity target wins over a bone when both are set; with neither set the result is
        // (0,0).
        if(attachedToEntity != null) {
            t2.set(attachedToEntity.getPosition());
            return t2;
        } else if(attachedToBone != null) {
            t2.set(attachedToBone.getWorldX(), attachedToBone.getWorldY());
            return t2;
        }
        return t2.setZero();
    }

    public void attach(LiveFightWorldEntity entity) {
        this.attached = true;
        this.attachedToEntity = entity;
    }
    public void attach(Bone bone) {
        this.attached = true;
        this.attachedToBone = bone;
    }

    @Override
    public void reset() {
        attached = false;
        attachedToEntity = null;
        attachedToBone = null;
        offset.setZero();
    }
}
