/*
 * Reads the first layout of the balance XML. Each step pulls one section, such as managers,
 * variables, stages or the quest, boost and scavenger configs, parses it with ASMUtils or a data
 * class, and stores the result on the balance. readVariables fans out into star levels, profit,
 * cost, other values and UC costs, and these helpers are protected so later readers can replace
 * single pieces. Optional elements fall back to fixed defaults or empty data. In readOther the
 * start claim amount is stored before readUcScavenger reads it, so the fallback reward table
 * depends on that order.
 */
package com.dralevia.zombieoutpost.logic.lte.awesome.asmfile;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.zombieoutpost.logic.lte.ASMStarLevelRewardData;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMLteBalance;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMUtils;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.AsmBoostData;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.AsmScavengerData;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.ManagerData;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.ManagerDataFactory;
import com.dralevia.zombieoutpost.logic.quests.asm.ASMQuestsData;

public class BReaderV1 extends AASMBReader {

    public BReaderV1(ASMLteBalance balance) {
        super(balance);
    }

    @Override
    protected void readQuests(XmlReader.Element xmlReader) {
        // The custom payloads set earlier by readCustomQuestsReward are handed over before load,
        // so quests can refer to them.
        XmlReader.Element rootQuests = xmlReader.getChildByName("quests");
        ASMQuestsData asmQuestsData = new ASMQuestsData();
        asmQuestsData.setCustomQuestPayloads(balance.getCustomQuestRewards());
        asmQuestsData.load(rootQuests);

        balance.setAsmQuestsData(asmQuestsData);
    }

    @Override
    protected void readChests(XmlReader.Element xmlReader) {
        // Chests and offers are stored as raw elements rather than parsed here.
        balance.setChestsXml(xmlReader.getChildByName("chests"));
    }

    @Override
    protected void readOffers(XmlReader.Element xmlReader) {
        balance.setOffersXml(xmlReader.getChildByName("offers"));
    }

    @Override
    protected void readStages(XmlReader.Element xmlReader) {
        Array<BigNumber> stages;
        // A stages element is preferred; otherwise the requirements text under progressionRewards
        // serves as the stage list.
        if (xmlReader.hasChild("stages")) {
            String stagesString = xmlReader.getChildByName("stages").getText();
            stages = ASMUtils.stringToBN(stagesString);
        } else {
            String stagesString = xmlReader.getChildByName("progressionRewards").getChildByName("requirements").getText();
            stages = ASMUtils.stringToBN(stagesString);
        }
        balance.setStages(stages);
    }

    @Override
    protected void readVariables(XmlReader.Element xmlReader) {
        XmlReader.Element variables = xmlReader.getChildByName("variables");
        // readStarLevelRelated also fills the star level rows through readStarLevels, which
        // subclasses may override.
        readStarLevelRelated(variables);
        readProfit(variables);
        readCost(variables);
        readOther(variables);
        readUCCosts(variables);
    }

