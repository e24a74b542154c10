/*
 * Turns an array of dropped items into fixed 192×192 rarity slots and reveals them through the
 * inherited list display, with a banner placed above them. setData wraps each usable item in a
 * RarityDropSlot and marks the slots that qualify for special treatment. Marked slots get wrapped
 * display actions and their own display delays from DropSpecialTreatmentManager. A partial skip
 * jumps to the next pending marked slot and raises a waiting flag, which blocks further skips
 * until that slot's reveal-start callback lowers it. Subclasses supply the item container, rarity
 * style and scale provider, and may supply drop rate info.
 */
package com.dralevia.zombieoutpost.ui.screens.drop;

import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.dralevia.zombieoutpost.data.HasDropStrategy;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.managers.drop.rate.DropRateInfoProvider;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.screens.ListScreen;
import com.dralevia.zombieoutpost.ui.widgets.JuicyBanner;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.ScaleProvider;
import com.dralevia.zombieoutpost.ui.widgets.reward.RarityDropSlot;

public abstract class ADropScreen<D extends HasDropStrategy, C extends Table> extends ListScreen<RarityDropSlot<C>> {
    /**
     * True from the moment a partial skip jumps to a special slot until that slot's reveal-start
     * callback runs; while true, tryHandlePartialSkip returns false and shouldBlockSkipDisplay
     * returns true.
     */
    private boolean waitingForSpecialRevealStart;
    private final Array<RarityDropSlot<C>> itemContainers = new Array<>();
    /**
     * Subset of itemContainers. Lookups use identity (contains with true), so it must hold the
     * very slot instances that are displayed.
     */
    private final Array<RarityDropSlot<C>> specialTreatmentWidgets = new Array<>();
    protected final JuicyBanner banner = new JuicyBanner(I18NKeys.DROPPED.getKey());
    protected final Table headerWrapper = new Table();

    public ADropScreen() {
        headerWrapper.add(banner).size(841, 269);
        this.addActor(headerWrapper);
    }

    @Override
    protected void startDisplay() {
        // Clears special-treatment state on the current widgets before the inherited reveal
        // starts.
        clearWidgetsState();
        super.startDisplay();
        banner.display(0.03f);
    }

    @Override
    protected void resetScreen() {
        GameUI.getUIHighlightSystem().forceDisable();

        super.resetScreen();

        banner.resetAnimation();
    }

    /**
     * Rebuilds both slot lists and resets the waiting flag on every call. Null items and items
     * whose container comes back null get no slot; for example [A, null, B], with B giving no
     * container, yields one slot. A null or empty array still reaches the inherited setData with
     * an empty list.
     */
    public void setData(Array<D> data) {
        itemContainers.clear();
        specialTreatmentWidgets.clear();
        waitingForSpecialRevealStart = false;
        if (data != null) {
            for (D item : data) {
                if (item == null) {
                    continue;
                }

                //Create a new container for the item
                C container = initItemContainer(item);
                // A subclass can return null here to leave an item out; such an item gets no slot
                // and cannot be marked special.
                if (container == null) continue;
                container.setSize(192, 192);

                //Wrap the container in a rarity slot
                RarityDropSlot<C> rarityDataContainer = new RarityDropSlot<>();
                rarityDataContainer.setData(container, getRarityStyle(item), getScaleProvider(container));
                rarityDataContainer.setSize(192, 192);

                //Add the container to the list
                itemContainers.add(rarityDataContainer);
                // Each item is judged once, while it is built, so the marked set is fixed for this
                // data.
                if (shouldHaveSpecialTreatment(item)) {
                    specialTreatmentWidgets.add(rarityDataContainer);
                }
            }
        }

        //Runs even when nothing was dropped, so the screen still shows feedback
        setData(itemContainers, 192, 192, 5, 40);
    }

    @Override
    protected SequenceAction getWidgetDisplayAction(RarityDropSlot<C> widget, float targetScrollY) {
        SequenceAction action = super.getWidgetDisplayAction(widget, targetScrollY);
        // Only marked slots get the wrapped action. It receives two callbacks: one syncs the
        // scroll pane's visual state, and onSpecialRevealStarted re-enables skipping.
        if (specialTreatmentWidgets.contains(widget, true)) {
            action = DropSpecialTreatmentManager.wrapSpecialTreatmentAction(
                    action,
                    widget,
                    this::syncScrollPaneVisualState,
                    this::onSpecialRevealStarted
            );
        }

        return action;
    }

