/*
 * Reads one pet rarity's numbers from an XML element in the constructor: attack chance, gain per
 * upgrade, upgrade cap, base HP and base ATK. Lombok @Data provides accessors.
 */
package com.dralevia.zombieoutpost.data.missions;

import com.badlogic.gdx.utils.XmlReader;

import lombok.Data;

@Data
public class PetRarityConfigData {
    private float valuePerUpgrade;

    private float chanceToAttack;

    private float baseHP;

    private float baseATK;

    private int maxUpgradeLevel;

    public PetRarityConfigData(XmlReader.Element data) {
        // getFloatAttribute without a default throws when the attribute is missing, so each of
        // these values is required.
        this.chanceToAttack = data.getFloatAttribute("chanceToAttack");
        this.valuePerUpgrade = data.getFloatAttribute("valuePerUpgrade");
        // Unlike the attribute-only reads around it, libGDX getInt accepts either an attribute or
        // a child element's text, and throws if neither exists.
        this.maxUpgradeLevel = data.getInt("maxUpgradeLevel");
        this.baseHP = data.getFloatAttribute("HP");
        this.baseATK = data.getFloatAttribute("ATK");
    }
}
