/*
 * Shows a list of reward payloads as drop slots laid out in rows by ListScreen. It marks some
 * slots for a special reveal: those whose payload is flagged special, or whose rarity
 * DropSpecialTreatmentManager accepts against the drop-rate provider for that payload type. Their
 * display actions and delays are wrapped accordingly. A skip first jumps to the next pending
 * special slot, and further skips are blocked until that reveal starts and sets a cooldown; only
 * when no special slot is ahead is the skip left to ListScreen. Special-treatment state and UI
 * highlights are cleared on start, skip, reset and hide. On hide every reward is granted in order,
 * each grant starting only after the previous one has called back.
 */
package com.dralevia.zombieoutpost.ui.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.farm.logic.FarmManager;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.managers.BooksManager;
import com.dralevia.zombieoutpost.logic.missions.managers.TacticalsManager;
import com.dralevia.zombieoutpost.logic.missions.managers.drop.rate.DropRateInfoProvider;
import com.dralevia.zombieoutpost.logic.shop.BookPayload;
import com.dralevia.zombieoutpost.logic.shop.HerbPayload;
import com.dralevia.zombieoutpost.logic.shop.PetPayload;
import com.dralevia.zombieoutpost.logic.shop.TacticalPayload;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.screens.drop.DropSpecialTreatmentManager;
import com.dralevia.zombieoutpost.ui.widgets.JuicyBanner;
import com.dralevia.zombieoutpost.ui.widgets.reward.RewardDropSlot;

public class RewardsDropScreen extends ListScreen<RewardDropSlot<?>> {


    /**
     * Base slot size and spacing; the protected fields below start from these values and can be
     * changed before setData.
     */
    protected static final float DEFAULT_DROP_HEIGHT = 194;
    protected static final int DEFAULT_DROP_HORIZONTAL_SPACE = 40;
    protected static final float DEFAULT_DROP_SCALE = 1.1f;
    protected static final int DEFAULT_DROP_VERTICAL_SPACE = 40;
    protected static final float DEFAULT_DROP_WIDTH = 189;
    protected static final int DEFAULT_MAX_DROPS_PER_ROW = 5;
    private final Array<ARewardPayload> rewards = new Array<>();
    private final Array<RewardDropSlot<?>> rewardWidgets = new Array<>();
    private final Array<RewardDropSlot<?>> specialTreatmentWidgets = new Array<>();
    /**
     * Copy of the rewards, filled on hide and walked by grantSpecialReward.
     */
    private final Array<ARewardPayload> tmpSpecialDisplayRewardsAfterAnimation = new Array<>();
    /**
     * True from a partial skip that jumps to a special slot until that slot's reveal starts; while
     * it is set, every skip request is refused.
     */
    private boolean waitingForSpecialRevealStart;
    protected int maxDropsPerRow = DEFAULT_MAX_DROPS_PER_ROW;
    /**
     * Scaled slot size: 189 * 1.1 = 207.9 wide and 194 * 1.1 = 213.4 tall.
     */
    protected float dropWidth = DEFAULT_DROP_WIDTH * DEFAULT_DROP_SCALE;
    protected float dropHeight = DEFAULT_DROP_HEIGHT * DEFAULT_DROP_SCALE;
    protected int dropVerticalSpace = DEFAULT_DROP_VERTICAL_SPACE;
    protected int dropHorizontalSpace = DEFAULT_DROP_HORIZONTAL_SPACE;
    private final String defaultTitleKey = I18NKeys.REWARDS.getKey();
    private final JuicyBanner banner = new JuicyBanner(defaultTitleKey);

    protected final Table bannerWrapper = new Table();

    public RewardsDropScreen() {
        bannerWrapper.setFillParent(true);
        // Pins the banner to the top centre, 200 units below the top edge, at its preferred size.
        bannerWrapper.add(banner).size(Value.prefWidth, Value.prefHeight).expand().top().padTop(200);

        addActor(bannerWrapper);

    }

