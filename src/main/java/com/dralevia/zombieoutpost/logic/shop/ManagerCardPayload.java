/*
 * Rolls a number of manager cards for the ASM event and adds them to the event state.
 * collapseToResult first draws a count between minCount and maxCount. It then picks each card from
 * an exact id list, a rarity filter, any rarity up to EPIC for a wildcard, or the fixed name.
 * Random picks are weighted by manager weight, and station managers above the current max slot are
 * excluded. silentGrant stores the rolled cards, and grantReward animates the names that roll left
 * in result.
 */
package com.dralevia.zombieoutpost.logic.shop;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMLteBalance;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMLteState;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.ManagerData;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.StationManagerData;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.Manager;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.BottomPanelButton;
import com.dralevia.zombieoutpost.ui.entities.FlyOutSystem;
import com.dralevia.zombieoutpost.ui.entities.MangerCardFlyoutEntity;

import java.util.Locale;

public class ManagerCardPayload extends ARewardPayload {

    /**
     * Shared by every instance and cleared at the start of each weighting, so it holds only the
     * weights for the list being picked from.
     */
    private static final FloatArray tempWeights = new FloatArray();

    private String name;

    /**
     * Percent chance, 0 to 100, that each card above minCount is added; loadFrom defaults it to
     * 100.
     */
    private float probability;

    private int minCount;
    private int maxCount;

    private PeacefulRarity rarity;
    /**
     * True when no fixed name is given. Such a card is picked from all managers up to EPIC unless
     * a rarity or an exact list applies.
     */
    private boolean wildCard = true;

    private boolean rarityUpTo = false;

    /**
     * Holds the names from the most recent collapseToResult call and is overwritten by the next
     * one.
     */
    private final Array<String> result = new Array<>();

    private Array<String> exactIDList = new Array<>();

    /**
     * A value of -1 means getMaxSlot derives the max slot from the rush level and the save state.
     */
    private int maxSlotOverride = -1;

    private ASMLteBalance balance;

    private ObjectIntMap<String> cardTempMap = new ObjectIntMap<>();

    public String getName() {
        return name;
    }

    public float getProbability() {
        return probability;
    }

    public void setProbability(float probability) {
        this.probability = probability;
    }

    public int getMinCount() {
        return minCount;
    }

