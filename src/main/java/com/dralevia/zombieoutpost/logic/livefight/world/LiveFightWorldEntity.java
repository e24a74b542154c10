/*
 * Poolable base that ties a logical 2D position, a scale and a rotation to a scene GameObject's
 * transform, and carries lifetime and attachment state. Subclasses assign gameObject. The position
 * lives in its own vector and reaches the transform only through syncGoPosition, which setPosition
 * calls. Setting a layer maps the RenderLayer name to a scene layer and applies it to any spine or
 * particle component present. reset clears the position, lifetime and attachment, but leaves the
 * GameObject, the scale and the rotation as they are.
 */
package com.dralevia.zombieoutpost.logic.livefight.world;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Pool;
import com.lorbenia.talos.runtime.RuntimeContext;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.SceneLayer;
import com.lorbenia.talos.runtime.scene.components.ParticleComponent;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

public class LiveFightWorldEntity implements Pool.Poolable {

    /**
     * Each constant's name is looked up as a scene layer name, so renaming a constant changes
     * which layer it resolves to.
     */
    public enum RenderLayer {
        Ground,
        Decoration,
        Default,
        UI,
        Misc
            ;
    }

    /**
     * Callers that change the returned vector in place must call syncGoPosition to move the
     * GameObject.
     */
    protected final Vector2 position = new Vector2();

    /**
     * Most accessors dereference this field, so a subclass must set it before they run.
     */
    protected GameObject gameObject;

    protected final LifeTimeComponent lifeTimeComponent = new LifeTimeComponent();
    protected final AttachComponent attachComponent = new AttachComponent();
    protected float scale;

    public GameObject getGameObject () {
        return gameObject;
    }

    public Vector2 getPosition () {
        return position;
    }

    public LifeTimeComponent getLifeTimeComponent () {
        return lifeTimeComponent;
    }

    public AttachComponent getAttachComponent () {
        return attachComponent;
    }

    public float getScale () {
        return scale;
    }

    public void setLayer (RenderLayer layer) {
        setLayer(gameObject, layer);
    }

    public void setLayer (GameObject gameObject, RenderLayer layer) {
        // Without a game object nothing happens; otherwise both component kinds get the same
        // layer, and any component that is absent is skipped.
        if (gameObject == null) return;

        SceneLayer sceneLayerByName = RuntimeContext.getInstance().getSceneData()
            .getSceneLayerByName(layer.name());

        SpineRendererComponent spineComponent = gameObject.getSpineComponent();
        if (spineComponent != null) {
            spineComponent.setSortingLayer(sceneLayerByName);
        }

        ParticleComponent particleComponent = gameObject.getParticleComponent();
        if (particleComponent != null) {
            particleComponent.setSortingLayer(sceneLayerByName);
        }
    }

    public void setPosition (float x, float y) {
        position.set(x, y);
        syncGoPosition();
    }

    public void syncGoPosition () {
        getTransformComponent().position.set(position.x, position.y);
    }

    public SpineRendererComponent getSpineRendererComponent () {
        return gameObject.getSpineComponent();
    }

    public TransformComponent getTransformComponent() {
        return gameObject.getTransformComponent();
    }

    @Override
    public void reset () {
        position.setZero();
        lifeTimeComponent.reset();
        attachComponent.reset();
    }

    /**
     * Untimed entities never expire; with a duration of 1.5 and ticks of 0.5, the call returns
     * true on the third tick.
     */
    public boolean tickLifeTime (float delta) {
        if (!lifeTimeComponent.isTimed()) return false;
        lifeTimeComponent.aliveSeconds += delta;
        return lifeTimeComponent.aliveSeconds >= lifeTimeComponent.getDuration();
    }

    /**
     * Keeps the field and the transform in step; writing the transform scale directly leaves
     * getScale stale.
     */
    public final void setScale (float scale) {
        this.scale = scale;
        getTransformComponent().scale.set(scale, scale);
    }

    public final void setRotation (float rotation) {
        getTransformComponent().rotation = rotation;
    }
}
