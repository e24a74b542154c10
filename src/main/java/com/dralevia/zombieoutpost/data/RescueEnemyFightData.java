/*
 * Builds fight input for a rescue enemy. Base stats come straight from XML, while title and visual
 * info are looked up by id in the game data. getBonusSkillAppliedStats layers the rescue system's
 * pending modifier onto a copy of the base stats, whereas generateFightData passes the base map
 * without any modifier.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.arena.IFightData;
import com.dralevia.zombieoutpost.data.game.FighterBonusSkillData;
import com.dralevia.zombieoutpost.data.game.FighterStatModifier;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.game.gamelogic.RescueSystem;
import com.dralevia.zombieoutpost.logic.fightboost.FightBoostTargetType;
import com.dralevia.zombieoutpost.logic.missions.MStat;

import java.util.Iterator;

/**
 * Rescue enemy built from XML: its id, avatar and fight-skip flag, plus base stats from the
 * fightData child.
 */
public class RescueEnemyFightData {
    private final String character;
    private final ObjectFloatMap<MStat> statMap = new ObjectFloatMap<>();
	private String avatar;
	private boolean fightSkipAllowed;

	public boolean isFightSkipAllowed() {
		return fightSkipAllowed;
	}

	public String getAvatar() {
		return avatar;
	}

	/**
	 * The element must have an id attribute and a fightData child. Each stat child must carry a
	 * val and a name that matches an MStat constant exactly, or valueOf throws. A repeated stat
	 * name keeps the later value.
	 */
	public RescueEnemyFightData(XmlReader.Element data) {
        this.character = data.getAttribute("id");
        this.avatar = data.getAttribute("avatar", null);
        this.fightSkipAllowed = data.getBooleanAttribute("fightSkipAllowed", false);

        Iterator<XmlReader.Element> statsIterator = data.getChildByName("fightData").getChildrenByName("stat").iterator();
        while (statsIterator.hasNext()) {
            XmlReader.Element stat = statsIterator.next();
            statMap.put(MStat.valueOf(stat.getAttribute("name")), stat.getFloat("val"));
        }
    }

    public String getCharacter() {
        return character;
    }

    public String getTitle() {
        return getEnemyInfo().getTitle();
    }

    /**
     * Looked up on every call rather than cached.
     */
    public RescueEnemyInfo getEnemyInfo() {
        return GameData.get().getRescueGameData().getEnemyVisualData(character);
    }

    public ObjectFloatMap<MStat> getDefaultStats() {
        return statMap;
    }

	/**
	 * Works on a copy so modifiers never change statMap. The copy is returned unchanged when there
	 * is no pending modifier or when its target is anything other than ENEMY. Otherwise each stat
	 * modifier is applied to it in list order.
	 */
	public ObjectFloatMap<MStat> getBonusSkillAppliedStats() {
		ObjectFloatMap<MStat> bonusSkillAppliedStats = new ObjectFloatMap<>();
		bonusSkillAppliedStats.putAll(statMap);

		RescueSystem rescueSystem = API.get(RescueSystem.class);
		FighterBonusSkillData nextFightModifier = rescueSystem.getNextFightModifier();
		if (nextFightModifier == null) {
			return bonusSkillAppliedStats;
		}
		if (nextFightModifier.getTarget() != FightBoostTargetType.ENEMY) {
			return bonusSkillAppliedStats;
		}

		for (FighterStatModifier modifier: nextFightModifier.getFighterStatModifiers()) {
			modifier.apply(bonusSkillAppliedStats);
		}
		return bonusSkillAppliedStats;
	}

	public IFightData generateFightData() {
		IFightData fightData = new IFightData();
		fightData.setCharacter(character);
		fightData.setAvatar(avatar);
		fightData.setDefaultStats(statMap);
		return fightData;
	}
}
