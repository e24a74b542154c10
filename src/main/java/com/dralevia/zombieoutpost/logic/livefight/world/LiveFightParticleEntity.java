/*
 * World entity that shows one pooled particle effect on the UI layer and tracks its age so a timed
 * effect can be ended. setEffect gives it an effect instance under a name, restarts it and points
 * the prefab's particle component at it. update only advances the age. reset restores the layer,
 * scale and rotation and clears the attachment.
 */
package com.dralevia.zombieoutpost.logic.livefight.world;

import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.game.gamelogic.Prefabs;
import com.lorbenia.talos.runtime.scene.components.ParticleComponent;
import com.lorbenia.talos.runtime.vfx.ParticleEffectInstance;

public class LiveFightParticleEntity extends LiveFightWorldEntity {

    /**
     * Default scale, set when the entity is built and again on every reset.
     */
    public static final float BASE_SCALE = 100f;
    protected ParticleEffectInstance effectInstance;
    private String effectName;

    public String getEffectName() {
        return effectName;
    }

    public ParticleEffectInstance getEffectInstance() {
        return effectInstance;
    }

    public LiveFightParticleEntity() {
        Prefabs prefabs = API.get(Prefabs.class);
        // The prefab is fetched under a fixed name; setEffect later gives its particle component
        // the effect to show.
        gameObject = prefabs.obtainVfxPrefab("vfx-regen");
        setLayer(RenderLayer.UI);
        setScale(BASE_SCALE);
    }

    @Override
    public void reset() {
        super.reset();

        attachComponent.reset();
        setLayer(RenderLayer.UI);
        setScale(BASE_SCALE);
        setRotation(0f);
    }

    public void update(float delta) {
        lifeTimeComponent.aliveSeconds += delta;
    }

    public void setEffect(String effectName, ParticleEffectInstance instance, float duration) {
        // Setting the duration also sets the age back to 0, so a reused entity counts from the
        // start; a duration of 0 means untimed.
        lifeTimeComponent.setDuration(duration);
        this.effectName = effectName;
        effectInstance = instance;
        // Restarting and resetting the scope clear the state left from this instance's last use
        // before it is shown.
        effectInstance.restart();
        effectInstance.getScope().reset();
        gameObject.getComponent(ParticleComponent.class).setEffectRef(effectInstance);
    }
}
