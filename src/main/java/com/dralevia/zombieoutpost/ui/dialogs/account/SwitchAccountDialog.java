/*
 * Shows a dialog with the signed-in account at the top, earlier accounts in a scrolling list with
 * switch and delete actions, and a button that opens the add-account dialog. constructContent
 * builds the layout and creates accountsTable, currentWidget and widgets, and show depends on
 * them. Each show refreshes the top widget from the first linked provider that fits the platform,
 * then rebuilds the list from pooled rows. Deleting a row passes invalidateOtherAccounts as the
 * callback, so the list is rebuilt after the deletion.
 */
package com.dralevia.zombieoutpost.ui.dialogs.account;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.platform.auth.AuthProvider;
import com.dralevia.engine.platform.auth.IAuth;
import com.dralevia.engine.platform.auth.PreviousAccount;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.AuthManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.widgets.AccountWidget;

public class SwitchAccountDialog extends ADialog implements EventListener {

    /**
     * Holds one AccountWidgetRow per earlier account inside the scroll pane. It is emptied and
     * refilled on every rebuild.
     */
    private Table accountsTable;

    /**
     * Tracks the rows taken from Pools so that each can be freed back before the next rebuild.
     */
    private Array<AccountWidgetRow> widgets;

    public SwitchAccountDialog () {
        initDialogBorder();
        wrapTitle(800);

        // Registration happens once per instance, in the constructor, not on each show.
        API.get(EventModule.class).registerEventListener(this);
    }

    @Override
    protected void constructContent(Table contentTable) {
        ILabel currentLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#48403d"), I18NKeys.CURRENT.getKey());
        ILabel orLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#48403d"), I18NKeys.OR.getKey());

        accountsTable = new Table();
        // Puts a 40-unit gap above every row added to the account list.
        accountsTable.defaults().spaceTop(40);
        CustomScrollPane scrollPane = new CustomScrollPane(accountsTable);

        TextOffsetButton addAnotherAccountBtn = new TextOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_30, GameFont.BOLD_36,
                I18NKeys.ADD_NEW_ACCOUNT.getKey());
        addAnotherAccountBtn.setTextColorAsBackground();
        // Opens AddAccountDialog on top and leaves this dialog open.
        addAnotherAccountBtn.setOnClick(() -> {
            DialogManager.show(AddAccountDialog.class);
        });

        // Created empty here. invalidateCurrentAccount fills it with a name and icon each time the
        // dialog is shown.
        currentWidget = new AccountWidget();
        currentWidget.getUsernameLabelCell().spaceLeft(29);
        currentWidget.getUsernameLabelCell().width(740);
        currentWidget.setBackground(Squircle.SQUIRCLE_35_BORDER.getDrawable(Color.valueOf("#93867a")));

        widgets = new Array<>();

        contentTable.pad(5f, 65, 60, 65);

        contentTable.add(currentLabel);

        contentTable.row();
        contentTable.add(currentWidget).spaceTop(32).height(175).growX();

        contentTable.row();
        // Caps the list at 770 units of height. Longer lists scroll instead of stretching the
        // dialog.
        contentTable.add(scrollPane).maxHeight(770).spaceTop(82);

        contentTable.row();
        contentTable.add(orLabel).spaceTop(62);

