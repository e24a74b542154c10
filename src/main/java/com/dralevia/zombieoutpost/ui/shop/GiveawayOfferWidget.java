/*
 * Builds a shop card for a free offer, with the concrete subclass supplying the offer, title,
 * border color, animation and notification provider. buildFromItemData lays out a header row above
 * a content row. The content row holds the animation, a reward strip and one shared cell that
 * shows either the claim button or the cooldown timer. updateView picks which of the two fills
 * that cell, based on whether the player's save data holds a use time for the offer's sku.
 * Claiming and a matching TimerFinishedEvent both end by re-running updateView and refreshing the
 * notification state.
 */
package com.dralevia.zombieoutpost.ui.shop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.ShopData;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.TimerFinishedEvent;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.ui.shop.AShopOfferWidget;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.notification.providers.ANotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.shop.HCPayload;
import com.dralevia.zombieoutpost.logic.shop.MissionCurrencyPayload;
import com.dralevia.zombieoutpost.logic.shop.ShopManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.EasyOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.EasyTextButton;
import com.dralevia.zombieoutpost.ui.widgets.TextIconWidget;
import com.dralevia.zombieoutpost.ui.widgets.TimerWidget;

/**
 * Shop widget for a free giveaway offer: shows the rewards, a claim button and,
 * while the offer is on cooldown, a timer in place of the button.
 */
public abstract class GiveawayOfferWidget extends AShopOfferWidget {


    protected SpineActor spineActor;

    protected Table content;

    protected TimerWidget timerWidget;
    protected EasyTextButton claimButton;
    /**
     * The one slot whose actor setClaimView and setCoolDownView swap between claimButton and
     * timerWidget; both methods need buildFromItemData to have run first, or claimButton and
     * claimCell are still null.
     */
    protected Cell<?> claimCell;
    /**
     * Replaced with a fresh table each time constructRewardSegment runs, so it always refers to
     * the latest reward row.
     */
    protected Table rewardContent;

    public GiveawayOfferWidget() {
        super();
        // Registration is what lets the @EventHandler method onTimerFinishedEvent be called when
        // any timer finishes; the key check inside that method filters for this offer.
        API.get(EventModule.class).registerEventListener(this);
    }

    /**
     * Adds one icon per reward, in payload order: mission currency uses the mini icon for its
     * currency type, hard currency uses the HC drawable, and both show the reward count; the row
     * sits on a grey rounded background with 15 px side padding.
     */
    private Table constructRewardSegment(ShopData.ShopItemData data) {
        rewardContent = new Table();

        for (ARewardPayload reward : data.getPayload().getRewards()) {
            TextIconWidget widget = null;
            if(reward instanceof MissionCurrencyPayload) {
                MissionCurrencyPayload missionCurrencyPayload = (MissionCurrencyPayload) reward;
                widget = TextIconWidget.MAKE_FOR_FREE_OFFERS();
                widget.setImage(CustomCurrency.getMiniIcon(missionCurrencyPayload.getType()));
                widget.setValue(missionCurrencyPayload.getCount());
            } else if (reward instanceof HCPayload) {
                HCPayload hcPayload = (HCPayload) reward;
                widget = TextIconWidget.MAKE_FOR_FREE_OFFERS();
                widget.setImage(Currency.HC.getDrawable());
                widget.setValue(hcPayload.getCount());
            }
            // Only the two recognised payload types produce a widget, so press scale and the
            // reward tap action are set only when one was made.
            if(widget != null) {
                widget.setPressedScale(0.9f);
                widget.setOnClick(UIUtils.getOnRewardClickRunnable(widget, reward, false));
            }
            rewardContent.add(widget);
        }


        Table table = new Table();
        table.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#acacac")));
        table.add(rewardContent).padLeft(15).padRight(15).grow();
        return table;
    }

    private void initTimerWidget() {
        // updateView is the callback handed to the timer widget, letting it re-check which view
        // the shared cell should show.
        timerWidget = TimerWidget.MAKE_VERTICAL_WITH_ICON(GameFont.BOLD_24, GameFont.BOLD_28, this::updateView, ColorLibrary.OUTER_SPACE.getColor(), ColorLibrary.OUTER_SPACE.getColor());
        // Binds the display to the same timer key that onTimerFinishedEvent compares against.
        timerWidget.setTimerKey(getFreeOffer().getTimerKey());
        timerWidget.setTimeLeftLabel(I18NKeys.COME_BACK_FOR_MORE.getKey());
        timerWidget.setActive(true);
        timerWidget.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#acacac")));
        timerWidget.pad(10, 15, 10, 15);
    }

