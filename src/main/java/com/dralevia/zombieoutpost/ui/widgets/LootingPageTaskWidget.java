/*
 * Shows the current quest from LFQuestManager as a pressable card: the description with a
 * current/target count, a progress bar, and the first reward. setData() rebuilds the whole view.
 * It runs at construction, on each LFQuestProgressChangedEvent, and whenever act() sees the UI
 * highlight system switch on or off. When the quest can be claimed and no highlight is active, the
 * card takes its completed look and pulses in a loop. A press pauses the pulse and releasing it
 * restarts the pulse. A click claims the quest when it can be claimed; otherwise it asks the quest
 * logic to go to the quest's source.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.CharArray;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.fight.LFQuestsData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.livefight.event.LFQuestProgressChangedEvent;
import com.dralevia.zombieoutpost.logic.livefight.quests.LFQuestManager;
import com.dralevia.zombieoutpost.logic.livefight.quests.types.ILFQuest;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.HighlightSystem;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.main.panels.top.TopPanel;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;
import com.dralevia.zombieoutpost.ui.pages.missions.lootpage.LootingPageBottomPanel;
import com.dralevia.zombieoutpost.ui.pages.missions.lootpage.LootingPageFeatureButtonsWidget;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.UniversalProgressBar;

public class LootingPageTaskWidget extends PressableTable implements EventListener {
    /**
     * One pulse cycle is up, down, gap, up, down, pause, which is 0.18 + 0.22 + 0.08 + 0.18 + 0.22
     * + 0.7 = 1.58 s, repeated for as long as the pulse runs.
     */
    private static final float CLAIM_REWARD_SCALE_UP = 1.02f;
    private static final float CLAIM_REWARD_SCALE_DOWN = 0.99f;
    private static final float CLAIM_REWARD_UP_DURATION = 0.18f;
    private static final float CLAIM_REWARD_DOWN_DURATION = 0.22f;
    private static final float CLAIM_REWARD_GAP = 0.08f;
    private static final float CLAIM_REWARD_CYCLE_PAUSE = 0.7f;

    /**
     * A reused buffer for building the label text in setData() without allocating a new string on
     * each refresh.
     */
    private final CharArray sb = new CharArray();

    private final ILabel questDescriptionLabel;
    private final UniversalProgressBar progressBarWithBorder;
    private final RewardWidget rewardWidget;
    /**
     * The highlight state seen on the previous frame, which act() compares against to detect a
     * change.
     */
    private boolean lastHighlightActive;
    /**
     * Tracks whether the card should be pulsing. This is separate from whether the pulse actions
     * are running, because a press stops the actions but leaves this flag set so the release can
     * restart them.
     */
    private boolean claimAnimationActive;

    public LootingPageTaskWidget() {
        this.questDescriptionLabel = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor());
        this.questDescriptionLabel.setWrap(true);
        this.questDescriptionLabel.setAlignment(Align.left);

        this.progressBarWithBorder = new UniversalProgressBar.Builder(Squircle.SQUIRCLE_20.getRegionName(), ColorLibrary.PICTON_BLUE.getColor())
                .background(Squircle.SQUIRCLE_20.getRegionName(), ColorLibrary.WHITE.getColor())
                .shadow(Squircle.SQUIRCLE_15_BOTTOM_SHADOW.getRegionName(), Color.valueOf("00000026"))
                .fillPadding(0, 0)
                .border(Squircle.SQUIRCLE_20_BORDER_6.getRegionName(), Color.valueOf("#4a3427"))
                .build();

        Table questDescriptionAndProgressBarContainer = new Table();
        questDescriptionAndProgressBarContainer.defaults().space(5).growX();
        questDescriptionAndProgressBarContainer.add(questDescriptionLabel);
        questDescriptionAndProgressBarContainer.row();
        questDescriptionAndProgressBarContainer.add(progressBarWithBorder).height(45);

        this.rewardWidget = new RewardWidget();

        pad(35, 0, 35, 35);
        add(questDescriptionAndProgressBarContainer).width(346).padLeft(20).padRight(20);
        add(rewardWidget).size(188, 158);

        setOnClick(() -> {
            if (LFQuestManager.canClaimCurrentQuest()) {
                LFQuestManager.claimQuest();
            } else {
                LFQuestsData.LFQuestModel currentQuest = LFQuestManager.getCurrentQuest();

                if (currentQuest != null) {
                    if (currentQuest.getLogic() != null) {
                        currentQuest.getLogic().goToSource(currentQuest);
                    }
                }
            }
        });

        setData(LFQuestManager.getCurrentQuest());
        // This is read after the first setData(), so the first act() does not refresh the card
        // again for an unchanged highlight state.
        this.lastHighlightActive = isHighlightActive();

        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
        // The origin depends on the size, so it is reset to the left edge after every resize; the
        // pulse then scales out from the left side.
        setOrigin(Align.left);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        // The highlight state is polled every frame rather than received as an event. A change
        // matters because shouldShowCompletedVisuals() depends on it, so each change triggers a
        // full refresh.
        boolean highlightActive = isHighlightActive();
        if (highlightActive == lastHighlightActive) {
            return;
        }
        lastHighlightActive = highlightActive;
        setData(LFQuestManager.getCurrentQuest());
    }

    @EventHandler
    public void onEvent(LFQuestProgressChangedEvent event) {
        setData(LFQuestManager.getCurrentQuest());
    }

    /**
     * The pulse starts or stops only when the state actually changes, so repeated setData() calls
     * do not restart the loop from its beginning.
     */
    public void setCompleted(boolean completed) {
        if (completed) {
            setCompletedView();
            if (!claimAnimationActive) {
                claimAnimationActive = true;
                startClaimAnimation();
            }
        } else {
            setInProgressView();
            if (claimAnimationActive) {
                claimAnimationActive = false;
                stopClaimAnimation();
            }
        }
    }

    @Override
    public void externalTouchDown() {
        // The pulse is cleared before the superclass reacts to the press, so anything
        // super.externalTouchDown() adds is not wiped out. claimAnimationActive stays set so
        // touchedUp() can resume the pulse.
        if (claimAnimationActive) {
            stopClaimAnimation();
        }
        super.externalTouchDown();
    }

    @Override
    protected void touchedUp() {
        super.touchedUp();
        // The pulse resumes only if the quest is still claimable and no highlight has become
        // active during the press.
        if (claimAnimationActive && shouldShowCompletedVisuals()) {
            startClaimAnimation();
        }
    }

    private void setCompletedView() {
        rewardWidget.setCompletedView();
        setBackground(Resources.getDrawable("ui-looting-quest-bg-complete"));
    }

    private void setInProgressView() {
        rewardWidget.setInProgressView();
        setBackground(Resources.getDrawable("ui-looting-quest-bg"));
    }

    private void startClaimAnimation() {
        // Existing actions are cleared so that repeated starts never stack several endless loops.
        // Transform must be on for the scale actions to have any visible effect.
        clearActions();
        setTransform(true);
        setOrigin(Align.left);
        addAction(Actions.forever(Actions.sequence(
                Actions.scaleTo(CLAIM_REWARD_SCALE_UP, CLAIM_REWARD_SCALE_UP, CLAIM_REWARD_UP_DURATION, Interpolation.smooth),
                Actions.scaleTo(CLAIM_REWARD_SCALE_DOWN, CLAIM_REWARD_SCALE_DOWN, CLAIM_REWARD_DOWN_DURATION, Interpolation.smooth),
                Actions.delay(CLAIM_REWARD_GAP),
                Actions.scaleTo(CLAIM_REWARD_SCALE_UP, CLAIM_REWARD_SCALE_UP, CLAIM_REWARD_UP_DURATION, Interpolation.smooth),
                Actions.scaleTo(CLAIM_REWARD_SCALE_DOWN, CLAIM_REWARD_SCALE_DOWN, CLAIM_REWARD_DOWN_DURATION, Interpolation.smooth),
                Actions.delay(CLAIM_REWARD_CYCLE_PAUSE)
        )));
    }

    private void stopClaimAnimation() {
        clearActions();
        // Scale is put back to exactly 1 because the loop can be cut off at any point between 0.99
        // and 1.02.
        setScale(1f);
        setTransform(false);
    }

    public void setData(LFQuestsData.LFQuestModel questModel) {
        // With no quest, the card is hidden and any pulse is stopped and marked inactive, so a
        // later quest starts from a clean state.
        if (questModel == null) {
            claimAnimationActive = false;
            stopClaimAnimation();
            setVisible(false);
            return;
        }

        boolean shouldShowCompletedVisuals = shouldShowCompletedVisuals();
        setCompleted(shouldShowCompletedVisuals);

        ILFQuest logic = questModel.getLogic();

        // The label first holds the bare description because the count text below is appended to
        // getText().
        questDescriptionLabel.setText(logic.getDescription());

        final BigNumber start = logic.getProgressBarStart();
        final BigNumber current = logic.getProgressBarCurrent();
        final BigNumber target = logic.getProgressBarTarget();

        final BigNumber labelCurrent = logic.getProgressLabelCurrent();
        final BigNumber labelTarget = logic.getProgressLabelTarget();

        // The bar shows progress within the range from start to target, using pooled numbers that
        // are freed once the value is computed. For example, start 100, current 150 and target 200
        // give 50 / 100 = 0.5. The result is clamped to 0..1.
        final BigNumber tmpTmpCurrent = BigNumber.pool();
        tmpTmpCurrent.set(current);
        tmpTmpCurrent.sub(start);

        final BigNumber tmpTmpTarget = BigNumber.pool();
        tmpTmpTarget.set(target);
        tmpTmpTarget.sub(start);

        float value;
        if (tmpTmpTarget.compareTo(BigNumber.ZERO) > 0) {
            BigNumber percent = tmpTmpCurrent.divide(tmpTmpTarget);
            value = (float) percent.toNativeDouble();
            if (value < 0f) {
                value = 0f;
            } else if (value > 1f) {
                value = 1f;
            }
        } else {
            // When the target is not above the start there is no range to divide by, so the bar is
            // simply full or empty. For example, start = target = 10 with current 10 gives 1.
            value = current.compareTo(target) >= 0 ? 1f : 0f;
        }

        progressBarWithBorder.setCurrentProgress(value);

        tmpTmpCurrent.free();
        tmpTmpTarget.free();

        final BigNumber tmpLabelCurrent = BigNumber.pool();
        tmpLabelCurrent.set(labelCurrent);
        // The shown count is capped at the target, so progress of 12 against a target of 10 reads
        // 10/10.
        if (tmpLabelCurrent.compareTo(labelTarget) > 0) {
            tmpLabelCurrent.set(labelTarget);
        }

        sb.setLength(0);
        sb.append(questDescriptionLabel.getText());
        sb.append(" (");
        if (shouldShowCompletedVisuals) {
            // The color markup is opened only in the completed state; the "[]" that follows closes
            // it.
            sb.append("[#9ffe16]");
        }
        sb.append(tmpLabelCurrent.getFriendlyString());
        sb.append("[]");
        sb.append("/");
        sb.append(labelTarget.getFriendlyString());
        sb.append(")");

        tmpLabelCurrent.free();

        questDescriptionLabel.setText(sb);


        // fill reward
        final RewardPayload rewardPayload = questModel.getRewardPayload();

        // The card is hidden when the quest has no rewards, even though the description and
        // progress have already been filled in.
        if (rewardPayload == null || rewardPayload.getRewards() == null || rewardPayload.getRewards().isEmpty()) {
            setVisible(false);
            return;
        }

        setVisible(true);

        // The reward payload is linked to this card as its source actor, and the fly-out targets
        // of its currency rewards are redirected before the reward is displayed.
        rewardPayload.setSourceActor(this);
        applyCurrencyFlyOutTargetOverrides(rewardPayload);

        // Only the first reward is displayed, even when the payload holds several.
        ARewardPayload arewardPayload = rewardPayload.getRewards().first();
        rewardWidget.setData(arewardPayload);
    }

    /**
     * Points currency rewards at matching buttons on the looting page: loot shovels at the loot
     * button, tactical and pet vouchers at the feature buttons, and HC at the top panel's HC
     * widget. It returns without changes when the page, bottom panel or feature buttons are null.
     * Rewards that are not currencies, and other currency types, keep their default target.
     */
    private void applyCurrencyFlyOutTargetOverrides(RewardPayload rewardPayload) {
        final LootingPage page = PageManager.get(LootingPage.class);
        if (page == null) {
            return;
        }
        final LootingPageBottomPanel bottomPanel = page.getBottomPanel();
        final TopPanel topPanel = page.getTopPanel();
        final LootingPageFeatureButtonsWidget featureButtons = page.getFeatureButtons();

        if (bottomPanel == null || featureButtons == null) {
            return;
        }

        for (ARewardPayload reward : rewardPayload.getRewards()) {
            if (!(reward instanceof CurrencyPayload)) {
                continue;
            }

            CurrencyPayload currencyPayload = (CurrencyPayload) reward;

            if (currencyPayload.getType() == CustomCurrency.LOOT_SHOVEL) {
                currencyPayload.setFlyOutTargetOverride(bottomPanel.getLootButton());
            } else if (currencyPayload.getType() == CustomCurrency.TACTICAL_VOUCHER) {
                currencyPayload.setFlyOutTargetOverride(featureButtons.getTacticalsButton());
            } else if (currencyPayload.getType() == Currency.HC) {
                currencyPayload.setFlyOutTargetOverride(topPanel.getCurrenciesContainer().getCurrencyWidget(Currency.HC));
            } else if (currencyPayload.getType() == CustomCurrency.PET_VOUCHER) {
                currencyPayload.setFlyOutTargetOverride(featureButtons.getPetsButton());
            }
        }
    }

    private boolean shouldShowCompletedVisuals() {
        // While a UI highlight is active the card keeps its in-progress look and does not pulse,
        // even when the quest can be claimed.
        return LFQuestManager.canClaimCurrentQuest() && !isHighlightActive();
    }

    private boolean isHighlightActive() {
        HighlightSystem uiHighlightSystem = GameUI.getUIHighlightSystem();
        // A missing highlight system counts as no highlight.
        if (uiHighlightSystem == null) {
            return false;
        }
        return uiHighlightSystem.isActive();
    }


    /**
     * Shows the reward icon with its count label below, pulled up by 50 so that it overlaps the
     * bottom of the icon. The background color depends on whether the quest is completed.
     */
    private static class RewardWidget extends Table {

        private final Image currencyIcon;
        private final ILabel countLabel;

        private RewardWidget() {
            currencyIcon = new Image();
            countLabel = Labels.make(GameFont.STROKED_28, Color.WHITE);

            add(currencyIcon);
            row();
            add(countLabel).padTop(-50);
        }

        public void setData(ARewardPayload rewardPayload) {
            this.currencyIcon.setDrawable(rewardPayload.getIcon());
            // The count label shows "x" followed by the reward count, for example "x5" for a count
            // of 5.
            this.countLabel.setText(MiscUtils.append("x",rewardPayload.getCount()));
        }

        public void setCompletedView() {
            setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#f7eb2b8c")));
        }

        public void setInProgressView() {
            setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#0000008c")));
        }
    }

}
