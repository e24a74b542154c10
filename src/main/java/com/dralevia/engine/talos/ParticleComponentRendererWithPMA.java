/*
 * Draws a game object's particle effect with one shared sprite-batch particle renderer. The frame
 * delta from update is kept and used by render. A broken asset draws a placeholder instead. A
 * missing descriptor draws nothing. The effect instance is created once per component, cached on
 * it, and then moved to the object's world transform each frame.
 */
package com.dralevia.engine.talos;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonBatch;
import com.lorbenia.talos.runtime.assets.GameAsset;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.GameObjectRenderer;
import com.lorbenia.talos.runtime.scene.components.ParticleComponent;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;
import com.lorbenia.talos.runtime.scene.render.ComponentRenderer;
import com.lorbenia.talos.runtime.vfx.ParticleEffectDescriptor;
import com.lorbenia.talos.runtime.vfx.ParticleEffectInstance;
import com.lorbenia.talos.runtime.vfx.render.SpriteBatchParticleRenderer;
import com.lorbenia.talos.runtime.vfx.serialization.BaseVFXProjectData;

public class ParticleComponentRendererWithPMA<T extends BaseVFXProjectData> extends ComponentRenderer<ParticleComponent<?>> {

    /**
     * This one renderer is reused for every particle component drawn. Each render call resets its
     * camera and batch before drawing.
     */
    private final SpriteBatchParticleRenderer renderer = new SpriteBatchParticleRenderer();
    /**
     * Holds the most recent delta from update, which render uses to advance the effect. It is
     * shared across all components, so render uses whatever update stored last.
     */
    private float delta;

    public ParticleComponentRendererWithPMA(GameObjectRenderer gameObjectRenderer) {
        super(gameObjectRenderer);
    }

    public void setPMA(boolean isPMA) {
        renderer.setPMA(isPMA);
    }

    @Override
    public void update(GameObject gameObject, ParticleComponent<?> component, float delta) {
        super.update(gameObject, component, delta);
        this.delta = delta;
    }

    @Override
    public void render(Batch targetBatch, Camera camera, GameObject gameObject, ParticleComponent<?> component) {
        renderer.setCamera(camera);
        // The cast throws ClassCastException unless the target batch is a PolygonBatch.
        renderer.setBatch((PolygonBatch) targetBatch);

        TransformComponent transformComponent = gameObject.getTransformComponent();

        // The effect data is read from the game object's own particle component, not from the
        // component argument.
        ParticleComponent<T> particleComponent = gameObject.getParticleComponent();

        GameAsset<T> gameAsset = particleComponent.gameAsset;
        if (gameAsset.isBroken()) {
            GameObjectRenderer.renderBrokenComponent(targetBatch, gameObject, transformComponent);
            return;
        }
        T vfxProjectData = gameAsset.getResource();
        ParticleEffectDescriptor descriptor = vfxProjectData.getDescriptorSupplier().get();
        if (descriptor == null) return;
        ParticleEffectInstance particleEffectInstance = particleComponent.getEffectRef();
        // The instance is created on the first render and stored on the component, so later frames
        // reuse it and keep its particle state.
        if (particleEffectInstance == null) {
            particleEffectInstance = descriptor.createEffectInstance();
            particleComponent.setEffectRef(particleEffectInstance);
        }

        particleEffectInstance.setWorldRotation(transformComponent.worldRotation);
        particleEffectInstance.setWorldScale(transformComponent.worldScale);
        // The position is 2D, so z is always 0. Rotation, scale and position are copied every
        // frame, so a moving object drags its effect along.
        particleEffectInstance.setPosition(transformComponent.worldPosition.x, transformComponent.worldPosition.y, 0);

        // With skip-updates set, the effect is still drawn but frozen at its current state.
        if (!gameObjectRenderer.isSkipUpdates()) {
            particleEffectInstance.update(this.delta);
        }

        renderer.render(particleEffectInstance);
    }
}
