/*
 * Shows the login dialog: the player's account details with an editable username, a connection
 * warning, a button that opens ConnectAccountDialog, and a label naming the server the current
 * game account is on. The constructor registers the dialog with EventModule so that username
 * changes refresh the details widget. Each show reloads the details from SaveData and asks
 * RealmClient for the zone list, and the server label is filled in when the reply arrives,
 * possibly after the dialog is already visible.
 */
package com.dralevia.zombieoutpost.ui.dialogs.account;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.gameauth.data.GameAccount;
import com.dralevia.engine.gameauth.data.UniversalAccount;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.realm.RealmClient;
import com.dralevia.engine.realm.ZoneDataModel;
import com.dralevia.engine.realm.ZoneListResponseModel;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.UsernameChangedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.account.AccountDetailsWidget;

public class LogInDialog extends ADialog implements EventListener {


    private AccountDetailsWidget accountDetailsWidget;

    private ILabel currentServerLabel;

    public LogInDialog() {
        initDialogBorder();

        // Registration lets the @EventHandler method below receive UsernameChangedEvent.
        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    protected void constructContent(Table contentTable) {

        accountDetailsWidget = new AccountDetailsWidget();
        accountDetailsWidget.enableUsernameEdit();

        ILabel connectionWarning = Labels.make(GameFont.BOLD_24, Color.valueOf("#2771ab"), I18NKeys.ACCOUNT_CONNECTION_WARNING.getKey());
        connectionWarning.setWrap(true);
        connectionWarning.setAlignment(Align.center);


        TextOffsetButton textOffsetButton = new TextOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_30, GameFont.BOLD_40, I18NKeys.CONNECT_ACCOUNT.getKey());
        textOffsetButton.getLabel().setColor(Color.valueOf("#5e8b4a"));
        textOffsetButton.setOnClick(() -> {
            DialogManager.show(ConnectAccountDialog.class);
        });
        // The notification badge is added and shown at once, so the connect button carries it
        // every time the dialog is built.
        textOffsetButton.addNotificationWidget();
        textOffsetButton.showNotification();

        // Starts with the localized CURRENT_SERVER text; show replaces it through format once the
        // zone list arrives.
        currentServerLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#49403d"), I18NKeys.CURRENT_SERVER.getKey());


        contentTable.pad(25, 86, 43, 86);

        contentTable.add(accountDetailsWidget).growX();
        contentTable.row();
        contentTable.add(connectionWarning).growX().spaceTop(70);
        contentTable.row();
        contentTable.add(textOffsetButton).minWidth(800).height(205).spaceTop(43);
        contentTable.row();
        contentTable.add(currentServerLabel).spaceTop(40);
    }

    @EventHandler
    public void onUsernameUpdate(UsernameChangedEvent event) {
        // Reloads everything the widget shows from SaveData instead of reading the event, so the
        // event only serves as a trigger.
        accountDetailsWidget.setData(API.get(SaveData.class));
    }

    @Override
    protected String getDialogTitle() {
        return MiscUtils.keyToUpperCase(I18NKeys.LOGIN.getKey());
    }

    @Override
    public void show() {
        accountDetailsWidget.setData(API.get(SaveData.class));

        UniversalAccount universalAccount = API.get(SaveData.class).getUniversalAccount();
        // The current game account supplies the realm name directly, plus the region and zone
        // names that form the lookup key.
        GameAccount curGameAccount = universalAccount.findCurrentGameAccount(universalAccount.getCurrentGameAccountId());


        String realmTitle = curGameAccount.getRealmName();
        // The zone map key is region and zone joined by a dot, e.g. region "eu" and zone "3" give
        // "eu.3".
        String zoneShortName = curGameAccount.getRegionName() + "." + curGameAccount.getZoneName();


        // The request is asynchronous and the label is updated only inside the callback; on
        // failure or null data the label keeps its previous text.
        API.get(RealmClient.class).getZoneList((data, failed) -> {

            if (data != null && !failed) {
                ZoneListResponseModel zoneListResponseModel = data;

                ObjectMap<String, ZoneDataModel> zoneMap = zoneListResponseModel.getZoneMap();

                ZoneDataModel zoneDataModel = zoneMap.get(zoneShortName);

                // The displayed text uses the titles from the zone data rather than the short
                // names, in the form regionTitle.zoneTitle.realmTitle.
                CharSequence text = MiscUtils.append(zoneDataModel.getRegionTitle(),".",zoneDataModel.getTitle(),".",realmTitle);

                currentServerLabel.format(text);

            }
        });

        // super.show runs after the request is sent, so the dialog appears without waiting for the
        // reply.
        super.show();
    }
}
