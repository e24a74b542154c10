/*
 * Shop chest info dialog whose cost button reports the free-chest notification state and is drawn
 * with a 25 offset.
 */
package com.dralevia.zombieoutpost.ui.dialogs.shop;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.zombieoutpost.logic.notification.providers.shop.FreeChestDialogNotificationProvider;

public class FreeChestInfoDialog extends ShopChestInfoDialog {

    @Override
    protected void constructContent(Table content) {
        // The parent creates costButton, so this call must come before the button is configured.
        super.constructContent(content);
        costButton.setNotificationProvider(FreeChestDialogNotificationProvider.class);
        costButton.setOffset(25f);
    }

    @Override
    public void show() {
        super.show();
    }
}
