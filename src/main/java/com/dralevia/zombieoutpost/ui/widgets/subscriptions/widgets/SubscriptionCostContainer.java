/*
 * The buy and claim area for one subscription, with a fill container that shows one of three
 * contents. These are an in-app purchase cost button, a try button, or a stack of daily-claim and
 * trial buttons once the subscription is active. reEvaluate alone picks the content from
 * SubscriptionSystem and refreshes the active buttons. The constructor leaves the container empty,
 * so reEvaluate must run before anything shows. A translucent inactive tab sits behind the content
 * and is visible only while the subscription is not active.
 */
package com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.game.Subscription;
import com.dralevia.zombieoutpost.game.gamelogic.SubscriptionSystem;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.JuicyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.offers.SubscriptionTrialRestrictionsDialog;

public class SubscriptionCostContainer extends Table implements EventListener {

    private final Subscription subscription;
    private final Container<Actor> container;
    private final JuicyCostButton iapButton;
    private final JuicyTextButton tryButton;

    private final JuicyTextButton dailyClaimButton;
    private final JuicyTextButton trialButton;
    private final Stack activeButtonsStack;

    private final Table inactiveContainer;

    public SubscriptionCostContainer(Subscription subscription) {
        API.get(EventModule.class).registerEventListener(this);
        this.subscription = subscription;
        container = new Container<>();
        container.fill();

        // The cost is read once here, and the same Cost object is shown on the button and passed
        // to the transaction, so the price shown and the price charged match.
        Cost cost = GameData.get().getSubscriptionsData().getSubscriptionData(subscription).getIapCost();
        iapButton = new JuicyCostButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_36);
        iapButton.setCost(cost);

        iapButton.setOnClick(() -> {
            // The transaction starts with an empty completion callback; disabling the button right
            // after it stops further taps on this button from starting another transaction.
            API.get(ASaveData.class).performTransaction(cost, "subscriptions", "subscription_iap", () -> {});
            iapButton.disable();
            iapButton.visuallyDisable();
        });

