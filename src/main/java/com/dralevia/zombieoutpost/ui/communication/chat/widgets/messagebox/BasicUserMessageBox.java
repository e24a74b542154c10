/*
 * Shows a user's text message in a coloured bubble with an optional pointer tail, which is
 * positioned by hand inside a wrapper table. buildLeft uses the other colour and top-left text;
 * buildRight uses the own colour and top-right text. The constructor never rebuilds, so the box
 * stays empty until setAlign or a changing setShowPointer runs reBuild. The box also keeps the
 * original text and one cached translation, and every path that changes the visible text first
 * passes it through ChatManager.filterUserMessage.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.communication.chat.basic.BasicChatMessageDataModel;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.communication.ChatManager;
import com.dralevia.zombieoutpost.ui.communication.chat.widgets.TextContent;

public class BasicUserMessageBox extends BasicPointerMessageBox<BasicChatMessageDataModel> {

    private static final float MAX_TEXT_WIDTH = 900f;

    private static final float OWN_POINTER_OVERLAP_PAD = 20f;
    private static final float OTHER_POINTER_OVERLAP_PAD = 20f;

    protected final TextContent textContent;
    private final Cell<TextContent> textContentCell;
    private final Table otherBubbleWrapper;
    private final Table ownBubbleWrapper;
    private boolean showPointer = true;
    /**
     * The show methods swap originalText and translatedText in and out; showingTranslated records
     * which of the two is currently visible.
     */
    private String originalText;
    private String translatedText;
    private boolean showingTranslated;

    public BasicUserMessageBox() {
        textContent = new TextContent(GameFont.DYNANMIC);
        textContent.getLabel().setColor(Color.valueOf("#534e49"));
        textContent.setMaxLabelWidth(MAX_TEXT_WIDTH);

        bubble.pad(20f, 30f, 18f, 30f);
        textContentCell = bubble.add(textContent).expand();

        bubble.setBorderDrawable(null);

        // The pointer is added with addActor rather than as a cell, so Table layout ignores it and
        // this override sets its bounds afterwards. Example: a 40x30 pointer in a wrapper 100 high
        // with offset 0 gets x -20 and y 70. It is top-aligned and hangs 20 units past the left
        // edge, with the other 20 overlapping the bubble.
        otherBubbleWrapper = new Table() {
            @Override
            public void layout() {
                super.layout();
                // Skips positioning when the pointer sits in the other wrapper or has no drawable
                // yet, since its size comes from the drawable.
                if (pointerImage.getParent() == this && pointerImage.getDrawable() != null) {
                    float w = pointerImage.getDrawable().getMinWidth();
                    float h = pointerImage.getDrawable().getMinHeight();
                    float y = getHeight() - h - pointerOffsetY;
                    pointerImage.setBounds(-w + OTHER_POINTER_OVERLAP_PAD, y, w, h);
                }
            }
        };

        // Right-side counterpart: x starts 20 units inside the right edge. For width 300 the
        // pointer sits at x 280, overlapping the bubble by 20.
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
    protected void buildLeft() {
        if (showPointer) {
            // Adding the bubble and pointer here detaches them from whichever table held them
            // before, so switching sides needs no manual removal.
            otherBubbleWrapper.clearChildren();
            otherBubbleWrapper.add(bubble).grow();
            otherBubbleWrapper.addActor(pointerImage);
            clearChildren();
            add(otherBubbleWrapper).grow();
            pointerImage.setDrawable(Resources.getDrawable(leftPointerDrawablePath, DEFAULT_OTHER_COLOR));
        } else {
            clearChildren();
            // Without a pointer the wrapper is skipped and the bubble fills the box directly.
            add(bubble).grow();
        }
        // The background is set on every build because its colour depends on the side.
        bubble.setBackground(Squircle.SQUIRCLE_30.getDrawable(DEFAULT_OTHER_COLOR));

        // Set left alignment for text content
        textContentCell.align(Align.topLeft);
        textContent.getLabel().setAlignment(Align.topLeft);
    }

    @Override
    protected void buildRight() {
        if (showPointer) {
            ownBubbleWrapper.clearChildren();
            ownBubbleWrapper.add(bubble).grow();
            ownBubbleWrapper.addActor(pointerImage);
            clearChildren();
            add(ownBubbleWrapper).grow();
            pointerImage.setDrawable(Resources.getDrawable(rightPointerDrawablePath, DEFAULT_OWN_COLOR));
        } else {
            clearChildren();
            add(bubble).grow();
        }
        bubble.setBackground(Squircle.SQUIRCLE_30.getDrawable(DEFAULT_OWN_COLOR));

        // Set right alignment for text content
        textContentCell.align(Align.topRight);
        textContent.getLabel().setAlignment(Align.topRight);
    }

    public void setShowPointer(boolean show) {
        // Returns early when the value is unchanged, so repeated calls do not rebuild the layout.
        if (showPointer == show) return;
        showPointer = show;
        reBuild();
    }

    @Override
    public void setData(BasicChatMessageDataModel model, ChatClient.MessageData messageData) {
        // New data discards any cached translation and shows the new original text.
        super.setData(model, messageData);
        originalText = model.getMessage();
        translatedText = null;
        showingTranslated = false;

        ChatManager chatManager = API.get(ChatManager.class);
        textContent.setText(chatManager.filterUserMessage(originalText), false);
    }

    public void applyTranslation(String translatedText) {
        // A null translation is ignored, leaving the current text and state unchanged.
        if (translatedText == null) return;

        this.translatedText = translatedText;
        showingTranslated = true;

        ChatManager chatManager = API.get(ChatManager.class);
        textContent.setText(chatManager.filterUserMessage(translatedText), false);
    }

    public void showOriginal() {
        // Does nothing until setData has supplied text.
        if (originalText == null) return;

        showingTranslated = false;

        ChatManager chatManager = API.get(ChatManager.class);
        textContent.setText(chatManager.filterUserMessage(originalText), false);
    }

    public void showCachedTranslation() {
        // Shows the last applied translation again without requesting a new one. Does nothing if
        // no translation was applied since the last setData.
        if (translatedText == null) return;

        showingTranslated = true;

        ChatManager chatManager = API.get(ChatManager.class);
        textContent.setText(chatManager.filterUserMessage(translatedText), false);
    }

    public boolean isShowingTranslated() {
        return showingTranslated;
    }

    public boolean hasTranslation() {
        return translatedText != null;
    }

    public String getOriginalText() {
        return originalText;
    }

    public String getCachedTranslation() {
        return translatedText;
    }
}
