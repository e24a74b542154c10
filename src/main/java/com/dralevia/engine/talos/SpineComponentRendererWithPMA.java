/*
 * Poses and draws Spine skeletons from a game object's transform. update places, scales and
 * rotates the skeleton, advances and applies the animation unless updates are skipped, and then
 * recomputes world transforms. render copies the final color and draws, or draws a placeholder
 * when the resource is broken. setPMA sets the local flag and the skeleton renderer's
 * premultiplied-alpha mode together.
 */
package com.dralevia.engine.talos;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.esotericsoftware.spine.CustomSkeletonRenderer;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.GameObjectRenderer;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;
import com.lorbenia.talos.runtime.scene.render.ComponentRenderer;

public class SpineComponentRendererWithPMA extends ComponentRenderer<SpineRendererComponent> {

    /**
     * One skeleton renderer is shared by every Spine component this instance draws.
     */
    private final CustomSkeletonRenderer skeletonRenderer = new CustomSkeletonRenderer();
    /**
     * Mirrors the premultiplied-alpha setting so render knows whether to restore standard blending
     * after drawing.
     */
    private boolean pma;

    public SpineComponentRendererWithPMA(GameObjectRenderer gameObjectRenderer) {
        super(gameObjectRenderer);
    }

    @Override
    public void update(GameObject gameObject, SpineRendererComponent component, float delta) {
        TransformComponent transformComponent = gameObject.getTransformComponent();

        component.skeleton.setPosition(transformComponent.worldPosition.x, transformComponent.worldPosition.y);
        // The world scale is multiplied by the component's own scale. For example, a world scale
        // of 2 and a component scale of 0.5 give a skeleton scale of 1.
        component.skeleton.setScale(transformComponent.worldScale.x * component.scale, transformComponent.worldScale.y * component.scale);
        // The transform's rotation goes onto the root bone, so it turns the whole skeleton.
        component.skeleton.getRootBone().setRotation(transformComponent.worldRotation);

        if (!gameObjectRenderer.isSkipUpdates()) {
            component.animationState.update(delta);
            component.animationState.apply(component.skeleton);
        }
        // This runs even when updates are skipped, so a moved or rescaled object still repositions
        // its frozen pose.
        component.skeleton.updateWorldTransform();
    }

    @Override
    public void render(Batch targetBatch, Camera camera, GameObject gameObject, SpineRendererComponent component) {
        TransformComponent transformComponent = gameObject.getTransformComponent();
        SpineRendererComponent spineComponent = gameObject.getSpineComponent();

        if (component.getGameResource().isBroken()) {
            GameObjectRenderer.renderBrokenComponent(targetBatch, gameObject, transformComponent);
            return;
        }

        // The component's final color is copied into the skeleton before every draw, so tint
        // changes show up on the next frame.
        spineComponent.skeleton.getColor().set(spineComponent.finalColor);
        skeletonRenderer.draw(targetBatch, spineComponent.skeleton);
        // Without premultiplied alpha, the batch is reset to standard alpha blending after the
        // skeleton draws. This keeps the draws that follow on ordinary blending.
        if (!pma) {
            targetBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        }
    }

    public void setPMA(boolean pma) {
        this.pma = pma;
        skeletonRenderer.setPremultipliedAlpha(pma);
    }
}
