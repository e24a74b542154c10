/*
 * Loads the main quest list from the location resources XML. Quests are numbered from 1 in
 * document order and stored both in a list and in a map keyed by name. The level lookups cast
 * every quest to MainGameQuest and assume the list is sorted by ascending global level, since
 * their scans stop at the first quest above the requested level. load appends without clearing, so
 * it is meant to run once.
 */
package com.dralevia.zombieoutpost.data.game;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.logic.quests.AQuest;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.logic.quests.MainGameQuest;
import com.dralevia.zombieoutpost.resources.main.LocationResources;

public class MainGameQuestsGameData {

    protected final Array<AQuest> quests = new Array<>();
    protected final ObjectMap<String, AQuest> questsMap = new ObjectMap<>();

    public Array<AQuest> getQuests() {
        return quests;
    }

    public ObjectMap<String, AQuest> getQuestsMap () {
        return questsMap;
    }

    public void load() {
        LocationResources locationResources = API.get(LocationResources.class);
        XmlReader xmlReader = new XmlReader();
        XmlReader.Element xml = xmlReader.parse(locationResources.getMainQuestsHandle());

        Array<XmlReader.Element> questElements = xml.getChildrenByName("quest");

        // Serial numbers are 1-based and follow document order, so the third quest gets 3.
        int serialNumber = 1;

        for (XmlReader.Element questElement : questElements) {
            AQuest quest = AQuest.generateFor(questElement);
            quest.setSerialNumber(serialNumber);
            quests.add(quest);
            // With duplicate names both quests stay in the list, but the map keeps only the later
            // one.
            questsMap.put(quest.getName(), quest);
            serialNumber++;
        }

    }

    /**
     * Returns the quest right after the first one with this name; returns null if the name is
     * absent or belongs to the last quest.
     */
    public AQuest getNextQuest(String name) {
        boolean found = false;
        for (AQuest quest : quests) {
            if (found) {
                return quest;
            }
            if (quest.getName().equals(name)) {
                found = true;
            }
        }
        return null;
    }

    public AQuest getLevelFirstQuest(int level) {
        for (AQuest quest : quests) {
            // The cast throws ClassCastException if a loaded quest is not a MainGameQuest.
            if (((MainGameQuest)quest).getGlobalLevel() == level) {
                return quest;
            }
        }

        return null;
    }

    /**
     * Appends to the caller's buffer without clearing it, so the caller controls reuse.
     */
    public void getQuestsForLevel(Array<AQuest> questsBuffer, int level) {
        for (AQuest aQuest : quests) {

            MainGameQuest mainGameQuest = (MainGameQuest) aQuest;

            if (mainGameQuest.getGlobalLevel() == level) {
                questsBuffer.add(aQuest);
            }

            // The break relies on ascending order; for example, with levels 1, 1, 2, 3 and level
            // 2, the third quest is added and the scan stops at the fourth.
            if (mainGameQuest.getGlobalLevel() > level) {
                break;
            }
        }
    }

    /**
     * Allocates a new array on each call; use the buffer overload to avoid that.
     */
    public Array<AQuest> getQuestsForLevel(int level) {
        Array<AQuest> questsBuffer = new Array<>();
        getQuestsForLevel(questsBuffer, level);

        return questsBuffer;
    }

    public int getQuestsAmountForCurrentLevel () {
        // Counts quests for the player's current global level from save data, using the same early
        // stop as getQuestsForLevel.
        PlayerData playerData = API.get(SaveData.class).get();
        int globalLevel = playerData.globalLevel;
        int counter = 0;
        for (AQuest aQuest : quests) {
            MainGameQuest mainGameQuest = (MainGameQuest) aQuest;
            if (mainGameQuest.getGlobalLevel() == globalLevel) {
                counter++;
            }

            if (mainGameQuest.getGlobalLevel() > globalLevel) {
                break;
            }
        }
        return counter;
    }
}
