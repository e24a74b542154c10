/*
 * Checks that a player who starts signed in anonymously and then signs in with Google through
 * AuthImpl is linked, not replaced, and that after a sign-out the remembered account signs back
 * into the same user. anonymousPlayer builds a Robolectric launcher and registers the event module
 * and a clock-only platform layer in the API registry. It then injects a fresh AuthImpl.
 * signInWithGoogle replays the started sign-in intent through the real sign-in activity and feeds
 * its result back to AuthImpl. settle runs the main looper and then the launcher's posted
 * runnables, so every callback has fired before a test asserts.
 */
package com.dralevia.engine.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.AndroidLauncher;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.platform.auth.AuthProvider;
import com.dralevia.engine.platform.auth.AuthedUserWrapper;
import com.dralevia.engine.platform.auth.CredentialWrapper;
import com.dralevia.engine.platform.auth.LinkToAccountCallback;
import com.dralevia.engine.platform.auth.PreviousAccount;
import com.dralevia.engine.platform.auth.SignIntoAccountCallback;
import com.dralevia.engine.platform.auth.SignIntoFirebaseCallback;
import com.dralevia.run.ShadowAndroidGraphics;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class)
public class AuthImplTest {

    /** The platform layer as far as a signed-in user needs it: its clock. */
    private static final class ClockPlatformUtils extends PlatformUtils<Object> {
        /**
         * The proxy returns 1 for currentTimeMillis and null for every other IPlatformGeneral
         * method. Only the clock gives a value; another method with a primitive return type would
         * throw NullPointerException when the proxy's null is unboxed.
         */
        private final IPlatformGeneral misc = (IPlatformGeneral) Proxy.newProxyInstance(IPlatformGeneral.class.getClassLoader(),
            new Class[]{IPlatformGeneral.class}, (proxy, method, args) -> "currentTimeMillis".equals(method.getName()) ? 1L : null);

        /**
         * Empty, so no platform services are built; Misc is the only accessor this class
         * overrides.
         */
        @Override
        protected void createInstances() {
        }

        @Override
        public IPlatformGeneral Misc() {
            return misc;
        }

        @Override
        public void dispose() {
        }
    }

    private AndroidLauncher launcher;

    @After
    public void tearDown() {
        // Disposes the API singleton, so each test starts by registering its own modules.
        API.Instance().dispose();
    }

    /** The looper's work, then what was posted to the game thread, until nothing is left. */
    private void settle() {
        // The looper runs first because its work can post more runnables to the game thread.
        shadowOf(Looper.getMainLooper()).idle();
        Array<Runnable> posted = launcher.getRunnables();
        while (true) {
            Array<Runnable> now;
            // Each pass copies and clears the launcher's list under its lock, then runs the copy
            // outside the lock. A runnable that posts again adds to the emptied list and is run on
            // the next pass; the loop ends at the first empty pass.
            synchronized (posted) {
                now = new Array<>(posted);
                posted.clear();
            }
            if (now.isEmpty()) return;
            for (Runnable runnable : now) runnable.run();
        }
    }

    /** Google sign-in as the game starts it, Android answering with the sign-in activity's result. */
    private CredentialWrapper signInWithGoogle(AuthImpl auth, String account) {
        // A one-element array lets the anonymous callback hand the credential back, since it can
        // only capture effectively final locals.
        CredentialWrapper[] credential = new CredentialWrapper[1];
        auth.signInToAccount(AuthProvider.GOOGLE_ANDROID, account, new SignIntoAccountCallback() {
            @Override
            public void onSuccess(AuthProvider provider, CredentialWrapper credentialWrapper) {
                credential[0] = credentialWrapper;
            }

            @Override
            public void onFailure(String errorMessage) {
                throw new AssertionError(errorMessage);
            }
        });
        // signInToAccount starts an activity for result; the shadow records its intent and request
        // code instead of launching it.
        ShadowActivity.IntentForResult started = shadowOf(launcher).getNextStartedActivityForResult();
        // Setting up the sign-in activity with the recorded intent lets it produce its own result
        // code and result intent. These are passed to AuthImpl as if Android had returned them.
        ShadowActivity answered = shadowOf(Robolectric.buildActivity(
            com.google.android.gms.auth.api.signin.internal.SignInHubActivity.class, started.intent).setup().get());
        auth.onActivityResult(started.requestCode, answered.getResultCode(), answered.getResultIntent());
        settle();
        // If no onSuccess arrived by the end of settle, the credential is still null and this
        // fails.
        assertNotNull(credential[0]);
        return credential[0];
    }

