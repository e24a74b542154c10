/*
 * Describes a reward of renovation cards for stations in the rush event mode. It is read from XML
 * as a station number, a count range and a per-card chance. collapseToResult rolls how many cards
 * drop and which station each goes to, and stores the station indexes in a shared result array.
 * silentGrant tallies that array per station in cardTempMap and adds the cards to the saved event
 * state. grantReward only plays fly-out effects for whatever the result array already holds, so a
 * roll must happen before it. A non-empty exact ID list, filled by setExactCard, overrides both
 * fixed and wildcard station picks.
 */
package com.dralevia.zombieoutpost.logic.shop;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMLteState;
import com.dralevia.zombieoutpost.logic.lte.awesome.stations.ASMStation;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.BottomPanelButton;
import com.dralevia.zombieoutpost.ui.entities.FlyOutSystem;
import com.dralevia.zombieoutpost.ui.entities.RenovateCardFlyoutEntity;

public class RenovateCardPayload extends ARewardPayload {

    /**
     * Zero-based station slot; with -1, each card picks a random station.
     */
    private int stationIndex; // -1 for wildcard
    private int minCount;
    private int maxCount;
    /**
     * Percent chance, 0 to 100, that each card above minCount is added; defaults to 100 when the
     * attribute is absent.
     */
    private float probability;

    /**
     * Reused across rolls and returned directly by collapseToResult and getResult, so callers see
     * its contents change on the next roll.
     */
    private final Array<Integer> result = new Array<>();
    /**
     * When non-empty, every dropped card takes a random entry from this list instead of a station
     * index.
     */
    private Array<Integer> exactIDList = new Array<>();

