/*
 * Connects the engine's account flows to Firebase Authentication on Android, and uses Google
 * Sign-In and the Facebook SDK to get provider credentials. Injection gets the FirebaseAuth
 * instance on the UI thread and signs in anonymously, retrying on failure, so that a Firebase user
 * exists before any linking; each user change is wrapped and handed to onUserSignedIn. A provider
 * sign-in stores a one-shot callback in signInCallback and launches the provider UI.
 * onActivityResult, which must be called with the activity's results, turns the outcome into a
 * CredentialWrapper that callers pass to signIntoFirebase or tryToLinkAnonymousToAnAccount.
 * Results from Firebase and provider listeners are posted to the libGDX thread through
 * Gdx.app.postRunnable or Runnables before any callback runs.
 */
package com.dralevia.engine.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.badlogic.gdx.Gdx;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.dralevia.engine.api.API;
import com.dralevia.engine.platform.auth.AuthProvider;
import com.dralevia.engine.platform.auth.AuthedUserWrapper;
import com.dralevia.engine.platform.auth.CommonAuth;
import com.dralevia.engine.platform.auth.CredentialWrapper;
import com.dralevia.engine.platform.auth.IAuth;
import com.dralevia.engine.platform.auth.LinkToAccountCallback;
import com.dralevia.engine.platform.auth.SignIntoAccountCallback;
import com.dralevia.engine.platform.auth.SignIntoFirebaseCallback;
import com.dralevia.engine.threadutils.Runnables;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthImpl extends CommonAuth<AndroidLauncherWrapper> {

    private static final Logger log = LoggerFactory.getLogger(AuthImpl.class);
    /**
     * Request code used both to launch the Google sign-in intent and to recognise its result in
     * onActivityResult, so both uses must keep the same value or Google results go unhandled.
     */
    private static final int GOOGLE_SIGN_IN = 23;

    /**
     * Replaced on every Facebook sign-in and null until the first one, which is why
     * onActivityResult checks it before delegating.
     */
    private CallbackManager facebookCallbackManager;
    private FirebaseAuth firebaseAuth;
    /**
     * Firebase user that isLinked, getLinkEmailOrFallback and getAuthTokenImpl read, set by
     * updateForUser and restoreUser; isLinked and getLinkEmailOrFallback dereference it directly,
     * so a user must already be signed in.
     */
    private FirebaseUser currentFirebaseUser;
    private String googleToken;
    /**
     * Pending provider sign-in callback; each result handler reports once and then sets it to
     * null, so later results for the same attempt are dropped.
     */
    private SignIntoAccountCallback signInCallback;
    private AndroidLauncherWrapper launcher;

    @Override
    public void inject(AndroidLauncherWrapper launcher) {
        super.inject(launcher);
        this.launcher = launcher;

        // firebaseAuth stays null until this runnable has run on the UI thread, so methods that
        // use it (signInAnonymously, restoreUser, signOutImpl) must not be called before then.
        launcher.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                firebaseAuth = FirebaseAuth.getInstance();
                signInAnonymously();
            }
        });
    }

    /**
     * A null user means there is no Firebase session, so this falls back to anonymous sign-in
     * instead of reporting anything; otherwise it caches the user and reports a wrapper that
     * carries no ID token, unlike wrapUser.
     */
    private void updateForUser(FirebaseUser user) {
        if(user == null) {
            signInAnonymously();
            return;
        }

        currentFirebaseUser = user;
        final AuthedUserWrapper userWrapper = new AuthedUserWrapper();
        userWrapper.setUserID(user.getUid());
        userWrapper.setAnonymous(user.isAnonymous());
        userWrapper.setNativeFIRAuthObject(user);

        onUserSignedIn(userWrapper);
    }

    @Override
    public boolean isLinkedToAny() {
        // Reads the inherited currentUser, so it needs a user to have been reported or restored
        // first; an anonymous user counts as linked to nothing.
        return !currentUser.isAnonymous();
    }

    @Override
    public void signIntoFirebase(AuthProvider provider, CredentialWrapper credentialWrapper, SignIntoFirebaseCallback signIntoFirebaseCallback) {
        // Only the two Android providers are accepted, and the wrapped object is cast to
        // AuthCredential, so the wrapper must come from this class's sign-in flows.
        if(provider == AuthProvider.GOOGLE_ANDROID || provider == AuthProvider.FACEBOOK_ANDROID) {
            AuthCredential credential = (AuthCredential) credentialWrapper.getNativeCredentialObject();
            loginToFirebaseWithCredential(credential, signIntoFirebaseCallback);
        } else {
            throw new RuntimeException("NAH BRO provider does not exist");
        }
    }

    /**
     * Maps a raw provider token to a Firebase credential; for Google the token is used as the ID
     * token with no access token, and for Facebook as the access token.
     */
    private AuthCredential getCredential(AuthProvider authProvider, String token) {
        AuthCredential credential;
        switch (authProvider) {
            case GOOGLE_ANDROID:
                credential = GoogleAuthProvider.getCredential(token, null);
                break;
            case FACEBOOK_ANDROID:
                credential = FacebookAuthProvider.getCredential(token);
                break;
            default:
                throw new RuntimeException("NAH BRO provider does not exist");
        }

        return credential;
    }
    private void loginToFirebaseWithCredential(AuthCredential credential, final SignIntoFirebaseCallback signIntoFirebaseCallback) {
        // Runs in two stages: sign in with the credential, then force-refresh the signed-in user's
        // ID token, so the success callback gets the user and a fresh token together.
        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                // failures are reported by the failure listener
                if (!task.isSuccessful()) {
                    return;
                }
                final AuthResult result = task.getResult();

                if (result.getUser() != null) {
                    // Passing true forces a token refresh from the server instead of returning a
                    // cached token.
                    result.getUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                        @Override
                        public void onComplete(Task<GetTokenResult> task) {
                            if(task.isSuccessful()) {
                                final String idToken = task.getResult().getToken();
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        // wrapUser, unlike updateForUser, stores the ID token on
                                        // the wrapper; this path does not call updateForUser, so
                                        // currentFirebaseUser is not changed here.
                                        signIntoFirebaseCallback.onSuccess(wrapUser(result.getUser(), idToken));
                                    }
                                });
                            } else {
                                Gdx.app.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        signIntoFirebaseCallback.onFailure(task.getException().getMessage());
                                    }
                                });
                            }
                        }
                    });

                } else {
                    // A successful sign-in with no user is still reported as a failure, so the
                    // caller always gets one outcome.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            signIntoFirebaseCallback.onFailure("User is null");
                        }
                    });
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            // The completion listener above returns early on failure, so this listener is the only
            // place a failed signInWithCredential reaches the callback.
            @Override
            public void onFailure(final Exception e) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        signIntoFirebaseCallback.onFailure(e.getMessage());
                    }
                });
            }
        });
    }

    private AuthedUserWrapper wrapUser(FirebaseUser user, String token) {
        AuthedUserWrapper authedUserWrapper = new AuthedUserWrapper();
        authedUserWrapper.setUserID(user.getUid());
        authedUserWrapper.setAnonymous(user.isAnonymous());
        authedUserWrapper.setIdToken(token);
        authedUserWrapper.setNativeFIRAuthObject(user);
        return authedUserWrapper;
    }


    @Override
    public void restoreUser(AuthedUserWrapper prevUser) {
        // Switches Firebase's current user back to the saved one and resets both the inherited
        // wrapper and the cached FirebaseUser, so later link checks and token requests target it;
        // the wrapper's native object must be a FirebaseUser.
        firebaseAuth.updateCurrentUser((FirebaseUser) prevUser.getNativeFIRAuthObject());
        this.currentUser = prevUser;
        this.currentFirebaseUser = ((FirebaseUser) prevUser.getNativeFIRAuthObject());
    }

    @Override
    public void signOutImpl() {
        // Signs out of Firebase only; currentFirebaseUser and any Google or Facebook session are
        // left as they are here.
        firebaseAuth.signOut();
    }

    @Override
    public void signInAnonymously() {
        // Reuses an existing Firebase session, so repeated calls do not create new anonymous
        // accounts; the wrapper is rebuilt and reported again each time.
        if(firebaseAuth.getCurrentUser() != null) {
            updateForUser(firebaseAuth.getCurrentUser());

        } else {
            launcher.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Passing the activity scopes the completion listener to it, so Firebase drops
                    // the listener when the activity stops.
                    firebaseAuth.signInAnonymously().addOnCompleteListener(launcher.getActivity(), new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if(task.isSuccessful()) {
                                updateForUser(firebaseAuth.getCurrentUser());
                            } else {
                                // Retries by calling this method again, which first checks
                                // getCurrentUser and so reuses any session that appeared in the
                                // meantime.
                                signInAnonymously();
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(final Exception e) {
                            // Recording is skipped when no libGDX application is available; the
                            // completion listener still retries in that case.
                            if(Gdx.app == null) return;
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    // The failure is recorded as non-fatal while the completion
                                    // listener, which also runs for this failed task, starts the
                                    // retry.
                                    API.get(PlatformUtils.class).Firebase().recordNonFatal(e, true);
                                }
                            });

                        }
                    });
                }
            });
        }
    }

    @Override
    public boolean isLinked(AuthProvider value) {
        // Compares each provider entry of the cached user with the provider's ID; the anonymous
        // entry never matches a provider ID unless AuthProvider defines one equal to it.
        for(UserInfo profile: currentFirebaseUser.getProviderData()) {
            if(profile.getProviderId().equals(value.getProviderID())) {
                return true;
            }
        }

        return false;
    }

    @Override
    public String getLinkEmailOrFallback(AuthProvider value) {
        // Returns the first non-null of email, display name, provider UID for the matching
        // provider, or null when it is not linked; for example, a Facebook entry with no email but
        // a display name returns the display name.
        for(UserInfo profile: currentFirebaseUser.getProviderData()) {
            if(profile.getProviderId().equals(value.getProviderID())) {
                String result = profile.getEmail();
                if(result != null) return result;
                String name = profile.getDisplayName();
                if(name != null) return name;
                return profile.getUid();
            }
        }

        return null;

    }

    @Override
    public void signInToAccount(AuthProvider authProvider, String hint, SignIntoAccountCallback signInCallback) {
        // Overwrites any pending callback, so the result of an earlier unfinished sign-in is
        // delivered to this new callback.
        this.signInCallback = signInCallback;

        switch (authProvider) {
            case FACEBOOK_ANDROID:
                startFacebookSignIn();
                break;
            case GOOGLE_ANDROID:
                startGoogleSignIn(hint);
                break;
            default:
                // Unsupported providers are reported synchronously on the caller's thread, unlike
                // the posted results of the real flows.
                signInCallback.onFailure("Not supported Provider " + authProvider.getName());
                signInCallback.onFailure("Not supported provider " + authProvider.getName());
                break;
        }
    }

    @Override
    public void tryToLinkAnonymousToAnAccount(AuthedUserWrapper prev,
                                              AuthProvider authProvider,
                                              CredentialWrapper credentialWrapper,
                                              final LinkToAccountCallback callback) {
        // prev must wrap a FirebaseUser; linking attaches the credential to that same user, so its
        // UID is kept instead of a new account being created.
        final FirebaseUser user = ((FirebaseUser) prev.getNativeFIRAuthObject());
        AuthCredential credential = (AuthCredential) credentialWrapper.getNativeCredentialObject();
        user.linkWithCredential(credential)
                .addOnCompleteListener(launcher.getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        // On success updateForUser re-wraps the linked user and fires
                        // onUserSignedIn before callback.onSuccess, so listeners see the updated
                        // user first.
                        if(task.isSuccessful() && task.getResult().getUser() != null) {
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    AuthResult result = task.getResult();
                                    FirebaseUser user = result.getUser();
                                    updateForUser(user);
                                    callback.onSuccess();
                                }
                            });
                        } else {
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    // failure
                                    Exception e = task.getException();
                                    // A collision means the credential already belongs to another
                                    // Firebase account, and it gets its own callback so the caller
                                    // can handle it apart from other errors.
                                    if(e instanceof FirebaseAuthUserCollisionException) {
                                        callback.onFailureAlreadyLinked();
                                    } else {
                                        callback.onFailure(e.getMessage());
                                    }
                                }
                            });
                        }
                    }
                });
    }

    private void startFacebookSignIn() {
        // A new CallbackManager is registered on the LoginManager singleton each time, and
        // onActivityResult delivers results only to the newest one.
        facebookCallbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(facebookCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // here we map connection with facebook to firebase
                        AuthCredential credential = FacebookAuthProvider.getCredential(loginResult.getAccessToken().getToken());
                        // The credential is only wrapped here; Firebase is not called, so the
                        // caller chooses between signIntoFirebase and linking.
                        final CredentialWrapper credentialWrapper = new CredentialWrapper();
                        credentialWrapper.setNativeCredentialObject(credential);

                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                if(signInCallback != null) {
                                    signInCallback.onSuccess(AuthProvider.FACEBOOK_ANDROID, credentialWrapper);
                                    signInCallback = null;
                                }
                            }
                        });
                    }

                    @Override
                    public void onCancel() {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                if(signInCallback != null) {
                                    // The same "CANCELLED" text is used for a cancelled Google
                                    // sign-in, so callers can treat both providers alike.
                                    signInCallback.onFailure("CANCELLED");
                                    signInCallback = null;
                                }
                            }
                        });

                    }

                    @Override
                    public void onError(final FacebookException error) {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                if(signInCallback != null) {
                                    signInCallback.onFailure(error.getMessage());
                                    signInCallback = null;
                                }
                            }
                        });
                    }
                });


        // Opens the Facebook login with email and public_profile permissions; the outcome comes
        // back through onActivityResult into facebookCallbackManager.
        LoginManager.getInstance().logInWithReadPermissions(launcher.getActivity(), Arrays.asList("email", "public_profile"));

    }

    private void startGoogleSignIn(String hint) {
        // Specify that we want to sign out of this account
        // we don't want to automatically sign in to last Google account

        GoogleSignInOptions signOutGso = new GoogleSignInOptions.Builder().build();

        GoogleSignInClient client = GoogleSignIn.getClient(launcher.getActivity(), signOutGso);
        client.signOut();



        // Requesting an ID token is what lets onActivityResult build a Firebase credential;
        // without it getIdToken returns null and that branch reports nothing.
        GoogleSignInOptions.Builder gsoBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com") // Server client ID used for the ID token

                .requestEmail()
                .requestId();

        // if we have email let's pass it here
        if(hint != null && !hint.isEmpty()) {
            // An email hint preselects that Google account; null or empty leaves the choice to the
            // user.
            gsoBuilder.setAccountName(hint);
        }

        GoogleSignInOptions gso = gsoBuilder.build();

        // Build a GoogleSignInClient with the options specified by gso.
        client = GoogleSignIn.getClient(launcher.getActivity(), gso);
        Intent signInIntent = client.getSignInIntent();
        // Launched with GOOGLE_SIGN_IN and no options Bundle, so the result comes back to
        // onActivityResult under that code.
        safedk_ActivityCompat_startActivityForResult_74eed790eeaf1053cab0beb2ce57b465(launcher.getActivity(), signInIntent, GOOGLE_SIGN_IN, null);

    }

    /**
     * The Facebook manager gets the first chance and returns true for its own request codes;
     * anything else with a different code than GOOGLE_SIGN_IN is ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass the activity result back to the Facebook SDK
        if (facebookCallbackManager != null && facebookCallbackManager.onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        if(requestCode == GOOGLE_SIGN_IN) {
            // this comes from google login
            Task<GoogleSignInAccount> googleSignInResult = GoogleSignIn.getSignedInAccountFromIntent(data);
            GoogleSignInAccount account = null;

            try {
                // getResult throws RuntimeExecutionException when the task failed, so failed
                // sign-ins go to the catch block and report FAILURE_TO_SIGN_IN.
                account = googleSignInResult.getResult();
                if(googleSignInResult.isSuccessful()) {
                    String idToken = account.getIdToken();

                    // When the account has no ID token nothing is reported and signInCallback
                    // stays pending.
                    if(idToken != null) {
                        final CredentialWrapper credentialWrapper = new CredentialWrapper();
                        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
                        credentialWrapper.setNativeCredentialObject(credential);

                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                if(signInCallback != null) {
                                    signInCallback.onSuccess(AuthProvider.GOOGLE_ANDROID, credentialWrapper);
                                    signInCallback = null;
                                }
                            }
                        });
                    }
                } else {
                    // An unsuccessful task that is not cancelled reports nothing here, leaving
                    // signInCallback pending.
                    if(googleSignInResult.isCanceled()) {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                if(signInCallback != null) {
                                    signInCallback.onFailure("CANCELLED");
                                    signInCallback = null;
                                }
                            }
                        });
                    }
                }
            } catch (RuntimeExecutionException exception) {
                exception.printStackTrace();
                // failed
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if(signInCallback != null) {
                            signInCallback.onFailure("FAILURE_TO_SIGN_IN");
                            signInCallback = null;
                        }
                    }
                });
            }


        }
    }

    /**
     * With no cached user the failure is still posted through Runnables, so the response always
     * arrives asynchronously; otherwise the token is force-refreshed and delivered with its
     * expiration timestamp.
     */
    @Override
    public void getAuthTokenImpl(final IAuth.AuthTokenResponse authTokenResponse) {
        final Runnables runnables = API.get(Runnables.class);
        if(currentFirebaseUser == null) {
            runnables.post(new Runnable() {
                @Override
                public void run() {
                    authTokenResponse.failed();
                }
            });
            return;
        }

        currentFirebaseUser.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(Task<GetTokenResult> task) {
                if(task.isSuccessful()) {
                    final String idToken = task.getResult().getToken();
                    // Results are dropped when no libGDX application is available, so
                    // authTokenResponse then gets neither outcome.
                    if(Gdx.app == null) return;
                    runnables.post(new Runnable() {
                        @Override
                        public void run() {
                            authTokenResponse.onAuthTokenReceived(idToken, task.getResult().getExpirationTimestamp());
                        }
                    });
                } else {
                    if(Gdx.app == null) return;
                    runnables.post(new Runnable() {
                        @Override
                        public void run() {
                            authTokenResponse.failed();
                        }
                    });
                }
            }
        });
    }

    // Logs the call and skips it when there is no intent
    public static void safedk_ActivityCompat_startActivityForResult_74eed790eeaf1053cab0beb2ce57b465(Activity activity,
            Intent intent, int requestCode, Bundle options) {
        // A debug line naming the forwarded ActivityCompat call is written before the null check,
        // so it is logged even when nothing starts.
        com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/core/app/ActivityCompat;->startActivityForResult(Landroid/app/Activity;Landroid/content/Intent;ILandroid/os/Bundle;)V");
        if (intent == null) {
            return;
        }
        // The request code and options are forwarded as given, so the result still reaches
        // onActivityResult under the caller's code.
        ActivityCompat.startActivityForResult(activity, intent, requestCode, options);
    }
}
