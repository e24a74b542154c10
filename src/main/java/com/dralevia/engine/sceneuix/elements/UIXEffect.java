/*
 * Particle effect element that loads its effect from the src attribute and, when a preheat is
 * given, advances it beforehand so it appears already running.
 */
package com.dralevia.engine.sceneuix.elements;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.logic.ParticleActor;
import com.dralevia.engine.sceneuix.UIXElement;
import com.dralevia.engine.sceneuix.UIXException;
import com.dralevia.engine.sceneuix.UIXScene;
import com.lorbenia.talos.runtime.vfx.ParticleEffectInstance;

public class UIXEffect extends ParticleActor implements UIXElement<UIXEffect> {

    @Override
    public void initFromXML(UIXScene scene, XmlReader.Element element) throws UIXException {
        String src = element.getAttribute("src");

        setFrom(src);
        if (element.hasAttribute("preheat")) {
            float preheat = element.getFloatAttribute("preheat", 5);

            // warmup
            ParticleEffectInstance particleEffectInstance = getParticleEffectInstance();

            // Advances in fixed 0.1 second updates until the preheat time is reached, e.g. preheat
            // 0.25 runs three updates.
            float sim = 0;
            while (sim < preheat) {
                particleEffectInstance.update(0.1f);
                sim += 0.1f;
            }
        }
    }

    @Override
    public UIXEffect view() {
        return this;
    }
}
