/*
 * A deprecated fight bonus skill read from XML, holding a title, a target type and the stat
 * modifiers from its "statModifier" children. The description attribute is a localization
 * template. It is formatted lazily on the first getDescription call using the absolute delta
 * percentage of the first modifier, and the result is cached.
 */
package com.dralevia.zombieoutpost.data.game;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.logic.fightboost.FightBoostTargetType;

@Deprecated
public class FighterBonusSkillData {

    private final String title;
    private final FightBoostTargetType target;

    private final Array<FighterStatModifier> fighterStatModifiers = new Array<>();

    private final String description;
    private String formattedDescription;

    public String getTitle () {
        return title;
    }

    public FightBoostTargetType getTarget () {
        return target;
    }

    public FighterBonusSkillData (XmlReader.Element xml) {
        title = xml.getAttribute("title");

        description = xml.getAttribute("description");

        // The target string is resolved through FightBoostTargetType.fromId.
        target = FightBoostTargetType.fromId(xml.getAttribute("target"));

        fighterStatModifiers.clear();

        Array<XmlReader.Element> statModifiers = xml.getChildrenByName("statModifier");
        for (XmlReader.Element statModifierElement : statModifiers) {
            FighterStatModifier e = new FighterStatModifier(statModifierElement);
            fighterStatModifiers.add(e);
        }
    }

    public Array<FighterStatModifier> getFighterStatModifiers () {
        return fighterStatModifiers;
    }

    public String getDescription () {
        // Formatted only once, so later localization changes are not reflected in the cached text.
        if (formattedDescription == null) {
            formattedDescription = generateFormattedDescription().toString();
        }
        return formattedDescription;
    }

    private CharSequence generateFormattedDescription() {
        Localization localization = API.get(Localization.class);

        // Array.first throws when there are no statModifier children. The sign is dropped, so a
        // delta of -15 is passed to simplifyFloat as 15.
        String percent = MiscUtils.simplifyFloat(Math.abs(fighterStatModifiers.first().getDeltaPercent()));

        return localization.format(description, percent);
    }

}
