/*
 * Runs the player-facing account flows (connecting an anonymous player to a sign-in provider,
 * adding, switching and deleting accounts) and shuts the game down when the session is taken over
 * by another device. Each flow shows the loading screen, makes a chain of asynchronous IAuth
 * calls, and ends in a dialog, an account switch, or a restore of the user captured at the start.
 * When an anonymous player's provider account is already linked, connectAccount hands off to
 * tryLinkingAnon, a device-link flow built on NewGameAuth. Both the socket event and the auth
 * error event lead to the same lockdown in handleAccountLoggedFromOtherDevice.
 */
package com.dralevia.zombieoutpost.logic;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Timer;
import com.dralevia.engine.EngineGameAdapter;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.gameauth.GameAuth;
import com.dralevia.engine.gameauth.GameAuthErrorCodes;
import com.dralevia.engine.gameauth.GameAuthHttpResponseCallback;
import com.dralevia.engine.gameauth.GameAuthStateMachine;
import com.dralevia.engine.gameauth.NewGameAuth;
import com.dralevia.engine.gameauth.event.GameAuthErrorEvent;
import com.dralevia.engine.gameauth.payloads.DeviceLinkPayloadResponse;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.network.ABasicAPIClient;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.platform.auth.AuthProvider;
import com.dralevia.engine.platform.auth.AuthedUserWrapper;
import com.dralevia.engine.platform.auth.CredentialWrapper;
import com.dralevia.engine.platform.auth.IAuth;
import com.dralevia.engine.platform.auth.LinkToAccountCallback;
import com.dralevia.engine.platform.auth.PreviousAccount;
import com.dralevia.engine.platform.auth.SignIntoAccountCallback;
import com.dralevia.engine.platform.auth.SignIntoFirebaseCallback;
import com.dralevia.zombieoutpost.communication.system.events.ISockCommListener;
import com.dralevia.zombieoutpost.communication.system.events.SockEventHandler;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.sock.SockAccountLoggedFromOtherDevice;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.AnotherDeviceDetectedScreen;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.LoadingScreen;
import com.dralevia.zombieoutpost.ui.communication.ChatManager;
import com.dralevia.zombieoutpost.ui.dialogs.ConfirmDialog;
import com.dralevia.zombieoutpost.ui.dialogs.InfoDialog;
import com.dralevia.zombieoutpost.ui.dialogs.SwitchAccountConfirmDialog;
import com.dralevia.zombieoutpost.ui.dialogs.account.AccountDetailsDialog;
import com.dralevia.zombieoutpost.ui.dialogs.account.DeleteAccountDialog;
import com.dralevia.zombieoutpost.ui.dialogs.account.SwitchAccountDialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthManager implements EventListener, ISockCommListener {
    private static final Logger log = LoggerFactory.getLogger(AuthManager.class);

    /**
     * Set when connectAccount starts; while true, connectAccount returns without doing anything.
     * Every ending clears it: the sign-in failure, the link's success and failure, and in the
     * device-link flow the confirm response, failure, decline, close and the Firebase sign-in
     * failure.
     */
    private boolean linking;
    public boolean isLinking() {
        return linking;
    }

    public void setLinking(boolean linking) {
        this.linking = linking;
    }

    /**
     * Registers with the chat socket system and the event module, so that
     * onSockAccountLoggedFromOtherDevice and onGameAuthError get called. ChatManager and
     * EventModule must already be available from API when this constructor runs.
     */
    public AuthManager() {
        ChatManager chatManager = API.get(ChatManager.class);
        chatManager.getSockCommSystem().register(this);
        EventModule eventModule = API.get(EventModule.class);
        eventModule.registerEventListener(this);
    }

    /**
     * Log tags for Gdx.app.log. The constructor adds a prefix, so SWITCH_ACCOUNT logs under "Auth
     * Switch Account".
     */
    public enum AuthLog {
        CONNECT_ACCOUNT("Connect Account"),
        SWITCH_ACCOUNT("Switch Account"),
        ANON_LINK("Anon Link"),
        DEVICE_LINK("Device Link"),
        ADD_ACCOUNT("Add Account");

        private final String tag;

        public String getTag() {
            return tag;
        }

        AuthLog(String tag) {
            this.tag = "Auth " + tag;
        }
    }

    /**
     * Looks up the message through Localization.getTranslatedKey before it is shown. Callers pass
     * either an I18N key or an error string they have already formatted.
     */
    private static void endLoadingAndNotifyError(CharSequence title, CharSequence message) {
        endLoadingAndNotify(
            title,
            API.get(Localization.class).getTranslatedKey(message).toString()
        );
    }

    /**
     * The shared ending for most flows: it hides the loading screen, then shows an info dialog
     * with a single OKAY button.
     */
    private static void endLoadingAndNotify(CharSequence title, CharSequence message) {
        CustomScreenManager.get(LoadingScreen.class).hide();
        InfoDialog.show(title, message, I18NKeys.OKAY.getKey());
    }

    /**
     * Opens the support contact page through the platform URL navigator. The decline path of the
     * link confirmation and the contact-support button of the merge-issue dialog both use it.
     */
    private static void navigateToSupport() {
        API.get(PlatformUtils.class).UrlNavigator()
            .navigateToUrl("https://helpdesk.example/contact-us/");
    }

    /**
     * On desktop the player never counts as anonymous. On other platforms the player is anonymous
     * until the auth layer reports a link to some provider.
     */
    public static boolean isAnon() {
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) return false;
        return !API.get(PlatformUtils.class).Auth().isLinkedToAny();
    }

    /**
     * Signs in with the provider, then tries to link the user captured before sign-in to that
     * provider account. A plain success reopens the account dialogs. An "already linked" result
     * goes on to the device-link flow in tryLinkingAnon.
     */
    public void connectAccount(AuthProvider provider) {
        if(isLinking()) {
            return;
        }
        // This is set before any async work starts. Each failure callback, and the link success,
        // clear it again, so a second tap while a request is in flight does nothing.
        setLinking(true);
        CustomScreenManager.show(LoadingScreen.class);

        final IAuth auth = API.get(PlatformUtils.class).Auth();
        // The current user is captured before the provider sign-in. Every later step uses it as
        // the link source, and on failure it is the user to restore.
        AuthedUserWrapper prevUser = auth.getAuthedUserWrapper();

        auth.signInToAccount(provider, null, new SignIntoAccountCallback() {
            @Override
            public void onSuccess(AuthProvider newlyAuthedUser, CredentialWrapper credentialWrapper) {
                Gdx.app.log(AuthLog.CONNECT_ACCOUNT.getTag(), "Succeed");
                auth.tryToLinkAnonymousToAnAccount(prevUser, newlyAuthedUser, credentialWrapper, new LinkToAccountCallback() {
                    @Override
                    public void onSuccess() {
                        Gdx.app.log(AuthLog.ANON_LINK.getTag(), "Succeed");
                        setLinking(false);
                        // All UI is closed first. Then the account details and switch account
                        // dialogs are shown in that order, with the confirmation dialog on top.
                        GameUI.get().closeEverything();
                        DialogManager.show(AccountDetailsDialog.class);
                        DialogManager.show(SwitchAccountDialog.class);
                        endLoadingAndNotify(I18NKeys.CONNECT_ACCOUNT.getKey(), I18NKeys.ACCOUNT_CONNECTED.getKey());
                    }

                    @Override
                    public void onFailureAlreadyLinked() {
                        Gdx.app.log(AuthLog.ANON_LINK.getTag(), "Failed: account already linked");
                        // Special case for Apple ID in iOS
                        if (provider == AuthProvider.APPLEID_IOS) {
                            auth.signInToAccount(provider, null, new SignIntoAccountCallback() {
                                @Override
                                public void onSuccess(AuthProvider signedInProvider, CredentialWrapper credentialWrapper) {
                                    // The linking flag is not cleared here, because tryLinkingAnon
                                    // clears it on each of its own endings.
                                    tryLinkingAnon(prevUser, newlyAuthedUser, credentialWrapper);
                                }

                                @Override
                                public void onFailure(String errorMessage) {
                                    // Logging, the flag reset and the dialog are posted with
                                    // Gdx.app.postRunnable, so they run on the render thread.
                                    Gdx.app.postRunnable(() -> {
                                        Gdx.app.log(AuthLog.ANON_LINK.getTag(), "Failed: " + errorMessage);
                                        setLinking(false);
                                        endLoadingAndNotifyError(I18NKeys.CONNECT_ACCOUNT.getKey(), errorMessage);
                                    });
                                }
                            });
                        } else {
                            tryLinkingAnon(prevUser, newlyAuthedUser, credentialWrapper);
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        Gdx.app.log(AuthLog.ANON_LINK.getTag(), "Failed: " + errorMessage);
                        setLinking(false);
                        endLoadingAndNotifyError(I18NKeys.CONNECT_ACCOUNT.getKey(), errorMessage);
                    }
                });
            }

            @Override
            public void onFailure(String errorMessage) {
                Gdx.app.log(AuthLog.CONNECT_ACCOUNT.getTag(), "Failed: " + errorMessage);
                setLinking(false);
                endLoadingAndNotifyError(I18NKeys.ERROR_SIGNING_IN.getKey(), errorMessage);
            }
        });
    }

    /**
     * Has no guard on the linking flag. The chain is: provider sign-in, then signIntoFirebase,
     * then a duplicate check, then an account switch. The user captured before sign-in is only
     * restored when signIntoFirebase fails.
     */
    public void addAccount(AuthProvider provider) {
        Gdx.app.log(AuthLog.ADD_ACCOUNT.getTag(), "Starting adding account");
        CustomScreenManager.show(LoadingScreen.class);

        final IAuth auth = API.get(PlatformUtils.class).Auth();
        AuthedUserWrapper prevUser = auth.getAuthedUserWrapper();

        auth.signInToAccount(provider, null, new SignIntoAccountCallback() {

            @Override
            public void onSuccess(AuthProvider provider, CredentialWrapper credentialWrapper) {
                Gdx.app.log(AuthLog.ADD_ACCOUNT.getTag(), "Succeed signing in");

                IAuth auth = API.get(PlatformUtils.class).Auth();
                auth.signIntoFirebase(provider, credentialWrapper, new SignIntoFirebaseCallback() {
                    @Override
                    public void onSuccess(AuthedUserWrapper authedUserWrapper) {
                        // If the signed-in user id is already in the previous-accounts list, the
                        // flow stops with a notice and does not switch.
                        if (auth.getPreviousAccounts().hasPreviousAccount(authedUserWrapper.getAuthUserId())) {
                            endLoadingAndNotify(I18NKeys.ADD_ACCOUNT.getKey(), I18NKeys.ACCOUNT_ALREADY_CONNECTED.getKey());
                            return;
                        }

                        // The new user is made current through restoreUser and then loaded through
                        // switchAccountToCurrentAuthedUser. switchAccount and the device-link
                        // success use the same pair in the same order.
                        auth.restoreUser(authedUserWrapper);
                        auth.switchAccountToCurrentAuthedUser(authedUserWrapper);
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        Gdx.app.postRunnable(() -> {
                            Gdx.app.log(AuthLog.ADD_ACCOUNT.getTag(), "Failed to sign in firebase: " + errorMessage);
                            auth.restoreUser(prevUser);

                            endLoadingAndNotifyError(I18NKeys.ADD_ACCOUNT.getKey(), errorMessage);
                        });
                    }
                });
            }

            @Override
            public void onFailure(String errorMessage) {
                Gdx.app.postRunnable(() -> {
                    Gdx.app.log(AuthLog.ADD_ACCOUNT.getTag(), "Failed adding account: " + errorMessage);
                    endLoadingAndNotifyError(I18NKeys.ADD_ACCOUNT.getKey(), errorMessage);
                });
            }
        });
    }

    /**
     * The email is passed to signInToAccount along with the provider. connectAccount and
     * addAccount pass null there.
     */
    public void switchAccount(AuthProvider provider, String email) {
        CustomScreenManager.show(LoadingScreen.class);

        final IAuth auth = API.get(PlatformUtils.class).Auth();
        auth.signInToAccount(provider, email, new SignIntoAccountCallback() {
            @Override
            public void onSuccess(AuthProvider provider, CredentialWrapper credentialWrapper) {
                Gdx.app.log(AuthLog.SWITCH_ACCOUNT.getTag(), "Succeed signing in");
                // The user is captured after the provider sign-in but before signIntoFirebase. The
                // signIntoFirebase failure path restores this user.
                AuthedUserWrapper prevUser = auth.getAuthedUserWrapper();
                auth.signIntoFirebase(provider, credentialWrapper, new SignIntoFirebaseCallback() {
                    @Override
                    public void onSuccess(AuthedUserWrapper authedUserWrapper) {
                        // If the user id that signIntoFirebase returns matches the user IAuth
                        // reports as current, the flow shows "already loaded" and does no switch.
                        if (auth.getAuthedUserWrapper().getAuthUserId().equals(authedUserWrapper.getAuthUserId())) {
                            endLoadingAndNotify(I18NKeys.SWITCH_ACCOUNT.getKey(), I18NKeys.ACCOUNT_ALREADY_LOADED.getKey());
                            return;
                        }
                        auth.restoreUser(authedUserWrapper);
                        auth.switchAccountToCurrentAuthedUser(authedUserWrapper);
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        Gdx.app.postRunnable(() -> {
                            Gdx.app.log(AuthLog.SWITCH_ACCOUNT.getTag(), "Failed to sign in firebase: " + errorMessage);
                            auth.restoreUser(prevUser);
                            endLoadingAndNotifyError(I18NKeys.SWITCH_ACCOUNT.getKey(), errorMessage);
                        });
                    }
                });
            }

            @Override
            public void onFailure(String errorMessage) {
                Gdx.app.postRunnable(() -> {
                    Gdx.app.log(AuthLog.SWITCH_ACCOUNT.getTag(), "Failed switching account: " + errorMessage);
                    endLoadingAndNotifyError(I18NKeys.SWITCH_ACCOUNT.getKey(), errorMessage);
                });
            }
        });
    }

    /**
     * Nothing is removed until DeleteAccountDialog runs the action it is given. The stored account
     * is then removed by provider and identifier, and the optional callback runs after that. A
     * null callback is skipped.
     */
    public void deleteAccount(PreviousAccount prevAccount, Runnable callba) {
        DialogManager.show(DeleteAccountDialog.class).setData(() -> {
            final IAuth auth = API.get(PlatformUtils.class).Auth();
            auth.removePreviousAccount(prevAccount.getProvider(), prevAccount.getIdentifier());
            if(callba != null) callba.run();
        }, prevAccount);
    }

    /**
     * Device-link flow. It signs in with the provider credential through signIntoFirebase and gets
     * an access token from NewGameAuth. It puts that token and the local save's globalLevel into a
     * LinkPayload, then asks the player to confirm. Confirm sends the payload with
     * startDeviceLink, decline restores the earlier user and opens support, and close only
     * restores the earlier user.
     */
    private void tryLinkingAnon(AuthedUserWrapper prevUser, AuthProvider provider, CredentialWrapper credentialWrapper) {
        final IAuth auth = API.get(PlatformUtils.class).Auth();
        auth.signIntoFirebase(provider, credentialWrapper, new SignIntoFirebaseCallback() {
            @Override
            public void onSuccess(AuthedUserWrapper newlyAuthedUser) {
                Gdx.app.log(AuthLog.ANON_LINK.getTag(), "Signed in firebase");
                // linking account was fine, now switch - or manual contact
                EngineGameAdapter app = (EngineGameAdapter) Gdx.app.getApplicationListener();
                GameAuthStateMachine gameAuthStateMachine = app.getGameAuthStateMachine();

                NewGameAuth newGameAuth = gameAuthStateMachine.getNewGameAuth();
                // The payload is filled in across the callbacks below. The token and level must
                // both be set before confirm() sends it.
                NewGameAuth.LinkPayload linkPayload = new NewGameAuth.LinkPayload();

                newGameAuth.getAccessToken(new NewGameAuth.AccessTokenCallback() {
                    @Override
                    public void onTokenFailed(NewGameAuth.ResponseModel error, GameAuthErrorCodes errorCode, int statusCode) {
                        // If the token fails, the earlier user is restored and the error is shown.
                        // For example, the friendly string of errorCode and an HTTP status such as
                        // 401 fill the two slots of ERROR_WITH_CODE.
                        Gdx.app.log(AuthLog.DEVICE_LINK.getTag(), "Failed to get access token: " + errorCode + " " + statusCode);
                        setLinking(false);
                        auth.restoreUser(prevUser);
                        endLoadingAndNotifyError(I18NKeys.CONNECT_ACCOUNT.getKey(), API.get(Localization.class).format(I18NKeys.ERROR_WITH_CODE.getKey(), errorCode.getFriendlyString(), statusCode));
                    }

                    @Override
                    public void onTokenReceived(String s) {
                        // The received token is stored as the anonymous access token in the
                        // payload.
                        linkPayload.setAnonymousAccessToken(s);
                        SaveData saveData = API.get(SaveData.class);
                        PlayerData playerData = saveData.get();
                        // The level comes from the local save of the anonymous player and is sent
                        // so the server can compare it.
                        linkPayload.setAnonymousAccountGlobalLevel(playerData.globalLevel);

                        ConfirmDialog.ConfirmHandler handler = new ConfirmDialog.ConfirmHandler() {
                            @Override
                            public void confirm() {
                                // The loading screen is shown again here because it was hidden
                                // just before the confirm dialog appeared.
                                CustomScreenManager.show(LoadingScreen.class);
                                newGameAuth.startDeviceLink(linkPayload, new GameAuthHttpResponseCallback<DeviceLinkPayloadResponse>() {

                                    @Override
                                    public void onRetry(int count) {
                                        Gdx.app.postRunnable(() -> {
                                            Gdx.app.log(AuthLog.DEVICE_LINK.getTag(), "Retrying to link device");
                                            CustomScreenManager.get(LoadingScreen.class).hide();
                                            InfoDialog infoDialog = DialogManager.get(InfoDialog.class);

                                            Localization localization = API.get(Localization.class);

                                            CharSequence infoDialogText = localization.format(I18NKeys.RETRYING_X_TIMES.getKey(), count);

                                            infoDialog.setInfo(
                                                    I18NKeys.CONNECT_ACCOUNT.getKey(),
                                                    infoDialogText
                                            );
                                        });
                                    }

                                    @Override
                                    public void onResponse(DeviceLinkPayloadResponse deviceLinkPayloadResponse) {
                                        Gdx.app.postRunnable(() -> {
                                            setLinking(false);
                                            CustomScreenManager.get(LoadingScreen.class).hide();
                                            // If the server reports that the account got linked,
                                            // the player is sent to the merge-issue dialog, whose
                                            // button opens support. The signed-in account is not
                                            // loaded in that case.
                                            if (deviceLinkPayloadResponse.getData().isAccountGotLinked()) {
                                                // Anon have high level, lead to support
                                                Gdx.app.log(AuthLog.DEVICE_LINK.getTag(), "Anon had high level account, leading to support");
                                                InfoDialog.show(I18NKeys.DEVICE_MERGE_ISSUE.getKey(), I18NKeys.DEVICE_MERGE_ERROR.getKey(), I18NKeys.CONTACT_SUPPORT.getKey(), () -> {
                                                    navigateToSupport();
                                                });
                                                return;
                                            }
                                            Gdx.app.log(AuthLog.DEVICE_LINK.getTag(), "Anon had low level account, loading signed-in account");
                                            // Anon had low level, could merge
                                            IAuth authSystem = API.get(PlatformUtils.class).Auth();
                                            authSystem.restoreUser(newlyAuthedUser);
                                            authSystem.switchAccountToCurrentAuthedUser(newlyAuthedUser);
                                        });
                                    }

                                    @Override
                                    public void onFail(DeviceLinkPayloadResponse failedPayload, GameAuthErrorCodes codes, int retryTime) {
                                        Gdx.app.postRunnable(() -> {
                                            Gdx.app.log(AuthLog.DEVICE_LINK.getTag(), "Failed to link device: " + codes + " " + retryTime + " " + failedPayload);
                                            setLinking(false);
                                            auth.restoreUser(prevUser);

                                            Localization localization = API.get(Localization.class);

                                            // The second slot of ERROR_WITH_CODE gets retryTime
                                            // here, where the token failure path put an HTTP
                                            // status.
                                            CharSequence errorMessage = localization.format(
                                                I18NKeys.ERROR_WITH_CODE.getKey(),
                                                codes.getFriendlyString(),
                                                retryTime
                                            );

                                            endLoadingAndNotifyError(I18NKeys.CONNECT_ACCOUNT.getKey(), errorMessage);
                                        });
                                    }
                                });
                            }

                            @Override
                            public void decline() {
                                // Decline ends the flow like a failure, by restoring the earlier
                                // user and clearing the flag, and then opens the support page.
                                auth.restoreUser(prevUser);
                                setLinking(false);
                                navigateToSupport();
                            }

                            @Override
                            public void close() {
                                auth.restoreUser(prevUser);
                                setLinking(false);
                            }
                        };


                        // show prompt that we will connect, and full level, are you sure etc
                        CustomScreenManager.get(LoadingScreen.class).hide();
                        SwitchAccountConfirmDialog.show(I18NKeys.SWITCH_ACCOUNT.getKey(), I18NKeys.CONFIRM_LONG_TEXT.getKey(), I18NKeys.LAST_LOGIN.getKey(), I18NKeys.TOP_SERVER_CHARACTER_LEVEL.getKey(), I18NKeys.CONFIRM.getKey(), I18NKeys.CONTACT_SUPPORT.getKey(), handler);
                    }
                });
            }

            @Override
            public void onFailure(String errorMessage) {
                Gdx.app.postRunnable(() -> {
                    setLinking(false);
                    Gdx.app.log(AuthLog.ANON_LINK.getTag(), "Failed to sign in firebase: " + errorMessage);
                    endLoadingAndNotifyError(I18NKeys.ERROR_LOGGING_IN.getKey(), errorMessage);
                });
            }
        });
    }

    /**
     * Stops this client for good once its session is taken over. It sets the static LOCKED flag on
     * the API client and disables both auth systems. It clears every task on libGDX's global
     * Timer, locks the save data and freezes game logic. Last, it shows a screen that cannot be
     * closed from outside.
     */
    public void handleAccountLoggedFromOtherDevice() {
        // trigger a full screen message that is not escapable
        ABasicAPIClient.LOCKED = true;
        EngineGameAdapter app = (EngineGameAdapter) Gdx.app.getApplicationListener();
        GameAuthStateMachine gameAuthStateMachine = app.getGameAuthStateMachine();
        GameAuth gameAuth = gameAuthStateMachine.getGameAuth();
        NewGameAuth newGameAuth = gameAuthStateMachine.getNewGameAuth();
        gameAuth.disableDueToSessionCollision();
        newGameAuth.disableDueToSessionCollision();

        // Timer.instance() is libGDX's shared timer. Clearing it cancels any scheduled tasks so
        // none of them run after the lockdown.
        Timer.instance().clear();

        SaveData saveData = API.get(SaveData.class);
        saveData.lock();
        GameLogic gameLogic = API.get(GameLogic.class);
        gameLogic.freezeGame();

        GameUI.get().getRootUI().setTouchable(Touchable.enabled);

        // External close is turned off before the screen is shown, so the player cannot dismiss
        // it.
        CustomScreenManager.get(AnotherDeviceDetectedScreen.class).setAllowExternalClose(false);
        CustomScreenManager.show(AnotherDeviceDetectedScreen.class);
    }

    @SockEventHandler
    public void onSockAccountLoggedFromOtherDevice(SockAccountLoggedFromOtherDevice accountLogged) {
        EngineGameAdapter app = (EngineGameAdapter) Gdx.app.getApplicationListener();
        GameAuthStateMachine gameAuthStateMachine = app.getGameAuthStateMachine();
        NewGameAuth newGameAuth = gameAuthStateMachine.getNewGameAuth();
        if (!newGameAuth.getSessionId().equalsIgnoreCase(accountLogged.getSessionId())) {
            // not this session, just ignore
            return;
        }
        handleAccountLoggedFromOtherDevice();
    }

    @EventHandler
    public void onGameAuthError(GameAuthErrorEvent event) {
        if (GameAuthErrorCodes.INVALID_SESSION_ID != event.getErrorCode()) return;
        handleAccountLoggedFromOtherDevice();
    }
}
