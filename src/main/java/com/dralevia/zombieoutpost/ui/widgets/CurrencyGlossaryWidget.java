/*
 * Top-bar currency widget whose info button, and the whole widget via a click listener, open the
 * all-currencies dialog. initPlus is overridden to add that button and listener here, and
 * canTriggerPlus always returns true so the trigger is never blocked; the preferred width is fixed
 * at 210.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.IconButton;
import com.dralevia.zombieoutpost.ui.dialogs.AllCurrenciesDialog;

public class CurrencyGlossaryWidget extends ACurrencyWidget {

    private final IconButton plusButton = WidgetLibrary.ICON_BUTTON("ui-top-bar-i-button");

    public CurrencyGlossaryWidget() {
        super(GameFont.BOLD_20);
        initPlus(() -> DialogManager.show(AllCurrenciesDialog.class));
        setIconDrawable(Resources.getDrawable("ui-top-bar-vouchers-tickets-icon"));
        setTouchable(Touchable.enabled);
        this.setStyle(Style.TOP_PANEL);
    }

    @Override
    public void initPlus(Runnable onPlusTriggered) {
        this.onPlusTriggered = onPlusTriggered;
        // A 53-pixel square button with 8 padding, appended after the existing content.
        this.content.add(plusButton).size(53).pad(8);
        this.addListener(initClickListener());
    }

    @Override
    protected boolean canTriggerPlus() {
        return true;
    }

    @Override
    public float getPrefWidth() {
        return 210;
    }
}
