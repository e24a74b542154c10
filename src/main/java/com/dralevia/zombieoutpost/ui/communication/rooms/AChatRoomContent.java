package com.dralevia.zombieoutpost.ui.communication.rooms;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.communication.ChatDialog;

/**
 * Base for one chat tab. It builds a white rounded panel and lets each subclass fill the content
 * table and supply its own footer.
 */
public abstract class AChatRoomContent extends Table {

    protected Table content;

    protected AChatRoomContent() {
        setBackground(Squircle.SQUIRCLE_35.getDrawable(ColorLibrary.WHITE.getColor()));
        padTop(60f).padBottom(50f);

        content = new Table();
        // This runs from the base constructor, before subclass field initializers. Fields it
        // assigns must not have initializers, or those would overwrite them afterwards.
        constructContent(content);

        add(content).grow();
    }

    protected abstract void constructContent(Table content);

    public abstract void constructFooterContent(Table footer);

    public void onShow() {

    }

    public void updateScrollPane() {

    }

    public void onFooterContentShown() {

    }

    /**
     * @return true if this is shown. the ChatDialog might be hidden but in the messaging tab, so in order
     * for this to be true, the ChatDialog has to be shown.
     */
    public boolean isShown() {
        ChatDialog dialog = DialogManager.get(ChatDialog.class);
        if (!dialog.isShown()) return false;

        // The dialog being shown is not enough. This room must also be attached to a parent.
        return hasParent();
    }
}
