/*
 * Loads the lucky spinner setup from XML: wheel rewards placed on a rows-by-cols grid, and train
 * rewards keyed by an integer requirement. loadFromXML first resets every field to its default. It
 * then looks for the wheelRewards and trainRewards elements anywhere under the root and parses
 * each of their children into a WheelRewardData or a TrainRewardData. Wheel rewards are padded
 * with copies of the heaviest entry until they cover the required slot count. Train rewards are
 * sorted ascending by requirement and then renumbered, so each index matches its sorted position.
 */
package com.dralevia.zombieoutpost.data.lucky.spinner;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.protectedint.ProtectedDouble;
import com.dralevia.engine.protectedint.ProtectedLong;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;

import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LuckySpinnerRewardsData {

    private final static Logger log = LoggerFactory.getLogger(LuckySpinnerRewardsData.class);
    private static final int DEFAULT_COLS = 5;
    private static final int DEFAULT_ROWS = 5;

    private static final int DEFAULT_REQUIRED_SPINS_FOR_GUARANTEED_WHEEL_REWARD = 500;


    private final Array<TrainRewardData> trainRewardsData = new Array<>();
    private final Array<WheelRewardData> wheelRewardsData = new Array<>();
    private int cols;
    private int rows;
    private int requiredSpinsForGuaranteedWheelReward;

    public int getCols() {
        return cols;
    }

    public int getRows() {
        return rows;
    }

    public int getRequiredSpinsForGuaranteedWheelReward() {
        return requiredSpinsForGuaranteedWheelReward;
    }

    public LuckySpinnerRewardsData() {
        //empty
    }

    public LuckySpinnerRewardsData(XmlReader.Element xml){
        loadFromXML(xml);
    }

    public Array<WheelRewardData> getWheelRewardsData() {
        return wheelRewardsData;
    }

    public Array<TrainRewardData> getTrainRewardsData() {
        return trainRewardsData;
    }

    public void loadFromXML(XmlReader.Element xml){
        wheelRewardsData.clear();
        trainRewardsData.clear();
        // Defaults are restored before parsing, so a reload whose XML lacks these elements or
        // attributes does not keep values from an earlier load.
        requiredSpinsForGuaranteedWheelReward = DEFAULT_REQUIRED_SPINS_FOR_GUARANTEED_WHEEL_REWARD;
        cols = DEFAULT_COLS;
        rows = DEFAULT_ROWS;

        // The search is recursive, so the element does not have to be a direct child of the root.
        if(xml.hasChildRecursive("wheelRewards")){
            XmlReader.Element wheelRewardsConfig = xml.getChildByNameRecursive("wheelRewards");
            loadWheelRewards(wheelRewardsConfig);
        }

        if(xml.hasChildRecursive("trainRewards")){
            XmlReader.Element trainRewardsConfig = xml.getChildByNameRecursive("trainRewards");
            loadTrainRewards(trainRewardsConfig);
        }

    }

    private void loadWheelRewards(XmlReader.Element wheelRewardsXMLConfig) {
        requiredSpinsForGuaranteedWheelReward = wheelRewardsXMLConfig.getIntAttribute("guaranteed", DEFAULT_REQUIRED_SPINS_FOR_GUARANTEED_WHEEL_REWARD);
        cols = wheelRewardsXMLConfig.getIntAttribute("cols", DEFAULT_COLS);
        rows = wheelRewardsXMLConfig.getIntAttribute("rows", DEFAULT_ROWS);

        wheelRewardsData.clear();

        Array<XmlReader.Element> wheelRewardsElements = wheelRewardsXMLConfig.getChildren();
        int wheelRewards = wheelRewardsElements.size;
        int maxWeightedElementIndex = 0;
        int fancyCount = 0;
        for (int i = 0; i < wheelRewards; i++) {
            XmlReader.Element wheelRewardElement = wheelRewardsElements.get(i);
            WheelRewardData wheelRewardData = new WheelRewardData(wheelRewardElement, i);

            wheelRewardsData.add(wheelRewardData);

            if (wheelRewardData.isFancy()) {
                fancyCount++;
            }
        }

        wheelRewards = wheelRewardsData.size;

        //check if there are less wheel rewards than cols and rows requires
        int requiredWheelRewards = (rows + cols) * 2 - 4 - fancyCount;
        if (wheelRewards < requiredWheelRewards) {
            // Keeps the first entry with the strictly greatest weight, so among equal weights the
            // earliest one wins.
            for (int i = 1; i < wheelRewardsData.size; i++) {
                if (wheelRewardsData.get(maxWeightedElementIndex).getWeight() < wheelRewardsData.get(i).getWeight()) {
                    maxWeightedElementIndex = i;
                }
            }

            XmlReader.Element wheelRewardElement = wheelRewardsElements.get(maxWeightedElementIndex);
            // Each copy is parsed again from the heaviest entry's XML and gets the next slot. For
            // example, 10 parsed rewards with 14 required add copies in slots 10 to 13.
            for (int i = wheelRewards; i < requiredWheelRewards; i++) {
                WheelRewardData wheelRewardData = new WheelRewardData(wheelRewardElement, i);
                wheelRewardsData.add(wheelRewardData);
            }
        }
    }

    private void loadTrainRewards(XmlReader.Element trainRewardsXMLConfig) {
        trainRewardsData.clear();

        Array<XmlReader.Element> trainRewardElements = trainRewardsXMLConfig.getChildren();
        for (XmlReader.Element trainRewardElement : trainRewardElements) {
            TrainRewardData trainRewardData = new TrainRewardData(trainRewardElement);
            trainRewardsData.add(trainRewardData);
        }
        // Sorting uses compareTo, which orders by requirement ascending. Indexes are assigned only
        // after the sort, so they follow that order rather than the XML order.
        trainRewardsData.sort();

        for (int i = 0; i < trainRewardsData.size; i++) {
            TrainRewardData trainRewardData = trainRewardsData.get(i);
            trainRewardData.setIndex(i);
        }
    }


    /**
     * The list is sorted ascending, so the last element holds the largest requirement. An empty
     * list throws instead of returning a value.
     */
    public int getMaxTrainRewardRequirement() {
        if(trainRewardsData.isEmpty()) throw new RuntimeException("No train rewards found");
        return trainRewardsData.peek().requirement;
    }

    /**
     * Returns the first reward flagged main, or the first reward in the list when none is flagged.
     * An empty list throws.
     */
    public WheelRewardData getMainRewardData() {
        if(wheelRewardsData.isEmpty()) throw new RuntimeException("No wheel rewards found");

        for (WheelRewardData wheelRewardData : wheelRewardsData) {
            if(wheelRewardData.isMain()) return wheelRewardData;
        }

        return wheelRewardsData.first();
    }

    public static class WheelRewardData {

        private static final DrawRarity DEFAULT_RARITY = DrawRarity.COMMON;
        private int rarity;

        private final ProtectedLong limit = new ProtectedLong();
        private final ProtectedDouble weight = new ProtectedDouble();

        private boolean announce;

        private boolean fancy;

        private boolean main;

        private RewardPayload reward;

        private final int slot;

        public int getRarity() {
            return rarity;
        }

        /**
         * The slot is the reward's position in the wheel list, and padded copies of the same XML
         * get their own slots.
         */
        public WheelRewardData(XmlReader.Element wheelRewardElement, int slot) {
            loadFromXML(wheelRewardElement);
            this.slot = slot;
        }

        public RewardPayload getReward() {
            return reward;
        }

        public boolean isAnnounce() {
            return announce;
        }

        public boolean isFancy() {
            return fancy;
        }

        public boolean isMain() {
            return main;
        }

        public int getSlot() {
            return slot;
        }

        private void loadFromXML(XmlReader.Element wheelRewardElement) {
            // Out-of-range rarity numbers are replaced by the common rarity's number.
            rarity = validateRarity(wheelRewardElement.getIntAttribute("rarity", DEFAULT_RARITY.getRarityNumber()));
            // A limit of 0, which is also the default, makes hasLimit false.
            limit.set(wheelRewardElement.getIntAttribute("limit", 0));
            // A missing weight becomes Integer.MAX_VALUE as a float, so an unweighted entry
            // outranks any smaller weight when the padding source is chosen.
            weight.set(wheelRewardElement.getFloatAttribute("weight", Integer.MAX_VALUE));

            announce = wheelRewardElement.getBooleanAttribute("announce", false);
            fancy = wheelRewardElement.getBooleanAttribute("fancy", false);
            main = wheelRewardElement.getBooleanAttribute("main", false);

            reward = new RewardPayload(wheelRewardElement);
        }

        /**
         * Keeps the number only if DrawRarity.fromNumber maps it back to the same number. Any
         * other result logs a warning and falls back to the common rarity.
         */
        private int validateRarity(int rarity) {
            DrawRarity drawRarity = DrawRarity.fromNumber(rarity);
            if(drawRarity.getRarityNumber() != rarity){
                log.warn("Lucky spinner reward rarity '{}' is out of range. Falling back to '{}'.", rarity, DEFAULT_RARITY.getRarityNumber());
                return DEFAULT_RARITY.getRarityNumber();
            }else{
                return rarity;
            }
        }

        public boolean hasLimit(){
            return getLimit() != 0;
        }

        public int getLimit() {
            return limit.getAsInt();
        }

        public float getWeight(){
            return weight.getAsFloat();
        }
    }


    public static class TrainRewardData implements Comparable<TrainRewardData> {
        private int requirement;
        private RewardPayload reward;
        private int index;

        public int getRequirement() {
            return requirement;
        }

        public RewardPayload getReward() {
            return reward;
        }

        /**
         * loadTrainRewards sets this after sorting, so before that call the index is 0.
         */
        public void setIndex(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        public TrainRewardData(XmlReader.Element trainRewardElement) {
            loadFromXML(trainRewardElement);
        }

        private void loadFromXML(XmlReader.Element trainRewardElement) {
            // No default is given, so a train reward without a requirement attribute makes
            // getIntAttribute throw.
            requirement = trainRewardElement.getIntAttribute("requirement");
            reward = new RewardPayload(trainRewardElement);
        }

        @Override
        public int compareTo(TrainRewardData trainRewardData) {
            // Integer.compare gives the ascending order without the overflow that subtracting the
            // two requirements could cause.
            return Integer.compare(requirement, trainRewardData.requirement);
        }
    }
}
