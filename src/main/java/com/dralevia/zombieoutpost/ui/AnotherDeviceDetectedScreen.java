/*
 * A loading screen that shows a spine animation, a wrapped centered message and a restart button.
 * Pressing restart clears the API client lock, then restores the currently authed user and
 * switches the account to that user, both with the same wrapper.
 */
package com.dralevia.zombieoutpost.ui;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.network.ABasicAPIClient;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.platform.auth.AuthedUserWrapper;
import com.dralevia.engine.platform.auth.IAuth;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;

public class AnotherDeviceDetectedScreen extends LoadingScreen {

    @Override
    protected Table constructLoadingView() {
        SpineActor spineActor = constructSpineActor();

        ILabel textField = Labels.make(GameFont.BOLD_32, I18NKeys.ANOTHER_DEVICE_CONNECTED.getKey());
        textField.setWrap(true);
        textField.setAlignment(Align.center);

        TextOffsetButton restartGameButton = new TextOffsetButton(OffsetButton.Style.BLUE_PASTEL_35_30,
                GameFont.BOLD_36, I18NKeys.RESTART.getKey());
        // The button's whole effect is in this callback; the layout below is static.
        restartGameButton.setOnClick(() -> {
            // allow logging in again
            ABasicAPIClient.LOCKED = false;

            IAuth auth = API.get(PlatformUtils.class).Auth();
            AuthedUserWrapper userWrapper = auth.getAuthedUserWrapper();
            // The user is restored before the account switch, and both calls take the wrapper
            // fetched just above.
            auth.restoreUser(userWrapper);
            auth.switchAccountToCurrentAuthedUser(userWrapper);
        });

        Table table = new Table();
        table.add(spineActor).spaceBottom(40);
        table.row();
        table.add(textField).width(1200);
        table.row();
        table.add(restartGameButton).minWidth(300).height(198).spaceTop(30);

        return table;
    }

}
