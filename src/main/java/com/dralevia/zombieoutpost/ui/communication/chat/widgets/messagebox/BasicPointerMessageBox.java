/*
 * Lays out a chat bubble next to a pointer image: pointer first for left alignment, pointer last
 * for right alignment. setAlign stores the alignment and calls reBuild, which clears the row and
 * rebuilds it. Until setAlign or a subclass calls reBuild, the box has no children.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.zombieoutpost.communication.chat.ChatMessageDataModel;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;

public abstract class BasicPointerMessageBox<T extends ChatMessageDataModel> extends AMessageBox<T> {

    /**
     * Used as negative cell padding, so the pointer is pulled 20 units into the bubble and they
     * overlap.
     */
    private static final float POINTER_HORIZONTAL_PAD = 20f;

    public static Color DEFAULT_OTHER_COLOR = Color.valueOf("#dbc4b4");
    public static Color DEFAULT_OWN_COLOR = Color.valueOf("#9cccf1");

    protected static String leftPointerDrawablePath = "ui-chat-dialog-left";
    protected static String rightPointerDrawablePath = "ui-chat-dialog-right";

    protected final Image pointerImage;
    protected final BorderedTable bubble;

    protected float pointerOffsetY = 0f;

    private int align;

    public BorderedTable getBubble() {
        return bubble;
    }

    public BasicPointerMessageBox() {
        setPressedScale(0.96f);

        bubble = new BorderedTable();
        // With scale 1 on the bubble, only the outer box's 0.96 pressed scale differs from unit.
        bubble.setPressedScale(1f);

        pointerImage = new Image();
        pointerImage.setScaling(Scaling.fit);
        pointerImage.setOrigin(Align.center);
    }

    protected void buildLeft() {
        clearChildren();
        add(pointerImage).top().padTop(pointerOffsetY).padRight(-POINTER_HORIZONTAL_PAD);
        add(bubble).grow();
    }

    protected void buildRight() {
        clearChildren();
        add(bubble).grow();
        add(pointerImage).top().padTop(pointerOffsetY).padLeft(-POINTER_HORIZONTAL_PAD);
    }

    protected void reBuild() {
        // Any alignment without the right bit, including the default 0, builds the left layout.
        if (Align.isRight(align)) {
            buildRight();
        } else {
            buildLeft();
        }
    }

    public void setAlign(int align) {
        this.align = align;
        reBuild();
    }
}