        contentTable.row();
        contentTable.add(addAnotherAccountBtn).height(205).minWidth(800).spaceTop(50);
    }

    //region Account widgets

    private AccountWidget currentWidget;

    /**
     * Walks AuthProvider.values() in declaration order and keeps the providers that fit this
     * platform and are linked. Only the first one kept is shown. For example, if the second and
     * fourth providers are both linked, the second one's email and icon appear. If none match, the
     * widget shows "anonymous" with the ui-crab-item drawable.
     */
    private void invalidateCurrentAccount() {
        IAuth auth = API.get(PlatformUtils.class).Auth();

        Array<AuthProvider> compatibleProvider = new Array<>();

        for (AuthProvider provider : AuthProvider.values()) {
            if(provider.isCompatibleWithCurrentPlatform()) {
                if(auth.isLinked(provider)) {
                    compatibleProvider.add(provider);
                }
            }
        }

        AuthProvider provider;
        if(compatibleProvider.size > 0) {
            provider = compatibleProvider.get(0);
        } else {
            provider = null;
        }

        if(provider != null) {
            String email = auth.getLinkEmailOrFallback(provider);
            currentWidget.setData(email, AuthProvider.getIconForProvider(provider));
        } else {
            currentWidget.setData("anonymous", Resources.getDrawable("ui-crab-item"));
        }
    }

    //endregion

    //region Previous Account rows

    private void invalidateOtherAccounts() {
        // Returns the previous rows to the pool first, so repeated shows reuse row instances. Each
        // reused row gets fresh data, background and click handlers below.
        for (AccountWidgetRow widget : widgets) {
            Pools.free(widget);
        }
        widgets.clear();
        accountsTable.clear();

        IAuth authProvider = API.get(PlatformUtils.class).Auth();
        // This id is matched against each earlier account's identifier, so the signed-in account
        // is not listed twice.
        String currentId = authProvider.getAuthedUserWrapper().getAuthUserId();

        Array<PreviousAccount> previousAccounts = authProvider.getPreviousAccounts().getPreviousAccounts();

        for (PreviousAccount previousAccount : previousAccounts) {
            if(previousAccount.getIdentifier().equals(currentId)) {
                // we dont care to display current account here
                continue;
            }

            AccountWidgetRow row = Pools.obtain(AccountWidgetRow.class);
            widgets.add(row);

            String prettyName = previousAccount.getEmail();

            // Falls back to the identifier when there is no email, so every row still has a label.
            if(prettyName == null) {
                prettyName = previousAccount.getIdentifier();
            }

            row.accountWidget.setData(prettyName, AuthProvider.getIconForProvider(previousAccount.getProvider()));
            row.accountWidget.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#bebab7")));
            row.accountWidget.setOnClick(() -> {
                AuthManager manager = API.get(AuthManager.class);
                // The switch is requested with the account's provider and stored email. This
                // dialog is not hidden or refreshed here.
                manager.switchAccount(previousAccount.getProvider(), previousAccount.getEmail());
            });
            row.deleteButton.setOnClick(() -> {
                AuthManager manager = API.get(AuthManager.class);
                // Passes this::invalidateOtherAccounts as the completion callback, so the list
                // rebuilds once the account is removed.
                manager.deleteAccount(previousAccount, this::invalidateOtherAccounts);
            });

            accountsTable.add(row).grow();
            accountsTable.row();
        }
    }

    /**
     * Pairs an 850x158 account widget with a 135-unit square delete button. It is public, static
     * and has a no-argument constructor, which lets Pools.obtain create instances by reflection.
     */
    public static class AccountWidgetRow extends Table {

        private final PressableTable deleteButton;

        private final AccountWidget accountWidget;

        public AccountWidgetRow () {
            Image deleteImage = new Image(Resources.getDrawable("ui-delete-acc-icon"), Scaling.fit);
            deleteButton = new PressableTable();
            deleteButton.setBackground(Resources.getDrawable("ui-stats-info-button"));
            deleteButton.add(deleteImage).size(40).padBottom(5f);

            accountWidget = new AccountWidget();
            accountWidget.getUsernameLabelCell().spaceLeft(29);

            add(accountWidget).size(850, 158);
            add(deleteButton).size(135).spaceLeft(29);
        }
    }

    //endregion

    @Override
    public void show() {
        // The base show runs first. The top widget is then refreshed before the list, and both
        // read the current auth state at this moment.
        super.show();

        loadPrevData();

        invalidateCurrentAccount();

        invalidateOtherAccounts();
    }

    @Override
    protected String getDialogTitle() {
        // Takes the localization key for the title and upper-cases it through MiscUtils.
        return MiscUtils.keyToUpperCase(I18NKeys.SWITCH_ACCOUNT.getKey());
    }

    private void loadPrevData() {
    }


}
