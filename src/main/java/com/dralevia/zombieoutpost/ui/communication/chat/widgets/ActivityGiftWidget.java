/*
 * Shows a chat gift as one of three prebuilt views: claim-ready with a counter, claimed, or
 * expired. setGiftId stores the id, asks the ChatManager service for the gift's local data and
 * state, and swaps in the matching view. A tap re-reads the state: claimed or expired gifts open
 * the listener's claim dialog, while a ready gift is handed to the listener to claim and the
 * widget switches to the claimed view at once. Until setGiftId or one of the set methods runs, no
 * view is added.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.CharArray;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.communication.ChatManager;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.GiftWidgetListener;

/**
 * Table that is displayed when gift chat message is displayed
 */
public class ActivityGiftWidget extends PressableTable {
    private final Table readyToClaimView;
    private final Table expiredView;
    private final Table claimedView;
    /**
     * Required; the constructor throws NullPointerException when it is null, before any view is
     * built.
     */
    private final GiftWidgetListener giftListener;

    /**
     * Written by both the claimed and the expired builder; after construction it refers to the
     * expired view's red-tinted icon, since that builder runs second.
     */
    private Image giftIcon;
    private String giftId;
    private ILabel claimedCountLabel;

    public ActivityGiftWidget(GiftWidgetListener giftListener) {
        if (giftListener == null) {
            throw new NullPointerException("giftListener is marked non-null but is null");
        }

        this.readyToClaimView = constructReadyToClaimView();
        this.expiredView = constructExpiredView();
        this.claimedView = constructClaimedView();
        setPressedScale(0.95f);

        setOnClick(this::triggerClick);

        this.giftListener = giftListener;
    }

    private void triggerClick() {
        // Taps before any setGiftId call do nothing, and so do taps when the manager has no local
        // data for the id.
        if (this.giftId == null) return;

        ChatManager chatManager = API.get(ChatManager.class);

        ChatClient.GiftLocalData giftLocalData = chatManager.getGiftLocalData(this.giftId);
        if (giftLocalData == null) return;

        ChatManager.GiftState giftState = chatManager.getGiftState(giftLocalData);

        if (giftState == ChatManager.GiftState.CLAIMED || giftState == ChatManager.GiftState.EXPIRED) {
            giftListener.showGiftClaimDialog(giftId);
        } else if (giftState == ChatManager.GiftState.READY_TO_CLAIM) {
            giftListener.claimGift(giftId, this);
            // The view flips to claimed right after the claim is passed to the listener, without
            // waiting for a result; later taps then follow the manager's state.
            setClaimed();
        }
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;

        ChatManager chatManager = API.get(ChatManager.class);

        ChatClient.GiftLocalData giftLocalData = chatManager.getGiftLocalData(giftId);
        ChatManager.GiftState state = chatManager.getGiftState(giftLocalData);

        // Only the ready state rewrites the counter; claimed and expired leave its text as it was,
        // and a state outside these three leaves the current view in place.
        switch (state) {
            case EXPIRED: {
                setExpired();
                break;
            }
            case CLAIMED: {
                setClaimed();
                break;
            }
            case READY_TO_CLAIM: {
                setClaimReady();
                int totalGifts = giftLocalData.getTotalClaims();
                int claimedGifts = giftLocalData.getRemainingClaims();
                // MiscUtils.builder is a shared buffer, so it is emptied before use; the text is
                // the abbreviated getRemainingClaims value, a slash, then the abbreviated
                // getTotalClaims value.
                CharArray sb = MiscUtils.builder;
                sb.setLength(0);

                sb.append(MiscUtils.numberToAbbreviationThreeDigits(claimedGifts));
                sb.append("/");
                sb.append(MiscUtils.numberToAbbreviation(totalGifts));

                claimedCountLabel.setText(sb);

                break;
            }
        }
    }

    private Table constructClaimedView() {
        Table claimed = new Table();

        giftIcon = new Image(Resources.getDrawable("ui-chat-gift-button-icon"), Scaling.fit);

        ILabel claimedLabel = Labels.make(GameFont.STROKED_22, Color.valueOf("#96f094"), I18NKeys.CLAIMED.getKey());
        claimedLabel.setAlignment(Align.center);
        claimedLabel.setWrap(true);

        claimed.add(giftIcon).size(145);
        claimed.row();
        claimed.add(claimedLabel).growX();

        return claimed;
    }

    private Table constructExpiredView() {
        Table expired = new Table();

        giftIcon = new Image(Resources.getDrawable("ui-chat-gift-button-icon"), Scaling.fit);
        giftIcon.setColor(Color.RED);

        ILabel expiredLabel = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor(), I18NKeys.EXPIRED.getKey());
        expiredLabel.setAlignment(Align.center);
        expiredLabel.setWrap(true);

        expired.add(giftIcon).size(145);
        expired.row();
        expired.add(expiredLabel).growX();

        return expired;
    }

    private Table constructReadyToClaimView() {
        Table readyToClaim = new Table();

        Image buttonImage = new Image(Resources.getDrawable("ui-chat-gift-button"));
        buttonImage.setScaling(Scaling.fit);

        // Assigned here so setGiftId can update the counter; the constructor builds this view
        // before any setGiftId call can happen.
        claimedCountLabel = Labels.make(GameFont.BOLD_20, ColorLibrary.WHITE.getColor());
        claimedCountLabel.setAlignment(Align.center);

        Image icon = new Image(Resources.getDrawable("ui-chat-gift-button-icon"), Scaling.fit);

        TextOffsetButton claimButton = new TextOffsetButton(OffsetButton.Style.GREEN_30, GameFont.BOLD_20, I18NKeys.CLAIM.getKey());
        claimButton.setTextColorAsBackground();
        claimButton.getLabelCell().pad(0);
        // The button is only drawn; with its touch disabled, a tap falls through to this widget's
        // own click handler, which does the claiming.
        claimButton.setTouchable(Touchable.disabled);

        Table iconAndButtonOverlay = new Table();
        iconAndButtonOverlay.bottom().padBottom(24);
        // The overlay fills the ready view and stacks icon and button from the bottom, 24 pixels
        // up; the negative top pads pull each 10 pixels closer over the background image.
        iconAndButtonOverlay.setFillParent(true);

        iconAndButtonOverlay.add(icon).size(130).padTop(-10);
        iconAndButtonOverlay.row();
        iconAndButtonOverlay.add(claimButton).width(185).height(88).padTop(-10);

        readyToClaim.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#b7691d")));
        readyToClaim.add(claimedCountLabel).growX().padTop(7);
        readyToClaim.row();
        readyToClaim.add(buttonImage).grow();

        readyToClaim.addActor(iconAndButtonOverlay);

        return readyToClaim;
    }

    public void setClaimed() {
        // Each setter clears the table's cells and adds one prebuilt view, so switching state
        // rebuilds nothing and repeating a call just re-adds the same view.
        clearChildren();
        add(claimedView).grow();
    }

    public void setClaimReady() {
        clearChildren();
        add(readyToClaimView).grow();
    }

    public void setExpired() {
        clearChildren();
        add(expiredView).grow();
    }
}
