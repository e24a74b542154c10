/*
 * Maps each quest type to a short string id and to the class that generates it. The id is what
 * buildGeneratedTemplate writes as the JSON "type" value and what fromId resolves. createLogic
 * builds a new generator object on every call.
 */
package com.dralevia.zombieoutpost.logic.livefight.quests;

import com.dralevia.zombieoutpost.logic.livefight.quests.types.ILFQuest;
import com.dralevia.zombieoutpost.logic.livefight.quests.types.LFCharacterLevelQuest;
import com.dralevia.zombieoutpost.logic.livefight.quests.types.LFClearLevelQuest;
import com.dralevia.zombieoutpost.logic.livefight.quests.types.LFDealDamageQuest;
import com.dralevia.zombieoutpost.logic.livefight.quests.types.LFDefeatBossesQuest;
import com.dralevia.zombieoutpost.logic.livefight.quests.types.LFDefeatEnemiesQuest;
import com.dralevia.zombieoutpost.logic.livefight.quests.types.LFDefeatSpecificBossQuest;
import com.dralevia.zombieoutpost.logic.livefight.quests.types.LFDrawTotalItemQuest;
import com.dralevia.zombieoutpost.logic.livefight.quests.types.LFEnhanceItemQuest;
import com.dralevia.zombieoutpost.logic.livefight.quests.types.LFLootQuest;
import com.dralevia.zombieoutpost.logic.livefight.quests.types.LFPlayGameModeQuest;
import com.dralevia.zombieoutpost.logic.livefight.quests.types.LFReachShovelLevelQuest;

import java.util.HashMap;
import java.util.Map;

public enum LFQuestType {
    /**
     * Changing an id changes the JSON written for that type, and fromId no longer resolves the old
     * string.
     */
    DEAL_DAMAGE("dmg"),
    LOOT("loot"),
    DEFEAT_ENEMIES("kill"),
    DEFEAT_BOSSES("kill_boss"),
    DEFEAT_BOSS("defeat_boss"),
    PLAY_GAME_MODE("play"),
    ENHANCE_ITEM("enhance"),
    CHARACTER_LEVEL("char_lvl"),
    CLEAR_LEVEL("pass_lvl"),
    ITEM_TOTAL_DRAWS("draws"),
    SHOVEL_LEVEL("shovel");

    /**
     * Filled in the static block below; Java creates the enum constants before this block runs, so
     * values() is already complete there.
     */
    private static final Map<String, LFQuestType> BY_ID = new HashMap<>();

    static {
        for (final LFQuestType type : values()) {
            BY_ID.put(type.id, type);
        }
    }

    private final String id;

    LFQuestType(final String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Exact, case-sensitive lookup; null or an unknown id gives null.
     */
    public static LFQuestType fromId(final String id) {
        if (id == null) return null;
        return BY_ID.get(id);
    }

    /**
     * Every current constant has a case, so the default branch is reached only by a constant added
     * without one. Callers treat null as "skip this type".
     */
    public ILFQuest createLogic() {
        switch (this) {
            case ENHANCE_ITEM:
                return new LFEnhanceItemQuest();
            case DEFEAT_ENEMIES:
                return new LFDefeatEnemiesQuest();
            case DEFEAT_BOSS:
                return new LFDefeatSpecificBossQuest();
            case DEFEAT_BOSSES:
                return new LFDefeatBossesQuest();
            case LOOT:
                return new LFLootQuest();
            case DEAL_DAMAGE:
                return new LFDealDamageQuest();
            case PLAY_GAME_MODE:
                return new LFPlayGameModeQuest();
            case SHOVEL_LEVEL:
                return new LFReachShovelLevelQuest();
            case CHARACTER_LEVEL:
                return new LFCharacterLevelQuest();
            case CLEAR_LEVEL:
                return new LFClearLevelQuest();
            case ITEM_TOTAL_DRAWS:
                return new LFDrawTotalItemQuest();
            default:
                return null;
        }
    }
}
