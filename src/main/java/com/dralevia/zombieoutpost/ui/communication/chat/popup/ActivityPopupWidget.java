/*
 * Base for activity popups: a left pointer image beside a message box that each subclass creates
 * through getMessageBox. The box's bubble is restyled with a light squircle background and no
 * border. setData stores the message data in APopupWidget, forwards both arguments to the box,
 * then calls updateUserData on it.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.popup;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.communication.chat.achivement.ActivityMessageDataModel;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity.ActivityMessageBox;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;

public abstract class ActivityPopupWidget<T extends ActivityMessageDataModel> extends APopupWidget<T> {

    protected final ActivityMessageBox<T> messageBox;

    public ActivityPopupWidget () {
        setPressedScale(.94f);

        Image leftPointer = new Image(Resources.getDrawable("ui-popup-pointer-left", ColorLibrary.WHITE.getColor()));
        leftPointer.setScaling(Scaling.fit);


        // Called from this constructor, so a subclass override runs before the subclass's own
        // fields are initialized and must not rely on them.
        messageBox = getMessageBox();
        BorderedTable bubble = messageBox.getBubble();
        bubble.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#f4e7de")));
        bubble.setBorderDrawable(null);

        add(leftPointer).size(45f, 64f);
        add(messageBox).grow();
        messageBox.getActivityInfoLabelCell().width(350f);
        // The gift widget takes no touches, and the box and bubble press scales are set to 1. As a
        // result, a press shows only as this popup's own 0.94 shrink.
        messageBox.getActivityGiftWidget().setTouchable(Touchable.disabled);
        messageBox.setPressedScale(1f);
        messageBox.getBubble().setPressedScale(1f);
    }

    @Override
    public void setData (T data, ChatClient.MessageData messageData) {
        super.setData(data, messageData);
        messageBox.setData(data, messageData);
        // Called after the box's setData, so it works on the data just passed in.
        messageBox.updateUserData();
    }

    protected abstract ActivityMessageBox<T> getMessageBox();
}
