/*
 * Shows the same platform-filtered list of provider buttons as the add-account dialog, but each
 * click calls AuthManager.connectAccount. hide() is blocked while AuthManager reports that linking
 * is in progress, so the dialog cannot be closed mid-link. The constructor also registers it with
 * the event module.
 */
package com.dralevia.zombieoutpost.ui.dialogs.account;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.platform.auth.AuthProvider;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.AuthManager;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;

public class ConnectAccountDialog extends ADialog implements EventListener {

    public ConnectAccountDialog() {
        initDialogBorder();

        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    protected void constructContent(Table table) {
        table.pad(48, 167, 128, 167);
        table.defaults().space(44).height(205).width(800);

        for (AuthProvider provider: AuthProvider.values()) {
            // Providers not compatible with the current platform get no button.
            if(!provider.isCompatibleWithCurrentPlatform()) continue;
            Image icon = new Image(AuthProvider.getIconForProvider(provider));
            Table iconContainer = new Table();
            iconContainer.left().pad(20);
            iconContainer.setFillParent(true);
            iconContainer.add(icon);

            TextOffsetButton button = new TextOffsetButton(OffsetButton.Style.WHITE_GRAY_35_30, GameFont.BOLD_28, I18NKeys.LOGIN_WITH.getKey());
            button.getLabel().format(provider.getName());
            button.getLabel().setColor(Color.valueOf("49403D"));
            // The 227 left pad leaves room for the icon overlaid on the left of the button.
            button.getLabelCell().left().padLeft(227);
            button.getFrontTable().addActor(iconContainer);

            // The provider is captured per loop pass, so each button connects the provider it
            // shows.
            button.setOnClick(() -> {
                AuthManager authManager = API.get(AuthManager.class);
                authManager.connectAccount(provider);
            });

            table.add(button).row();
        }
    }

    /**
     * Every close path that goes through hide() is ignored while linking; a later call after
     * linking finishes closes the dialog normally.
     */
    @Override
    public void hide() {
        AuthManager authManager = API.get(AuthManager.class);
        if(authManager.isLinking()) {
            return;
        }

        super.hide();
    }

    @Override
    public String getDialogTitle() {
        return MiscUtils.keyToUpperCase(I18NKeys.CONNECT_ACCOUNT.getKey());
    }
}
