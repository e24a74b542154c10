/*
 * Dialog for a rush: its content wrapper is the inherited content table, and building the content
 * adds nothing to that table.
 */
package com.dralevia.zombieoutpost.rush;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.uix.components.UIXContainer;

public class RushDialog extends ADialog {

    private UIXContainer rushContainer;

    @Override
    protected Table constructContentWrapper() {
        return content;
    }

    @Override
    protected void constructContent(Table content) {

    }
}
