/*
 * Renders scene objects using its own Spine and particle component renderers, which can switch
 * premultiplied alpha, alongside a stock sprite renderer. Each create method stores the renderer
 * it returns in a field so that setPMA can reach it later. setPMA reads all three fields, so it
 * relies on the create methods having run first. The constructor turns premultiplied alpha on.
 */
package com.dralevia.engine.talos;

import com.lorbenia.talos.runtime.scene.GameObjectRenderer;
import com.lorbenia.talos.runtime.scene.components.ParticleComponent;
import com.lorbenia.talos.runtime.scene.components.SpineRendererComponent;
import com.lorbenia.talos.runtime.scene.components.SpriteRendererComponent;
import com.lorbenia.talos.runtime.scene.render.ComponentRenderer;
import com.lorbenia.talos.runtime.scene.render.SpriteComponentRenderer;
import com.lorbenia.talos.runtime.vfx.serialization.BaseVFXProjectData;

public class GameObjectRendererPMA extends GameObjectRenderer {

    private ParticleComponentRendererWithPMA<BaseVFXProjectData> particleComponentRendererWithPMA;
    private SpineComponentRendererWithPMA spineComponentRendererWithPMA;
    private SpriteComponentRenderer spriteComponentRenderer;

    public GameObjectRendererPMA() {
        setPMA(true);
    }

    @Override
    protected ComponentRenderer<SpineRendererComponent> createSpineRenderer() {
        spineComponentRendererWithPMA = new SpineComponentRendererWithPMA(this);
        return spineComponentRendererWithPMA;
    }

    @Override
    protected ComponentRenderer<ParticleComponent<?>> createParticleRenderer() {
        particleComponentRendererWithPMA = new ParticleComponentRendererWithPMA<>(this);
        return particleComponentRendererWithPMA;
    }

    @Override
    protected ComponentRenderer<SpriteRendererComponent> createSpriteRenderer() {
        spriteComponentRenderer = new SpriteComponentRenderer(this);
        return spriteComponentRenderer;
    }

    /**
     * Pushes the flag into the stored component renderers. A renderer field that a create method
     * has not yet filled throws a NullPointerException here.
     */
    public void setPMA(boolean isPMA) {
        particleComponentRendererWithPMA.setPMA(isPMA);
        spineComponentRendererWithPMA.setPMA(isPMA);
        spriteComponentRenderer.setPMA(true);
    }
}
