/*
 * Base for cosmetic items parsed from XML. It reads the required name and title, a rarity that
 * defaults to common, and a target built by a factory from the name and the target attribute.
 * Subclasses decide unlock state, and items sort by rarity.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.zombieoutpost.data.game.URSData;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import lombok.Getter;

import java.util.Locale;

public abstract class CosmeticsItemData implements Comparable<CosmeticsItemData> {
    @Getter
    private final String name;
    private final URSData.ATargetDataInstance target;
    @Getter
    private final String title;
    @Getter
    private final PeacefulRarity rarity;

    public CosmeticsItemData(XmlReader.Element data) {
        this.name = data.getAttribute("name");
        this.target = URSData.TargetDataInstanceFactory.createTargetDataInstance(name, data.getAttribute("target", ""));
        this.title = data.getAttribute("title");
        this.rarity = PeacefulRarity.valueOf(data.getAttribute("rarity", "common").toUpperCase(Locale.ENGLISH));
    }

    public abstract boolean isUnlocked();

    public boolean hasTarget() {
        return target != null;
    }

    public URSData.ATargetDataInstance getTarget () {
        return this.target;
    }

    @Override
    public int compareTo(CosmeticsItemData other) {
        if (other == null) {
            throw new NullPointerException("other is marked non-null but is null");
        }
        return this.getRarity().compareTo(other.getRarity());
    }
}
