/*
 * A pressable chat card for a gift: a time label above a button with an icon and two text lines,
 * and a notification badge pinned over the top-right corner. The class registers a factory with
 * the shared widget pool, so cards are built once and reused. Callers set the gift id, and on
 * reuse call resetAnimationState. Each frame, act looks up the gift's local data in ChatManager
 * and rewrites the time label with the seconds left until expiry.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.gift;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.communication.ChatManager;
import com.dralevia.zombieoutpost.ui.widgets.NotificationWidget;

public class ChatGiftClaimWidget extends PressableTable {

    static {
        // Runs once, when the class is loaded, and registers the no-arg constructor as this
        // class's factory in the widget pool.
        Pooling.WIDGET_POOL.addPool(ChatGiftClaimWidget::new, ChatGiftClaimWidget.class);
    }

    public ILabel getTimeLabel() {
        return timeLabel;
    }
    private final ILabel timeLabel;
    /**
     * Null until setGiftId is called. While it is null, act leaves the time label with whatever
     * text it last had.
     */
    private String giftId;

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    /**
     * Stops a running removal animation and brings the widget back to full scale.
     */
    public void resetAnimationState() {
        // Actions are cleared before the scale is reset. Otherwise a scale action still queued
        // would change the scale again on the next act.
        clearActions();
        setScale(1);
    }

    public ChatGiftClaimWidget() {
        setPressedScale(0.97f);
        // Time
        timeLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#f4e7de"));

        // Button / Gift
        ILabel buttonTitle = Labels.make(GameFont.STROKED_28, Color.valueOf("#f4e7de"), MiscUtils.keyToUpperCase(I18NKeys.OPEN.getKey()));
        ILabel buttonSubTitle = Labels.make(GameFont.STROKED_20, Color.valueOf("#f4e7de"), I18NKeys.GIFT.getKey());

        Table buttonNameTable = new Table();
        buttonNameTable.setFillParent(true);
        buttonNameTable.defaults().expandY().bottom();
        buttonNameTable.add(buttonTitle).padBottom(-105f);
        buttonNameTable.row();
        buttonNameTable.add(buttonSubTitle).padBottom(20f);


        Image image = new Image(Resources.getDrawable("ui-chat-gift-button-icon"), Scaling.fit);

        Table button = new Table();
        button.setBackground(Resources.getDrawable("ui-chat-gift-button"));
        button.add(image).size(260f).padLeft(15f);
        // Added with addActor rather than add, so the title table overlays the icon across the
        // whole button instead of taking a cell in the button's layout.
        button.addActor(buttonNameTable);


        setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#b7691d")));
        pad(10f, 5f, 5f, 5f);
        add(timeLabel);
        row();
        add(button).grow();

        Table notificationTable = new Table();
        notificationTable.setFillParent(true);
        // The negative pad pushes the 75-unit badge 15 units past the card's top-right corner.
        notificationTable.add(new NotificationWidget()).size(75f).expand().top().right().pad(-15f);

        addActor(notificationTable);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if(giftId == null) return;

        ChatManager chatManager = API.get(ChatManager.class);
        ChatClient.GiftLocalData giftLocalData = chatManager.getGiftLocalData(giftId);

        // Without local data for the id the label is not updated, the same as when no id is set.
        if(giftLocalData == null) return;

        long currentTime = API.get(PlatformUtils.class).Misc().currentTimeMillis();

        // Expiry minus now, in milliseconds, divided down to whole seconds. For example, 90,500 ms
        // ahead gives 90. After expiry the difference is negative, and integer division truncates
        // toward zero, so 1,500 ms past gives -1.
        int secondsUntilExpiry = (int) ((giftLocalData.getExpiryTime() - currentTime) / 1000);
        timeLabel.setText(MiscUtils.formatSeconds(secondsUntilExpiry));
    }
}
