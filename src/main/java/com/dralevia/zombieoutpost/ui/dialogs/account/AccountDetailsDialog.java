/*
 * Builds the account details screen: an account widget with username editing, a label for the
 * current server, buttons that open the realm and account dialogs, and a lower row holding
 * delete-account and sign-out. The dialog registers itself for events when it is created, so a
 * username change refreshes the widget while the dialog exists. Each show() first decides from
 * remote config whether the sign-out cell holds its button or collapses. It then reloads the
 * widget from SaveData and formats the server label with the namespace id before the base show
 * runs. show() and the event handler depend on fields that constructContent assigns.
 */
package com.dralevia.zombieoutpost.ui.dialogs.account;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.remoteconfig.RemoteConfigApiClient;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.UsernameChangedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.dialogs.InfoDialog;
import com.dralevia.zombieoutpost.ui.widgets.account.AccountDetailsWidget;

public class AccountDetailsDialog extends ADialog implements EventListener {

    /**
     * Shared height for the large buttons, and the base for the 45-unit gap (205 - 160) left when
     * a cell collapses.
     */
    private static final int STANDARD_BUTTON_HEIGHT = 205;
    private static final int DANGER_ZONE_BUTTON_WIDTH = 500;
    /**
     * Label width inside the lower-row buttons is kept narrower than the 500-wide buttons so long
     * translations wrap instead of overflowing.
     */
    private static final int DANGER_ZONE_LABEL_WIDTH = 420;
    private AccountDetailsWidget accountDetailsWidget;
    private TextOffsetButton signOutButton;

    private TextOffsetButton selectServerButton;
    private ILabel currentServerLabel;

    /**
     * An empty cell in the lower row whose actor is swapped on every show() rather than rebuilt,
     * so the row layout stays fixed.
     */
    private Cell<?> signOutButtonCell;
    private Cell<?> selectServerButtonCell;

