/*
 * Lists one login button for each AuthProvider compatible with the current platform, in enum
 * order. Each button overlays the provider icon on its left and formats the provider name into the
 * login text. A click passes that provider to AuthManager.addAccount; what happens next is up to
 * the manager.
 */
package com.dralevia.zombieoutpost.ui.dialogs.account;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.platform.auth.AuthProvider;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.AuthManager;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;

public class AddAccountDialog extends ADialog {

    public AddAccountDialog() {
        initDialogBorder();
    }

    @Override
    protected void constructContent(Table table) {
        table.pad(48, 167, 128, 167);
        // These defaults give every provider button in the loop the same size and spacing.
        table.defaults().space(44).height(205).width(800);

        for (AuthProvider provider: AuthProvider.values()) {
            // Incompatible providers are skipped entirely, so the dialog can show fewer buttons
            // than there are providers.
            if(!provider.isCompatibleWithCurrentPlatform()) continue;
            Image icon = new Image(AuthProvider.getIconForProvider(provider));
            Table iconContainer = new Table();
            iconContainer.left().pad(20);
            // The icon table fills the button's front table and is left-aligned with 20 padding,
            // so it sits over the button instead of taking a layout cell.
            iconContainer.setFillParent(true);
            iconContainer.add(icon);

            TextOffsetButton button = new TextOffsetButton(OffsetButton.Style.WHITE_GRAY_35_30, GameFont.BOLD_28, I18NKeys.LOGIN_WITH.getKey());
            button.getLabel().format(provider.getName());
            button.getLabel().setColor(Color.valueOf("49403D"));
            // The 227 left pad keeps the text clear of the icon overlaid on the left.
            button.getLabelCell().left().padLeft(227);
            button.getFrontTable().addActor(iconContainer);

            // Each lambda captures its own loop provider, so every button adds the account for the
            // provider it shows.
            button.setOnClick(() -> {
                AuthManager authManager = API.get(AuthManager.class);
                authManager.addAccount(provider);
            });

            table.add(button).row();
        }
    }

    @Override
    public String getDialogTitle() {
        return MiscUtils.keyToUpperCase(I18NKeys.ADD_ACCOUNT.getKey());
    }
}
