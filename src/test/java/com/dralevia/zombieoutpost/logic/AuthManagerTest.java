/*
 * Drives account linking and the switch-account dialog on a new player's game.
 * aSecondConnectWhileSigningInStartsNoSecondSignIn calls connect twice before any sign-in result.
 * It expects one started sign-in activity, feeds that activity's result back to the launcher,
 * waits for "Account connected" on screen, and expects a later connect to start a sign-in again.
 * theSwitchConfirmationShowsTheLevelAtItsShow shows the dialog, changes the stored level, shows it
 * again and reads its labels.
 */
package com.dralevia.zombieoutpost.logic;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dralevia.engine.AndroidLauncher;
import com.dralevia.engine.api.API;
import com.dralevia.engine.platform.auth.AuthProvider;
import com.dralevia.run.NewPlayerGame;
import com.dralevia.run.ScreenText;
import com.dralevia.run.ShadowAndroidGraphics;
import com.dralevia.run.ShadowJWise;
import com.dralevia.zombieoutpost.data.GameAccountMetaManager;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.SwitchAccountConfirmDialog;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Account on the game as the start run brings it up: the real launcher on a
 * stand-in GL, a new player against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi", shadows = {ShadowAndroidGraphics.class, ShadowJWise.class})
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AuthManagerTest {

    private NewPlayerGame game;

    @After
    public void tearDown() throws Exception {
        if (game != null) game.close();
    }

    // All the calls run in one game-thread runnable, so no frame and no sign-in result comes
    // between them.
    private void connect(AuthManager authManager, int times) throws Exception {
        game.onGame(() -> {
            for (int i = 0; i < times; i++) authManager.connectAccount(AuthProvider.GOOGLE_ANDROID);
            return null;
        });
    }

    @Test
    public void aSecondConnectWhileSigningInStartsNoSecondSignIn() throws Exception {
        game = new NewPlayerGame("auth-manager-test");
        AndroidLauncher launcher = game.launcher;
        AuthManager authManager = game.onGame(() -> API.get(AuthManager.class));

        // Connect account, Login with Google, and again while Google's sign-in is still open
        connect(authManager, 2);
        // Each call takes the next started-for-result activity off Robolectric's queue, so the
        // following call sees only a later one.
        ShadowActivity.IntentForResult signIn = shadowOf(launcher).getNextStartedActivityForResult();
        assertNotNull(signIn);
        assertNull("a second sign-in", shadowOf(launcher).getNextStartedActivityForResult());

        // The sign-in activity built from the launcher's own intent runs through setup and yields
        // the result code and intent it sets.
        ShadowActivity answered = shadowOf(Robolectric.buildActivity(SignInHubActivity.class, signIn.intent).setup().get());
        // Hands that result to the launcher as an activity result for the intent it started.
        shadowOf(launcher).receiveResult(signIn.intent, answered.getResultCode(), answered.getResultIntent());
        // The quotes match a label whose whole text is "Account connected", as ScreenText writes
        // it.
        game.until(() -> ScreenText.onGLThread().contains("\"Account connected\""));

        // once linked, Connect signs in again
        connect(authManager, 1);
        assertNotNull(shadowOf(launcher).getNextStartedActivityForResult());
    }

    @Test
    public void theSwitchConfirmationShowsTheLevelAtItsShow() throws Exception {
        game = new NewPlayerGame("switch-confirm-test");

        String texts = game.onGame(() -> {
            // The dialog is shown and hidden once before the level changes, so the second show has
            // to read the new level rather than keep what it showed first.
            SwitchAccountConfirmDialog.show("Switch", "Sure?", "Last login", "Level", "Yes", "No", null);
            DialogManager.get(SwitchAccountConfirmDialog.class).hide();
            // the player reaches level 5 (stored 4), then is asked again
            API.get(SaveData.class).get().globalLevel = 4;
            GameAccountMetaManager.updateCurrentAccountMeta();
            SwitchAccountConfirmDialog.show("Switch", "Sure?", "Last login", "Level", "Yes", "No", null);
            // labels gives each Label text in the dialog's tree as |text|, so "|5|" matches a
            // label whose text is exactly 5.
            return ScreenText.labels(DialogManager.get(SwitchAccountConfirmDialog.class));
        });
        assertTrue("level 5 not in " + texts, texts.contains("|5|"));
    }
}