    /**
     * Resets all per-display state before building new slots. A null array still updates the title
     * and leaves the list empty. Slots are created in reward order, so positions in rewardWidgets
     * follow the reward order.
     */
    public void setData(Array<ARewardPayload> rewards, String bannerTitleKey) {
        banner.setTitle(bannerTitleKey);

        this.rewards.clear();
        this.rewardWidgets.clear();
        this.specialTreatmentWidgets.clear();
        waitingForSpecialRevealStart = false;

        if (rewards != null) {
            this.rewards.addAll(rewards);

            for (ARewardPayload reward : rewards) {
                RewardDropSlot<?> rewardWidget = createRewardWidget(reward);
                rewardWidgets.add(rewardWidget);
                if (shouldHaveSpecialTreatment(reward, rewardWidget)) {
                    specialTreatmentWidgets.add(rewardWidget);
                }
            }
        }

        // Passes the slots and the current layout fields to ListScreen's own setData.
        setData(rewardWidgets, dropWidth, dropHeight, maxDropsPerRow, dropVerticalSpace, dropHorizontalSpace);
    }

    /**
     * The runnable is registered as the on-hide callback after the data has been set.
     */
    public void setData(Array<ARewardPayload> rewards, String bannerTitleKey, Runnable runnable) {
        setData(rewards, bannerTitleKey);
        setOnHide(runnable);
    }

    public void setData(Array<ARewardPayload> rewards) {
        setData(rewards, defaultTitleKey);
    }

    public void setData(Array<ARewardPayload> rewards, Runnable runnable) {
        setData(rewards, defaultTitleKey, runnable);
    }

    /**
     * Hook for subclasses that need a different slot per payload.
     */
    protected RewardDropSlot<?> createRewardWidget(ARewardPayload reward) {
        return RewardDropSlot.obtain(reward);
    }

    /**
     * The special flag wins outright. Otherwise, if a drop-rate provider is known for the payload
     * type, the manager decides from the rarity and that provider; if not, the rarity alone
     * decides. A null slot passes a null rarity.
     */
    private boolean shouldHaveSpecialTreatment(ARewardPayload reward, RewardDropSlot<?> rewardDropSlot) {
        if (reward.isSpecial()) {
            return true;
        }

        final RarityStyle rarityStyle = rewardDropSlot == null
                ? null
                : rewardDropSlot.getRarityStyle();
        final DropRateInfoProvider dropRateInfoProvider = resolveDropRateInfoProvider(reward);

        if (dropRateInfoProvider != null) {
            return DropSpecialTreatmentManager.shouldHaveSpecialTreatment(rarityStyle, dropRateInfoProvider);
        }

        return DropSpecialTreatmentManager.hasSpecialRarity(rarityStyle);
    }

    /**
     * Picks the provider by payload type; any other payload type gets null.
     */
    private DropRateInfoProvider resolveDropRateInfoProvider(ARewardPayload reward) {
        if (reward instanceof BookPayload) {
            return BooksManager.getDropRateInfoProvider();
        }
        if (reward instanceof HerbPayload) {
            return FarmManager.getDropRateInfoProvider();
        }
        if (reward instanceof TacticalPayload) {
            return TacticalsManager.getDropRateInfoProvider();
        }
        if (reward instanceof PetPayload) {
            return PetsManager.getDropRateInfoProvider();
        }

        return null;
    }

    @Override
    protected SequenceAction getWidgetDisplayAction(RewardDropSlot<?> widget, float animationDuration) {
        SequenceAction action = super.getWidgetDisplayAction(widget, animationDuration);
        // The true argument makes contains compare by identity, so only the exact slot objects
        // gathered in setData match.
        if (specialTreatmentWidgets.contains(widget, true)) {
            return DropSpecialTreatmentManager.wrapSpecialTreatmentAction(
                    action,
                    widget,
                    this::syncScrollPaneVisualState,
                    this::onSpecialRevealStarted
            );
        }
        return action;
    }

