/*
 * Pooled handle for one sound-engine game object, tracking its numeric ID, a reference name and
 * whether it is registered. AudioController sets the ID and flag through registered and
 * unregistered. reset and resetNotToPool throw while the object is registered, so it must be
 * unregistered before it is freed.
 */
package com.dralevia.engine.audio;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.engine.api.API;

public class AKGameObject implements Pool.Poolable{

    boolean registered;
    /**
     * -1 means no ID yet, and AudioController then assigns its next rolling ID. reset leaves the
     * ID in place, so a reused object registers again under its old ID.
     */
    long akGameObjectID = -1;
    private String referenceName;

    public long getAkGameObjectID() {
        return akGameObjectID;
    }

    AKGameObject() {

    }

    AKGameObject(String referenceName) {
        this.referenceName = referenceName;
    }

    public boolean isRegistered() {
        return registered;
    }

    public String getReferenceName() {
        return referenceName;
    }

    public AKGameObject setReferenceName(String referenceName) {
        this.referenceName = referenceName;
        return this;
    }

    public void registered(long akGameObjectID) {
        this.akGameObjectID = akGameObjectID;
        registered = true;
    }

    public void unregistered() {
        registered = false;
    }

    public void updatePosition(float x, float y, float z) {
        AudioController audioController = API.get(AudioController.class);
        audioController.setPosition(this, x, y, z);
    }

    @Override
    public void reset() {

        if (registered) {
            throw new GdxRuntimeException("Freeing before unregister");
        }
        referenceName = null;
    }

    public void resetNotToPool() {
        if (registered) {
            throw new GdxRuntimeException("Freeing before unregister");
        }
    }
}