    /**
     * Registration happens once per instance, so onUsernameUpdate only receives events after this
     * constructor has run.
     */
    public AccountDetailsDialog() {
        initDialogBorder();

        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    protected void constructContent(Table table) {
        accountDetailsWidget = new AccountDetailsWidget();
        accountDetailsWidget.enableUsernameEdit();

        // The key carries a placeholder that show() fills with the namespace id; until then the
        // label shows the raw template.
        currentServerLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#49403d"), I18NKeys.CURRENT_SERVER.getKey());

        //serversInfoText
        ILabel serversInfo = Labels.make(GameFont.BOLD_28, Color.valueOf("#2771ab"), I18NKeys.SERVERS_INFO_TEXT.getKey());
        serversInfo.setAlignment(Align.center);

        PressableTable infoBtn = WidgetLibrary.BLUE_INFO_BUTTON();
        infoBtn.setOnClick(() -> {
            InfoDialog.show(I18NKeys.MORE_INFO.getKey(), I18NKeys.SELECT_SERVER_TEXT.getKey());
        });

        Table serversLabel = new Table();
        // The preferred width is read before wrapping is enabled, so it is the single-line width.
        // A 600-wide text keeps 600, while a 1200-wide text is capped at 900 and wraps.
        serversLabel.add(serversInfo).width(Math.min(serversInfo.getPrefWidth(), 900f));
        // The info button is pinned to the top of the row, so it stays level with the first line
        // when the text wraps.
        serversLabel.add(infoBtn).spaceLeft(30).expandY().top();

        serversInfo.setWrap(true);

        selectServerButton = new TextOffsetButton(OffsetButton.Style.BLUE_PASTEL_35_30, GameFont.BOLD_40, I18NKeys.SWITCH_SERVER.getKey());
        selectServerButton.getLabel().setColor(Color.valueOf("#2771ab"));
        selectServerButton.setOnClick(() -> {
            DialogManager.show(SelectRealmDialog.class);
        });

        TextOffsetButton myAccountButton = new TextOffsetButton(OffsetButton.Style.BLUE_PASTEL_35_30, GameFont.BOLD_40, I18NKeys.MY_ACCOUNT.getKey());
        myAccountButton.getLabel().setColor(Color.valueOf("#2771ab"));
        myAccountButton.setOnClick(() -> {
            DialogManager.show(SwitchAccountDialog.class);
        });


        signOutButton = new TextOffsetButton(OffsetButton.Style.RED_BLAND, GameFont.BOLD_32, I18NKeys.SIGN_OUT.getKey());
        signOutButton.getLabelCell().width(DANGER_ZONE_LABEL_WIDTH);
        signOutButton.getLabel().setWrap(true);
        signOutButton.getLabel().setAlignment(Align.center);
        signOutButton.getLabel().setColor(Color.valueOf("#ab3b36"));
        // Sign-out goes straight to the platform auth service; this dialog does not react to the
        // result itself.
        signOutButton.setOnClick(() -> API.get(PlatformUtils.class).Auth().signOut());

        TextOffsetButton deleteAccountButton = new TextOffsetButton(OffsetButton.Style.WHITE_GRAY_35_30, GameFont.BOLD_32, I18NKeys.DELETE_ACCOUNT.getKey());
        deleteAccountButton.setOffset(30);
        deleteAccountButton.addConfirmDialog(I18NKeys.ARE_YOU_SURE.getKey(), I18NKeys.DELETE_ACCOUNT_CONFIRMATION.getKey());
        deleteAccountButton.getLabel().setWrap(true);
        deleteAccountButton.getLabel().setColor(Color.valueOf("#49403d"));
        deleteAccountButton.getLabel().setAlignment(Align.center);
        deleteAccountButton.getLabelCell().width(DANGER_ZONE_LABEL_WIDTH);
        deleteAccountButton.addConfirmDialog(I18NKeys.ARE_YOU_SURE.getKey(), I18NKeys.DELETE_ACCOUNT_CONFIRMATION.getKey());
        deleteAccountButton.setOnClick(() -> {
            // The deletion URL comes from the remote config key and is handed to the platform URL
            // navigator, so the game itself deletes nothing here.
            String deleteLink = API.get(PlatformUtils.class).Firebase().getRCString("auth_account_delete_link");
            API.get(PlatformUtils.class).UrlNavigator().navigateToUrl(deleteLink);
        });



        Table dangerZone = new Table();
        // These defaults give both lower-row cells a 70-unit gap between them and let both stretch
        // to the row's height.
        dangerZone.defaults().spaceLeft(70).growY();
        dangerZone.add(deleteAccountButton).width(DANGER_ZONE_BUTTON_WIDTH);
        // The cell is left empty here; enableSingOutButton or disableSingOutButton fills it on
        // each show().
        signOutButtonCell = dangerZone.add();

        Table rightTable = new Table();
        rightTable.defaults().spaceTop(40);

        rightTable.add(serversLabel);
        rightTable.row();
        rightTable.add(selectServerButton).height(STANDARD_BUTTON_HEIGHT).width(800);
        rightTable.row();
        rightTable.add(myAccountButton).height(STANDARD_BUTTON_HEIGHT).width(800);
        rightTable.row();
        // minHeight keeps the lower row at button height even when the sign-out cell is collapsed
        // to size 0.
        rightTable.add(dangerZone).minHeight(STANDARD_BUTTON_HEIGHT).width(800);

        // Padding in top, left, bottom, right order.
        table.pad(55, 86, 90, 86);
        table.add(accountDetailsWidget).growX();
        table.row();
        table.add(currentServerLabel).spaceTop(50);
        table.row();
        table.add(rightTable).spaceTop(20);
    }

    @EventHandler
    public void onUsernameUpdate(UsernameChangedEvent event) {
        // Re-reads SaveData instead of using the event payload, so the widget shows whatever the
        // save currently holds.
        accountDetailsWidget.setData(API.get(SaveData.class));
    }

    @Override
    protected String getDialogTitle() {
        return MiscUtils.keyToUpperCase(I18NKeys.ACCOUNT_DETAILS.getKey());
    }

    @Override
    public void show() {
        // If no RemoteConfigApiClient is registered, the null check falls through to the else
        // branch and sign-out stays available.
        RemoteConfigApiClient client = API.get(RemoteConfigApiClient.class);
        if (client != null && client.gameAuthDisableSignOut()) {
           disableSingOutButton();
        } else {
            enableSingOutButton();
        }

        accountDetailsWidget.setData(API.get(SaveData.class));

        // A null namespace id is shown as an empty string instead of being passed to format.
        String namespaceId = API.get(SaveData.class).getUniversalAccount().getNamespaceId();
        currentServerLabel.format(namespaceId == null ? "" : namespaceId);

        // The base show runs last, so the dialog appears with its content already updated.
        super.show();
    }

    private void enableSingOutButton(){
        signOutButtonCell.setActor(signOutButton).height(STANDARD_BUTTON_HEIGHT).width(DANGER_ZONE_BUTTON_WIDTH);
    }

    private void disableSingOutButton(){
        // Removing the actor and sizing the cell to 0 collapses it; spaceBottom adds 205 - 160 =
        // 45 units below it.
        signOutButtonCell.setActor(null).size(0).spaceBottom(STANDARD_BUTTON_HEIGHT-160);
    }

    private void enableServerSelectionButton(){
        selectServerButtonCell.setActor(selectServerButton).minWidth(800).height(STANDARD_BUTTON_HEIGHT).spaceBottom(STANDARD_BUTTON_HEIGHT-160);
    }

    private void disableServerSelectionButton(){
        selectServerButtonCell.setActor(null).size(0).spaceBottom(STANDARD_BUTTON_HEIGHT-160);
    }
}
