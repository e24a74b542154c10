/*
 * Builds a list of fighter bonus skills, one per "fighterSkill" child of the given XML element, in
 * document order. The getter returns the live list itself.
 */
package com.dralevia.zombieoutpost.data.game;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;

public class FightBonusSkillsGameData {


    private final Array<FighterBonusSkillData> fighterModifiers = new Array<>();


    public FightBonusSkillsGameData(XmlReader.Element xml) {
        fighterModifiers.clear();

        Array<XmlReader.Element> fighterSkills = xml.getChildrenByName("fighterSkill");
        for (XmlReader.Element fighterSkillElement : fighterSkills) {
            FighterBonusSkillData e = new FighterBonusSkillData(fighterSkillElement);
            fighterModifiers.add(e);
        }
    }

    public Array<FighterBonusSkillData> getFighterModifiers () {
        return fighterModifiers;
    }
}
