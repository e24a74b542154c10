/*
 * Builds the account-migration UI: a moving background, a fixed-size header with the title, and a
 * content container whose single child is swapped between step segments. setData() reads the
 * universal account's game accounts from save data, wraps each one as an AccountDomainModel, and
 * picks a flow by how many there are. With one or two accounts, all of them are preselected and
 * continue goes straight to migration; with three or more, the user passes through info, select
 * and confirm steps. Selection lives in the shared ShroomsAccountMigrationManager, so each flow
 * clears it first, and the server's migration response drives the completed step.
 */
package com.dralevia.zombieoutpost.ui.migration;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.gameauth.NewGameAuth;
import com.dralevia.engine.gameauth.data.GameAccount;
import com.dralevia.engine.gameauth.data.UniversalAccount;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.GameAccountMetaManager;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.migration.segments.CompletedSegment;
import com.dralevia.zombieoutpost.ui.migration.segments.ConfirmSegment;
import com.dralevia.zombieoutpost.ui.migration.segments.NoSelectSegment;
import com.dralevia.zombieoutpost.ui.migration.segments.SelectAccountsInfoSegment;
import com.dralevia.zombieoutpost.ui.migration.segments.SelectSegment;
import com.dralevia.zombieoutpost.ui.widgets.ZombieHeadMovingBackground;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountMigrationScreen extends Table {
    private static final Logger log = LoggerFactory.getLogger(AccountMigrationScreen.class);

    private CompletedSegment completedSegment;
    private NoSelectSegment noSelectSegment;
    private SelectAccountsInfoSegment selectAccountsInfoSegment;
    private SelectSegment selectSegment;
    private ConfirmSegment confirmSegment;

    private Array<AccountDomainModel> accounts;
    private final Container<Table> content;

    public AccountMigrationScreen() {
        // Added as a plain child rather than a table cell, so the table's cell layout does not
        // position it.
        this.addActor(new ZombieHeadMovingBackground());

        content = new Container<>();
        // fill() stretches whichever segment is currently set to the container's size.
        content.fill();

        ILabel title = Labels.make(GameFont.STROKED_32, Color.valueOf("#f4e7de"), I18NKeys.ACCOUNT_MIGRATION.getKey());

        Table titleContainer = new Table();
        titleContainer.setBackground(Resources.getDrawable("ui-header-panel"));
        titleContainer.add(title).padTop(20f);

        this.add(titleContainer).size(800f, 190f);
        this.row();
        this.add(content);

        // The segments are created once and reused; each step sets their data and callbacks again
        // before showing them.
        createSegments();
    }

    private void createSegments() {
        completedSegment = new CompletedSegment();
        noSelectSegment = new NoSelectSegment();
        selectAccountsInfoSegment = new SelectAccountsInfoSegment();
        selectSegment = new SelectSegment();
        confirmSegment = new ConfirmSegment();
    }

    /**
     * Requires save data to already hold a universal account, because its game accounts are read
     * without a null check.
     */
    public void setData() {
        SaveData saveData = API.get(SaveData.class);
        UniversalAccount universalAccount = saveData.getUniversalAccount();

        Array<AccountDomainModel> accounts = new Array<>();
        GameAccount[] gameAccounts = universalAccount.getGameAccounts();
        for (GameAccount gameAccount : gameAccounts) {
            // If no meta is returned, generate falls back to a global level of 0.
            GameAccountMetaManager.IOGameAccountMeta accountMeta = GameAccountMetaManager.getIOGameAccountMeta(gameAccount.getGameAccountId());
            AccountDomainModel accountDomainModel = AccountDomainModel.generate(gameAccount, accountMeta);
            accounts.add(accountDomainModel);
        }

        setData(accounts);
    }

    private void setData(Array<AccountDomainModel> accounts) {
        this.accounts = accounts;
        start();
    }

    private void start() {
        // With no accounts, the content container keeps whatever it had (initially nothing) and
        // the error is only logged.
        if (accounts.isEmpty()) {
            //todo: Handle this?
            log.error("Migration critical error, No accounts found");
            return;
        }

        // For example, 2 accounts go to startTwoAccountFlow and 5 go to the multi-select path.
        switch (accounts.size) {
            case 1: {
                startOneAccountFlow();

                break;
            }
            case 2: {
                startTwoAccountFlow();
                break;
            }
            default: {
                startThreeOrMoreAccountState();
            }
        }
    }

    private void startOneAccountFlow() {
        ShroomsAccountMigrationManager accountMigrationManager = API.get(ShroomsAccountMigrationManager.class);
        // Clearing first matters because the manager is shared and may still hold ids from an
        // earlier pass.
        accountMigrationManager.clearSelection();

        accountMigrationManager.selectAccount(accounts.first().getUserId());

        noSelectSegment.setData(accounts);
        // Continue sends the request; setCompletedStep runs on the render thread only after a
        // non-null server reply.
        noSelectSegment.setOnContinueClicked(() -> {
            accountMigrationManager.migrateSelectedAccounts(this::setCompletedStep);
             });

        content.setActor(noSelectSegment);
    }

    private void startTwoAccountFlow() {
        ShroomsAccountMigrationManager accountMigrationManager = API.get(ShroomsAccountMigrationManager.class);
        accountMigrationManager.clearSelection();

        // Two ids fit within MAX_ACCOUNTS_TO_MIGRATE, so both are selected with no user choice.
        accountMigrationManager.selectAccount(accounts.get(0).getUserId());
        accountMigrationManager.selectAccount(accounts.get(1).getUserId());

        noSelectSegment.setData(accounts);
        noSelectSegment.setOnContinueClicked(() -> {
            accountMigrationManager.migrateSelectedAccounts(this::setCompletedStep);
        });

        content.setActor(noSelectSegment);
    }

    private void startThreeOrMoreAccountState() {
        // Only clears the selection here; the user picks accounts later in SelectSegment.
        API.get(ShroomsAccountMigrationManager.class).clearSelection();

        selectAccountsInfoSegment.setOnContinueClicked(this::setSelectStep);

        content.setActor(selectAccountsInfoSegment);
    }

    private void setSelectStep() {
        selectSegment.setData(accounts);
        selectSegment.setOnContinueClicked(() -> {
            ShroomsAccountMigrationManager accountMigrationManager = API.get(ShroomsAccountMigrationManager.class);
            // Continue does nothing until at least one account is selected.
            if (accountMigrationManager.getSelectedAccountsCount() <= 0) {
                return;
            }

            setConfirmStep();
        });

        content.setActor(selectSegment);
    }

    private void setConfirmStep() {
        confirmSegment.setData(accounts);
        confirmSegment.setOnBackClicked(() -> {
            // Back drops the whole selection, so the user picks again from scratch.
            API.get(ShroomsAccountMigrationManager.class).clearSelection();
            setSelectStep();
        });

        confirmSegment.setOnConfirmClicked(() -> {
            // While a request is outstanding, repeated confirm taps are rejected by the manager.
            API.get(ShroomsAccountMigrationManager.class).migrateSelectedAccounts(this::setCompletedStep);
        });

        content.setActor(confirmSegment);
    }

    private void setCompletedStep(NewGameAuth.AccountServerMigrationResponse response) {
        // An empty map means nothing moved, so the previous segment stays on screen.
        if (response.getMigratedAccountMap().isEmpty()) {
            log.error("Migration critical error, no accounts migrated");
            return;
        }

        ObjectMap<String, NewGameAuth.MigratedAccountData> migratedAccountMap = response.getMigratedAccountMap();

        Array<AccountDomainModel> migratedAccounts = new Array<>();

        // Walking the local list keeps the original account order. Each matched account gets its
        // destination realm. Example: with accounts A, B, C and a map holding only C,
        // migratedAccounts becomes [C] with C's new realm.
        for (int i = 0; i < accounts.size; i++) {
            AccountDomainModel accountDomainModel = accounts.get(i);
            NewGameAuth.MigratedAccountData migratedAccountData = migratedAccountMap.get(accountDomainModel.getUserId());
            if (migratedAccountData != null) {
                accountDomainModel.setCurrentServer(migratedAccountData.getDestinationRealm());
                migratedAccounts.add(accountDomainModel);
            }
        }

        if (migratedAccounts.isEmpty()) {
            log.error("Migration critical error, no accounts migrated");
            return;
        }
        ShroomsAccountMigrationManager accountMigrationManager = API.get(ShroomsAccountMigrationManager.class);

        // One migrated account wires the single play button. Two or more wire only the first two
        // play buttons, each of which enters its own account's new realm.
        if (migratedAccounts.size == 1) {
            completedSegment.getPlayButton().setOnClick(() -> {
                accountMigrationManager.enterNewRealm(migratedAccounts.get(0).getCurrentServer());
            });
        } else if (migratedAccounts.size >= 2) {
            completedSegment.getPlayOneButton().setOnClick(() -> {
                accountMigrationManager.enterNewRealm(migratedAccounts.get(0).getCurrentServer());
            });

            completedSegment.getPlayTwoButton().setOnClick(() -> {
                accountMigrationManager.enterNewRealm(migratedAccounts.get(1).getCurrentServer());
            });
        }

        completedSegment.setData(migratedAccounts);

        content.setActor(completedSegment);
    }


}
