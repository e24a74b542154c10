/*
 * Builds the bottom bar of the missions page: a dark rounded background with a row of at most two
 * cost buttons above it, chosen from fight, claim-previous (sweep) and a rewarded option. The
 * Builder collects a cost, a click action and a notification provider for each button. The
 * constructor turns these into the three buttons once. Callers then pick the visible buttons with
 * the show methods, each of which rebuilds the row from scratch. The fight and sweep buttons use a
 * private subclass that keeps an enabled look when unaffordable and can reformat their count text
 * through the shared formatter.
 */
package com.dralevia.zombieoutpost.ui.pages.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.main.panels.bottom.ExtendedHierarchicBottomPanel;

public class MissionBottomPanel extends ExtendedHierarchicBottomPanel {

    private final CostOffsetButton.ICurrencyCountFormatter countFormatter;
    private final CostOffsetButton challengeButton;
    private final CostOffsetButton rwButton;
    /**
     * Created by initSweepButton and placed in the row by showPrevAndFight and showPrevClaimOnly.
     */
    private final CostOffsetButton claimPreviousButton;
    /**
     * Row that holds whichever buttons the show methods place. Its cells are cleared and re-added
     * on each switch, while the three buttons stay in fields for reuse.
     */
    private final Table buttonsLayer;

    public CostOffsetButton getClaimPreviousButton() {
        return claimPreviousButton;
    }

    public CostOffsetButton getChallengeButton() {
        return challengeButton;
    }

    public CostOffsetButton getRwButton() {
        return rwButton;
    }

    public MissionBottomPanel(Builder builder) {
        // Assigned first because initFightButton and initSweepButton read this field when they
        // wrap their buttons in MissionActionButton. If it were set later, they would receive null
        // and skip count reformatting.
        this.countFormatter = builder.countFormatter;
        challengeButton = initFightButton(builder.fightRunnable, builder.fightCost, builder.fightNotificationProvider);
        // The rewarded button takes its title from the fight cost's currency, so the builder must
        // have fightCost set or this line throws NullPointerException.
        rwButton = initRwButton(builder.rwRunnable, builder.fightCost.getCurrency(), builder.rwCost, builder.rwNotificationProvider);
        claimPreviousButton = initSweepButton(builder.sweepRunnable, builder.sweepCost, builder.sweepNotificationProvider);

        setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#373331")));

        buttonsLayer = new Table();
        // Each cell expands vertically and aligns to the top, so the buttons sit at the top edge
        // of the row.
        buttonsLayer.defaults().expandY().top();
        buttonsLayer.setFillParent(true);
        // Negative top padding starts the row 190 units above the panel's top edge.
        buttonsLayer.padTop(-190);

        // These settings add to the same defaults set above. Every cell is 500 by 214 with 136
        // between neighbours, so two buttons span 500 + 136 + 500 = 1136 units.
        buttonsLayer.defaults().size(500, 214).space(136);
        addActor(buttonsLayer);

        // Back navigation closes the current page through PageManager.
        setOnBack(PageManager::close);
    }

    public void showRvOnly() {
        // Clearing first stops repeated calls from stacking duplicate cells; every show method
        // follows the same pattern.
        buttonsLayer.clearChildren();
        if (rwButton != null) {
            buttonsLayer.add(rwButton);
        }
    }

    public void showFightOnly() {
        buttonsLayer.clearChildren();
        buttonsLayer.add(challengeButton);
    }

    public void showPrevAndFight() {
        buttonsLayer.clearChildren();
        // Cells are added in this order, so claim-previous sits to the left of fight with the
        // default spacing between them.
        buttonsLayer.add(claimPreviousButton);
        buttonsLayer.add(challengeButton);
    }

    public void showPrevClaimOnly() {
        buttonsLayer.clearChildren();
        buttonsLayer.add(claimPreviousButton);
    }

    /**
     * Creates the rewarded button as a plain JuicyCostButton titled by the given currency, with
     * white labels and the rewarded-limit label turned on. A null cost, action or provider leaves
     * that part unset.
     */
    private CostOffsetButton initRwButton(Runnable runnable, ICurrency currency, Cost<ICurrency> cost,
                                          Class<? extends ANotificationProvider> notificationProvider) {
        JuicyCostButton rwButton = new JuicyCostButton.Builder()
                .style(OffsetButton.Style.BLUE_JUICY_55_20)
                .layoutType(CostOffsetButton.LayoutType.TEXT_ABOVE_ICON_WITH_TEXT)
                .text(currency.getTitle())
                .font(GameFont.STROKED_24)
                .additionalFont(GameFont.STROKED_28)
                .build();
        rwButton.setEnabledLabelColor(Color.WHITE);
        rwButton.setEnabledAdditionalLabelColor(Color.WHITE);
        rwButton.getAdditionalTextLabel().format(Align.center);
        rwButton.setShowRwLimitLabel(true);
        if (cost != null) {
            rwButton.setCost(cost);
        }
        if (runnable != null) {
            rwButton.setOnClick(runnable);
        }
        if (notificationProvider != null) {
            rwButton.setNotificationProvider(notificationProvider);
        }

        return rwButton;
    }