    @Override
    protected float getWidgetDisplayDelay(RewardDropSlot<?> widget) {
        return DropSpecialTreatmentManager.getWidgetDisplayDelay(
                specialTreatmentWidgets.contains(widget, true),
                super.getWidgetDisplayDelay(widget)
        );
    }

    /**
     * For example, with special slots at indices 2 and 4 and a next display index of 0, this
     * returns the result of skipping to index 2 and sets the waiting flag. A second call before
     * that reveal starts returns false at once.
     */
    @Override
    protected boolean tryHandlePartialSkip() {
        if (waitingForSpecialRevealStart) {
            return false;
        }

        final int nextSpecialWidgetIndex = findNextPendingSpecialWidgetIndex();
        if (nextSpecialWidgetIndex < 0) {
            return false;
        }

        // Clears any running special effect before the jump so it does not carry over to the new
        // position.
        clearSpecialTreatmentState();
        waitingForSpecialRevealStart = true;
        return skipToDisplayIndex(nextSpecialWidgetIndex);
    }

    @Override
    protected boolean shouldBlockSkipDisplay() {
        return waitingForSpecialRevealStart;
    }

    @Override
    protected void startDisplay() {
        banner.display(0.2F);
        clearSpecialTreatmentState();
        super.startDisplay();
    }

    @Override
    protected void resetScreen() {
        clearSpecialTreatmentState();
        waitingForSpecialRevealStart = false;
        super.resetScreen();
    }

    @Override
    protected void skipDisplay() {
        super.skipDisplay();
        // Runs after the base skip so the banner ends fully displayed together with the slots.
        banner.forceDisplay();
        clearSpecialTreatmentState();
    }

    @Override
    public void hide() {
        tmpSpecialDisplayRewardsAfterAnimation.clear();

        clearSpecialTreatmentState();

        // The grant chain reads this copy, so clearing rewards in a later setData does not cut it
        // short.
        for (ARewardPayload reward : rewards) {
            tmpSpecialDisplayRewardsAfterAnimation.add(reward);
        }

        // grant the rewards one after another
        if (tmpSpecialDisplayRewardsAfterAnimation.size > 0) {
            grantSpecialReward(0);
        }

        banner.resetAnimation();
        super.hide();
    }

    /**
     * Grants reward i; its completion callback posts the grant of i + 1 to a later frame. With
     * three rewards, indices 0, 1 and 2 are granted in turn, and the call with 3 returns.
     */
    private void grantSpecialReward(int i) {
        if (tmpSpecialDisplayRewardsAfterAnimation.size <= i) {
            return;
        }

        ARewardPayload aRewardPayload = tmpSpecialDisplayRewardsAfterAnimation.get(i);
        aRewardPayload.grantReward(() -> {
            Gdx.app.postRunnable(() -> {
                grantSpecialReward(i + 1);
            });
        });
    }

    /**
     * Uses ListScreen's widgets list and also switches off the global UI highlight.
     */
    private void clearSpecialTreatmentState() {
        DropSpecialTreatmentManager.clearWidgetsState(widgets);
        GameUI.getUIHighlightSystem().forceDisable();
    }

    /**
     * Scans from the next index still to be displayed and returns -1 when no special slot remains
     * ahead.
     */
    private int findNextPendingSpecialWidgetIndex() {
        for (int index = getNextWidgetDisplayIndex(); index < rewardWidgets.size; index++) {
            if (specialTreatmentWidgets.contains(rewardWidgets.get(index), true)) {
                return index;
            }
        }

        return -1;
    }

    /**
     * Called from the wrapped action when the special reveal begins; it re-allows skips, but only
     * after the manager's cooldown.
     */
    private void onSpecialRevealStarted() {
        waitingForSpecialRevealStart = false;
        startSkipDisplayCooldown(DropSpecialTreatmentManager.getSpecialDropSkipCooldownSeconds());
    }

    @Override
    public void show() {
        super.show();
        AudioManager.controller().postGlobalEvent(2101738639L);
    }
}
