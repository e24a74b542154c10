/*
 * Builds one sign-in button for each auth provider that works on the current platform, and runs
 * the flow that attaches the player's current user to the chosen account. A click signs in with
 * the provider and tries to link the current user to that account; on success, notifications are
 * refreshed and the dialogs close. If the account is already linked elsewhere,
 * tryToLinkToExistingUser signs into Firebase and starts a device link on the game auth server.
 * From there it either switches accounts, lets the player pick local or cloud data, or asks them
 * to confirm a switch. The linking flag, shared by every callback, blocks new clicks and closing
 * until a branch ends, and server callbacks move their UI work onto the render thread with
 * Gdx.app.postRunnable.
 */
package com.dralevia.zombieoutpost.ui.dialogs.account;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.EngineGameAdapter;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.gameauth.GameAuth;
import com.dralevia.engine.gameauth.GameAuthErrorCodes;
import com.dralevia.engine.gameauth.GameAuthHttpResponseCallback;
import com.dralevia.engine.gameauth.GameAuthStateMachine;
import com.dralevia.engine.gameauth.payloads.DeviceLinkPayload;
import com.dralevia.engine.gameauth.payloads.DeviceLinkPayloadResponse;
import com.dralevia.engine.gameauth.payloads.DeviceTransferOldDataResponse;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.platform.auth.AuthProvider;
import com.dralevia.engine.platform.auth.AuthedUserWrapper;
import com.dralevia.engine.platform.auth.CredentialWrapper;
import com.dralevia.engine.platform.auth.IAuth;
import com.dralevia.engine.platform.auth.LinkToAccountCallback;
import com.dralevia.engine.platform.auth.SignIntoAccountCallback;
import com.dralevia.engine.platform.auth.SignIntoFirebaseCallback;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.burger.AccountNotificationProvider;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.EasyOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.EasyTextButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.dialogs.ConfirmDialog;
import com.dralevia.zombieoutpost.ui.dialogs.InfoDialog;

public class LinkAccountDialog extends ADialog implements EventListener {

    /**
     * While true, button clicks are ignored and both hide and forceHide do nothing, so the dialog
     * stays up during the multi-step flow. Sign-in failures, link results and the terminal branches
     * of tryToLinkToExistingUser reset it to false.
     */
    private boolean linking = false;

    /**
     * The border is set up before the listener is registered. Each new instance registers itself
     * with the engine's EventModule once.
     */
    public LinkAccountDialog() {
        initDialogBorder();

        EventModule module = (EventModule) API.get(EventModule.class);
        module.registerEventListener(this);
    }

