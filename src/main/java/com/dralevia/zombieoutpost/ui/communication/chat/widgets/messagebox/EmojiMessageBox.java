/*
 * Shows a single emoji image in a coloured bubble with an optional pointer tail, using the same
 * hand-positioned wrapper layout as the text message box. setData takes the drawable from the
 * model's emoji. buildLeft and buildRight pick the wrapper, pointer drawable and bubble colour by
 * side. The constructor does not rebuild, so the box is empty until setAlign or a changing
 * setShowPointer runs reBuild.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.communication.chat.emoji.EmojiChatMessageDataModel;

public class EmojiMessageBox extends BasicPointerMessageBox<EmojiChatMessageDataModel> {

    private static final float OWN_POINTER_OVERLAP_PAD = 20f;
    private static final float OTHER_POINTER_OVERLAP_PAD = 20f;

    private final Image emojiIcon;
    private boolean showPointer = true;
    private final Table otherBubbleWrapper;
    private final Table ownBubbleWrapper;

    public EmojiMessageBox() {
        emojiIcon = new Image();
        emojiIcon.setScaling(Scaling.fit);

        bubble.pad(15f);
        // Fixed 125-unit slot; Scaling.fit keeps the emoji's aspect ratio inside it.
        bubble.add(emojiIcon).size(125f).padTop(15f);

        bubble.setBorderDrawable(null);

        // The pointer is a free actor, not a cell, so after Table layout this sets its bounds by
        // hand. It is top-aligned by pointerOffsetY and shifted so only 20 units overlap the
        // bubble's left edge; for example, a width of 40 gives x -20.
        otherBubbleWrapper = new Table() {
            @Override
            public void layout() {
                super.layout();
                if (pointerImage.getParent() == this && pointerImage.getDrawable() != null) {
                    float w = pointerImage.getDrawable().getMinWidth();
                    float h = pointerImage.getDrawable().getMinHeight();
                    float y = getHeight() - h - pointerOffsetY;
                    pointerImage.setBounds(-w + OTHER_POINTER_OVERLAP_PAD, y, w, h);
                }
            }
        };

        // Right-side counterpart: x is the wrapper width minus 20. For example, a width of 200
        // puts the pointer at x 180, overlapping the bubble by 20.
        ownBubbleWrapper = new Table() {
            @Override
            public void layout() {
                super.layout();
                if (pointerImage.getParent() == this && pointerImage.getDrawable() != null) {
                    float w = pointerImage.getDrawable().getMinWidth();
                    float h = pointerImage.getDrawable().getMinHeight();
                    float x = getWidth() - OWN_POINTER_OVERLAP_PAD;
                    float y = getHeight() - h - pointerOffsetY;
                    pointerImage.setBounds(x, y, w, h);
                }
            }
        };
    }

    @Override
    protected void buildRight() {
        if (showPointer) {
            // Re-adding the bubble and pointer moves them out of whichever table held them before.
            ownBubbleWrapper.clearChildren();
            ownBubbleWrapper.add(bubble).grow();
            ownBubbleWrapper.addActor(pointerImage);
            clearChildren();
            add(ownBubbleWrapper).grow();
            pointerImage.setDrawable(Resources.getDrawable(rightPointerDrawablePath, DEFAULT_OWN_COLOR));
        } else {
            // Without a pointer the bubble goes straight into the box and the wrapper stays
            // unused.
            clearChildren();
            add(bubble).grow();
        }
        bubble.setBackground(Squircle.SQUIRCLE_30.getDrawable(DEFAULT_OWN_COLOR));
    }

    @Override
    protected void buildLeft() {
        if (showPointer) {
            otherBubbleWrapper.clearChildren();
            otherBubbleWrapper.add(bubble).grow();
            otherBubbleWrapper.addActor(pointerImage);
            clearChildren();
            add(otherBubbleWrapper).grow();
            pointerImage.setDrawable(Resources.getDrawable(leftPointerDrawablePath, DEFAULT_OTHER_COLOR));
        } else {
            clearChildren();
            add(bubble).grow();
        }
        bubble.setBackground(Squircle.SQUIRCLE_30.getDrawable(DEFAULT_OTHER_COLOR));
    }

    public void setShowPointer(boolean show) {
        // An unchanged value skips the rebuild.
        if (showPointer == show) return;
        showPointer = show;
        reBuild();
    }

    @Override
    public void setData(EmojiChatMessageDataModel model, ChatClient.MessageData messageData) {
        super.setData(model, messageData);
        // Each call replaces the icon drawable; the layout is not rebuilt.
        emojiIcon.setDrawable(model.getEmoji().getDrawable());
    }
}
