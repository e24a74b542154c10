/*
 * Reads fight stats from XML attributes, each with a default when absent: hp, damage and agility
 * default to 1, the idle zombie count to 0 and the main character to "mason".
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.utils.XmlReader;
import lombok.Getter;

@Getter
public class FightData {
	private final float hp;
	private final float dmg;
	private final float agility;
    private int amountOfIdleZombies;
    private String mainChar;

	public FightData (XmlReader.Element xmlData) {
		this.hp = xmlData.getFloatAttribute("hp", 1f);
		this.dmg = xmlData.getFloatAttribute("dmg", 1f);
		this.agility = xmlData.getFloatAttribute("agility", 1f);
		this.amountOfIdleZombies = xmlData.getIntAttribute("idleZombieCount", 0);
		this.mainChar = xmlData.getAttribute("mainCharacter", "mason");

	}
}
