/*
 * Drives the top-bar progress track and, when quests exist, overlays a row of reward circles on
 * it: a completed start circle followed by one circle per quest. At most nine circles are visible,
 * and the row scrolls so that two circles stay behind the current quest. Callers set a quest
 * controller and then call updateView. When the level-changed flag is set, updateView first
 * rebuilds the row through setup. It then marks the circles, sets the bar's maximum and the scroll
 * offset, spaces the cells, and sets the progress. The offset is computed in a posted runnable and
 * applied in update through the forceSet and needsAnimation flags, which either snap the row or
 * slide it with fades.
 */
package com.dralevia.zombieoutpost.ui.widgets.progress.bar;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.logic.quests.AQuest;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.quests.ITopBarQuestDisplay;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;
import com.dralevia.zombieoutpost.logic.shop.HCPayload;
import com.dralevia.zombieoutpost.logic.shop.ScalableSCPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class TopBarProgressBar extends ProgressBar {

    public static final int QUESTS_UNLOCK_LEVEL = 1;
    private static final float CONTAINER_PADDING_SIZE = 5f;

    private final Table circleContainer;

    /**
     * This is the bar position of the circle just before the current quest's circle;
     * reEvaluateProgress adds the quest's completion fraction to it.
     */
    private float startingPoint;

    /**
     * This is the gap between circles. One scroll step is this gap plus REWARD_CONTAINER_SIZE.
     */
    private float calculatedSpace;
    private float currentOffset = 0f;
    private int lastGroupSize = 0;
    /**
     * Index of the current quest's circle in rewardContainers. It is the quest index plus one,
     * because slot 0 is the start circle.
     */
    private int currentQuestWidgetIndex = 0;
    private boolean levelChanged = false;

    /**
     * While true, the next computed offset is snapped rather than animated. It is reset to true by
     * setup so that a rebuilt row jumps straight into place.
     */
    private boolean needsForceSet = true;
    private boolean forceSet = false;
    private boolean needsAnimation = false;

    /**
     * PREF_SHOW_SIZE is the maximum number of visible circles, and BACK_SHOW_SIZE is how many
     * circles stay visible to the left of the current one.
     */
    private final int PREF_SHOW_SIZE = 9;
    private final int REWARD_CONTAINER_SIZE = 76;
    private final int BACK_SHOW_SIZE = 2;

    private final Array<RewardContainerCircle> rewardContainers = new Array<>();
    private ITopBarQuestDisplay questController;
    private final Array<AQuest> levelQuestsTempArray = new Array<>();

    private State state;

    public TopBarProgressBar() {
        super("ui-white-squircle-15", "ui-white-squircle-15", ColorLibrary.WHITE.getColor(), ColorLibrary.PICTON_BLUE.getColor());

        circleContainer = new Table();
        // The negative padding lets the circle row reach 5 past each edge of the bar. setSpaces
        // adds these 10 back into the width it distributes.
        circleContainer.padLeft(-CONTAINER_PADDING_SIZE).padRight(-CONTAINER_PADDING_SIZE);
        circleContainer.setFillParent(true);
        circleContainer.defaults().size(REWARD_CONTAINER_SIZE);

        addActor(circleContainer);

        // The initial mode comes from the saved global level. setup later overrides it based on
        // whether the controller has quests.
        PlayerData playerData = API.get(SaveData.class).get();
        if (playerData.globalLevel < QUESTS_UNLOCK_LEVEL) {
            state = State.SLOT_PROGRESS;
        } else {
            state = State.QUEST_PROGRESS;
        }
    }

    public State getState() {
        return state;
    }

    public void setLevelChanged(boolean levelChanged) {
        this.levelChanged = levelChanged;
    }

    public void setNeedsForceSet(boolean val) {
        needsForceSet = val;
    }

    public void setQuestController(ITopBarQuestDisplay questController) {
        this.questController = questController;
    }

    /**
     * A quest controller must be set before this runs. With an empty quest list it switches to
     * SLOT_PROGRESS and leaves the row empty.
     */
    public void setup() {
        state = State.QUEST_PROGRESS;

        levelQuestsTempArray.clear();
        circleContainer.clearChildren();
        rewardContainers.clear();

        levelQuestsTempArray.addAll(questController.getQuestsToDisplay());

        if (levelQuestsTempArray.size == 0) {
            state = State.SLOT_PROGRESS;
            return;
        }


        setSpeed(4.5f);

        // add started state
        RewardContainerCircle zeroCircle = new RewardContainerCircle();
        zeroCircle.setCompleted();
        circleContainer.add(zeroCircle);
        rewardContainers.add(zeroCircle);

        // add quest rewards
        for (int i = 0; i < levelQuestsTempArray.size; i++) {
            RewardContainerCircle rewardChest = new RewardContainerCircle();
            rewardContainers.add(rewardChest);
            circleContainer.add(rewardChest);
        }

        // Records the circle count (quests + 1) that evaluateSpacing uses to size the gaps.
        lastGroupSize = rewardContainers.size;

        needsForceSet = true;
    }

    public void updateView() {
        // setup runs before the state check, so a level change can switch the mode in either
        // direction within the same call.
        if (levelChanged) {
            setup();
            levelChanged = false;
        }
        // The order matters. updateData sets currentQuestWidgetIndex, and the later steps read it.
        // updateOffset also sets the maximum progress that reevaluateProgressBar uses to compute
        // startingPoint.
        if (state == State.QUEST_PROGRESS) {
            updateData();
            updateOffset();
            evaluateSpacing();
            reevaluateProgressBar();
        }
    }

    private void updateData() {
        currentQuestWidgetIndex = getCurrentQuestIndex() + 1;
        for (int i = 1; i < rewardContainers.size; i++) {
            RewardContainerCircle rewardContainer = rewardContainers.get(i);
            // The last circle is checked first, so it always shows the travel icon, even once
            // completed. Circles before the current one are marked completed, and the rest show
            // their quest's reward.
            if (i == rewardContainers.size - 1) {
                rewardContainer.setTravelState();
            } else if (i < currentQuestWidgetIndex) {
                rewardContainer.setCompleted();
            } else {

                // Uses only the first reward of each quest's payload, so that payload must not be
                // empty.
                rewardContainer.setReward(levelQuestsTempArray.get(i - 1).getRewardPayload().getRewards().first());

            }
        }
    }

    private void updateOffset() {
        int currentShowSize = Math.min(rewardContainers.size, PREF_SHOW_SIZE);
        reevaluateProgressBar(currentShowSize);

        // how many offset shifts we need to do
        int shiftCount = Math.min(Math.abs(rewardContainers.size - currentShowSize), Math.max(0, currentQuestWidgetIndex - BACK_SHOW_SIZE));
        // The posted runnable runs on a later frame. By then evaluateSpacing, called after this in
        // the same pass, has updated calculatedSpace, so the offset uses the fresh spacing.
        Gdx.app.postRunnable(() -> {

            // Do offsets
            currentOffset = -shiftCount * (calculatedSpace + REWARD_CONTAINER_SIZE);

            // This is true while circles remain beyond the visible window, which means the row is
            // still scrolling and animates. Example: with 12 circles, index 5 gives 11 < 12, while
            // index 6 does not. Near the end the row only moves when a snap is pending.
            if (currentQuestWidgetIndex + (PREF_SHOW_SIZE - BACK_SHOW_SIZE - 1) < rewardContainers.size) {
                if (needsForceSet) {
                    forceSet = true;
                    needsForceSet = false;
                } else {
                    needsAnimation = true;
                }
            } else {
                if (needsForceSet) {
                    forceSet = true;
                    needsForceSet = false;
                }
            }
        });
    }

    private void reevaluateProgressBar() {
        // While the row is still scrolling, the current circle sits at bar position 1 with no
        // shift, or at position 2 once shifted. So the previous circle is at position 0 or 1.
        if (rewardContainers.size - currentQuestWidgetIndex >= (PREF_SHOW_SIZE - BACK_SHOW_SIZE)) {
            startingPoint = currentQuestWidgetIndex == 1 ? 0f : 1f;
        } else {
            // Near the end, the last circle sits at the maximum progress. Example: with 11 quests,
            // a maximum of 8 and current index 9, the previous circle sits at 8 - 2 - 1 = 5.
            startingPoint = Math.max(0f, getMaxProgress() - (levelQuestsTempArray.size - currentQuestWidgetIndex) - 1);
        }

        // A null current quest means every quest is done, so the bar is filled to its maximum.
        if (questController.getCurrentQuest() != null) {
            reEvaluateProgress(true);
        } else {
            setCurrentProgress(getMaxProgress());
        }
    }

    private int getCurrentQuestIndex() {
        if (questController.getCurrentQuest() == null) {
            // With no current quest, this returns the last quest so that every earlier circle
            // shows as completed. A quest that is not found falls back to the first one.
            return levelQuestsTempArray.size - 1;
        }

        for (int i = 0; i < levelQuestsTempArray.size; i++) {
            AQuest quest = levelQuestsTempArray.get(i);
            if (questController.getCurrentQuest().equals(quest)) {
                return i;
            }
        }

        return 0;
    }

    @Override
    protected void update(float delta) {
        super.update(delta);

        // Table centers its cells by default, so content wider than the table starts half the
        // overflow to the left. Adding widthDiff to the offset cancels that shift.
        float widthDiff = (circleContainer.getPrefWidth() - circleContainer.getWidth()) / 2;

        if (forceSet) {
            circleContainer.setX(currentOffset + widthDiff);
            forceSet = false;
        }

        if (needsAnimation) {
            if (currentQuestWidgetIndex > 2) {
                // Fades out the circle just left of the new window, whose first visible circle is
                // at current - 2.
                rewardContainers.get(currentQuestWidgetIndex - 3).addAction(CustomActions.fadeOut(0.3f, Interpolation.smooth));
            }

            circleContainer.addAction(Actions.moveTo(currentOffset + widthDiff, circleContainer.getY(), 0.9f, Interpolation.smooth));

            // When this holds, the circle at current + 6 becomes the new rightmost visible circle.
            // It exists because the needsAnimation condition guaranteed that current + 6 is less
            // than the circle count.
            if (currentQuestWidgetIndex + (PREF_SHOW_SIZE - BACK_SHOW_SIZE) > PREF_SHOW_SIZE) {
                RewardContainerCircle rewardContainerCircle = rewardContainers.get(currentQuestWidgetIndex + PREF_SHOW_SIZE - BACK_SHOW_SIZE - 1);

                // The alpha is set to 0 first so the fade starts from invisible.
                rewardContainerCircle.getColor().a = 0f;
                rewardContainerCircle.addAction(CustomActions.fadeIn(0.8f, Interpolation.smooth));
            }

            needsAnimation = false;
        }
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // Spacing and offset depend on the bar width, so both are recomputed on every resize.
        if (state == State.QUEST_PROGRESS) {
            updateOffset();
            evaluateSpacing();
        }
    }

    private void reevaluateProgressBar(int currentShowSize) {
        setMaxProgress(currentShowSize - 1);
    }

    private void evaluateSpacing() {
        if (lastGroupSize != 0) {
            setSpaces(lastGroupSize);
        }
    }

    private void setSpaces(int groupSize) {
        // Skips the calculation before layout has given the bar a width. Example: with a width of
        // 700 and 9 circles, the gap is (710 - 684) / 8 = 3.25.
        if (this.getWidth() == 0) return;

        int currentShowSize = Math.min(groupSize, PREF_SHOW_SIZE);

        calculatedSpace = Math.max(0, (getWidth() + CONTAINER_PADDING_SIZE * 2) - (REWARD_CONTAINER_SIZE * currentShowSize)) / (currentShowSize - 1f);


        // Every cell gets the same spacing.
        for (Cell<?> cell : circleContainer.getCells()) {
            cell.space(calculatedSpace);
        }
    }

    public void reEvaluateProgress(boolean animated) {
        // Requires a non-null current quest. The completion fraction is capped at 1 so the bar
        // never passes the current circle. For example, a half-finished quest with startingPoint 1
        // sets the bar to 1.5.
        if (state != State.QUEST_PROGRESS) return;

        AQuest currentQuest = questController.getCurrentQuest();

        float currentProgressPercentage = Math.min(1f, currentQuest.getQuestProgress() / currentQuest.getRequiredProgress());

        setCurrentProgress(startingPoint + currentProgressPercentage, animated);
    }

    /**
     * A single circle slot that shows a reward icon, with an optional check-mark overlay that
     * fills the circle.
     */
    private static final class RewardContainerCircle extends Table {

        private final Image icon;
        private final Table completedLayer;

        RewardContainerCircle() {
            setBackground(Resources.getDrawable("ui-top-bar-upcoming-reward-slot"));

            icon = new Image();
            icon.setScaling(Scaling.fit);

            Image checkMark = new Image(Resources.getDrawable("ui-quest-collect-icon"), Scaling.fit);
            completedLayer = new Table();
            completedLayer.setFillParent(true);
            completedLayer.add(checkMark).grow();

            add(icon).grow().pad(10);

        }

        public void setReward(ARewardPayload rewardPayload) {
            icon.setDrawable(getDrawableFor(rewardPayload));
        }

        /**
         * The payload types are checked in this order, so the first match wins. Two specific
         * currencies map to top-bar icons, other currencies use their own drawable, and everything
         * else falls back to the mini drawable.
         */
        private Drawable getDrawableFor(ARewardPayload rewardPayload) {
            if (rewardPayload instanceof HCPayload) {
                return Resources.getDrawable("ui-top-bar-gem-icon");
            } else if (rewardPayload instanceof ScalableSCPayload) {
                return Resources.getDrawable("ui-top-bar-coin-icon");
            } else if (rewardPayload instanceof CurrencyPayload) {
                ICurrency type = ((CurrencyPayload) rewardPayload).getType();
                if (type.getIdentifier().equals(CustomCurrency.FIGHT_VOUCHER.getIdentifier())) {
                    return Resources.getDrawable("ui-top-bar-blue-voucher-icon");
                }
                if (type.getIdentifier().equals(CustomCurrency.LOOT_SHOVEL.getIdentifier())) {
                    return Resources.getDrawable("ui-bordered-shovel-icon");
                }
                return type.getDrawable();
            }
            return rewardPayload.getMiniDrawable();
        }

        public void setCompleted() {
            addActor(completedLayer);
        }

        public void removeCompletedLayer() {
            removeActor(completedLayer);
        }

        /**
         * Nothing in this class restores the normal slot background, so the white circle stays
         * until setup rebuilds the row.
         */
        public void setTravelState() {
            setBackground(Resources.getDrawable("ui-white-circle", ColorLibrary.WHITE.getColor()));
            icon.setDrawable(Resources.getDrawable("ui-prestige-icon"));
        }
    }

    /**
     * SLOT_PROGRESS means no quest row is shown and updateView does nothing after its setup check.
     */
    public enum State {
        SLOT_PROGRESS,
        QUEST_PROGRESS
    }
}