    /**
     * Wraps the yellow builder in MissionActionButton so the button keeps its enabled look when
     * unaffordable. The unaffordable callback shows a not-enough-tickets toast anchored on the
     * button itself.
     */
    private CostOffsetButton initFightButton(Runnable runnable, Cost<ICurrency> cost,
                                             Class<? extends ANotificationProvider> notificationProvider) {
        JuicyCostButton.Builder challengeButtonBuilder = new JuicyCostButton.Builder()
                .style(OffsetButton.Style.YELLOW_JUICY_55_20)
                .layoutType(CostOffsetButton.LayoutType.TEXT_ABOVE_ICON_WITH_TEXT)
                .text(I18NKeys.CHALLENGE.getKey())
                .font(GameFont.STROKED_24)
                .additionalFont(GameFont.STROKED_28)
                .iconHeight(53);
        JuicyCostButton challengeButton = new MissionActionButton(challengeButtonBuilder, countFormatter);
        if (cost != null) {
            challengeButton.setCost(cost);
        }
        if (runnable != null) {
            challengeButton.setOnClick(runnable);
        }
        challengeButton.setOnUnaffordable(() -> ToastSystem.getInstance()
                .showToast(challengeButton, I18NKeys.NOT_ENOUGH_TICKETS.getKey(), GameFont.BOLD_28));
        NotificationsManager.registerButton(notificationProvider, challengeButton);
        return challengeButton;
    }

    /**
     * Set up like the fight button but with the purple style and claim-previous text, and the
     * notification provider is registered only when one was given.
     */
    private CostOffsetButton initSweepButton(Runnable runnable, Cost<ICurrency> cost,
                                             Class<? extends ANotificationProvider> notificationProvider) {
        JuicyCostButton.Builder claimButtonBuilder = new JuicyCostButton.Builder()
                .style(OffsetButton.Style.PURPLE_JUICY_55_20)
                .layoutType(CostOffsetButton.LayoutType.TEXT_ABOVE_ICON_WITH_TEXT)
                .text(I18NKeys.CLAIM_PREVIOUS.getKey())
                .font(GameFont.STROKED_24)
                .additionalFont(GameFont.STROKED_28)
                .iconHeight(53);
        JuicyCostButton claimButton = new MissionActionButton(claimButtonBuilder, countFormatter);
        if (cost != null) {
            claimButton.setCost(cost);
        }
        if (runnable != null) {
            claimButton.setOnClick(runnable);
        }
        claimButton.setOnUnaffordable(() -> ToastSystem.getInstance()
                .showToast(claimButton, I18NKeys.NOT_ENOUGH_TICKETS.getKey(), GameFont.BOLD_28));

        if(notificationProvider != null) {
            NotificationsManager.registerButton(notificationProvider, claimButton);
        }

        return claimButton;
    }

    /**
     * Collects per-button settings; every setter returns this for chaining. Unset fields stay
     * null, which the init methods skip, except fightCost, which the panel constructor
     * dereferences directly.
     */
    public static class Builder {
        private CostOffsetButton.ICurrencyCountFormatter countFormatter;
        private Cost<ICurrency> fightCost;
        private Cost<ICurrency> sweepCost;
        private Cost<ICurrency> rwCost;
        private Runnable fightRunnable;
        private Runnable sweepRunnable;
        private Runnable rwRunnable;
        private Class<? extends ANotificationProvider> fightNotificationProvider;
        private Class<? extends ANotificationProvider> sweepNotificationProvider;
        private Class<? extends ANotificationProvider> rwNotificationProvider;

        public Builder countFormatter(CostOffsetButton.ICurrencyCountFormatter countFormatter) {
            this.countFormatter = countFormatter;
            return this;
        }

        public Builder fightCost(Cost<ICurrency> cost) {
            fightCost = cost;
            return this;
        }

        public Builder sweepCost(Cost<ICurrency> cost) {
            sweepCost = cost;
            return this;
        }

        public Builder rwCost(Cost<ICurrency> cost) {
            rwCost = cost;
            return this;
        }

        public Builder fightOnClick(Runnable onClickRunnable) {
            fightRunnable = onClickRunnable;
            return this;
        }

        public Builder sweepOnClick(Runnable onClickRunnable) {
            sweepRunnable = onClickRunnable;
            return this;
        }

        public Builder rwOnClick(Runnable onClickRunnable) {
            rwRunnable = onClickRunnable;
            return this;
        }

        public Builder fightButtonNotificationProvider(Class<? extends ANotificationProvider> provider) {
            fightNotificationProvider = provider;
            return this;
        }

        public Builder sweepButtonNotificationProvider(Class<? extends ANotificationProvider> provider) {
            sweepNotificationProvider = provider;
            return this;
        }

        public Builder rwButtonNotificationProvider(Class<? extends ANotificationProvider> provider) {
            rwNotificationProvider = provider;
            return this;
        }

        public MissionBottomPanel build() {
            return new MissionBottomPanel(this);
        }
    }

    /**
     * Cost button used for fight and sweep that keeps its normal colors when the cost cannot be
     * paid.
     */
    private static final class MissionActionButton extends JuicyCostButton {

        private final CostOffsetButton.ICurrencyCountFormatter unaffordableCountFormatter;

        private MissionActionButton(JuicyCostButton.Builder builder, CostOffsetButton.ICurrencyCountFormatter unaffordableCountFormatter) {
            super(builder);
            this.unaffordableCountFormatter = unaffordableCountFormatter;
        }

        @Override
        public void setUnaffordable() {
            // Keeps the button looking enabled and hides its notification widget while
            // unaffordable.
            visuallyEnable();
            notificationWidgetWrapper.setVisible(false);
            // Count text is rewritten only when both a cost and a formatter exist. A null result
            // from the formatter leaves the previous text in place.
            if (cost != null && unaffordableCountFormatter != null) {
                CharSequence formattedCount = unaffordableCountFormatter.formatCurrencyText(cost.getCount().getFriendlyString());
                if (formattedCount != null) {
                    countLabel.setText(formattedCount);
                }
            }
            // Labels are recolored with the button's enabled colors, replacing whatever color an
            // earlier state left on them.
            countLabel.setColor(enabledLabelColor);
            discountLabel.setColor(enabledDiscountLabelColor);
            additionalTextLabel.setColor(enabledAdditionalLabelColor);
        }
    }
}