    protected void readOther(XmlReader.Element variables) {
        // buildingOffset is optional, and when it is absent the balance keeps its current value.
        if (variables.hasChild("buildingOffset")) {
            int buildingOffset = Integer.parseInt(variables.getChildByName("buildingOffset").getText());
            balance.setBuildingOffset(buildingOffset);
        }
        // Unlock prices and durations are required; ASMUtils turns each text into a list.
        Array<BigNumber> unlocksPrices = ASMUtils.stringToBN(variables.getChildByName("unlocks").getText());
        balance.setUnlocksPrices(unlocksPrices);

        Array<Float> durations = ASMUtils.stringToFloat(variables.getChildByName("durations").getText());
        balance.setDurations(durations);

        // Seven is used when the file gives no freeChestCoolDown.
        float freeChestCoolDown = 7f; // default

        if (variables.hasChild("freeChestCoolDown")) {
            freeChestCoolDown = Float.parseFloat(variables.getChildByName("freeChestCoolDown").getText());
        }

        balance.setFreeChestCoolDown(freeChestCoolDown);

        // Set here, before readUcScavenger reads it below; without the element the balance keeps
        // whatever value it already held.
        if (variables.hasChild("ucClaimStartAmount")) {
            balance.setUcClaimStartAmount(Integer.parseInt(variables.getChildByName("ucClaimStartAmount").getText()));
        }

        // rcardDropOffset and mcardDropOffset each default to 1 when missing.
        if (variables.hasChild("rcardDropOffset")) {
            balance.setRenovationCarDropOffset(Integer.parseInt(variables.getChildByName("rcardDropOffset").getText()));
        } else {
            balance.setRenovationCarDropOffset(1);
        }

        if (variables.hasChild("mcardDropOffset")) {
            balance.setManagerCarDropOffset(Integer.parseInt(variables.getChildByName("mcardDropOffset").getText()));
        } else {
            balance.setManagerCarDropOffset(1);
        }

        // questConfig itself is required, but each of its attributes has a default, such as 65 for
        // expectedDuration and 35 for minutesPerQuest.
        XmlReader.Element questConfig = variables.getChildByName("questConfig");

        balance.setQcExpectedDuration(questConfig.getIntAttribute("expectedDuration", 65));
        balance.setQcMinutesPerQuest(questConfig.getIntAttribute("minutesPerQuest", 35));
        balance.setQcManagerCardsPerHour(questConfig.getFloatAttribute("cardsPerHour", 5.1f));
        balance.setQcRenovationCardsPerHour(questConfig.getFloatAttribute("renovationCardsPerHour", 5.1f));
        balance.setQcUCPerHour(questConfig.getFloatAttribute("ucPerHour", 47.8f));

        // The max text is parsed as a BigNumber.
        balance.setMaxSC(new BigNumber(variables.getChildByName("max").getText()));

        readUcScavenger(variables);
    }

    private void readUcScavenger(XmlReader.Element variables) {
        // Integer values read through the platform's getRCInt act as cooldown bounds whenever the
        // file gives none.
        int minCooldownRc = API.get(PlatformUtils.class).Firebase().getRCInt("rw_uc_cooldown_min");
        int maxCooldownRc = API.get(PlatformUtils.class).Firebase().getRCInt("rw_uc_cooldown_max");

        int ucStartClaimAmount = balance.getUcClaimStartAmount();

        // An explicit rwUCConfig wins: its amounts list sets the rewards and the max level, and
        // its attributes override the per-level count (default 10) and the cooldowns.
        if (variables.hasChild("rwUCConfig")) {
            XmlReader.Element rwUCConfig = variables.getChildByName("rwUCConfig");

            XmlReader.Element amounts = rwUCConfig.getChildByName("amounts");


            IntArray amountsArray = ASMUtils.stringToIntArray(amounts.getText());
            balance.setRwUCAmounts(amountsArray);
            // The max level is the last index, so amounts 10,20,30 give a max level of 2, and
            // clamping a level to it keeps the lookup inside the table.
            balance.setRwUcMaxLevel(amountsArray.size - 1);
            balance.setRwUCCountForLevelUp(rwUCConfig.getIntAttribute("amountForLevelUp", 10));
            balance.setRwUCMinCooldown(rwUCConfig.getIntAttribute("minCooldown", minCooldownRc));
            balance.setRwUCMaxCooldown(rwUCConfig.getIntAttribute("maxCooldown", maxCooldownRc));
        } else {
            // Without rwUCConfig, a non-zero start amount builds a five-level table running from
            // the start amount up to twice that amount; a start amount of 0 stores an empty table,
            // which getRewardAmount reads as a reward of 0, and leaves the other scavenger values
            // untouched.
            if (ucStartClaimAmount != 0) {
                IntArray amounts = new IntArray();
                // 0 - ucStartClaimAmount
                // 1 - 1.25 * ucStartClaimAmount
                // 2 - 1.50 * ucStartClaimAmount
                // 3 - 1.75 * ucStartClaimAmount
                // 4 - 2.0 * ucStartClaimAmount

                for (int i = 0; i < 5; i++) {
                    // alpha steps through 0, 0.25, 0.5, 0.75 and 1, so a start amount of 100 gives
                    // 100, 125, 150, 175 and 200, each truncated to int.
                    float alpha = i / 4f;
                    amounts.add((int) Interpolation.linear.apply(ucStartClaimAmount, ucStartClaimAmount * 2f, alpha));
                }

                // Matches the five entries just built, at indices 0 to 4.
                balance.setRwUcMaxLevel(4);

                balance.setRwUCAmounts(amounts);
                balance.setRwUCCountForLevelUp(10);

                balance.setRwUCMinCooldown(minCooldownRc);
                balance.setRwUCMaxCooldown(maxCooldownRc);
            } else {
                // no rewards
                balance.setRwUCAmounts(new IntArray());
            }
        }
    }