    public int getStationIndex() {
        return stationIndex;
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

    public Array<Integer> getResult() {
        return result;
    }

    public Array<Integer> getExactIDList () {
        return exactIDList;
    }

    @Override
    public void loadFrom(XmlReader.Element data) {
        super.loadFrom(data);

        // Text "3" yields index 2; non-numeric text makes parseInt throw NumberFormatException.
        if(data.getText() != null && !data.getText().isEmpty()) {
            // that means, station index is defined, switching to 0 based indexing
            stationIndex = Integer.parseInt(data.getText()) - 1;
        } else {
            // station index is not defined, marking it as wildcard
            stationIndex = -1;
        }

        // "2" sets both bounds to 2, "1-4" gives min 1 and max 4, and any other number of
        // dash-separated parts throws.
        String countRange = data.getAttribute("count");

        String[] split = countRange.split("-");

        switch (split.length) {
            case 1 -> {
                minCount = Integer.parseInt(split[0]);
                maxCount = Integer.parseInt(split[0]);
            }
            case 2 -> {
                minCount = Integer.parseInt(split[0]);
                maxCount = Integer.parseInt(split[1]);
            }
            default -> throw new GdxRuntimeException("wrong xml formatting");
        }

        // A reversed range such as "5-2" is rejected here.
        if(minCount > maxCount) {
            throw new GdxRuntimeException("wrong xml formatting");
        }

        probability = data.getFloatAttribute("probability", 100f);
    }

    /**
     * MathUtils.random(int, int) includes both ends, so this returns a value from 0 through
     * slotsSize.
     */
    private int pickRandom(int slotsSize) {
        return MathUtils.random(0, slotsSize);
    }


    /**
     * Scratch map from station index to card count, cleared and refilled by each silentGrant.
     */
    private final IntIntMap cardTempMap = new IntIntMap();
    /**
     * Starts at minCount and flips one weighted coin for each of the maxCount - minCount optional
     * cards; with count "1-4" and probability 50, the drop is 1 plus between 0 and 3 successes.
     * Each card then gets an exact ID, a random station in 0..slotsSize, or the fixed station.
     */
    public Array<Integer> collapseToResult(int slotsSize) {
        // calculate how much cards we will drop

        int cardDrop = minCount;

        for (int i = minCount; i < maxCount; i++) {
            if(MathUtils.randomBoolean(probability / 100f)) {
                cardDrop++;
            }
        }

        // Cleared only after the roll, so the previous result stays readable until this point.
        result.clear();

        // calculate the stations for cards to drop

        for (int i = 0; i < cardDrop; i++) {

            // An exact list takes priority over both wildcard and fixed-station picks.
            if(exactIDList.size > 0) {
                int exactID = exactIDList.get(MathUtils.random(exactIDList.size - 1));
                result.add(exactID);

            } else {
                int stationIndex;

                if(isWildCard()) {
                    // include everything
                    stationIndex = pickRandom(slotsSize);
                } else {
                    // include just a single one
                    stationIndex = this.stationIndex;
                }

                result.add(stationIndex);
            }
        }

        return result;
    }

    public boolean isWildCard() {
        return this.stationIndex == -1;
    }

    /**
     * Reads the number of unlocked slots from the save and caps it at totalStations - 1; for
     * example, 5 unlocked slots out of 4 gives 3.
     */
    public int getUnlockedStationsSize() {
        int totalStations = ASMRushController.get().getLevelData().getSlots().size;
        int unlockedStations = ASMRushController.get().getSaveState().getPlayerLevelData().getSlotLevels().getSize();

        // capping it at the last station to not spawn locked cards
        unlockedStations = Math.min(unlockedStations, totalStations - 1);

        return unlockedStations;
    }

    /**
     * Counts from the last unlocked slot's index plus the balance drop offset. With 4 unlocked
     * slots, an offset of 1 and 10 slots, it gives 3 + 1 = 4. With zero unlocked slots it gives
     * just the offset. The cap keeps the result at most totalStations - 1.
     */
    public int getUnlockedStationsSizeWithOffset() {
        int totalStations = ASMRushController.get().getLevelData().getSlots().size;
        int dropOffset = ASMRushController.get().getBalance().getRenovationCarDropOffset();

        int unlockedStations = ASMRushController.get().getSaveState().getPlayerLevelData().getSlotLevels().getSize();

        if(unlockedStations == 0) {
            unlockedStations = 0;
        } else {
            unlockedStations = unlockedStations - 1;
        }

        unlockedStations = unlockedStations + dropOffset;

        // capping it at the last station to not spawn locked cards
        unlockedStations = Math.min(unlockedStations, totalStations - 1);

        return unlockedStations;
    }

    @Override
    public void silentGrant() {
        ASMRushController asmRushController = ASMRushController.get();
        if(asmRushController == null) {
            // cannot perform the grading, return.
            return;
        }

        ASMLteState state = asmRushController.getSaveState().getState();

        cardTempMap.clear();

        // get the amounts of the cards to drop and where to drop
        collapseToResult(getUnlockedStationsSizeWithOffset());
        // Duplicate picks merge into one count per station, so addCards runs once for each
        // distinct station.
        for(Integer index : result) {
            cardTempMap.getAndIncrement(index, 0, 1);
        }


        // add the counted cards to each station
        for(IntIntMap.Entry entry : cardTempMap) {
            int stationIndex = entry.key;
            int count = entry.value;

            if(count > 0) {
                // The index goes straight into the saved station list, so it must be within that
                // list's size.
                ASMStation station = state.getStations().get(stationIndex);
                station.addCards(origin, originType, count);
            }
        }
    }

    @Override
    public void grantReward(Runnable callback) {
        // Without a source actor there is nothing to animate from, so the reward completes at
        // once.
        if(sourceActor == null) {
            // just grant the rewards
            callback.run();
            return;
        }

        // Outside the event there is no renovate button to fly toward.
        if(!API.get(SaveData.class).inLTE()) {
            // we are not in LTE, just grant the reward
            callback.run();
            return;
        }


        // generate rewards
        BottomPanelButton renovateButton = GameUI.get().getAsmUILayout().getBottomPanel().getRenovateButton();

        SequenceAction sequenceAction = new SequenceAction();

        // Queues at most 20 fly-outs, one per result entry, 0.02 seconds apart, as actions on the
        // renovate button.
        int fxCount = Math.min(result.size, 20);
        for (int i = 0; i < fxCount; i++) {

            // Copied into a local variable so each lambda captures its own station.
            int stationIndex = result.get(i);

            Action fxAction = Actions.run(() -> {
                FlyOutSystem.execute(FlyOutSystem.make()
                        .size(150, 150)
                        .entityGenerator(() -> RenovateCardFlyoutEntity.make(stationIndex))
                        .sourceActor(sourceActor)
                        .targetActor(renovateButton)
                        .count(1).randomOffset(0));
            });

            sequenceAction.addAction(fxAction);
            sequenceAction.addAction(Actions.delay(0.02f));
        }

        renovateButton.addAction(sequenceAction);

        // effect should play after this to give the receiver good visual feedback.
        callback.run();
    }

    @Override
    public Drawable getIcon() {
        return Resources.getDrawable("ui-asm-wild-card-icon");
    }

    /**
     * Reports the minimum of the range, not the rolled amount.
     */
    @Override
    public int getCount() {
        return getMinCount();
    }

    /**
     * Replaces any previous list with a single ID, so every dropped card becomes that ID.
     */
    public void setExactCard(int cardID) {
        exactIDList.clear();
        exactIDList.add(cardID);
    }

    @Override
    public String getTitle() {
        return I18NKeys.RENOVATION_CARD.getKey();
    }

    @Override
    public Drawable getMiniDrawable() {
        // For a fixed station, the icon comes from the saved event state, which needs
        // ASMRushController.get() to return a controller.
        if(isWildCard()) {
            return getIcon();
        } else {
            return ASMRushController.get().getSaveState().getState().getStations().get(stationIndex).getProducingIcon();
        }
    }

    @Override
    public String getMiniText() {
        return null;
    }
}
