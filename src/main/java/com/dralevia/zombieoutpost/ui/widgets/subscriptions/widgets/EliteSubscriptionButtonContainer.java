/*
 * Fills the elite pass row with an info text and a fixed-width button slot. reEvaluate asks
 * SubscriptionSystem whether the pass is active, and setActive then puts either a permanently
 * disabled inactive button or the claim button into the slot. When the pass is active, the info
 * text and the black background are hidden. The claim button's text, notification badge and look
 * follow canBeClaimed and are refreshed each time the active state is applied. The background is
 * drawn at half the parent alpha.
 */
package com.dralevia.zombieoutpost.ui.widgets.subscriptions.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.data.game.Subscription;
import com.dralevia.zombieoutpost.game.gamelogic.SubscriptionSystem;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;

public class EliteSubscriptionButtonContainer extends Table {

    private final TextOffsetButton inactiveButton;
    private final TextOffsetButton claimButton;

    private final Container<TextOffsetButton> buttonContainer;
    private final ILabel infoLabel;

    public EliteSubscriptionButtonContainer() {
        inactiveButton = new TextOffsetButton(OffsetButton.Style.GREEN_SMALL, GameFont.BOLD_32, I18NKeys.INACTIVE.getKey());
        inactiveButton.setDisabledLabelColor(ColorLibrary.OLD_SILVER.getColor());
        // This button is disabled once and never enabled again; it only shows the inactive state
        // in the slot.
        inactiveButton.disable();

        claimButton = new TextOffsetButton(OffsetButton.Style.GREEN_PASTEL, GameFont.BOLD_32, I18NKeys.CLAIM_CAMEL.getKey());
        claimButton.setEnabledLabelColor(Color.valueOf("#589e51"));
        claimButton.setDisabledLabelColor(ColorLibrary.OLD_SILVER.getColor());

        // Once claimed, the button is only visually disabled, so clicks still arrive here; this
        // check drops them whenever nothing can be claimed right now.
        claimButton.setOnClick(() -> {
            SubscriptionSystem subscriptionSystem = API.get(SubscriptionSystem.class);
            if(!subscriptionSystem.canBeClaimed(Subscription.ELITE_PASS)) {
                return;
            }

            RewardPayload payload = Subscription.ELITE_PASS.getData().getDailyRewardPayload();
            // Sets this button as the source actor on the pass's daily reward payload before the
            // grant call, so the grant sees this button when it handles that payload.
            payload.setSourceActor(claimButton);
            subscriptionSystem.grantDailyReward(Subscription.ELITE_PASS);
        });

        buttonContainer = new Container<>();
        // fill() stretches whichever button is placed to the container's full 508 width and full
        // row height.
        buttonContainer.fill();

        infoLabel = Labels.make(GameFont.STROKED_24, ColorLibrary.WHITE.getColor(), I18NKeys.ELITE_PASS_INFO.getKey());
        infoLabel.setAlignment(Align.center);
        infoLabel.setWrap(true);

        add(infoLabel).grow();
        // The info label grows into all remaining width, while the button column stays 508 wide
        // with a 40-pixel gap to its left.
        add(buttonContainer).growY().width(508).spaceLeft(40);
    }

    private void setActive(boolean active) {
        if(active) {
            // The claim button is refreshed before it is shown, so it never appears with a text
            // left over from an earlier state.
            reEvaluateClaimButton();
            buttonContainer.setActor(claimButton);
            // The cast picks the Drawable overload of setBackground, so null removes the
            // background instead of being taken as a name.
            setBackground((Drawable) null);
            infoLabel.setVisible(false);
        } else {
            buttonContainer.setActor(inactiveButton);
            setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.BLACK));
            infoLabel.setVisible(true);
        }
    }

    /**
     * There are two outcomes: claimable shows CLAIM with a notification badge, and anything else
     * shows CLAIMED, visually disabled and with no badge.
     */
    private void reEvaluateClaimButton() {
        SubscriptionSystem subscriptionSystem = API.get(SubscriptionSystem.class);

        if(subscriptionSystem.canBeClaimed(Subscription.ELITE_PASS)) {
            claimButton.showNotification();
            claimButton.setText(I18NKeys.CLAIM_CAMEL.getKey());
            claimButton.visuallyEnable();
        } else {
            claimButton.hideNotification();
            claimButton.setText(I18NKeys.CLAIMED.getKey());
            claimButton.visuallyDisable();
        }
    }

    public void reEvaluate() {
        SubscriptionSystem subscriptionSystem = API.get(SubscriptionSystem.class);
        boolean subscriptionActive = subscriptionSystem.isSubscriptionActive(Subscription.ELITE_PASS);
        setActive(subscriptionActive);
    }

    /**
     * Only the background gets the halved alpha. An alpha of 0.8, for example, draws the black
     * squircle at 0.4, while children still draw with the full parent alpha.
     */
    @Override
    protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
        super.drawBackground(batch, parentAlpha * .5f, x, y);
    }
}