    protected void readCost(XmlReader.Element variables) {
        // Four parallel lists come from the cost element: a, b, c and growth, each parsed from its
        // text.
        Array<BigNumber> a = ASMUtils.stringToBN(variables.getChildByName("cost").getChildByName("a").getText());

        Array<BigNumber> b = ASMUtils.stringToBN(variables.getChildByName("cost").getChildByName("b").getText());
        Array<BigNumber> c = ASMUtils.stringToBN(variables.getChildByName("cost").getChildByName("c").getText());

        Array<Float> gr = ASMUtils.stringToFloat(variables.getChildByName("cost").getChildByName("growth").getText());

        balance.setA(a);
        balance.setB(b);
        balance.setC(c);
        balance.setGR(gr);
    }

    protected void readProfit(XmlReader.Element variables) {

        // Each s element under profit/starMul becomes one row of multipliers, kept in document
        // order.
        Array<XmlReader.Element> starMuls = variables.getChildByName("profit").getChildByName("starMul").getChildrenByName("s");

        Array<Array<BigNumber>> starMulsArr = new Array<>();

        for (XmlReader.Element starMul : starMuls) {

            Array<BigNumber> massMul = ASMUtils.stringToBN(starMul.getText());
            starMulsArr.add(massMul);
        }
        balance.setStarMul(starMulsArr);

        // The base step is read from the same profit element.
        Array<BigNumber> baseStep = ASMUtils.stringToBN(variables.getChildByName("profit").getChildByName("profitBaseStep").getText());

        balance.setProfitBaseStep(baseStep);

    }

    protected void readStarLevelRelated(XmlReader.Element variables) {
        // A fresh reward object is placed on the balance before either branch fills it.
        ASMStarLevelRewardData starLevelRewardData = new ASMStarLevelRewardData();
        balance.setStarLevelRewardData(starLevelRewardData);
        // starLevelRewards carries its own difficulty attributes, each defaulting to 1, along with
        // its full data; the other layout gives only two integers.
        if (variables.hasChild("starLevelRewards")) {
            XmlReader.Element starLevelRewards = variables.getChildByName("starLevelRewards");
            balance.setUcDifficulty(starLevelRewards.getFloatAttribute("ucDifficulty", 1));
            balance.setCardDifficulty(starLevelRewards.getFloatAttribute("cardDifficulty", 1));

            balance.getStarLevelRewardData().loadFromXML(starLevelRewards);
        } else {
            int starLevelUC = Integer.parseInt(variables.getChildByName("starLevelUC").getText());
            int starLevelCards = Integer.parseInt(variables.getChildByName("starLevelCards").getText());

            // The difficulties scale those integers: a starLevelUC of 40 gives 2.0, and a
            // starLevelCards of 10 gives 2.0.
            balance.setUcDifficulty(starLevelUC / 20f);
            balance.setCardDifficulty(starLevelCards / 5f);
            balance.getStarLevelRewardData().setSimple(starLevelUC, starLevelCards);
        }

        // Star levels are read last, after the reward data is in place.
        readStarLevels(variables);
    }

