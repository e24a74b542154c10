/*
 * Base loader for fund data read from XML: a cost per paid column, reward payloads per column by
 * level, and a requirement value per level. load reads the optional costs and rewards sections,
 * and subclasses add their own sections after it. The reward map holds an array for every
 * RewardColumn from construction on, so lookups by column never miss a key.
 */
package com.dralevia.zombieoutpost.data.game.funds;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.zombieoutpost.data.game.IGameData;

import java.util.Locale;

public abstract class AFundGameData implements IGameData {
    /**
     * One requirement per reward row, indexed by level.
     */
    protected final Array<Float> requirementsPerLevel = new Array<>();
    /**
     * Only PREMIUM and ELITE ever get an entry, so looking up FREE gives null.
     */
    protected final ObjectMap<FundsGameData.RewardColumn, Cost<ICurrency>> costMap = new ObjectMap<>();
    protected ObjectMap<FundsGameData.RewardColumn, Array<RewardPayload>> rewardsTypeMap = new ObjectMap<>();
    /**
     * Highest level index, one less than the number of reward rows; stays 0 when no rewards
     * section was loaded.
     */
    protected int maxLevel;

    public AFundGameData() {
        for (FundsGameData.RewardColumn column : FundsGameData.RewardColumn.values) {
            rewardsTypeMap.put(column, new Array<>());
        }
    }

    public ObjectMap<FundsGameData.RewardColumn, Array<RewardPayload>> getRewardsTypeMap() {
        return rewardsTypeMap;
    }

    public ObjectMap<FundsGameData.RewardColumn, Cost<ICurrency>> getCostMap() {
        return costMap;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public Array<Float> getRequirementsPerLevel() {
        return requirementsPerLevel;
    }

    @Override
    public void load(XmlReader.Element root) {
        // A null root leaves all data as the constructor built it.
        if (root == null) {
            return;
        }

        if (root.hasChild("costs")) {
            loadCosts(root.getChildByName("costs"));
        }

        if (root.hasChild("rewards")) {
            loadRewards(root.getChildByName("rewards").getChildrenByName("reward"));
        }
    }

    private void loadCosts(XmlReader.Element costs) {
        // Cleared first so a reload drops costs for columns absent from the new XML.
        costMap.clear();

        if (costs.hasChild("premium")) {
            Cost<ICurrency> cost = Cost.make(costs.getChildByName("premium").getChildByName("cost"));
            costMap.put(FundsGameData.RewardColumn.PREMIUM, cost);
        }
        if (costs.hasChild("elite")) {
            Cost<ICurrency> cost = Cost.make(costs.getChildByName("elite").getChildByName("cost"));
            costMap.put(FundsGameData.RewardColumn.ELITE, cost);
        }
    }

    private void loadRewards(Array<XmlReader.Element> rewards) {
        // Rows are levels starting at 0, so 11 reward rows give maxLevel 10 and no rows give -1.
        maxLevel = rewards.size - 1;

        // Previous requirements and every column array are cleared so a reload starts from empty
        // data.
        requirementsPerLevel.clear();
        for (FundsGameData.RewardColumn column : FundsGameData.RewardColumn.values) {
            rewardsTypeMap.get(column).clear();
        }

        for (int i = 0; i < rewards.size; i++) {
            XmlReader.Element rowElement = rewards.get(i);

            // A row without a given column adds nothing to that column's array, so indices in that
            // column count only the rows that have it.
            for (FundsGameData.RewardColumn column : FundsGameData.RewardColumn.values) {
                String columnName = column.name().toLowerCase(Locale.ENGLISH);
                if (rowElement.hasChild(columnName)) {
                    XmlReader.Element columnElement = rowElement.getChildByName(columnName);

                    XmlReader.Element payloadElement = columnElement.getChildByName("payload");
                    RewardPayload rewardPayload = new RewardPayload(payloadElement);

                    rewardsTypeMap.get(column).add(rewardPayload);
                }
            }

            // Each row must carry a requirement attribute. It is added even when the row has no
            // column payloads, which keeps requirementsPerLevel one entry per row.
            requirementsPerLevel.add(rowElement.getFloatAttribute("requirement"));
        }
    }

    /**
     * Indexes the column's array directly with no bounds check; call hasReward first when the
     * level may be out of range.
     */
    public RewardPayload getReward(FundsGameData.RewardColumn rewardColumn, int level) {
        return rewardsTypeMap.get(rewardColumn).get(level);
    }

    public boolean hasReward(FundsGameData.RewardColumn rewardColumn, int level) {
        Array<RewardPayload> typeArr = rewardsTypeMap.get(rewardColumn);
        // Checks the entry at level: level 2 looks at index 2. Returns false when that entry is
        // past the end.
        if (level < 0 || level >= typeArr.size) {
            return false;
        } else {
            return typeArr.get(level) != null;
        }
    }
}
