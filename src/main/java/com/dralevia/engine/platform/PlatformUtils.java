/*
 * Builds the platform service implementations by class name at runtime, hands each the launcher
 * object, and exposes them through accessor methods. The constructor creates the services through
 * createInstances and registers this object for events; inject must be called afterwards with the
 * launcher. Services added through register are remembered so notifyReload can re-register those
 * that listen for events. When a consent manager exists, injection is split in two: a first group
 * is injected at once and the rest only after the consent manager reports ready or failed.
 */
package com.dralevia.engine.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.ads.IAds;
import com.dralevia.engine.api.API;
import com.dralevia.engine.api.Reloadable;
import com.dralevia.engine.api.ReloadableEventListener;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.aq.GameStartFunnel;
import com.dralevia.engine.events.aq.InitializationEvent;
import com.dralevia.engine.events.aq.InitializationResult;
import com.dralevia.engine.events.auth.SaveDataLoaded;
import com.dralevia.engine.platform.analytics.Analytics;
import com.dralevia.engine.platform.auth.IAuth;
import com.dralevia.engine.platform.cloudstorage.IFirebaseCloud;
import com.dralevia.engine.platform.cmp.ICmp;
import com.dralevia.engine.platform.firebase.IAppCheck;
import com.dralevia.engine.platform.support.ISupportProvider;
import com.dralevia.engine.platform.text.ITextTools;
import com.dralevia.engine.pushnotifications.APushNotificationHandler;

import java.util.Iterator;

public class PlatformUtils<T> implements LauncherInjectable<T>, Reloadable, ReloadableEventListener {

	private IAds ads;
	private IBilling billing;
	private IPlatformGeneral misc;

	private IAuth auth;
	private IFirebaseCloud firebaseCloud;
	private ICmp cmpManager;

	private ITextTools textTools;
	private IAppsFlyer appsFlyer;
	protected IFirebase firebase;
	private APushNotificationHandler notificationHandler;
	private ISupportProvider support;
	private IUrlNavigator urlNavigator;
	private IFileTracker fileTracker;
	private IWebViewManager webViewManager;
	private IInAppUpdateManager inAppUpdateManager;

	private Analytics analytics;
	private IAppCheck appCheck;

	/**
	 * Every service created through register, in creation order; notifyReload walks this list.
	 */
	private Array<Object> platformSpecificServices = new Array<>();

	public PlatformUtils () {
		createInstances();

		// Registered so initUserHandler receives SaveDataLoaded events.
		API.get(EventModule.class).registerEventListener(this);
	}

	/**
	 * Returns its argument, so creating and recording a service fit in one expression.
	 */
	private Object register (Object obj) {
		platformSpecificServices.add(obj);
		return obj;
	}

