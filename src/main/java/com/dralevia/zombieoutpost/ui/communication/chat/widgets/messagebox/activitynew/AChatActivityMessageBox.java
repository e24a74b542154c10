/*
 * Base class for chat message boxes that show an activity entry with a claimable gift. The shared
 * giftWidget passes its two callbacks to the gift manager reached through ChatManager. One
 * callback opens the claim dialog; the other records the source actor and then claims. Subclasses
 * lay out their widgets in construct(), which this constructor calls. refreshData() shows the gift
 * widget only when the message data carries a gift id.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activitynew;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dralevia.engine.api.API;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.zombieoutpost.communication.chat.achivement.ActivityChatMessageDataModel;
import com.dralevia.zombieoutpost.ui.communication.ChatManager;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.ActivityGiftWidget;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.AMessageBox;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.GiftWidgetListener;

public abstract class AChatActivityMessageBox<T extends ActivityChatMessageDataModel<?>> extends AMessageBox<T> {

    /**
     * The field initializer builds this before the constructor body runs, so it already exists
     * when construct() places it in a subclass layout.
     */
    protected final ActivityGiftWidget giftWidget = new ActivityGiftWidget(new GiftWidgetListener() {
        @Override
        public void showGiftClaimDialog(String giftId) {
            ChatManager chatManager = API.get(ChatManager.class);
            chatManager.getChatGiftManager().showGiftClaimDialog(giftId);
        }

        @Override
        public void claimGift(String giftId, Actor source) {
            ChatManager chatManager = API.get(ChatManager.class);
            // The source actor is stored first, so it is already set when claimGift runs.
            chatManager.getChatGiftManager().setClaimSourceActor(source);
            chatManager.getChatGiftManager().claimGift(giftId);
        }
    });

    public AChatActivityMessageBox() {
        // Java runs this before any subclass field initializers. A field assigned inside
        // construct() must therefore have no initializer of its own, or that initializer would
        // overwrite the value afterwards.
        construct();
    }

    protected abstract void construct();

    @Override
    public void refreshData() {
        super.refreshData();

        // update claim button
        String giftId = getMessageData().getGiftId();
        if (giftId == null) {
            giftWidget.setVisible(false);
        } else {
            giftWidget.setVisible(true);
            giftWidget.setGiftId(giftId);
        }
    }

    @Override
    public void setData(T model, ChatClient.MessageData data) {
        super.setData(model, data);
    }
}