        tryButton = new JuicyTextButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_36, I18NKeys.TRY.getKey());
        tryButton.setEnabledLabelColor(Color.WHITE);
        tryButton.setDisabledLabelColor(ColorLibrary.OLD_SILVER.getColor());

        tryButton.setOnClick(() -> {
          // After asking SubscriptionSystem to start the try, the button disables itself;
          // reEvaluate later restores only its look, through visuallyEnable, while the try is
          // still allowed.
          API.get(SubscriptionSystem.class).onTryPurchase(subscription);
          tryButton.disable();
          tryButton.visuallyDisable();
        });

        // create the active buttons containers
        dailyClaimButton = new JuicyTextButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_36, I18NKeys.CLAIM.getKey());
        dailyClaimButton.setEnabledLabelColor(Color.WHITE);
        dailyClaimButton.setDisabledLabelColor(ColorLibrary.OLD_SILVER.getColor());
        dailyClaimButton.setOnClick(() -> {
           SubscriptionSystem subscriptionSystem = API.get(SubscriptionSystem.class);

           // The claim button stays touchable after a claim and is only greyed out, so this check
           // is what stops a second grant on the same day.
           if(!subscriptionSystem.canBeClaimed(subscription)) {
               return;
           }

           RewardPayload payload = subscription.getData().getDailyRewardPayload();
           // The source actor is set on the subscription's daily payload before grantDailyReward,
           // so the grant sees this button as the payload's source.
           payload.setSourceActor(dailyClaimButton);
           subscriptionSystem.grantDailyReward(subscription);
        });

        trialButton = new JuicyTextButton(OffsetButton.Style.GREEN_JUICY_50_20, GameFont.STROKED_36, I18NKeys.TRIAL.getKey());
        trialButton.setEnabledLabelColor(Color.WHITE);
        trialButton.setDisabledLabelColor(ColorLibrary.OLD_SILVER.getColor());

        // The trial button grants nothing; during a trial it only opens the dialog that lists the
        // trial restrictions.
        trialButton.setOnClick(() -> {
            SubscriptionTrialRestrictionsDialog.show(subscription);
        });

        // A Stack overlaps both buttons in the same area, so reEvaluateActiveButtons toggles both
        // visibility and touchability to leave exactly one of them usable.
        activeButtonsStack = new Stack();
        activeButtonsStack.add(dailyClaimButton);
        activeButtonsStack.add(trialButton);
        
        // The tab uses the style's secondary content colour. The cell that wrap returns gets a
        // height of 120 and a top pad of minus 60, half that height, with a minimum width of 280.
        inactiveContainer = constructInactiveContainer(subscription.getStyle().getSecondaryContentColor());
        UIUtils.wrap(inactiveContainer, this)
                .height(120).padTop(-60)
                .top()
                .minWidth(280);


        // The content container grows to fill this table, and each button placed in it is
        // stretched because fill() was set on the container.
        add(container).grow();

        // toBack puts the inactive tab first in its parent's child order, so it draws beneath
        // actors added after it.
        inactiveContainer.toBack();
    }

    public void reEvaluate() {
        SubscriptionSystem subscriptionSystem = API.get(SubscriptionSystem.class);

        boolean isActive = subscriptionSystem.isSubscriptionActive(subscription);
        // The active pair is refreshed on every call, even while inactive, so the stack is already
        // correct whenever it is swapped in.
        reEvaluateActiveButtons();
        if(isActive) {
            container.setActor(activeButtonsStack);
            inactiveContainer.setVisible(false);
        }
        else {
            // If the subscription is not active and a try is still allowed, the try button is
            // shown with a badge. If it is not active and no try is left, the in-app purchase
            // button is shown instead.
            if(subscriptionSystem.canTryPurchase(subscription)) {
                tryButton.showNotification();
                tryButton.visuallyEnable();
                container.setActor(tryButton);
                inactiveContainer.setVisible(true);
            } else {
                tryButton.hideNotification();
                container.setActor(iapButton);
                inactiveContainer.setVisible(true);
            }
        }
    }

    /**
     * During a trial, only the trial button shows, and it never has a badge. Otherwise the claim
     * button shows CLAIM with a badge when a claim is possible, or CLAIMED, greyed out, once it
     * has been used.
     */
    private void reEvaluateActiveButtons() {
        SubscriptionSystem subscriptionSystem = API.get(SubscriptionSystem.class);

        boolean isInTrial = subscriptionSystem.isTrialPurchaseActive(subscription);
        if(isInTrial) {
            trialButton.setVisible(true);
            trialButton.setTouchable(Touchable.enabled);
            trialButton.hideNotification();
            trialButton.visuallyEnable();

            dailyClaimButton.setVisible(false);
            dailyClaimButton.setTouchable(Touchable.disabled);
        } else {
            trialButton.setVisible(false);
            trialButton.setTouchable(Touchable.disabled);
            trialButton.hideNotification();

            dailyClaimButton.setVisible(true);
            dailyClaimButton.setTouchable(Touchable.enabled);

            if(subscriptionSystem.canBeClaimed(subscription)) {
                dailyClaimButton.showNotification();
                dailyClaimButton.setText(I18NKeys.CLAIM_CAMEL.getKey());
                dailyClaimButton.visuallyEnable();
            } else {
                dailyClaimButton.hideNotification();
                dailyClaimButton.setText(I18NKeys.CLAIMED.getKey());
                dailyClaimButton.visuallyDisable();
            }
        }
    }

    /**
     * Builds the tab shown behind the content: a centred black INACTIVE label at 0.3 alpha on a
     * squircle in the given colour.
     */
    private Table constructInactiveContainer(Color bgColor) {
        ILabel inactiveLabel = Labels.make(GameFont.BOLD_22, Color.BLACK, I18NKeys.INACTIVE.getKey());
        inactiveLabel.setAlignment(Align.center);
        // The alpha is written into the label's colour after creation, so the text is drawn faded
        // without needing a separate colour constant.
        inactiveLabel.getColor().a = 0.3f;

        Table container = new Table();

        // top() with padTop(5) keeps the label near the tab's upper edge instead of centring it in
        // the tab's height.
        container.top();
        container.padTop(5);
        container.setBackground(Squircle.SQUIRCLE_35_TOP.getDrawable(bgColor));
        container.add(inactiveLabel).growX();

        return container;
    }
}