    protected void readStarLevels(XmlReader.Element variables) {
        Array<IntArray> starLevelsArray = new Array<>();

        XmlReader.Element starLevels = variables.getChildByName("starLevels");

        Array<XmlReader.Element> starMuls = variables.getChildByName("profit").getChildByName("starMul").getChildrenByName("s");

        // The text is parsed again on each pass, so every row gets its own array, and the row
        // count equals the number of multiplier rows.
        for (int i = 0; i < starMuls.size; i++) {
            // we are using the same starLevels for all because starMuls defines how many slots are there
            IntArray intArray = ASMUtils.toIntArray(starLevels.getText());
            starLevelsArray.add(intArray);
        }

        balance.setStarLevelsDoubleArray(starLevelsArray);
    }


    @Override
    protected void readManagers(XmlReader.Element xmlReader) {
        Array<ManagerData> managers = new Array<>();
        ObjectMap<String, ManagerData> lookupManagers = new ObjectMap<>();
        XmlReader.Element managersElement = xmlReader.getChildByName("managers");

        // ManagerDataFactory builds each manager, and the list keeps document order.
        Array<XmlReader.Element> managerElements = managersElement.getChildrenByName("manager");
        for (XmlReader.Element managerElement : managerElements) {

            ManagerData manager = ManagerDataFactory.make(managerElement);
            managers.add(manager);

            // The lookup is keyed by name, so a repeated name keeps both entries in the list but
            // only the last one in the map.
            lookupManagers.put(manager.getName(), manager);
        }

        balance.setManagers(managers);
        balance.setManagerLookup(lookupManagers);
    }


    @Override
    protected void readBoost (XmlReader.Element balanceRoot) {
        // A missing boostConfig yields default boost data, so the balance always receives an
        // object.
        XmlReader.Element boostRoot = balanceRoot.getChildByName("boostConfig");
        if (boostRoot == null) {
            balance.setBoostData(new AsmBoostData());
        } else {
            balance.setBoostData(new AsmBoostData(boostRoot));
        }
    }

    @Override
    protected void readCustomQuestsReward(XmlReader.Element xmlReader) {
        ObjectMap<String, RewardPayload> customQuestRewards = new ObjectMap<>();
        // A missing section leaves the map empty rather than null, and a repeated name keeps the
        // last reward.
        if (xmlReader.hasChild("questsCustomReward")) {
            XmlReader.Element rewardsRoot = xmlReader.getChildByName("questsCustomReward");
            Array<XmlReader.Element> rewards = rewardsRoot.getChildrenByName("reward");
            for (XmlReader.Element reward : rewards) {
                RewardPayload rewardPayload = new RewardPayload(reward);
                customQuestRewards.put(reward.getAttribute("name"), rewardPayload);
            }
        }

        balance.setCustomQuestRewards(customQuestRewards);
    }

    protected void readUCCosts(XmlReader.Element variables) {
        // The map is cleared first so a second read never keeps earlier costs; without ucCosts it
        // stays empty.
        balance.getUcCostMap().clear();
        XmlReader.Element ucCostRoot = variables.getChildByName("ucCosts");
        if (ucCostRoot == null) {
            return;
        }

        Array<BigNumber> bigNumbers = ASMUtils.stringToBN(ucCostRoot.getText());

        // The first three values map to the keys shopUCWidget1 through shopUCWidget3.
        for (int i = 1; i <= 3; i++) {
            balance.getUcCostMap().put("shopUCWidget" + i, bigNumbers.get(i - 1));
        }
    }



    @Override
    protected void readScavenger (XmlReader.Element xmlReader) {
        // Follows the same pattern as boost: a missing scScavenger element gives default scavenger
        // data.
        XmlReader.Element scavengerRoot = xmlReader.getChildByName("scScavenger");
        if (scavengerRoot != null) {
            balance.setScavengerData(new AsmScavengerData(scavengerRoot));
        } else {
            balance.setScavengerData(new AsmScavengerData());
        }
    }


}