	/**
	 * Resolves each implementation with ClassReflection, which needs a public no-argument
	 * constructor, and reports the outcome as the "platform_bootstrap" funnel step.
	 */
	protected void createInstances () {
		GameStartFunnel gameStartFunnel = API.get(GameStartFunnel.class);
		InitializationEvent event = gameStartFunnel.start("platform_bootstrap");
		// the CMP is optional, a failure to create it is ignored
		try {
			// cmpManager stays null when this flag is off or the class cannot be created, and
			// inject then skips the deferred path.
			if (EngineGlobal.isUsercentricsEnabled()) {
				cmpManager = (ICmp) register(ClassReflection.newInstance(ClassReflection.forName("com.dralevia.engine.platform.UserCentricsImpl")));
			}
		} catch (ReflectionException e) {
		}

		// One try covers the remaining services: the first ReflectionException stops the rest,
		// leaving later fields null, and the funnel step finishes as FAILURE.
		try {
			appsFlyer = (IAppsFlyer) register(ClassReflection.newInstance(ClassReflection.forName("com.dralevia.engine.platform.AppsFlyerImpl")));
			if (EngineGlobal.isAppLovinAds()) {
				ads = (IAds) register(ClassReflection.newInstance(ClassReflection.forName("com.dralevia.engine.platform.AppLovinAdsImpl")));
			} else {
				ads = (IAds) register(ClassReflection.newInstance(ClassReflection.forName("com.dralevia.engine.platform.AdsImpl")));
			}

			if (EngineGlobal.isAuthEnabled()) {
				auth = (IAuth) register(ClassReflection.newInstance(ClassReflection.forName("com.dralevia.engine.platform.AuthImpl")));
			}

			if (EngineGlobal.isFirebaseStorage()) {
				// This throws a GdxRuntimeException, which the catch below does not handle, so it
				// leaves the constructor.
				if (!EngineGlobal.isAuthEnabled()) {
					throw new GdxRuntimeException("Auth is required for firebase storage");
				}
				firebaseCloud = (IFirebaseCloud) register(ClassReflection.newInstance(ClassReflection.forName("com.dralevia.engine.platform.FirebaseCloudImpl")));
			}

			billing = (IBilling) register(ClassReflection.newInstance(ClassReflection.forName("com.dralevia.engine.platform.BillingImpl")));
			misc = (IPlatformGeneral) register(ClassReflection.newInstance(ClassReflection.forName("com.dralevia.engine.platform.PlatformGeneralImpl")));
			firebase = (IFirebase) register(ClassReflection.newInstance(ClassReflection.forName("com.dralevia.engine.platform.FirebaseImpl")));
			notificationHandler = (APushNotificationHandler) register(ClassReflection.newInstance(ClassReflection.forName("com.dralevia.engine.platform.PushNotificationHandlerImpl")));
			support = (ISupportProvider) register(ClassReflection.newInstance(ClassReflection.forName("com.dralevia.engine.platform.HSSupportImpl")));
			urlNavigator = (IUrlNavigator) register(ClassReflection.newInstance(ClassReflection.forName("com.dralevia.engine.platform.UrlNavigatorImpl")));
			analytics = (Analytics) register(ClassReflection.newInstance(ClassReflection.forName("com.dralevia.engine.platform.AnalyticsImpl")));
			inAppUpdateManager = (IInAppUpdateManager) register(ClassReflection.newInstance(ClassReflection.forName("com.dralevia.engine.platform.InAppUpdateManager")));
			appCheck = (IAppCheck) register(ClassReflection.newInstance(ClassReflection.forName("com.dralevia.engine.platform.AppCheckImpl")));
			webViewManager = (IWebViewManager) register(ClassReflection.newInstance(ClassReflection.forName("com.dralevia.engine.platform.WebViewManagerImpl")));
			fileTracker = (IFileTracker) register(ClassReflection.newInstance(ClassReflection.forName("com.dralevia.engine.platform.FileTrackerImpl")));
			textTools = (ITextTools) register(ClassReflection.newInstance(ClassReflection.forName("com.dralevia.engine.platform.TextToolsImpl")));

			gameStartFunnel.finish(event, InitializationResult.SUCCESS);
		} catch (ReflectionException e) {
			e.printStackTrace();
			gameStartFunnel.finish(event, InitializationResult.FAILURE);
		}

	}


