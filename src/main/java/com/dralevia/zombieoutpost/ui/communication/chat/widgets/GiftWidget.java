/*
 * Marked deprecated; shows a chat gift in one fixed layout instead of separate views. Under the
 * icon, a placeholder cell holds either the claim button or a shared status label, depending on
 * state. A background panel with the claim counter is added outside the cell layout and sized in
 * layout(), and a notification badge is shown only while the gift can be claimed. setGiftId reads
 * the gift's local data and state from the ChatManager service, selects the state, then always
 * refreshes the counter; a tap claims a ready gift or opens the claim dialog for claimed and
 * expired ones.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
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
import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;

@Deprecated
public class GiftWidget extends PressableTable {
    /**
     * Slot whose actor the three state setters replace; statusLabel is reused for both claimed and
     * expired, so each setter sets its colour and text again.
     */
    private Cell<?> cell;
    private final ILabel statusLabel;
    private final TextOffsetButton claimButton;
    private final GiftWidgetListener giftListener;
    private final Table backgroundTable;
    /**
     * Assigned through addNotificationWidget before that method calls showNotification, which
     * reads this field.
     */
    protected NotificationWidget notificationWidget;

    private Image giftIcon;
    private String giftId;
    private ILabel claimedCountLabel;

    public TextOffsetButton getClaimButton() {
        return claimButton;
    }

    public GiftWidget(GiftWidgetListener giftListener) {
        if (giftListener == null) {
            throw new NullPointerException("giftListener is marked non-null but is null");
        }

        statusLabel = Labels.make(GameFont.STROKED_22);
        statusLabel.setAlignment(Align.center);
        statusLabel.setWrap(true);
        setPressedScale(0.95f);


        setOnClick(this::triggerClick);

        this.giftListener = giftListener;

        claimButton = new TextOffsetButton(OffsetButton.Style.GREEN_30, GameFont.BOLD_20, I18NKeys.CLAIM.getKey());
        claimButton.setTextColorAsBackground();
        claimButton.getLabelCell().pad(0);

        backgroundTable = constructBackgroundTable();
        Table giftIconTable = constructGiftIconTable();

        Table iconParentTable = new Table();
        iconParentTable.setFillParent(true);
        // The fill-parent wrapper with an expanded cell centres the icon column inside the widget
        // whatever its size.
        iconParentTable.add(giftIconTable).expand();

        add(iconParentTable).grow();

        addActor(backgroundTable);
        // The panel is a free actor, not a cell, so the table layout ignores it; toBack draws it
        // under the icon column, and layout() gives it its size and position.
        backgroundTable.toBack();

        NotificationWidget notificationWidget = new NotificationWidget();
        addNotificationWidget(notificationWidget);
    }

    /**
     * Each call adds a new overlay with the badge top-right, 70 pixels square and pushed 15 pixels
     * past the edges, hidden at first; only the latest badge is toggled by showNotification. The
     * overlay ignores touches so taps reach the widget.
     */
    public void addNotificationWidget(NotificationWidget notificationWidget) {
        this.notificationWidget = notificationWidget;

        Table notificationTable = new Table();
        notificationTable.setFillParent(true);
        notificationTable.setTouchable(Touchable.disabled);

        notificationTable.add(notificationWidget).expand().top().right().pad(-15).size(70);

        showNotification(false);

        addActor(notificationTable);
    }

    private Table constructGiftIconTable() {
        Table giftIconTable = new Table();


        // icons
        giftIcon = new Image(Resources.getDrawable("ui-chat-gift-button-icon"), Scaling.fit);

        //add
        giftIconTable.add(giftIcon).size(145);
        giftIconTable.row();

        // Create a placeholder cell, will replace later either with button or status label
        cell = giftIconTable.add().growX().padTop(-33).height(88).width(185);

        return giftIconTable;
    }

    private Table constructBackgroundTable() {
        Table backgroundTable = new Table();

        backgroundTable.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#b7691d")));
        claimedCountLabel = Labels.make(GameFont.BOLD_20, ColorLibrary.WHITE.getColor());
        claimedCountLabel.setAlignment(Align.center);

        Image backgroundImage = new Image(Resources.getDrawable("ui-chat-gift-button"));
        backgroundTable.add(claimedCountLabel).growX().padTop(10);
        backgroundTable.row();
        backgroundTable.add(backgroundImage).grow().height(220);
        return backgroundTable;
    }

    @Override
    public void layout() {
        super.layout();

        // Runs after super.layout because the table does not size free actors; for a 200 by 250
        // widget the panel becomes 240 by 325, centred at (100, 145), 20 pixels above the widget's
        // centre.
        backgroundTable.setWidth(getWidth() * 1.2f);
        backgroundTable.setHeight(getHeight() * 1.3f);
        backgroundTable.setPosition(getWidth() * 0.5f, getHeight() * 0.5f + 20, Align.center);
    }

    private void triggerClick() {
        if (this.giftId == null) return;

        ChatManager chatManager = API.get(ChatManager.class);

        ChatClient.GiftLocalData giftLocalData = chatManager.getGiftLocalData(this.giftId);
        ChatManager.GiftState giftState = chatManager.getGiftState(giftLocalData);
        if (giftState == ChatManager.GiftState.CLAIMED || giftState == ChatManager.GiftState.EXPIRED) {
            giftListener.showGiftClaimDialog(giftId);
        } else if (giftState == ChatManager.GiftState.READY_TO_CLAIM) {
            giftListener.claimGift(giftId, GiftWidget.this);
            // Switches to claimed right after passing the claim to the listener, without waiting
            // for its outcome.
            setClaimed();
        }
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;

        ChatManager chatManager = API.get(ChatManager.class);

        ChatClient.GiftLocalData giftLocalData = chatManager.getGiftLocalData(giftId);
        ChatManager.GiftState state = chatManager.getGiftState(giftLocalData);

        // A state outside these three selects nothing and leaves the current view, while the
        // counter below is still rewritten.
        switch (state) {
            case EXPIRED -> setExpired();
            case CLAIMED -> setClaimed();
            case READY_TO_CLAIM -> setClaimReady();
        }

        // The counter is refreshed for every state, though only the ready state shows the panel
        // that holds it.
        int totalGifts = giftLocalData.getTotalClaims();
        int claimedGifts = giftLocalData.getRemainingClaims();
        // Shared buffer, emptied first; text is the abbreviated getRemainingClaims value, a slash,
        // then the abbreviated getTotalClaims value.
        CharArray sb = MiscUtils.builder;
        sb.setLength(0);

        sb.append(MiscUtils.numberToAbbreviationThreeDigits(claimedGifts));
        sb.append("/");
        sb.append(MiscUtils.numberToAbbreviation(totalGifts));

        claimedCountLabel.setText(sb);
    }

    public void setClaimed() {
        backgroundTable.setVisible(false);

        // The icon is shared across states, so the white tint undoes the red set by setExpired.
        giftIcon.setColor(Color.WHITE);

        statusLabel.setColor(Color.valueOf("#96f094"));
        statusLabel.setText(I18NKeys.CLAIMED.getKey());
        cell.setActor(statusLabel);

        showNotification(false);
    }

    public void setClaimReady() {
        giftIcon.setColor(Color.WHITE);
        backgroundTable.setVisible(true);

        cell.setActor(claimButton);

        // Only the claim-ready state shows the badge.
        showNotification(true);
    }

    public void setExpired() {
        backgroundTable.setVisible(false);
        giftIcon.setColor(Color.RED);

        statusLabel.setColor(ColorLibrary.WHITE.getColor());
        statusLabel.setText(I18NKeys.EXPIRED.getKey());
        cell.setActor(statusLabel);

        showNotification(false);
    }

    public void showNotification(boolean show) {
        notificationWidget.setVisible(show);
    }
}