    public void setMinCount(int minCount) {
        this.minCount = minCount;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public PeacefulRarity getRarity() {
        return rarity;
    }

    public void setRarity(PeacefulRarity rarity) {
        this.rarity = rarity;
    }

    public void setRarityUpTo(boolean upTo) {
        this.rarityUpTo = upTo;
    }

    public Array<String> getResult() {
        return result;
    }

    public Array<String> getExactIDList() {
        return exactIDList;
    }

    private boolean stationBound;

    public boolean isStationBound() {
        return stationBound;
    }

    @Override
    public void loadFrom (XmlReader.Element element) {
        super.loadFrom(element);

        name = element.getText();
        final String countString = element.getAttribute("count");
        // count is either a single number, where "3" gives 3 to 3, or a range, where "2-5" gives 2
        // to 5. More parts, or a minimum above the maximum, throws.
        final String[] split = countString.split("-");
        switch (split.length) {
            case 1: {
                minCount = Integer.parseInt(split[0]);
                maxCount = Integer.parseInt(split[0]);
                break;
            }
            case 2: {
                minCount = Integer.parseInt(split[0]);
                maxCount = Integer.parseInt(split[1]);
                break;
            }
            default: {
                throw new GdxRuntimeException("wrong xml formatting");
            }
        }

        if (minCount > maxCount) {
            throw new GdxRuntimeException("wrong xml formatting");
        }

        probability = element.getFloatAttribute("probability", 100);

        wildCard = name == null || name.isEmpty();

        if (element.hasAttribute("rarity")) {
            // Upper-cased so the attribute matches the enum constant names; an unknown rarity
            // makes valueOf throw.
            rarity = PeacefulRarity.valueOf(element.getAttribute("rarity").toUpperCase(Locale.US));
            rarityUpTo = element.getBooleanAttribute("rarityUpTo", false);
        }
    }

    public ASMLteBalance getBalance() {
        return balance;
    }

    public void setBalance(ASMLteBalance balance) {
        this.balance = balance;
    }

    public void setMaxSlotOverride(int maxSlotOverride) {
        this.maxSlotOverride = maxSlotOverride;
    }

    private String pickRandomByRarity() {
        return pickRandomByRarity(rarity, rarityUpTo);
    }

    private String pickRandomByRarity(PeacefulRarity targetRarity, boolean upTo) {
        Array<ManagerData> managers = balance.getManagers();
        Array<ManagerData> picks = new Array<>();
        for (ManagerData manager : managers) {
            boolean add = manager.getRarity() == targetRarity;
            if (upTo) {
                // With upTo set, every rarity ordered at or below the target by enum order
                // qualifies, replacing the exact-match test.
                add = manager.getRarity().compareTo(targetRarity) <= 0;
            }
            if (add) {
                picks.add(manager);
            }
        }
        int pickedIndex = getRandomIndexByWeights(picks);
        ManagerData managerData = picks.get(pickedIndex);
        return managerData.getName();
    }

    private String getNameFromExactList() {
        // A single id is returned directly, without consulting the balance or the weights.
        if (exactIDList.size == 1) {
            return exactIDList.get(0);
        }

        Array<ManagerData> allManagers = balance.getManagers();
        Array<ManagerData> filteredByExactList = new Array<>();
        for (ManagerData manager : allManagers) {
            if (exactIDList.contains(manager.getName(), false)) {
                filteredByExactList.add(manager);
            }
        }
        int index = getRandomIndexByWeights(filteredByExactList);
        return exactIDList.get(index);
    }

    private int getRandomIndexByWeights(Array<ManagerData> picks) {
        tempWeights.clear();
        int maxSlot = getMaxSlot();
        for (ManagerData pick : picks) {
            float bonusChance = 1.0f;
            if (pick instanceof StationManagerData) {
                int index = ((StationManagerData) pick).getIndex();
                // A station manager whose index is positive and above the max slot gets weight
                // zero and is left out of the weights, so it cannot be picked.
                if (index > 0 && index > maxSlot) {
                    bonusChance = 0.0f;
                }
            }
            if (bonusChance > 0.0f) {
                tempWeights.add(pick.getWeight() * bonusChance);
            }
        }
        return MiscUtils.pickWeighted(tempWeights);
    }

    private int getMaxSlot() {
        if (maxSlotOverride != -1) {
            return maxSlotOverride;
        }
        // Example: 4 entries in the slot state map become 3 unlocked stations. With a car drop
        // offset of 1 and 6 level slots, this returns min(4, 5) = 4.
        int maxSlots = ASMRushController.get().getLevelData().getSlots().size;
        int carDropOffset = balance.getManagerCarDropOffset();
        int unlockedStations = ASMRushController.get().getSaveState().getPlayerLevelData().getSlotStateMap().size;
        if (unlockedStations == 0) {
            unlockedStations = 0;
        } else {
            unlockedStations = unlockedStations - 1;
        }
        return Math.min(unlockedStations + carDropOffset, maxSlots - 1);
    }

    public Array<String> collapseToResult() {
        int count = minCount;
        // Each of the maxCount - minCount extra cards is added with chance probability / 100. With
        // 2-5 at 50, two cards are certain and three coin flips add up to three more.
        for (int i = minCount; i < maxCount; i++) {
            if (MathUtils.randomBoolean(probability / 100f)) {
                count++;
            }
        }
        result.clear();
        // When no balance was set, it is taken from the running rush controller, so collapsing
        // then requires one to exist.
        if (balance == null) {
            balance = ASMRushController.get().getBalance();
        }
        for (int i = 0; i < count; i++) {
            String name = null;
            // Selection order for each card: the exact id list, then the rarity filter, then the
            // wildcard up to EPIC, otherwise the fixed name.
            if (exactIDList.size > 0) {
                name = getNameFromExactList();
            } else if (rarity != null) {
                name = pickRandomByRarity();
            } else if (wildCard) {
                name = pickRandomByRarity(PeacefulRarity.EPIC, true);
            } else {
                name = this.name;
            }
            result.add(name);
        }
        return result;
    }

    @Override
    public void silentGrant() {
        if (ASMRushController.get() == null) {
            return;
        }
        ASMLteState state = ASMRushController.get().getSaveState().getState();

        cardTempMap.clear();

        // Duplicates are counted first so addCard is called once per distinct card with its total;
        // for example, A, B, A becomes A=2 and B=1.
        for (String card : collapseToResult()) {
            cardTempMap.getAndIncrement(card, 0, 1);
        }

        for (ObjectIntMap.Entry<String> entry : cardTempMap) {
            String targetCardName = entry.key;
            int count = entry.value;
            if (count > 0) {
                state.addCard(targetCardName, origin, originType, count);
            }
        }
    }

    @Override
    public void grantReward(Runnable callback) {
        // Without a source actor, or outside the event, only the callback runs.
        if (sourceActor == null) {
            callback.run();
            return;
        }
        SaveData saveData = API.get(SaveData.class);
        if (!saveData.inLTE()) {
            callback.run();
            return;
        }
        BottomPanelButton managersButton = GameUI.get().getAsmUILayout().getBottomPanel().getManagersButton();
        SequenceAction sequenceAction = new SequenceAction();

        // At most 20 cards are animated, one flyout each, started 0.02 seconds apart by an action
        // sequence on the managers button. Each manager is looked up when its action runs.
        int totalOnScreen = Math.min(result.size, 20);
        for (int i = 0; i < totalOnScreen; i++) {
            String name = result.get(i);
            sequenceAction.addAction(Actions.run(() -> {
                Manager targetManager = ASMRushController.get().getManagerSystem().getManager(name);

                FlyOutSystem.execute(FlyOutSystem.make()
                        .size(150, 150)
                        .entityGenerator(() -> MangerCardFlyoutEntity.make(targetManager))
                        .sourceActor(sourceActor)
                        .targetActor(managersButton)
                        .count(1)
                        .randomOffset(0.0f)
                );
            }));
            sequenceAction.addAction(Actions.delay(0.02f));
        }
        managersButton.addAction(sequenceAction);

        // Runs right away; it does not wait for the flyouts queued above.
        callback.run();
    }

    @Override
    public Drawable getIcon() {
        return Resources.getDrawable("ui-asm-wild-card-icon");
    }

    @Override
    public int getCount() {
        // Reports the guaranteed minimum, not a rolled count.
        return getMinCount();
    }

    public void setExactCard(String manager) {
        exactIDList.clear();
        exactIDList.add(manager);
    }

    public void setExactCard(Array<String> selectedList) {
        exactIDList.clear();
        exactIDList.addAll(selectedList);
    }

    public void setStationBound(boolean stationBound) {
        this.stationBound = stationBound;
    }

    @Override
    public Drawable getMiniDrawable() {
        if (wildCard) {
            return getIcon();
        }

        // A named card shows its manager's icon override, taken from the running rush controller's
        // manager system.
        return Resources.getDrawable(ASMRushController.get().getManagerSystem().getManager(name).getIconOverride());
    }

    @Override
    public String getMiniText() {
        return null;
    }
}
