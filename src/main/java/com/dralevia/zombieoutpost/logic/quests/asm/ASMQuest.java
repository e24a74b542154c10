/*
 * Builds the quests of the ASM event from text rows and gives them shared progress, completion and
 * reward rules. makeFor looks the quest type up in a static map that is filled on first use,
 * creates the subclass by reflection, and then loadFromCSVBit sets the reward from the tier and
 * passes the remaining row fields to the subclass's initParams. Progress is always read from the
 * subclass's getFloatProgress as a fraction where 1 means done. setQuestProgress completes the
 * quest once that fraction reaches 1, and completion also deactivates the quest. Subclasses that
 * keep a counter save it through read and writeStringData, which do nothing here.
 */
package com.dralevia.zombieoutpost.logic.quests.asm;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.logic.quests.AQuest;
import com.dralevia.engine.logic.quests.QuestTypeEnum;
import com.dralevia.zombieoutpost.logic.shop.ChestPayload;

/**
 * Quest base for ASM, overriding much of the AQuest progress and completion logic.
 */
public abstract class ASMQuest extends AQuest {

    /**
     * Maps a row's quest type word to its quest class; it stays null until the first makeFor call
     * fills it.
     */
    private static ObjectMap<String, Class<? extends ASMQuest>> questClassMap;

    /**
     * Returns null for a type word that is not in the map, and the caller decides how to report
     * that. The subclass needs a no-argument constructor that ClassReflection can reach, or the
     * ReflectionException is rethrown unchecked.
     */
    public static ASMQuest makeFor(String questType, String[] parts, String tier, RewardPayload rewardPayload) {
        invalidateMap();

        Class<? extends ASMQuest> aClass = questClassMap.get(questType);
        if (aClass == null) {
            return null;
        }

        try {
            ASMQuest asmQuest = ClassReflection.newInstance(aClass);
            asmQuest.loadFromCSVBit(parts, tier, rewardPayload);

            return asmQuest;
        } catch (ReflectionException e) {
            throw new RuntimeException(e);
        }
    }

    protected abstract void initParams(String[] args);

    public abstract Drawable getIcon();

    public void read(String s) {
    }

    public CharSequence writeStringData() {
        return null;
    }

    public void loadFromCSVBit(String[] parts, String tier, RewardPayload rewardPayload) {
        processReward(tier, rewardPayload);

        // the first part is the quest type, the rest are the quest parameters
        String[] strings = new String[parts.length - 1];
        // parts must hold at least the type word. Example: parts {"cards", "5"} becomes {"5"} for
        // initParams, so subclasses find their first parameter at index 0.
        System.arraycopy(parts, 1, strings, 0, parts.length - 1);
        initParams(strings);
    }

    /**
     * Picks the chest by tier: "s" gives the silver chest, "g" the gold one, and any other string
     * the bronze one. For "g" the first check leaves bronze and the second replaces it with gold.
     * A non-null customized payload takes precedence, and the chest payload built here is then not
     * used.
     */
    private void processReward(String tierString, RewardPayload customizedPayload) {
        String silverOrBronzeChestName = "asm-quest-bronze";
        if (tierString.equals("s")) {
            silverOrBronzeChestName = "asm-quest-silver";
        }

        String goldChestName = silverOrBronzeChestName;
        if (tierString.equals("g")) {
            goldChestName = "asm-quest-gold";
        }

        RewardPayload chestPayload = new RewardPayload();

        Array<ARewardPayload> rewards = chestPayload.getRewards();
        ChestPayload chestReward = new ChestPayload();
        chestReward.setOriginType("reward");
        chestReward.setCount(1);
        chestReward.setAutoOpen(true);
        chestReward.setName(goldChestName);

        rewards.add(chestReward);

        if (customizedPayload != null) {
            setRewardPayload(customizedPayload);
        } else {
            setRewardPayload(chestPayload);
        }
    }

    private static void invalidateMap() {
        // Fills the map only once; later calls find it non-null and return at once.
        if(questClassMap == null) {
            questClassMap = new ObjectMap<>();
            ObjectMap<String, Class<? extends ASMQuest>> map = questClassMap;

            map.put("earnTC", AsmTCQuest.class);
            map.put("earn", AsmEarnQuest.class);
            map.put("unlock", AsmUnlockQuest.class);
            map.put("upgrade", AsmUpgradeQuest.class);
            map.put("getUC", AsmGetUCQuest.class);
            map.put("spendUC", AsmSpendUCQuest.class);
            map.put("cards", AsmCardsQuest.class);
            map.put("collect", AsmCollectQuest.class);
            map.put("automate", AsmAutomateQuest.class);
            map.put("manager", AsmManagerQuest.class);
            map.put("managers", AsmManagersQuest.class);
            map.put("renovate", AsmRenovateSlotQuest.class);
            map.put("renovations", AsmRenovateSlotsQuest.class);
            map.put("sumUpgrades", AsmSumUpgradesQuest.class);
        }
    }

    @Override
    public boolean isQuestCompleteImpl() {
        // Compares getQuestProgress, which this class routes to getFloatProgress, against a
        // required progress of 1.
        return getQuestProgress() >= getRequiredProgress();
    }

    protected abstract float getFloatProgress();

    public abstract CharSequence getProgressText();

    @Override
    public int getRequiredProgress() {
        return 1;
    }

    @Override
    public void setQuestProgress(float questProgress) {
        super.setQuestProgress(questProgress);

        // Checks the subclass's live fraction, not the argument. With required progress 1, a cards
        // quest at 5 of 5 gives 1.0 and completes.
        if (getQuestProgress() >= getRequiredProgress()) {
            setQuestComplete();
        }
    }


    @Override
    public void setQuestComplete() {
        super.setQuestComplete();

        // A completed quest is deactivated right after the engine marks it complete.
        deActivate();
    }

    public boolean checkAndActivate() {
        // Activates an unfinished quest normally and a finished one through
        // activateCompletedQuest; the method returns true in both branches.
        if (!isQuestCompleteImpl()) {
            super.activate();
        } else {
            activateCompletedQuest();
        }

        return true;
    }

    public Table getIconTable() {
        Table table = new Table();
        table.setFillParent(true);

        Drawable icon = getDescriptorIcon();

        // The negative bottom padding lets the descriptor icon hang 10 units below the table's
        // bottom edge. With the base getDescriptorIcon the image is given a null drawable.
        table.add(new Image(icon, Scaling.fit)).expand().bottom().left().padBottom(-10f);

        return table;
    }

    public void claim() {
        super.checkAndFireRewardsCollectedEvent();
    }

    public Drawable getDescriptorIcon() { return null; }

    public boolean navigateToQuestSource() {
        return true;
    }

    @Override
    public float getQuestProgress() {
        return getFloatProgress();
    }


    @Override
    public void fireAnalyticsEvent(String type, String id, int level, QuestTypeEnum questType, int index) {
        // not needed
    }
}