    private AuthImpl anonymousPlayer() {
        launcher = Robolectric.buildActivity(AndroidLauncher.class).create().get();
        API.Instance().register(EventModule.class, new EventModule());
        // Both modules are in the registry before AuthImpl is created and injected.
        API.Instance().register(PlatformUtils.class, new ClockPlatformUtils());
        // a fresh install: Firebase keeps no user of another test's app
        FirebaseAuth.getInstance().signOut();
        AuthImpl auth = new AuthImpl();
        auth.inject(launcher);
        // After AuthImpl's start-up work has run, the player must be signed in but linked to no
        // provider.
        settle();
        assertFalse(auth.isLinkedToAny());
        return auth;
    }

    private void link(AuthImpl auth, AuthedUserWrapper anonymous, CredentialWrapper credential) {
        // A flag in an array for the same reason as the credential holder: only onSuccess sets it.
        boolean[] linked = new boolean[1];
        auth.tryToLinkAnonymousToAnAccount(anonymous, AuthProvider.GOOGLE_ANDROID, credential, new LinkToAccountCallback() {
            @Override
            public void onSuccess() {
                linked[0] = true;
            }

            @Override
            public void onFailureAlreadyLinked() {
                throw new AssertionError("already linked");
            }

            @Override
            public void onFailure(String errorMessage) {
                throw new AssertionError(errorMessage);
            }
        });
        settle();
        assertTrue(linked[0]);
    }

    @Test
    public void googleSignInLinksTheAnonymousPlayer() {
        AuthImpl auth = anonymousPlayer();
        AuthedUserWrapper anonymous = auth.getAuthedUserWrapper();

        // Google sign-in yields a credential, and linking attaches it to the current anonymous
        // user.
        link(auth, anonymous, signInWithGoogle(auth, "first-player"));

        assertTrue(auth.isLinked(AuthProvider.GOOGLE_ANDROID));
        // the player keeps the user, so the server keeps the player's accounts
        assertEquals(anonymous.getAuthUserId(), auth.getAuthedUserWrapper().getAuthUserId());
        // Linking records the anonymous user's id among the previous accounts.
        assertTrue(auth.getPreviousAccounts().hasPreviousAccount(anonymous.getAuthUserId()));
    }

    @Test
    public void afterSignOutTheRememberedAccountSignsInAgain() {
        AuthImpl auth = anonymousPlayer();
        AuthedUserWrapper player = auth.getAuthedUserWrapper();
        link(auth, player, signInWithGoogle(auth, "second-player"));

        // Signing out leaves AuthImpl with no current user wrapper.
        auth.signOut();
        assertNull(auth.getAuthedUserWrapper());
        // the game would go back to its splash now; this test has no game running
        launcher.getRunnables().clear();

        // the account switch signs in the remembered account by the name the game keeps
        PreviousAccount remembered = auth.getPreviousAccounts().getPreviousAccounts().first();
        AuthedUserWrapper[] signedIn = new AuthedUserWrapper[1];
        // The remembered email drives a fresh Google sign-in, and its credential is then used to
        // sign into Firebase.
        auth.signIntoFirebase(AuthProvider.GOOGLE_ANDROID, signInWithGoogle(auth, remembered.getEmail()), new SignIntoFirebaseCallback() {
            @Override
            public void onSuccess(AuthedUserWrapper authedUserWrapper) {
                signedIn[0] = authedUserWrapper;
            }

            @Override
            public void onFailure(String errorMessage) {
                throw new AssertionError(errorMessage);
            }
        });
        settle();
        // Getting back the same user id shows the Google account stayed linked to the original
        // user after sign-out.
        assertEquals(player.getAuthUserId(), signedIn[0].getAuthUserId());
    }
}