    @Override
    protected void constructContent(Table content) {
        // Each provider button takes one row of 800 by 205 with 44 units of space between rows, so
        // the dialog's height grows with the number of compatible providers.
        content.pad(48, 167, 128, 167);
        content.defaults().space(44).height(205).width(800);

        for (AuthProvider provider : AuthProvider.values()) {
            // Providers that report no support for this platform get no button, so on a given
            // device the list can be shorter than AuthProvider.values().
            if (!provider.isCompatibleWithCurrentPlatform()) continue;
            Image logo = new Image(AuthProvider.getIconForProvider(provider));

            // The icon table fills the button's front layer and sits the logo on the left with 20
            // units of padding; the label's 227 left padding at the next step makes the text start
            // to the right of that icon.
            Table iconHolder = new Table();
            iconHolder.left();
            iconHolder.pad(20);
            iconHolder.setFillParent(true);
            iconHolder.add(logo);

            EasyTextButton button = new EasyTextButton(EasyOffsetButton.Style.WHITE_GRAY_35_25_8_30, GameFont.BOLD_28, I18NKeys.LOGIN_WITH.getKey());
            // The LOGIN_WITH text is a format key, and the provider's name fills its placeholder.
            button.getLabel().format(provider.getName());
            button.getLabel().setColor(Color.valueOf("49403D"));
            button.getLabelCell().left().padLeft(227);
            button.getFrontTable().addActor(iconHolder);

            content.add(button).row();

            button.setOnClick(() -> {
                // A second click during a running flow is ignored, so two sign-ins can't overlap;
                // every path that ends the flow must set linking back to false or the buttons stay
                // dead and the dialog can't be closed.
                if (linking) return;
                linking = true;
                IAuth auth = API.get(PlatformUtils.class).Auth();
                // The user from before this sign-in is kept so that the link call knows which user
                // to attach, and so failure branches can restoreUser(prevUser) to return to it.
                AuthedUserWrapper prevUser = auth.getAuthedUserWrapper();

                auth.signInToAccount(provider, null, new SignIntoAccountCallback() {
                    @Override
                    public void onSuccess(AuthProvider provider, CredentialWrapper credentialWrapper) {
                        // we auth'ed successfully, now we need to link to anonymous
                        auth.tryToLinkAnonymousToAnAccount(prevUser, provider, credentialWrapper, new LinkToAccountCallback() {
                            @Override
                            public void onSuccess() {
                                // The flag is cleared before the info dialog is shown, because the
                                // OK handler below calls hide(), which returns early while linking
                                // is true.
                                linking = false;
                                // we linked to the account, now refresh notifications
                                NotificationsManager.updateNotificationState(AccountNotificationProvider.class);

                                // Pressing OK closes this dialog and then every popup and dialog
                                // in GameUI.
                                InfoDialog.show(I18NKeys.CONNECT_ACCOUNT.getKey(), I18NKeys.ACCOUNT_CONNECTED.getKey(), I18NKeys.OKAY.getKey(), new Runnable() {
                                    @Override
                                    public void run() {
                                        LinkAccountDialog.this.hide();
                                        API.get(GameUI.class).hidePopups();
                                        API.get(GameUI.class).hideDialogs();
                                    }
                                });
                            }

                            // Reached when the provider account is already tied to another user,
                            // so instead of linking, the flow moves to that existing user.
                            @Override
                            public void onFailureAlreadyLinked() {
                                // for Apple ID we sign in to the account again before linking to the existing user
                                if (provider == AuthProvider.APPLEID_IOS){
                                    auth.signInToAccount(provider, null, new SignIntoAccountCallback() {
                                        @Override
                                        public void onSuccess(AuthProvider provider, CredentialWrapper credentialWrapper) {
                                            tryToLinkToExistingUser(prevUser, provider, credentialWrapper);
                                        }
                                        @Override
                                        public void onFailure(String reason) {
                                            // A failed repeat sign-in ends the flow here; the
                                            // reason text is shown on the render thread.
                                            linking = false;
                                            Gdx.app.postRunnable(new Runnable() {
                                                @Override
                                                public void run() {
                                                    InfoDialog.show(I18NKeys.CONNECT_ACCOUNT.getKey(), reason, I18NKeys.OK.getKey());
                                                }
                                            });
                                        }
                                    });
                                }
                                else{
                                    // Providers other than Apple ID reuse the credential from the
                                    // first sign-in.
                                    tryToLinkToExistingUser(prevUser, provider, credentialWrapper);
                                }
                            }

                            @Override
                            public void onFailure(String reason) {
                                // A link failure that isn't "already linked" ends the flow, and
                                // the provider's reason is shown.
                                linking = false;
                                InfoDialog.show(I18NKeys.ACCOUNT_CONNECTED.getKey(), reason, I18NKeys.OK.getKey());
                            }
                        });
                    }

                    @Override
                    public void onFailure(String reason) {
                        // If the provider sign-in itself fails, nothing was linked, so the flag is
                        // cleared and the error is shown.
                        linking = false;

                        InfoDialog.show(I18NKeys.ERROR_SIGNING_IN.getKey(), reason, I18NKeys.OK.getKey());
                    }
                });
            });
        }
    }

    // this comes from LinkToAccountCallback#onFailureAlreadyLinked()
    // the provider is linked to an existing cloud save account, so we sign into that account,
    // then start a device link. If the server says to just switch, we switch accounts, otherwise
    // we let the user choose between local and cloud data