	@Override
	public void notifyReload () {
		// Each service that is an EventListener is registered with the EventModule again; each
		// registration has its own try, so one failure does not stop the rest.
		Iterator<Object> iterator = platformSpecificServices.iterator();
		while (iterator.hasNext()) {
			Object next = iterator.next();
			try {
				if (next instanceof EventListener) {
					API.get(EventModule.class).registerEventListener((EventListener)next);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void inject (T launcher) {
		// The listener is set before cmpManager.inject below, so a ready or failed callback raised
		// during that call is already handled. Either callback posts injectOthers to the game loop
		// with Gdx.app.postRunnable, so the second group starts only once the consent manager has
		// finished, whatever its outcome.
		if (cmpManager != null) {
			cmpManager.setListener(new ICmp.ICMPListener() {
				@Override
				public void onCMPReady() {
					Gdx.app.postRunnable(() -> {
						injectOthers(launcher);
					});
				}

				@Override
				public void onCMPFailed (String message) {
					Gdx.app.postRunnable(() -> {
						injectOthers(launcher);
					});
				}
			});
		}

		// This first group is injected right away, without waiting for consent.
		billing.inject(launcher);
		misc.inject(launcher);
		if (textTools != null) {
			textTools.inject(launcher);
		}
		if (cmpManager != null) {
			cmpManager.inject(launcher);
		}
		firebase.inject(launcher);
		inAppUpdateManager.inject(launcher);
		urlNavigator.inject(launcher);
		webViewManager.inject(launcher);

		// cmpManager is only created when the flag is on, so this runs injectOthers directly
		// whenever no consent manager exists; otherwise the listener above runs it.
		if (!EngineGlobal.isUsercentricsEnabled() || cmpManager == null) {
			injectOthers(launcher);
		}
	}

	/**
	 * auth and firebaseCloud exist only when their flags were on at creation, so they are
	 * null-checked; the other services here are called directly.
	 */
	private void injectOthers (T launcher) {
		if (auth != null) {
			auth.inject(launcher);
		}
		if (firebaseCloud != null) {
			firebaseCloud.inject(launcher);
		}

		appsFlyer.inject(launcher);
		ads.inject(launcher);

		notificationHandler.inject(launcher);
		support.inject(launcher);

		analytics.inject(launcher);
		appCheck.inject(launcher);
	}

	/**
	 * Returns null when the flag is off or creation failed.
	 */
	public ICmp Cmp () {
		return cmpManager;
	}

	public IAds Ads () {
		return ads;
	}

	/**
	 * Throws instead of returning null when auth is disabled, so callers must check
	 * EngineGlobal.isAuthEnabled first.
	 */
	public IAuth Auth () {
		if (!EngineGlobal.isAuthEnabled()) {
			throw new GdxRuntimeException("Don't call auth without checking if its enabled. Auth is currently not enabled");
		}
		return auth;
	}

	/**
	 * Same rule as Auth, keyed on EngineGlobal.isFirebaseStorage.
	 */
	public IFirebaseCloud FirebaseCloud () {
		if (!EngineGlobal.isFirebaseStorage()) {
			throw new GdxRuntimeException("Don't call firebase cloud without checking if its enabled. FirebaseCloud is currently not enabled");
		}
		return firebaseCloud;
	}

	public IBilling Billing () {
		return billing;
	}

	public IPlatformGeneral Misc () {
		return misc;
	}

	public IAppsFlyer AppsFlyer () {
		return appsFlyer;
	}

	public IFirebase Firebase () {
		return firebase;
	}

	public ISupportProvider Support () {
		return support;
	}

	public Analytics Analytics () {
		return analytics;
	}

	public IAppCheck AppCheck () {
		return appCheck;
	}

	public IInAppUpdateManager InAppUpdateManager () {
		return inAppUpdateManager;
	}

	public APushNotificationHandler PushNotificationHandler () {
		return notificationHandler;
	}

	public IUrlNavigator UrlNavigator () {
		return urlNavigator;
	}

	public IWebViewManager WebViewManager () {
		return webViewManager;
	}

	public IFileTracker DebugFileTracker () {
		return fileTracker;
	}

	public ITextTools TextTools () {
		return textTools;
	}

	/**
	 * Runs once save data has loaded and passes control to the support provider's initUser.
	 */
	@EventHandler
	public void initUserHandler (SaveDataLoaded loaded) {
		Support().initUser();
	}

	@Override
	public void dispose () {
		ads.dispose();
		billing.dispose();
		misc.dispose();
		appsFlyer.dispose();
		notificationHandler.dispose();
		support.dispose();
		urlNavigator.dispose();
		fileTracker.dispose();

		// analytics.dispose is wrapped, so an exception there is printed and the later disposals
		// still run.
		try {
			analytics.dispose();
		} catch (Exception e) {
			e.printStackTrace();
		}
		inAppUpdateManager.dispose();
		if (textTools != null) {
			textTools.dispose();
		}

		// Optional services are null-checked because they exist only when their flags were on.
		if (auth != null) {
			auth.dispose();
		}
		if (firebaseCloud != null) {
			firebaseCloud.dispose();
		}

		if (cmpManager != null) {
			cmpManager.dispose();
		}
	}

	@Override
	public void notifyDispose() {
		ads.notifyDispose();
		analytics.notifyDispose();
	}
}
