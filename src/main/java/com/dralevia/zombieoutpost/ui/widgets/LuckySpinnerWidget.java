/*
 * Runs a slot-machine style reward wheel whose reward slots sit around the border of a cols by
 * rows grid, with a larger main-reward slot filling the interior. Rewards are chosen up front:
 * calculateRewardsForSpins draws weighted picks into tmpDrops and tmpDropIndices, respecting
 * per-slot drop limits counted in tmpSlotsDropCount. animateSpin must follow it, since it replays
 * those picks. act() then moves a highlight one slot at a time until it lands on each drop's slot,
 * and slows as it nears the target. After the last drop (or on a skip), completeAnimation shows
 * the rewards screen and runs the completion callback.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.FloatArray;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.IntIntMap;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.haptics.HapticsManager;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scene2d.CustomActions;
import com.dralevia.engine.sceneuix.UIXException;
import com.dralevia.engine.sceneuix.UIXScene;
import com.dralevia.engine.sceneuix.elements.UIXTable;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.data.lucky.spinner.LuckySpinnerRewardsData;
import com.dralevia.zombieoutpost.rush.questrush.luckyspinnerrush.LuckySpinnerRushRewardWidgetWrapper;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.screens.LuckySpinnerRewardsDropScreen;

public class LuckySpinnerWidget extends UIXTable {
    /**
     * Grid-unit corner of the interior main slot; with a (cols-2) by (rows-2) size it fills
     * everything inside the border ring.
     */
    private final Vector2 mainRewardSlotPosition = new Vector2(1,1);

    private final LuckySpinnerSlot mainRewardSlot;
    /**
     * Reward-display wrapper per wheel reward, filled in initSlots and used to update or decrease
     * each reward's shown limit.
     */
    private final ObjectMap<LuckySpinnerRewardsData.WheelRewardData, LuckySpinnerRushRewardWidgetWrapper<?>> widgets;

    /**
     * animating covers the whole multi-drop sequence, while spinning is true only while the
     * highlight is moving toward one drop.
     */
    private boolean animating;
    private boolean spinning;
    private Runnable onComplete;

    /**
     * Slot numbers of the drawn rewards in drop order, read by startSpinning as the target for
     * each successive spin.
     */
    private final IntArray tmpDropIndices;
    private final Array<LuckySpinnerRewardsData.WheelRewardData> tmpDrops;
    /**
     * Drop count per slot number; seeded by setSlotsDropCount and incremented by drop(), and never
     * cleared by recalculateDrops, so counts build up across draws until reseeded.
     */
    private final IntIntMap tmpSlotsDropCount;

    private final Array<LuckySpinnerSlot> slots;

    private LuckySpinnerConfig config;

    /**
     * Full extra laps before landing: three when a single reward drops, one per reward when
     * several drop.
     */
    private static final int MULTIPLE_REWARD_SPINS_COUNT = 1;
    private static final int SINGLE_REWARD_SPINS_COUNT = 3;
    private static final float ONE_REWARD_SPIN_DURATION = 2.8f;

    private float slotTraverseTimer = 0;
    private float slotTraverseDuration;
    private float animationDuration;

    private int slotsLeftToTraverse;

    /**
     * Kept between spins and between animateSpin calls, so each spin starts from where the
     * previous one stopped.
     */
    private int currentHighlightedSlotIndex = 0;
    private int currentlyDroppedItemsCount;
    /**
     * One-based drop number at which the main reward is forced, if its limit allows.
     */
    private int rewardCountTillMain;
    private int rewardsToDropCount;

    private float slotUnitWidth;
    private float slotUnitHeight;
    private UIXTable mainSlotContent;

    private Runnable nonGuaranteedMainRewardDropRunnable;
    private boolean skipByDefault;

    /**
     * Below this many remaining steps, act() scales delta down to slow the highlight before it
     * stops.
     */
    private final int minSlotsLeftToStartDumping = 5;
    private int spinsPerRewardDropCount = 1;

    public LuckySpinnerWidget() {
        tmpDropIndices = new IntArray();
        tmpDrops = new Array<>();
        slots = new Array<>();
        widgets = new ObjectMap<>();
        tmpSlotsDropCount = new IntIntMap();

        mainRewardSlot = new LuckySpinnerSlot();
        addActor(mainRewardSlot);
    }

    public UIXTable getMainSlotContent() {
        return mainSlotContent;
    }

    public boolean isAnimating() {
        return animating;
    }

    public boolean isSkipByDefault() {
        return skipByDefault;
    }

    public void setSkipByDefault(boolean skipByDefault) {
        this.skipByDefault = skipByDefault;
    }

    /**
     * Rebuilds the ring from config: slot i gets slot config i and wheel reward i, so the reward
     * list must be at least as long as the slot config list.
     */
    public void initSlots(LuckySpinnerConfig config) {
        this.config = config;

        // Returns the previous slots and wrappers to their pools before new ones are obtained.
        freeSlots();

        Array<LuckySpinnerWidget.SlotConfig> slotsConfig = config.getSlotsConfig();
        Array<LuckySpinnerRewardsData.WheelRewardData> wheelRewardsData = config.getData().getWheelRewardsData();
        for (int i = 0; i < slotsConfig.size; i++) {
            LuckySpinnerWidget.SlotConfig slotConfig = slotsConfig.get(i);
            LuckySpinnerSlot item = Pools.obtain(LuckySpinnerSlot.class);
            LuckySpinnerRewardsData.WheelRewardData rewardData = wheelRewardsData.get(i);
            LuckySpinnerRushRewardWidgetWrapper<?> wrapper = LuckySpinnerRushRewardWidgetWrapper.make(rewardData, true);
            item.setContent(wrapper);
            item.setConfig(slotConfig);
            slots.add(item);
            widgets.put(rewardData, wrapper);

            addActor(item);
        }

        // The first cols slots form the top row; they are given descending z indices (for cols 5:
        // 5, 4, 3, 2, 1), and the rest take their own index.
        int topZetIndex = config.getData().getCols();

        for (int i = 0; i < slots.size; i++) {
            Actor slotItem = slots.get(i);

            if(i<topZetIndex) {
                slotItem.setZIndex(topZetIndex - i);
            } else {
                slotItem.setZIndex(i);
            }
        }

        // The main slot spans the interior, e.g. a 5 by 4 grid gives a 3 by 2 unit main slot.
        mainRewardSlot.setConfig(new SlotConfig(config.getData().getCols() - 2, config.getData().getRows() - 2));
    }

    /**
     * Replaces the per-slot drop counts and pushes each reward's count to its wrapper, using 0 for
     * slots absent from the map; these counts also feed canBeDropped in the next draw.
     */
    public void setSlotsDropCount(IntIntMap map) {
        tmpSlotsDropCount.clear();

        for (IntIntMap.Entry entry : map) {
            tmpSlotsDropCount.put(entry.key, entry.value);
        }

        for (ObjectMap.Entry<LuckySpinnerRewardsData.WheelRewardData, LuckySpinnerRushRewardWidgetWrapper<?>> entry : widgets) {
            LuckySpinnerRewardsData.WheelRewardData rewardData = entry.key;
            LuckySpinnerRushRewardWidgetWrapper<?> widgetWrapper = entry.value;

            int slotIndex = rewardData.getSlot();
            widgetWrapper.updateLimit(tmpSlotsDropCount.get(slotIndex, 0));
        }
    }

    private void freeSlots() {
        for (LuckySpinnerSlot slot : slots) {
            Pools.free(slot);
        }

        this.slots.clear();

        for (ObjectMap.Entry<LuckySpinnerRewardsData.WheelRewardData, LuckySpinnerRushRewardWidgetWrapper<?>> entry : widgets) {
            Pools.free(entry.value);
        }

        widgets.clear();
    }

    /**
     * Recomputes unit sizes from the new widget size, so this replaces any unit size read from
     * XML.
     */
    @Override
    protected void sizeChanged() {
        super.sizeChanged();

        // config is only set by initSlots, so with no slots there is nothing to lay out and config
        // may still be unset.
        if (slots.isEmpty()) return;

        calculateSlotUnitSizeFromSpinnerSize();
        relayout();
    }

    /**
     * A zero or missing slotUnitWidth or slotUnitHeight attribute means the unit size is derived
     * from the widget size instead.
     */
    @Override
    public void initFromXML(UIXScene scene, XmlReader.Element element) throws UIXException {
        super.initFromXML(scene, element);

        slotUnitWidth = element.getFloatAttribute("slotUnitWidth", 0);
        slotUnitHeight = element.getFloatAttribute("slotUnitHeight", 0);

        if (slotUnitWidth == 0 || slotUnitHeight == 0) {
            calculateSlotUnitSizeFromSpinnerSize();
        }
    }

    private void calculateSlotUnitSizeFromSpinnerSize() {
        float width = getWidth();
        float height = getHeight();

        slotUnitWidth = width / (float) config.getData().getCols();
        slotUnitHeight = height / (float) config.getData().getRows();
    }

    /**
     * Places each slot on the border ring, then the main slot, then sizes the parent Table cell to
     * the full grid plus padding.
     */
    private void relayout() {
        // For a 4 by 4 grid this yields 12 border points, walking clockwise from the top-left
        // corner once y is flipped.
        Array<Vector2> perimeterPoints = getPerimeterPoints(config.getData().getCols() - 1, config.getData().getRows() - 1);

        int alreadyTakenSlots = 0;
        int takenSlotCountByItem = 0;

        // A slot wider or taller than one unit covers extra border points, so the loop skips them
        // and alreadyTakenSlots maps the point index back to a slot index.
        for (int i = 0; i < perimeterPoints.size; i += takenSlotCountByItem + 1) {
            Vector2 position = perimeterPoints.get(i);
            LuckySpinnerSlot currentItem = slots.get(i - alreadyTakenSlots);
            // Example: slot 1 with config 2 by 1 takes 1 extra point, so point 3 goes to slot 3 -
            // 1 = 2.
            takenSlotCountByItem = Math.max(0, currentItem.getSlotConfig().x - 1) +
                Math.max(0, currentItem.getSlotConfig().y - 1);
            alreadyTakenSlots += takenSlotCountByItem;

            updateSlotLayout(slotUnitWidth, slotUnitHeight, position, currentItem, true);
        }

        updateSlotLayout(slotUnitWidth, slotUnitHeight, mainRewardSlotPosition, mainRewardSlot, false);

        Group parent = getParent();
        // Only a Table parent has a cell to resize; instanceof also rejects null.
        if(parent != null && parent instanceof Table) {
            Table parentTable = (Table) parent;
            Cell<LuckySpinnerWidget> tableCell = parentTable.getCell(this);
            tableCell.size(slotUnitWidth * config.getData().getCols() + getPadLeft() + getPadRight(), slotUnitHeight * config.getData().getRows() + getPadTop() + getPadBottom());
        }
    }

    /**
     * Stores the spin parameters read later by animateSpin and returns a copy of the drawn
     * rewards, so the caller's list is not cleared by a later draw.
     */
    public Array<LuckySpinnerRewardsData.WheelRewardData> calculateRewardsForSpins(int rewardsToDropCount,
                                                                                   Runnable nonGuaranteedMainRewardDropRunnable, int rewardCountTillMain) {
        this.rewardsToDropCount = rewardsToDropCount;
        this.nonGuaranteedMainRewardDropRunnable = nonGuaranteedMainRewardDropRunnable;
        this.rewardCountTillMain = rewardCountTillMain;

        recalculateDrops();
        return new Array<>(tmpDrops);
    }

    /**
     * Replays the rewards from the last calculateRewardsForSpins call; with skipByDefault the spin
     * starts and is completed at once, going straight to the rewards screen.
     */
    public void animateSpin(Runnable onComplete) {
        this.onComplete = onComplete;

        currentlyDroppedItemsCount = 0;

        // Example: one reward gives a 1.4 second base spin with 3 laps, and three rewards give
        // about 0.47 seconds each with 1 lap.
        recalculateAnimationDuration(rewardsToDropCount);
        recalculateSpinsPerRewardDropCount(rewardsToDropCount);

        animating = true;
        startSpinning();

        if(skipByDefault) {
            completeAnimation();
        }
    }

    /**
     * Draws rewardsToDropCount rewards by weight, skipping any whose slot has reached its limit,
     * and forces the main reward at drop rewardCountTillMain when allowed.
     */
    private void recalculateDrops() {
        tmpDropIndices.clear();
        tmpDrops.clear();

        Array<LuckySpinnerRewardsData.WheelRewardData> wheelRewardsData = config.getData().getWheelRewardsData();
        FloatArray weightsArray = new FloatArray();

        for (LuckySpinnerRewardsData.WheelRewardData rewardData : wheelRewardsData) {
            weightsArray.add(rewardData.getWeight());
        }

        // i advances only when a reward is actually dropped, so every loop pass either drops or
        // draws again.
        int i = 0;
        while (i < rewardsToDropCount) {
            LuckySpinnerRewardsData.WheelRewardData data;

            // Example: with rewardCountTillMain 3, the third drop (i 2) is the main reward unless
            // its limit is used up, in which case a weighted pick is made instead.
            if((i + 1) == rewardCountTillMain) {
                data = config.getData().getMainRewardData();

                if(canBeDropped(data)) {
                    drop(data);
                    i++;
                    continue;
                }
            }

            data = wheelRewardsData.get(MiscUtils.pickWeighted(weightsArray));

            // picks again for the same drop until an allowed reward comes up
            if(!canBeDropped(data)) continue;

            // A main reward reached by weight rather than by the forced rule triggers the supplied
            // runnable.
            if(data.isMain()) {
                nonGuaranteedMainRewardDropRunnable.run();
            }

            drop(data);
            i++;
        }
    }

    /**
     * Records one drop in all three working collections so limits, spin targets and the rewards
     * screen stay in step.
     */
    private void drop(LuckySpinnerRewardsData.WheelRewardData dropData) {
        int slot = dropData.getSlot();
        tmpSlotsDropCount.getAndIncrement(slot, 0, 1);
        tmpDropIndices.add(slot);
        tmpDrops.add(dropData);
    }

    /**
     * A reward is allowed while its slot's count is below its limit, e.g. limit 2 with 2 drops
     * already counted is refused; rewards without a limit are always allowed.
     */
    protected boolean canBeDropped(LuckySpinnerRewardsData.WheelRewardData rewardData) {
        int slot = rewardData.getSlot();
        int sameRewardDropCount = tmpSlotsDropCount.get(slot, 0);

        if (rewardData.hasLimit()) {
            int currentLimit = rewardData.getLimit();
            return sameRewardDropCount < currentLimit;
        }

        return true;
    }

    /**
     * Splits 2.8 seconds over twice the drop count, with at least 1 as divisor so zero drops keep
     * the full duration.
     */
    private void recalculateAnimationDuration(int rewardDropCount) {
        animationDuration = ONE_REWARD_SPIN_DURATION / Math.max(1, rewardDropCount * 2);
    }

    private void recalculateSpinsPerRewardDropCount(int rewardDropCount) {
        spinsPerRewardDropCount = rewardDropCount == 1 ? SINGLE_REWARD_SPINS_COUNT : MULTIPLE_REWARD_SPINS_COUNT;
    }

    /**
     * Works out how many single-slot steps reach this drop's slot and spreads the base duration
     * over them.
     */
    private void startSpinning() {
        AudioManager.controller().postGlobalEvent(330658528L);
        spinning = true;
        int slotCount = config.getData().getWheelRewardsData().size;
        int startSlotIndex = tmpDropIndices.get(currentlyDroppedItemsCount);
        // Example: 12 slots, highlight at 10, target 2, one reward: 3 * 12 + (2 - 10 + 12) % 12 =
        // 40 steps, at 1.4 / 40 = 0.035 seconds each.
        int nonAdjustedSlotsLeftToTraverse = spinsPerRewardDropCount * slotCount + ((startSlotIndex - currentHighlightedSlotIndex) + slotCount) % slotCount;
        slotsLeftToTraverse = nonAdjustedSlotsLeftToTraverse;
        recalculateSlotTraverseSpeed();
    }

    private void recalculateSlotTraverseSpeed() {
        slotTraverseDuration = animationDuration / slotsLeftToTraverse;
    }

    /**
     * Advances the highlight at most one slot per frame; when no steps remain it stops, selects
     * the slot and schedules the next drop.
     */
    @Override
    public void act(float delta) {
        super.act(delta);

        if (spinning) {
            if (slotsLeftToTraverse > 0) {
                float adjustedDelta = delta;

                // Example: with 2 steps left the delta is scaled by 2 / 5 * 0.35 = 0.14, so each
                // step takes about seven times longer.
                if (slotsLeftToTraverse < minSlotsLeftToStartDumping) {
                    adjustedDelta *= ((float) slotsLeftToTraverse / minSlotsLeftToStartDumping) * 0.35f;
                }

                slotTraverseTimer += adjustedDelta;

                if (slotTraverseTimer >= slotTraverseDuration) {
                    traverseSlot();
                }
            } else {
                stopSpinning();
                highlightDroppedReward();
                moveToDroppingNextReward();
            }
        }
    }

    /**
     * The next spin starts 0.4 seconds after landing; after the last drop the sequence ends 0.6
     * seconds later.
     */
    private void moveToDroppingNextReward() {
        currentlyDroppedItemsCount++;

        if (currentlyDroppedItemsCount < rewardsToDropCount) {
            addAction(Actions.sequence(
                Actions.delay(0.4f),
                Actions.run(this::startSpinning)
            ));
        } else {
            addAction(Actions.sequence(
                Actions.delay(0.6f),
                Actions.run(this::completeAnimation)
            ));
        }
    }

    private void stopSpinning() {
        spinning = false;
        AudioManager.controller().postGlobalEvent(364802144L);
    }

    private void highlightDroppedReward() {
        LuckySpinnerSlot currentSlot = slots.get(currentHighlightedSlotIndex);
        currentSlot.select();

        LuckySpinnerRewardsData.WheelRewardData rewardData = config.getData().getWheelRewardsData().get(currentHighlightedSlotIndex);
        LuckySpinnerRushRewardWidgetWrapper<?> rewardWidgetWrapper = widgets.get(rewardData);
        rewardWidgetWrapper.decreaseLimit();
    }

    /**
     * Public so a caller can skip: clearing actions drops any pending delayed spin, and drops not
     * yet reached are never selected, so their wrappers' limits are not decreased.
     */
    public void completeAnimation() {
        animating = false;
        clearActions();
        stopSpinning();
        slots.get(currentHighlightedSlotIndex).removeHighlight();
        // Shows every drawn reward, including those whose spins were skipped.
        displayRewards();

        if(onComplete != null) {
            onComplete.run();
            // Cleared so the callback runs only once per animateSpin.
            onComplete = null;
        }
    }

    private void displayRewards() {
        LuckySpinnerRewardsDropScreen screen = CustomScreenManager.show(LuckySpinnerRewardsDropScreen.class);
        screen.setData(tmpDrops);
    }

    /**
     * Resets the timer instead of carrying over the excess, moves the highlight to the next slot
     * with wrap-around, and gives light haptic feedback.
     */
    private void traverseSlot() {
        slotTraverseTimer = 0.0f;
        slotsLeftToTraverse--;
        int previousSlotIndex = currentHighlightedSlotIndex;
        currentHighlightedSlotIndex = (currentHighlightedSlotIndex + 1) % slots.size;
        slots.get(previousSlotIndex).removeHighlight();
        slots.get(currentHighlightedSlotIndex).highlight();
        HapticsManager.light();
    }

    /**
     * Converts a grid position and slot size in units to pixels; rotate flips y so border row 0 is
     * at the top.
     */
    private void updateSlotLayout(float slotUnitWidth, float slotUnitHeight, Vector2 position,
                                  LuckySpinnerSlot slotItem, boolean rotate) {
        SlotConfig slotConfig = slotItem.getSlotConfig();

        float width = slotConfig.x * slotUnitWidth;
        float height = slotConfig.y * slotUnitHeight;

        float x = (int) (position.x * slotUnitWidth);
        // Example: rows 4, point y 0, height one unit gives y = 3 units, the top row.
        float y = rotate ? (int) ((config.getData().getRows() - position.y) * slotUnitHeight - height) : (int) (position.y * slotUnitHeight);

        slotItem.setPosition(x, y);
        slotItem.setSize(width, height);
    }

    public void setMainSlotContent(UIXTable mainSlotContent) {
        this.mainSlotContent = mainSlotContent;
        mainRewardSlot.setContent(mainSlotContent);
    }

    /**
     * Lists the grid border clockwise (in y-up grid terms): along y 0, up the right column, back
     * along y maxY, then down the left column, stopping before (0,0) so no corner repeats; the
     * count is 2 * (maxX + maxY).
     */
    public static Array<Vector2> getPerimeterPoints(int maxX, int maxY) {
        Array<Vector2> perimeterPoints = new Array<>();

        for (int x = 0; x <= maxX; x++) {
            perimeterPoints.add(new Vector2(x, 0));
        }

        for (int y = 1; y <= maxY; y++) {
            perimeterPoints.add(new Vector2(maxX, y));
        }

        for (int x = maxX - 1; x >= 0; x--) {
            perimeterPoints.add(new Vector2(x, maxY));
        }

        for (int y = maxY - 1; y > 0; y--) {
            perimeterPoints.add(new Vector2(0, y));
        }

        return perimeterPoints;
    }

    /**
     * One wheel cell: content sits in a padded cell, with a highlight layer behind it and star and
     * sparkle overlays above it.
     */
    public static class LuckySpinnerSlot extends Table {
        private final SlotConfig slotConfig = new SlotConfig();
        private final LayerWidget highlightLayer;
        private final Image sparkleIcon;
        private final Image sparkleBackground;
        private final Table sparkleLayer;
        private final AnimatedStarsLayer starsOverlay;
        private final Cell<Table> contentCell;

        public LuckySpinnerSlot() {
            highlightLayer = new LayerWidget(Resources.getDrawable("ui-spinner-current-item"), 15);
            highlightLayer.getColor().a = 0;
            highlightLayer.setVisible(false);

            sparkleIcon = new Image(Resources.getDrawable("ui-rush-spinner-sparkle"), Scaling.fit);
            sparkleBackground = new Image(Squircle.SQUIRCLE_35.getDrawable(Color.WHITE));
            sparkleBackground.setFillParent(true);
            sparkleLayer = new Table();
            sparkleLayer.setFillParent(true);
            sparkleLayer.addActor(sparkleBackground);
            sparkleLayer.add(sparkleIcon).grow().pad(-40);
            sparkleLayer.setVisible(false);

            starsOverlay = new AnimatedStarsLayer();

            addActor(highlightLayer);

            // Content is inset 15 so the highlight layer behind it shows around the edge.
            contentCell = add().grow().pad(15);

            addActor(starsOverlay);
            addActor(sparkleLayer);
        }

        public SlotConfig getSlotConfig() {
            return slotConfig;
        }

        private Table getContent() {
            return contentCell.getActor();
        }

        /**
         * Setting the cell actor can put the content above the overlays, so both are brought to
         * the front again.
         */
        public void setContent(Table content) {
            contentCell.setActor(content);
            starsOverlay.toFront();
            sparkleLayer.toFront();
        }

        public void setConfig(SlotConfig config) {
            slotConfig.set(config);
        }

        /**
         * Starts from full alpha so the 0.2 second fade always plays, then hides the layer when it
         * ends.
         */
        public void removeHighlight() {
            highlightLayer.getColor().a = 1;
            highlightLayer.clearActions();
            highlightLayer.addAction(Actions.sequence(
                    CustomActions.fadeOut(0.2f, Interpolation.sine),
                    Actions.run(() -> highlightLayer.setVisible(false))
            ));
        }

        /**
         * Used for each step of the moving highlight: a 0.4 second fade-in, a small bounce and
         * stars.
         */
        public void highlight() {
            highlightLayer.getColor().a = 0;
            highlightLayer.setVisible(true);
            highlightLayer.clearActions();
            highlightLayer.addAction(CustomActions.fadeIn(0.4f, Interpolation.sine));
            MiscUtils.boinkActor(this, 0.3f, 0, 0.2f, false);

            starsOverlay.startSparking(0.3f);
        }

        /**
         * Landing effect: fast fade-in, a larger bounce that removes the highlight when done, and
         * a short sparkle burst.
         */
        public void select() {
            highlightLayer.getColor().a = 0;
            highlightLayer.setVisible(true);
            highlightLayer.addAction(CustomActions.fadeIn(0.2f, Interpolation.sine));
            MiscUtils.boinkActor(this, 1.5f, 0f, 0.2f, false, this::removeHighlight);

            sparkleLayer.setVisible(true);

            sparkleBackground.clearActions();
            sparkleBackground.getColor().a = 0;
            sparkleBackground.setScale(0.2f);
            sparkleBackground.setOrigin(Align.center);
            // After 0.15 seconds the background fades in and out while scaling from 0.2 to 1.3 and
            // back, over 0.45 seconds in all.
            sparkleBackground.addAction(Actions.sequence(
                    Actions.delay(0.15f),
                    Actions.parallel(
                            Actions.sequence(
                                    CustomActions.fadeIn(0.2f),
                                    CustomActions.fadeOut(0.15f)
                            ),
                            Actions.sequence(
                                    Actions.scaleTo(1.3f, 1.3f, 0.2f, Interpolation.swingOut),
                                    Actions.scaleTo(0.2f, 0.2f, 0.25f)
                            )
                    )
            ));

            sparkleIcon.clearActions();
            sparkleIcon.getColor().a = 0;
            sparkleIcon.addAction(Actions.sequence(
                    Actions.delay(0.05f),
                    CustomActions.fadeIn(0.15f),
                    CustomActions.fadeOut(0.1f)
            ));
        }
    }

    /**
     * Holds the reward data and the per-slot size list consumed by initSlots.
     */
    public static class LuckySpinnerConfig {
        private LuckySpinnerRewardsData data;
        private final Array<SlotConfig> slotsConfig;

        public LuckySpinnerConfig() {
            slotsConfig = new Array<>();
        }

        public void setData(LuckySpinnerRewardsData data) {
            this.data = data;
        }

        public LuckySpinnerRewardsData getData() {
            return data;
        }

        public Array<LuckySpinnerWidget.SlotConfig> getSlotsConfig() {
            return slotsConfig;
        }

        /**
         * Copies the list's elements, so later changes to the passed array do not affect this
         * config.
         */
        public void setSlotsConfig(Array<LuckySpinnerWidget.SlotConfig> slotsConfig) {
            this.slotsConfig.clear();
            this.slotsConfig.addAll(slotsConfig);
        }
    }

    /**
     * Slot size in grid units, x wide by y high; 1 by 1 takes one border point.
     */
    public static class SlotConfig {
        private int x;
        private int y;

        public SlotConfig(int x, int y) {
            this.x = x;
            this.y = y;
        }

        public SlotConfig() {
            this(0, 0);
        }

        /**
         * Copies values so each pooled slot keeps its own size independent of the caller's config.
         */
        public void set(SlotConfig config) {
            this.x = config.x;
            this.y = config.y;
        }
    }
}
