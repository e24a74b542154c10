/*
 * Rotates speech bubbles on an arena screen. update alternates between a waiting phase, counted
 * down from a random 10 to 15, and a showing phase of 5, in the same units as delta; when the
 * showing phase ends the bubble is hidden and a new wait begins. The next bubble is drawn by a
 * weighted pick, and every bubble not chosen gains one weight, so bubbles passed over gain weight
 * relative to the chosen one. A bubble that declines to show ends the attempt without a new wait.
 */
package com.dralevia.zombieoutpost.logic;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.ui.widgets.arena.ArenaBubble;

public class ArenaBubbleSystem {

    private final Array<ArenaBubble> arenaBubbles = new Array<>();
    /**
     * Selection weight per bubble, starting at 0 when the bubble is added.
     */
    private final ObjectFloatMap<ArenaBubble> arenaBubblesWeights = new ObjectFloatMap<>();
    private final float bubbleShowTime;

    private ArenaBubble currentBubble;
    private float bubbleShowTimer;

    private float timeUntilNextBubble;
    private boolean bubbleDisplayed;

    public ArenaBubbleSystem() {
        bubbleShowTime = 5f;
        bubbleShowTimer = bubbleShowTime;

        timeUntilNextBubble = getRandomTimeUntilNextBubble();
    }

    public void add(ArenaBubble... bubbles) {
        for (ArenaBubble arenaBubble : bubbles) {
            // Bubbles start hidden until the system chooses one.
            arenaBubble.setVisible(false);
            arenaBubbles.add(arenaBubble);
            arenaBubblesWeights.put(arenaBubble, 0);
        }
    }

    public ArenaBubble getBubble(int idx) {
        return arenaBubbles.get(idx);
    }

    public void update(float delta) {
        if (bubbleDisplayed) {
            updateBubbleShowTimer(delta);
        }

        else {
            updateNextBubbleTimer(delta);
        }
    }

    public void setDisabled() {
        for (ArenaBubble arenaBubble : arenaBubbles) {
            arenaBubble.setVisible(false);
        }
    }

    private void updateBubbleShowTimer(float delta) {
        bubbleShowTimer-= delta;

        if (bubbleShowTimer <= 0) {
            hideCurrentBubble();
        }
    }

    private void updateNextBubbleTimer(float delta) {
        timeUntilNextBubble-= delta;

        if (timeUntilNextBubble <= 0) {
            showNextBubble();
        }
    }

    private void hideCurrentBubble() {
        // Reached only while bubbleDisplayed is true, which is set only together with a non-null
        // currentBubble.
        currentBubble.hide();
        resetBubbleTimer();

        currentBubble = null;
        timeUntilNextBubble = getRandomTimeUntilNextBubble();

        bubbleDisplayed = false;
    }

    private void showNextBubble() {
        ArenaBubble nextArenaBubble = MiscUtils.pickWeighted(arenaBubblesWeights);

        currentBubble = nextArenaBubble;

        if (currentBubble.shouldShow()) {
            currentBubble.show();
            bubbleDisplayed = true;
        }
        else {
            // The wait timer is not reset here, so it stays at or below zero and the next update
            // picks again.
            currentBubble = null;
        }

        // Runs whether or not a bubble was shown; with null, every bubble gains one. Example: with
        // A, B and C at 0 and A shown, the weights become A 0, B 1, C 1.
        updateBubbleWeight(currentBubble);
        resetBubbleTimer();
    }

    private void updateBubbleWeight(ArenaBubble selectedBubble) {
        for (ObjectFloatMap.Entry<ArenaBubble> arenaBubbleEntry : arenaBubblesWeights) {
            ArenaBubble arenaBubble = arenaBubbleEntry.key;

            if (arenaBubble != selectedBubble) {
                arenaBubblesWeights.put(arenaBubble, (arenaBubbleEntry.value + 1));
            }
        }
    }

    private void resetBubbleTimer() {
        bubbleShowTimer = bubbleShowTime;
    }

    private float getRandomTimeUntilNextBubble() {
        // The integer overload, so the wait is a whole number from 10 to 15 inclusive.
        return MathUtils.random(10, 15);
    }

    public void updatePlayerBubbleIfOnTop() {
        SaveData saveData = API.get(SaveData.class);
        PlayerData player = saveData.get();
        String playerAccountId = saveData.getUniversalAccount().getCurrentGameAccountId();

        for (ArenaBubble arenaBubble : arenaBubbles) {
            if (playerAccountId.equals(arenaBubble.getPlayerData().getUserId())) {
                player.getMissionsData().getMissionGlobalPlayerData();
            }
        }
    }

}
