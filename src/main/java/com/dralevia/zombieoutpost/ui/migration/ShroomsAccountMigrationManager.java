/*
 * Coordinates account migration. It listens for engine events to open the migration screen, keeps
 * an ordered set of chosen account ids (at most two), sends those ids to the auth service, and
 * logs the player into a chosen destination realm. Construction registers it as an event listener.
 * When time-based resets complete, it copies a seeds balance from save data into the missions bank
 * and unregisters itself. Two flags guard state: one stops the screen from opening twice, and the
 * other blocks overlapping migration requests.
 */
package com.dralevia.zombieoutpost.ui.migration;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.OrderedSet;
import com.dralevia.engine.EngineGameAdapter;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.TimeBasedResetsCompletedEvent;
import com.dralevia.engine.events.auth.AccountServerMigrationNeededEvent;
import com.dralevia.engine.events.list.resources.ResourcesFinishLoadingEvent;
import com.dralevia.engine.gameauth.GameAuthErrorCodes;
import com.dralevia.engine.gameauth.GameAuthHttpResponseCallback;
import com.dralevia.engine.gameauth.JwtUtils;
import com.dralevia.engine.gameauth.NewGameAuth;
import com.dralevia.engine.gameauth.data.UniversalAccount;
import com.dralevia.engine.gameauth.data.dto.UniversalAccountDTO;
import com.dralevia.engine.gameauth.payloads.GameAuthLoginToRealmResponse;
import com.dralevia.zombieoutpost.OutpostSplashScreen;
import com.dralevia.zombieoutpost.TradingOutpostGame;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.migrators.data.MigratorV23Response;
import com.dralevia.zombieoutpost.logic.ServerSwitchSystem;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrencyBank;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShroomsAccountMigrationManager implements EventListener {

    private static final Logger log = LoggerFactory.getLogger(ShroomsAccountMigrationManager.class);

    /**
     * Caps the selection; selectAccount silently drops any id beyond this count.
     */
    public static final int MAX_ACCOUNTS_TO_MIGRATE = 2;
    /**
     * Set when the screen is shown and never cleared in this class, so the screen opens at most
     * once per instance.
     */
    private boolean migrationInProgress;
    /**
     * Set when a request starts and cleared only on a null reply or a failure.
     */
    private boolean migrationRequestInProgress;

    /**
     * OrderedSet rejects duplicates and keeps insertion order, so the request lists ids in the
     * order they were picked.
     */
    private final OrderedSet<String> selectedAccounts = new OrderedSet<>();


    public ShroomsAccountMigrationManager() {
        EventModule eventModule = API.get(EventModule.class);
        eventModule.registerEventListener(this);

    }

    public void selectAccount(String gameAccountId) {
        // Null, empty, already-selected and over-limit ids are all ignored without error; for
        // example, a third id is dropped while two are held.
        if (gameAccountId == null || gameAccountId.isEmpty()) {
            return;
        }

        if (selectedAccounts.contains(gameAccountId)) {
            return;
        }

        if (selectedAccounts.size >= MAX_ACCOUNTS_TO_MIGRATE) {
            return;
        }

        selectedAccounts.add(gameAccountId);
    }

    public int getSelectedAccountsCount() {
        return selectedAccounts.size;
    }

    public void deselectAccount(String gameAccountId) {
        if (gameAccountId == null) {
            return;
        }

        selectedAccounts.remove(gameAccountId);
    }

    /**
     * Shows the migration screen once resources are loaded and the universal account needs migration, at most once
     */
    private void tryToShowMigrationScreen() {
        TradingOutpostGame game = getGame();
        SaveData saveData = API.get(SaveData.class);
        UniversalAccount universalAccount = saveData.getUniversalAccount();
        if (universalAccount == null) {
            return;
        }

        boolean migrationNeeded = universalAccount.isMigrationNeeded();

        // Both event handlers call this because resource loading and the migration flag can become
        // ready in either order; whichever check passes first opens the screen, and the flag
        // blocks any later one.
        if (game.isResourcesLoaded() &&  migrationNeeded && !migrationInProgress) {
            migrationInProgress = true;
            // Expects the running splash to be an OutpostSplashScreen; the cast throws otherwise.
            OutpostSplashScreen outpostSplashScreen = (OutpostSplashScreen) ((EngineGameAdapter) Gdx.app.getApplicationListener()).getSplash();
            outpostSplashScreen.showAccountMigrationScreen();
            return;
        }
    }

    @EventHandler
    public void onResourcesLoaded(ResourcesFinishLoadingEvent event) {
        tryToShowMigrationScreen();
    }

    @EventHandler
    public void onServerMigrationStatus(AccountServerMigrationNeededEvent event) {
        tryToShowMigrationScreen();
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onTimeBasedResetsCompleted(TimeBasedResetsCompletedEvent event) {

        // The work is deferred to the render thread's next frame. Unregistering inside the
        // runnable means this manager stops receiving all events after the first reset completion,
        // including the screen-opening ones.
        Gdx.app.postRunnable(() -> {
            MigratorV23Response response = API.get(SaveData.class).get().getShroomgratorResponse();
            if (response != null) {
                CustomCurrencyBank bank = API.get(SaveData.class).get().getMissionsData().getBank();
                int value = response.getSeedsBalance();
                // A zero or negative balance leaves the bank's current seed value unchanged.
                if (value > 0) {
                    bank.setValue(CustomCurrency.SEED, value);
                }
            }

            EventModule eventModule = API.get(EventModule.class);
            eventModule.removeEventListener(this);

        });

    }

    public void clearSelection() {
        selectedAccounts.clear();
    }

    public boolean isSelected(String gameAccountId) {
        return selectedAccounts.contains(gameAccountId);
    }

    public void migrateSelectedAccounts(MigrationSuccessCallback callback) {
        // An empty selection, or a request already in flight, returns without ever calling the
        // callback.
        if (selectedAccounts.isEmpty()) {
            //todo: better logging?
            log.info("No accounts selected for migration");
            return;
        }

        if (migrationRequestInProgress) {
            //todo: better logging?
            log.info("Migration request already in progress");
            return;
        }

        // Set before the network call so that a second tap while the request is pending is
        // rejected.
        migrationRequestInProgress = true;

        NewGameAuth.AccountServerMigrationRequest request = new NewGameAuth.AccountServerMigrationRequest();
        // Cleared first so the request carries exactly the selected ids, in selection order.
        request.getAccountIdsToMigrate().clear();
        request.getAccountIdsToMigrate().addAll(selectedAccounts.orderedItems());

        getGame().getGameAuthStateMachine().getNewGameAuth().requestAccountMigrationUtd(request, new GameAuthHttpResponseCallback<NewGameAuth.AccountServerMigrationResponse>() {
            @Override
            public void onResponse(NewGameAuth.AccountServerMigrationResponse data) {

                // A null body resets the flag so the user can try again; the callback is not
                // called.
                if (data == null) {
                    log.error("Failed to migrate accounts: null response");
                    migrationRequestInProgress = false;
                    return;
                }
                // Success is handed to the render thread because the callback changes scene2d UI.
                // The in-progress flag stays set after success.
                Gdx.app.postRunnable(() -> {
                    callback.onMigrationSuccess(data);
                });
            }

            @Override
            public void onFail(NewGameAuth.AccountServerMigrationResponse response, GameAuthErrorCodes errorCode, int waitTime) {
                log.error("Failed to migrate accounts: {}", errorCode.getFriendlyString());
                migrationRequestInProgress = false;
            }

            @Override
            public void onRetry(int retryTime) {
                log.info("Retrying account migration.. {}", retryTime);
            }
        });
    }

    private TradingOutpostGame getGame() {
        return (TradingOutpostGame) Gdx.app.getApplicationListener();
    }


    public void enterNewRealm(String realmId) {
        NewGameAuth newGameAuth = ((EngineGameAdapter) Gdx.app.getApplicationListener()).getGameAuthStateMachine().getNewGameAuth();

        newGameAuth.loginToOtherRealm(realmId, new GameAuthHttpResponseCallback<NewGameAuth.ResponseModel>() {
            @Override
            public void onResponse(NewGameAuth.ResponseModel data) {

                String accessToken = data.getData().getAccessToken();

                // The new session id is taken from the access token's JWT payload.
                GameAuthLoginToRealmResponse realmResponse = GameAuthLoginToRealmResponse.from(JwtUtils.decodePayload(accessToken, UniversalAccountDTO.class));

                // The server-switch reload runs on the render thread with that session id.
                Gdx.app.postRunnable(() -> {
                    ServerSwitchSystem serverSwitchSystem = API.get(ServerSwitchSystem.class);
                    //todo: seems hacky, find a better solution for this
                    serverSwitchSystem.doServerSwitchReload(realmResponse.getSessionId());
                });


            }

            @Override
            public void onFail(NewGameAuth.ResponseModel response, GameAuthErrorCodes errorCode, int waitTime) {

            }

            @Override
            public void onRetry(int retryTime) {

            }
        });
    }


    /**
     * Receives the server's migration response on the render thread after a non-null reply.
     */
    public interface MigrationSuccessCallback {
        void onMigrationSuccess(NewGameAuth.AccountServerMigrationResponse data);
    }
}