    /**
     * Null data is never special. When a drop rate provider exists, rarity and provider decide
     * together; otherwise rarity alone decides. The default provider here is null.
     */
    protected boolean shouldHaveSpecialTreatment(D data) {
        if (data == null) {
            return false;
        }

        RarityStyle rarityStyle = getRarityStyle(data);

        DropRateInfoProvider dropRateInfo = getDropRateInfoProvider();
        if (dropRateInfo != null) {
            return DropSpecialTreatmentManager.shouldHaveSpecialTreatment(rarityStyle, dropRateInfo);
        }

        return DropSpecialTreatmentManager.hasSpecialRarity(rarityStyle);
    }

    @Override
    protected float getWidgetDisplayDelay(RarityDropSlot<C> widget) {
        // The manager combines three inputs: whether the slot is marked, the inherited delay and
        // the parallelism multiplier.
        return DropSpecialTreatmentManager.getWidgetDisplayDelay(
                specialTreatmentWidgets.contains(widget, true),
                super.getWidgetDisplayDelay(widget),
                getDropRevealParallelismMultiplier()
        );
    }

    /**
     * Returns false when a jump is already pending or when no marked slot remains at or after the
     * next display index. For example, with the next index at 3 and marked slots at 1 and 5, the
     * screen jumps to 5. Otherwise it clears widget state and highlights, sets the flag and skips.
     */
    @Override
    protected boolean tryHandlePartialSkip() {
        if (waitingForSpecialRevealStart) {
            return false;
        }

        int nextSpecialWidgetIndex = findNextPendingSpecialWidgetIndex();
        if (nextSpecialWidgetIndex < 0) {
            return false;
        }

        clearWidgetsState();
        GameUI.getUIHighlightSystem().forceDisable();
        // The flag is set before the skip, so any skip request made before the special reveal
        // begins is refused.
        waitingForSpecialRevealStart = true;
        return skipToDisplayIndex(nextSpecialWidgetIndex);
    }

    @Override
    protected boolean shouldBlockSkipDisplay() {
        return waitingForSpecialRevealStart;
    }

    @Override
    protected void skipDisplay() {
        // A full skip also forces the banner into its shown state and drops special-treatment
        // state and highlights.
        super.skipDisplay();
        banner.forceDisplay();
        clearWidgetsState();
        GameUI.getUIHighlightSystem().forceDisable();
    }

    @Override
    public void hide() {
        clearWidgetsState();
        GameUI.getUIHighlightSystem().forceDisable();
        super.hide();
    }

    private void clearWidgetsState() {
        DropSpecialTreatmentManager.clearWidgetsState(widgets);
    }

    private int findNextPendingSpecialWidgetIndex() {
        // itemContainers is the same array handed to the inherited setData, so the scan starts at
        // the next index still to be displayed.
        int startIndex = getNextWidgetDisplayIndex();
        for (int i = startIndex; i < itemContainers.size; i++) {
            if (specialTreatmentWidgets.contains(itemContainers.get(i), true)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Runs when the special slot's reveal starts. Lowering the flag re-allows skipping, but only
     * after a cooldown whose length comes from the manager.
     */
    private void onSpecialRevealStarted() {
        waitingForSpecialRevealStart = false;
        startSkipDisplayCooldown(DropSpecialTreatmentManager.getSpecialDropSkipCooldownSeconds());
    }

    /**
     * Reveal parallelism multiplier from the drop rate info provider, never below 1.
     */
    protected float getDropRevealParallelismMultiplier() {
        DropRateInfoProvider dropRateInfoProvider = getDropRateInfoProvider();
        if (dropRateInfoProvider == null) {
            return 1f;
        }

        // Values below 1 are raised to 1; for example 0.5 becomes 1 and 2.5 stays 2.5.
        return Math.max(1f, dropRateInfoProvider.getRevealParallelismMultiplier());
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // Re-anchored on each resize at half the width and 80% of the height.
        headerWrapper.setPosition(getWidth() * 0.5f, getHeight() * 0.8f);
    }

    protected abstract RarityStyle getRarityStyle(D data);
    protected abstract C initItemContainer(D data);
    protected abstract ScaleProvider getScaleProvider(C container);

    /**
     * Returning null means special treatment falls back to rarity alone and the parallelism
     * multiplier is 1.
     */
    protected DropRateInfoProvider getDropRateInfoProvider() {
        return null;
    }
}