    private void tryToLinkToExistingUser(AuthedUserWrapper prevUser, AuthProvider provider, CredentialWrapper credentialWrapper) {
        // Each branch below must end by clearing linking; most of them also either switch to the
        // new user or restore prevUser.
        IAuth auth = API.get(PlatformUtils.class).Auth();

        // The shared InfoDialog is used as a progress display. Turning off self-hide keeps it up
        // while requests run; later branches either force-hide it or give it an OK button and a
        // final message.
        InfoDialog infoDialog = GameUI.getDialog(InfoDialog.class);
        infoDialog.setInfo(I18NKeys.CONNECT_ACCOUNT.getKey(), I18NKeys.STARTING_CONNECT.getKey());
        infoDialog.setSelfHide(false);

        auth.signIntoFirebase(provider, credentialWrapper, new SignIntoFirebaseCallback() {
            @Override
            public void onSuccess(AuthedUserWrapper newlyAuthedUser) {
                infoDialog.setInfo(I18NKeys.CONNECT_ACCOUNT.getKey(), I18NKeys.LOGGED_IN_CHECKING_FOR_DATA.getKey());
                // This cast needs the running ApplicationListener to be an EngineGameAdapter; any
                // other listener would throw ClassCastException.
                GameAuth gameAuth = ((EngineGameAdapter)Gdx.app.getApplicationListener()).getGameAuthStateMachine().getGameAuth();

                DeviceLinkPayload deviceLinkPayload = new DeviceLinkPayload();
                // The newly signed-in user's ID token marks the target account. The same payload
                // object is sent again by startTransferOldData if the player keeps local data.
                deviceLinkPayload.setTargetAccountAuthToken(newlyAuthedUser.getIdToken());

                gameAuth.startDeviceLink(deviceLinkPayload, new GameAuthHttpResponseCallback<DeviceLinkPayloadResponse>() {
                    @Override
                    public void onResponse(DeviceLinkPayloadResponse payload) {
                        // Server responses are handled on the render thread, since the code that
                        // follows changes dialogs and the signed-in user.
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                // When the server says to just switch, the new user is restored,
                                // the progress dialog is hidden and the game switches to that
                                // account, with no data choice offered.
                                if (payload.isShouldJustSwitch()){
                                    auth.restoreUser(newlyAuthedUser);

                                    infoDialog.forceHide();

                                    auth.switchAccountToCurrentAuthedUser(newlyAuthedUser);
                                    linking = false;

                                } else {
                                    // The progress dialog is hidden before the data choice opens,
                                    // so only ChooseUserDataDialog is visible while the player
                                    // decides.
                                    infoDialog.forceHide();

                                    // there is existing cloud data, show choose data dialog
                                    GameUI.showDialog(ChooseUserDataDialog.class).setData(payload.getExistingCloudData(), new ChooseUserDataDialog.ChooseUserDataCallback() {
                                        // Keeping local data needs another server call, so a new
                                        // progress message is shown and held up until the transfer
                                        // finishes.
                                        @Override
                                        public void onChosenOurData() {
                                            InfoDialog choosingDataDialog = GameUI.getDialog(InfoDialog.class);
                                            choosingDataDialog.setInfo(I18NKeys.CONNECT_ACCOUNT.getKey(),I18NKeys.CHOOSING_DATA.getKey());
                                            choosingDataDialog.setSelfHide(false);

                                            // we chose local data, let's send request for transfer
                                            gameAuth.startTransferOldData(deviceLinkPayload, new GameAuthHttpResponseCallback<DeviceTransferOldDataResponse>() {
                                                // Only after the server confirms the transfer does
                                                // the game switch to the new user; linking is
                                                // cleared first.
                                                @Override
                                                public void onResponse(DeviceTransferOldDataResponse response) {
                                                    // we successfully transferred the data, now switch to the newly authed user
                                                    Gdx.app.postRunnable(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            choosingDataDialog.forceHide();
                                                            linking = false;

                                                            auth.restoreUser(newlyAuthedUser);
                                                            auth.switchAccountToCurrentAuthedUser(newlyAuthedUser);
                                                        }
                                                    });
                                                }

                                                // A failed transfer shows the error's friendly text
                                                // followed by a space and the HTTP code, e.g.
                                                // httpCode 500 gives "<friendly text> 500".
                                                // Self-hide is turned back on and the button becomes
                                                // OK so the player can dismiss it, and prevUser is
                                                // restored.
                                                @Override
                                                public void onFail(DeviceTransferOldDataResponse payload, GameAuthErrorCodes errorCode, int httpCode) {
                                                    Gdx.app.postRunnable(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            choosingDataDialog.setInfo(I18NKeys.CONNECT_ACCOUNT.getKey(), errorCode.getFriendlyString() + " " + httpCode);
                                                            choosingDataDialog.setSelfHide(true);
                                                            auth.restoreUser(prevUser);
                                                            linking = false;
                                                            choosingDataDialog.setButtonText(I18NKeys.OK.getKey());
                                                        }
                                                    });
                                                }

                                                // Each retry replaces the progress text with
                                                // RETRYING_X_TIMES formatted with the current retry
                                                // count.
                                                @Override
                                                public void onRetry(int retryCount) {
                                                    Gdx.app.postRunnable(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Localization localization = (Localization) API.get(Localization.class);
                                                            String retryingXtimes = localization.format(I18NKeys.RETRYING_X_TIMES.getKey(), retryCount).toString();

                                                            choosingDataDialog.setInfo(I18NKeys.CONNECT_ACCOUNT.getKey(), retryingXtimes);
                                                        }
                                                    });
                                                }
                                            });
                                        }

                                        @Override
                                        public void onChosenCloudData() {
                                            // This flag is static, so it is set on
                                            // GameAuthStateMachine itself rather than on this
                                            // dialog, and it stays set after the dialog is gone;
                                            // it is set before the account switch.
                                            GameAuthStateMachine.loadFromCloudDataonly = true;
                                            linking = false;
                                            auth.restoreUser(newlyAuthedUser);

                                            infoDialog.forceHide();

                                            auth.switchAccountToCurrentAuthedUser(newlyAuthedUser);
                                        }

                                        // Cancelling restores the previous user and ends the flow
                                        // without switching; the progress dialog was already
                                        // hidden before the choice opened.
                                        @Override
                                        public void onCancel() {
                                            auth.restoreUser(prevUser);
                                            linking = false;
                                        }
                                    });
                                }
                            }
                        });
                    }
                    // Failures of the device link request are also handled on the render thread.
                    @Override
                    public void onFail(DeviceLinkPayloadResponse payload, GameAuthErrorCodes errorCode, int httpCode) {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                // Only this error code leads to a confirmation; every other code
                                // falls through to the error message in the else branch.
                                if (errorCode == GameAuthErrorCodes.LINK_UNIVERSAL_ACCOUNT_ALREADY_EXISTS){
                                    ConfirmDialog.show(I18NKeys.SWITCH_ACCOUNT.getKey(), I18NKeys.CONFIRM_LONG_TEXT.getKey(), I18NKeys.I_UNDERSTAND.getKey(), I18NKeys.NO.getKey(), new ConfirmDialog.ConfirmHandler() {
                                        @Override
                                        public void confirm() {
                                            // Confirming does the same switch as the just-switch
                                            // case: restore the new user, hide progress, switch
                                            // accounts.
                                            auth.restoreUser(newlyAuthedUser);
                                            linking = false;

                                            infoDialog.forceHide();

                                            auth.switchAccountToCurrentAuthedUser(newlyAuthedUser);
                                        }

                                        @Override
                                        public void decline() {
                                            // Declining keeps the old user and turns the progress
                                            // dialog into a final message with an OK button.
                                            auth.restoreUser(prevUser);
                                            infoDialog.setButtonText(I18NKeys.OK.getKey());
                                            infoDialog.setInfo(I18NKeys.CONNECT_ACCOUNT.getKey(), I18NKeys.NOT_CONNECTED_DECLINED.getKey());
                                            linking = false;
                                        }

                                        @Override
                                        public void close() {
                                            // Closing the confirmation behaves like declining but
                                            // shows the cancelled message instead.
                                            auth.restoreUser(prevUser);
                                            infoDialog.setButtonText(I18NKeys.OK.getKey());
                                            infoDialog.setInfo(I18NKeys.CONNECT_ACCOUNT.getKey(), I18NKeys.NOT_CONNECTED_CANCELLED.getKey());
                                            linking = false;
                                        }
                                    });

                                } else {
                                    // For any other error the previous user is restored and the
                                    // progress dialog shows the error text with an OK button.
                                    auth.restoreUser(prevUser);
                                    infoDialog.setButtonText(I18NKeys.OK.getKey());
                                    Localization localization = (Localization) API.get(Localization.class);
                                    String error = localization.getTextFromKey(I18NKeys.ERROR_WITH_CODE.getKey());
                                    error = localization.format(errorCode.getFriendlyString(), httpCode);
                                    infoDialog.setInfo(I18NKeys.CONNECT_ACCOUNT.getKey(), error);
                                    linking = false;
                                }
                            }
                        });
                    }

                    // While the device link request is retried, the progress text shows how many
                    // attempts have been made.
                    @Override
                    public void onRetry(int retryCount) {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                Localization localization = (Localization) API.get(Localization.class);
                                String retryingXtimes = localization.format(I18NKeys.RETRYING_X_TIMES.getKey(), retryCount).toString();

                                infoDialog.setInfo(I18NKeys.CONNECT_ACCOUNT.getKey(), retryingXtimes);
                            }
                        });
                    }
                });
            }

            // If the Firebase sign-in fails, the flow ends and the reason is shown under the
            // logging-in error title.
            @Override
            public void onFailure(String reason) {
                linking = false;
                InfoDialog.show(I18NKeys.ERROR_LOGGING_IN.getKey(), reason, I18NKeys.OK.getKey());
            }
        });
    }

    @Override
    public void hide() {
        // While a flow is running, hide is ignored, so the dialog can't be closed partway through
        // the callbacks.
        if (linking) {
            return;
        } else {
            super.hide();
        }
    }

    @Override
    public void forceHide() {
        // forceHide is blocked by the same flag, so even forced closes wait until linking is
        // false.
        if (linking) {
            return;
        } else {
            super.forceHide();
        }
    }

    @Override
    public String getDialogTitle() {
        // The title is the CONNECT_ACCOUNT key passed through MiscUtils.keyToUpperCase.
        return MiscUtils.keyToUpperCase(I18NKeys.CONNECT_ACCOUNT.getKey());
    }
}
