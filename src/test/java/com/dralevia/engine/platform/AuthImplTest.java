package com.dralevia.engine.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import com.dralevia.engine.platform.auth.SignIntoAccountCallback;
import com.dralevia.run.ShadowAndroidGraphics;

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
        private final IPlatformGeneral misc = (IPlatformGeneral) Proxy.newProxyInstance(IPlatformGeneral.class.getClassLoader(),
            new Class[]{IPlatformGeneral.class}, (proxy, method, args) -> "currentTimeMillis".equals(method.getName()) ? 1L : null);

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
        API.Instance().dispose();
    }

    /** The looper's work, then what was posted to the game thread, until nothing is left. */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        Array<Runnable> posted = launcher.getRunnables();
        while (true) {
            Array<Runnable> now;
            synchronized (posted) {
                now = new Array<>(posted);
                posted.clear();
            }
            if (now.isEmpty()) return;
            for (Runnable runnable : now) runnable.run();
        }
    }

    @Test
    public void googleSignInLinksTheAnonymousPlayer() {
        launcher = Robolectric.buildActivity(AndroidLauncher.class).create().get();
        API.Instance().register(EventModule.class, new EventModule());
        API.Instance().register(PlatformUtils.class, new ClockPlatformUtils());
        AuthImpl auth = new AuthImpl();
        auth.inject(launcher);
        settle();
        AuthedUserWrapper anonymous = auth.getAuthedUserWrapper();
        assertFalse(auth.isLinkedToAny());

        CredentialWrapper[] credential = new CredentialWrapper[1];
        auth.signInToAccount(AuthProvider.GOOGLE_ANDROID, null, new SignIntoAccountCallback() {
            @Override
            public void onSuccess(AuthProvider provider, CredentialWrapper credentialWrapper) {
                credential[0] = credentialWrapper;
            }

            @Override
            public void onFailure(String errorMessage) {
                throw new AssertionError(errorMessage);
            }
        });
        // Android runs the sign-in activity and hands its result back to the launcher
        ShadowActivity.IntentForResult started = shadowOf(launcher).getNextStartedActivityForResult();
        ShadowActivity answered = shadowOf(Robolectric.buildActivity(
            com.google.android.gms.auth.api.signin.internal.SignInHubActivity.class, started.intent).setup().get());
        auth.onActivityResult(started.requestCode, answered.getResultCode(), answered.getResultIntent());
        settle();
        assertNotNull(credential[0]);

        boolean[] linked = new boolean[1];
        auth.tryToLinkAnonymousToAnAccount(anonymous, AuthProvider.GOOGLE_ANDROID, credential[0], new LinkToAccountCallback() {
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
        assertTrue(auth.isLinked(AuthProvider.GOOGLE_ANDROID));
        // the player keeps the user, so the server keeps the player's accounts
        assertEquals(anonymous.getAuthUserId(), auth.getAuthedUserWrapper().getAuthUserId());
        assertTrue(auth.getPreviousAccounts().hasPreviousAccount(anonymous.getAuthUserId()));
    }
}
