/*
 * Perk data that also reads a duration from its XML element and resolves its icon from the
 * inherited iconOverride path.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.resources.Resources;

import lombok.Getter;

public class TimedPerkData extends PerkData {

    @Getter
    private final float duration;

    public TimedPerkData(XmlReader.Element xml, int i) {
        super(xml, i);
        // getFloatAttribute with no default throws if "duration" is absent, so every timed perk
        // element must carry it.
        duration = this.xml.getFloatAttribute("duration");
    }

    public Drawable getIcon() {
        return Resources.getDrawable(iconOverride);
    }
}