    /**
     * Starts the purchase transaction, then the offer timer, and only after both calls does
     * updateView read save data to choose the view; the notification refresh comes last so the
     * badge matches the new state.
     */
    private void performClaim() {
        startTransaction();
        getFreeOffer().startOfferTimer();
        updateView();
        NotificationsManager.updateNotificationState(getNotificationProvider());
    }


    // The offer is on cooldown while its sku has a recorded use time
    private void updateView() {
        // The save data object is cast to PlayerData to reach the map of offer use times keyed by
        // sku.
        if(!((PlayerData) API.get(SaveData.class).get()).getOfferUseTimes().containsKey(getFreeOffer().getSku())) {
            setClaimView();
        } else {
            setCoolDownView();
        }

    }



    /**
     * Called on each view update, claim and timer event, so the sku and timer key it returns drive
     * all of them.
     */
    protected abstract ShopManager.FreeOffer getFreeOffer();

    @Override
    public void buildFromItemData(ShopData.ShopItemData data) {
        super.buildFromItemData(data);

        setBackground(Squircle.SQUIRCLE_50.getDrawable(getBorderColor()));

        ILabel giveawayHeaderLabel = Labels.make(GameFont.BOLD_36, ColorLibrary.WHITE.getColor(), I18NKeys.GIVEAWAY.getKey());
        giveawayHeaderLabel.setAlignment(Align.center);

        // Fills the localized GIVEAWAY header with the subclass's name.
        giveawayHeaderLabel.format(giveawayName());

        Table giveawayLabelTable = new Table();
        giveawayLabelTable.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(getBorderColor()));
        giveawayLabelTable.add(giveawayHeaderLabel);


        Table rewardSegment = constructRewardSegment(data);



        // The timer is created here but only appears once setCoolDownView places it into
        // claimCell.
        initTimerWidget();

        claimButton = new EasyTextButton(EasyOffsetButton.Style.GREEN_PASTEL_35_25_8_30, GameFont.BOLD_36, I18NKeys.CLAIM.getKey());
        claimButton.setTextColorAsBackground();
        claimButton.setOffset(25f);

        // Tapping runs performClaim, which starts the transaction and the cooldown.
        claimButton.setOnClick(this::performClaim);


        spineActor = getSpineActor();

        Table spineActorTable = new Table();
        spineActorTable.add(spineActor).grow();

        content = new Table();
        content.setBackground(Squircle.SQUIRCLE_40_BTM.getDrawable(ColorLibrary.WHITE.getColor()));

        // The animation column is fixed at 404 wide and bottom-aligned, while the reward strip is
        // 109 high, at least 200 wide and centred in the remaining space.
        content.add(spineActorTable).width(404).expandY().bottom();
        content.add(rewardSegment).height(109).minWidth(200).expand().center();

        // The slot is sized (min width 360, height 160) for whichever of button or timer it holds
        // later.
        claimCell = content.add(claimButton).expandY().minWidth(360).height(160).center().padTop(15).padBottom(15).padRight(15);

        add(giveawayLabelTable).height(110);
        row();
        add(content).growX().pad(10);


        // Starts in the cooldown layout with the button disabled; updateView then switches to the
        // claim view when the sku has no recorded use time.
        setCoolDownView();
        updateView();

        // Links the claim button to the subclass's notification provider so it can carry that
        // provider's badge.
        NotificationsManager.registerButton(getNotificationProvider(), claimButton);
    }

    protected abstract CharSequence giveawayName();

    protected abstract Color getBorderColor();
    protected abstract Class<? extends ANotificationProvider> getNotificationProvider();

    protected abstract SpineActor getSpineActor();

    @EventHandler
    public void onTimerFinishedEvent(TimerFinishedEvent event) {
        // Events for other timer keys are ignored; on a match the offer is reset before updateView
        // so the view reads the post-reset state.
        ShopManager.FreeOffer freeOffer = getFreeOffer();
        if(freeOffer.getTimerKey().equals(event.key)) {
            freeOffer.resetOffer();
            updateView();
            NotificationsManager.updateNotificationState(getNotificationProvider());
        }
    }

    public void setClaimView() {
        // Re-enables the button and puts it back into the shared slot in place of the timer.
        claimButton.enable();
        claimCell.setActor(claimButton);
    }

    public void setCoolDownView() {
        // Disables the button as well as hiding it, so it can't be claimed while the timer
        // occupies the slot.
        claimButton.disable();
        claimCell.setActor(timerWidget);
    }
}
