/*
 * Boots a libGDX game and moves it from a splash screen to the game screen once every loading step
 * has finished. create clears leftover static pools and the API registry, builds both screens by
 * reflection and shows the splash. Event handlers then set readiness flags, and the handlers for
 * AppLovin, resources and realm config call transitionToGameIfReady after setting theirs. The
 * transition runs any pending save migration, finalises the splash and fires the start events.
 * render then counts down 20 frames before it swaps in the game screen and drops the splash. A
 * language change tears this state down and rebuilds it the same way on the libGDX thread.
 */
package com.dralevia.engine;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.XmlReader;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ShopOffersData;
import com.dralevia.engine.debug.Profiler;
import com.dralevia.engine.debug.console.Console;
import com.dralevia.engine.events.DisposeNowBecauseWeReloadingEvent;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.EventPriority;
import com.dralevia.engine.events.PreloadingEvent;
import com.dralevia.engine.events.TimeBasedResetsCompletedEvent;
import com.dralevia.engine.events.al.ALSDKinitializedEvent;
import com.dralevia.engine.events.aq.GameStartFunnel;
import com.dralevia.engine.events.auth.UserLoggedIn;
import com.dralevia.engine.events.debug.DebugLoadEvent;
import com.dralevia.engine.events.engine.SplashReadyEvent;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.engine.events.list.GameStartEvent;
import com.dralevia.engine.events.list.resources.ResourcesFinishLoadingEvent;
import com.dralevia.engine.events.payloads.lifecycle.ResizeEvent;
import com.dralevia.engine.fonts.Font;
import com.dralevia.engine.fonts.Language;
import com.dralevia.engine.gameauth.GameAuthStateMachine;
import com.dralevia.engine.inbox.InboxDataModel;
import com.dralevia.engine.inbox.InboxItemDataModel;
import com.dralevia.engine.inbox.NewsData;
import com.dralevia.engine.intents.Intents;
import com.dralevia.engine.launcher.LauncherWrapper;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.boosters.BoosterManager;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.data.UserPreferences;
import com.dralevia.engine.platform.IPlatformGeneral;
import com.dralevia.engine.platform.Platform;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.realm.RealmConfigLoadedEvent;
import com.dralevia.engine.remoteconfig.RemoteConfigResponseModel;
import com.dralevia.engine.render.SpriteShaderCompiler;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.scheduler.ItemOriginDataModel;
import com.dralevia.engine.scheduler.RealmConfigResponseModel;
import com.dralevia.engine.screens.Splash;
import com.dralevia.engine.threadutils.Runnables;
import com.dralevia.engine.threadutils.ThreadUtils;
import com.dralevia.engine.userdata.UserDataClient;
import com.dralevia.engine.utils.GdxPromise;
import com.lorbenia.talos.runtime.routine.draw.DrawableQuad;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Subclasses supply the game screen class, API extras, fonts, shop tabs and save data class. They
 * must also override getLoadingMessage and getLoadingProgress, which the splash's Flow provider
 * calls.
 */
public abstract class EngineGameAdapter extends Game implements EventListener {

    /**
     * Created in create and again in initLanguageChange. render sets it to null once the game
     * screen is shown, so getSplash returns null after that.
     */
    protected Splash splash;

    /**
     * Also registered in the API under getGameScreenClass, so other code can look it up before it
     * becomes the active screen.
     */
    private Screen gameScreen;

    public Splash getSplash() {
        return splash;
    }

    public Screen getGameScreen() {
        return gameScreen;
    }

    public boolean isResourcesLoaded() {
        return resourcesLoaded;
    }

    //loaded flags
    protected boolean authed;
    private boolean realmConfigLoaded = false;
    /**
     * Set by onResourcesFinished. Like the other readiness flags, disposeImpl and
     * initLanguageChange clear it.
     */
    protected boolean resourcesLoaded;
    /**
     * Set only through setPlayerDataLoaded; nothing in this class sets it to true.
     */
    protected boolean playerDataLoaded;

    /**
     * Set at the start of a transition so later readiness checks fail and the transition begins
     * once. Only disposeImpl and initLanguageChange clear it.
     */
    private boolean transitioning;

    /**
     * Set by onUserAuthed and consumed by checkStateMachine, so each login event restarts the auth
     * state machine once.
     */
    private boolean authCheckedFlagForStateMachine;

    /**
     * Zero means no switch is pending. transitionToGame sets it to 20, and render decrements it
     * each frame. The call that brings it from 1 to 0 swaps screens and returns without drawing.
     */
    private int transitionDelayFrames = 0;
    /**
     * Set by onAppLovinInit; it only matters when waitForAppLovinInit was chosen in create.
     */
    protected boolean appLovinInitStatus = false;
    protected boolean waitForAppLovinInit;

    public boolean isRealmConfigLoaded() {
        return realmConfigLoaded;
    }

    public void setRealmConfigLoaded(boolean realmConfigLoaded) {
        this.realmConfigLoaded = realmConfigLoaded;
    }

    public void setPlayerDataLoaded(boolean playerDataLoaded) {
        this.playerDataLoaded = playerDataLoaded;
    }

    private Splash.ILoadingProvider loadProvider;
    private Profiler profiler;
    private GameAuthStateMachine gameAuthStateMachine;

    /**
     * Volatile so a write from another thread is seen by render.
     */
    private volatile boolean androidMarkedDisposed = false;

    private final LauncherWrapper launcherWrapper;

    public EngineGameAdapter(LauncherWrapper launcherWrapper) {
        this.launcherWrapper = launcherWrapper;
    }

    public Profiler getProfiler() {
        return profiler;
    }

    public GameAuthStateMachine getGameAuthStateMachine() {
        return gameAuthStateMachine;
    }

    @Override
    public void create() {

        // Records the rendering thread for ThreadUtils before anything that may check it.
        ThreadUtils.setGdxThread(Thread.currentThread());

        // Pools and API state can survive an earlier run of create in the same process, so they
        // are cleared first. A failure in disposeImpl is only printed, so startup goes on.
        clearGlobalPoolsHack();
        SpriteShaderCompiler.dispose();

        try {
            disposeImpl();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Factories are registered after the clear so Pools hands out fresh instances.
        registerPools();

        // The minimal API has to exist before any API.get call below.
        API.Instance().initMinimal();

        registerLocalizationConfig();

        API.get(GameStartFunnel.class).immediatelyFinish("app_launch");

        API.get(Localization.class).setFromUserLanguage();

        // Registering here lets the @EventHandler methods below receive load and auth events.
        API.get(EventModule.class).registerEventListener(this);

        // A fresh empty multiplexer replaces any processor left from an earlier run.
        Gdx.input.setInputProcessor(new InputMultiplexer());

        try {
            // Built by reflection from getSplashScreenClass, so the class needs a public
            // no-argument constructor; failure aborts startup.
            splash = ClassReflection.newInstance(getSplashScreenClass());
        } catch (ReflectionException e) {
            throw new RuntimeException(e);
        }

        // Needs the splash to exist, because it replaces the splash's Flow provider.
        setupSplashFlow();

        API.get(PlatformUtils.class).inject(launcherWrapper);

        initAPISpecials();

        if (!EngineGlobal.isAuthEnabled()){
            initSaveGameData();
            authed = true;
        }

        // on iOS, AppLovin is not awaited while tracking authorization is still undetermined
        boolean ios14GetTrackingWaiting = false;
        if (API.get(PlatformUtils.class).Misc().getPlatform() == Platform.IOS) {
            if(API.get(PlatformUtils.class).Misc().getTrackingAuthorizationStatus() == IPlatformGeneral.TrackingAuthorizationStatus.NOT_DETERMINED) {
                ios14GetTrackingWaiting = true;
            }
        }

        // AppLovin is awaited only when AppLovin ads are on, the app is not on desktop, iOS
        // tracking permission is not still undetermined, and init is not set to be skipped.
        if(EngineGlobal.isAppLovinAds() && Gdx.app.getType() != Application.ApplicationType.Desktop && !ios14GetTrackingWaiting )
        {
            if(!EngineGlobal.isAppLovinSkipInit()) {
                waitForAppLovinInit = true;
            }
        }

        try {
            // The game screen is built now but shown only after the transition delay in render.
            gameScreen = (Screen) ClassReflection.newInstance(getGameScreenClass());
            API.Instance().register(getGameScreenClass(), gameScreen);
        } catch (ReflectionException e) {
            throw new RuntimeException(e);
        }

        // The state machine is created after the splash is shown and reports through the splash's
        // progress provider.
        setScreen(splash);

        gameAuthStateMachine = new GameAuthStateMachine(splash.getProgressProvider());
    }

    /**
     * Registers a factory per pooled type with libGDX Pools. A subclass override replaces these
     * registrations unless it calls super.
     */
    protected void registerPools() {
        Pools.set(RemoteConfigResponseModel::new);
        Pools.set(RealmConfigResponseModel::new);
        Pools.set(UserDataClient.DataGetPayloadModel::new);
        Pools.set(DrawableQuad::new);
        Pools.set(BoosterManager.BoostPayload::new);
        Pools.set(InboxDataModel::new);
        Pools.set(BoosterManager.ContributionData::new);
        Pools.set(Vector2::new);
        Pools.set(InboxItemDataModel::new);
        Pools.set(NewsData.ButtonsContent::new);
        Pools.set(ItemOriginDataModel::new);
    }

    /**
     * Fires SplashReadyEvent, then replaces the splash's existing Flow provider with one that
     * keeps its weight. The new provider reads progress and message from this adapter, so the Flow
     * bar follows getLoadingProgress.
     */
    private void setupSplashFlow() {
        API.get(EventModule.class).quickFire(SplashReadyEvent.class);
        Splash.ILoadingProvider flow = splash.getProgressProvider().getLoadingProviders().get("Flow");
        // The weight is read once here and captured as final for the anonymous provider.
        final float flowWeight = flow.getWeight();
        loadProvider = new Splash.ILoadingProvider() {
            @Override
            public float getWeight() {
                return flowWeight;
            }

            @Override
            public float getProgress() {
                return EngineGameAdapter.this.getLoadingProgress();
            }

            @Override
            public String getLoadingMessage() {
                return EngineGameAdapter.this.getLoadingMessage();
            }
        };
        splash.getProgressProvider().addLoadingProvider("Flow", loadProvider);
    }

    /**
     * Clears Pooling, then reads the private static typePools map of libGDX Pools by reflection
     * and clears every pool in it. The pools stay registered; only their free objects are dropped.
     * A missing field is rethrown as a RuntimeException.
     */
    private void clearGlobalPoolsHack() {
        Pooling.clear();

        try {
            Field types = Pools.class.getDeclaredField("typePools");
            types.setAccessible(true);
            ObjectMap<Class, Pool> o = (ObjectMap<Class, Pool>)   types.get(null);
            Iterator<ObjectMap.Entry<Class, Pool>> iterator = o.iterator();

            while (iterator.hasNext()){
                Pool next = iterator.next().value;
                next.clear();
            }

        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reads entry elements, each with key and value children, from an internal XML file into a
     * map. A missing file gives an empty map. Any other exception, such as an entry without a key,
     * is printed and the entries read so far are returned.
     */
    private Map<String, Object> readRemoteConfigDefaults() {
        Map<String, Object> result = new HashMap<>();
        try {
            FileHandle file = Gdx.files.internal("data/remote_config_defaults.xml");

            if (!file.exists()) {
                return result;
            }

            XmlReader xmlReader = new XmlReader();
            XmlReader.Element root = xmlReader.parse(file);
            
            // With a HashMap, a duplicate key keeps the value of the later entry.
            for (int i = 0; i < root.getChildrenByName("entry").size; i++) {
                XmlReader.Element entry = root.getChildrenByName("entry").get(i);
                XmlReader.Element keyElement = entry.getChildByName("key");
                XmlReader.Element valueElement = entry.getChildByName("value");
                
                String key = keyElement.getText();
                String valueStr = valueElement.getText();

                // guess correct type of value
                if (valueStr == null) {
                    result.put(key, "");
                } else if (valueStr.equalsIgnoreCase("true") || valueStr.equalsIgnoreCase("false")) {
                    result.put(key, Boolean.parseBoolean(valueStr));
                } else {
                    try {
                        float floatValue = Float.parseFloat(valueStr);
                        result.put(key, floatValue);
                    } catch (NumberFormatException e) {
                        result.put(key, valueStr);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private void initSaveGameData() {
        throw  new GdxRuntimeException("Not used");
    }

    protected Class<? extends Splash> getSplashScreenClass() {
        return Splash.class;
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // Fired after super.resize, so listeners see the current screen already resized.
        API.get(EventModule.class).quickFire(ResizeEvent.class);
    }

    /**
     * Marks the user authed and restarts the auth state machine. It does not try the transition
     * itself.
     */
    @EventHandler
    public void onUserAuthed(UserLoggedIn event) {
        authed = true;
        authCheckedFlagForStateMachine = true;
        checkStateMachine();
    }

    private void checkStateMachine() {
        if(!authCheckedFlagForStateMachine) return;

        authCheckedFlagForStateMachine = false;

        gameAuthStateMachine.startFromBeginning();
    }

    /**
     * transitioning is set before any migration runs, so calls made while the migration callback
     * is pending do not start a second transition.
     */
    public void transitionToGameIfReady() {
        if (readyToTransition()) {
            // ensure we'll only run that once in case different Gdx threads will make it here, handling different events
            DebugLoadEvent.quickFire("transitioning_to_game");
            transitioning = true;

            ASaveData saveData = API.get(ASaveData.class);
            // When a migration string is present, the migration runs first and the string is
            // cleared in its callback before finishing, so it is not migrated twice.
            if (saveData.getMigrationMainDataString() != null) {
                saveData.migrateIfNeeded(saveData.getMigrationMainDataString(), new Runnable() {
                    @Override
                    public void run() {
                        saveData.setMigrationMainDataString(null);
                        finishTransitionToGame(saveData);
                    }
                });
            } else {
                finishTransitionToGame(saveData);
            }
        }
    }

    /**
     * Order matters: save data loads and session start is checked before the splash finalises.
     * Time-based resets run only after transitionToGame has fired CoreDataReadyEvent and
     * GameStartEvent, and TimeBasedResetsCompletedEvent follows them.
     */
    private void finishTransitionToGame(ASaveData saveData) {
        saveData.loadCallback();
        saveData.checkForSessionStart();
        PreloadingEvent.fire("transitioning_to_game");
        splash.finalize(new Runnable() {
            @Override
            public void run() {
                transitionToGame();

                saveData.checkForTimeBasedResets();

                API.get(EventModule.class).quickFire(TimeBasedResetsCompletedEvent.class);
            }
        });
    }

    /**
     * The default throws, so a subclass must override it; the Flow provider calls it whenever the
     * splash asks for a message.
     */
    protected String getLoadingMessage() {
        throw new GdxRuntimeException("You must override getLoadingMessage method");
    }

    protected float getLoadingProgress() {
        throw new GdxRuntimeException("You must override getLoadingProgress method");
    }


    /**
     * Desktop is always treated as ready for AppLovin. For example, on a phone with
     * waitForAppLovinInit true and appLovinInitStatus false, this returns false even when every
     * other flag is set.
     */
    protected boolean readyToTransition() {
        boolean readyForAppLovin = true;

        if (waitForAppLovinInit) {
            readyForAppLovin = appLovinInitStatus;
        }

        if(Gdx.app.getType() == Application.ApplicationType.Desktop) {
            readyForAppLovin = true;
        }

        return authed && resourcesLoaded && playerDataLoaded && !transitioning && readyForAppLovin && realmConfigLoaded;
    }

    @EventHandler
    public void onAppLovinInit(ALSDKinitializedEvent event) {
        appLovinInitStatus = true;
        transitionToGameIfReady();
    }

    /**
     * The flag is set at once, but the readiness check is posted to the libGDX thread instead of
     * running inside the event dispatch.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onResourcesFinished(ResourcesFinishLoadingEvent event) {
        resourcesLoaded = true;
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                transitionToGameIfReady();
            }
        });
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onRealmConfigLoaded(RealmConfigLoadedEvent event) {
        realmConfigLoaded = true;
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                transitionToGameIfReady();
            }
        });
    }

    /**
     * If not all custom fonts loaded, English is forced, saved as the user's language and applied.
     */
    private void transitionToGame() {
        //set default game language in some circumstances
        if(!Resources.customFontsAllLoaded) {
            UserPreferences preferences = API.get(UserPreferences.class);
            preferences.getUserPrefData().setUserSelectedLanguage(Language.EN);
            preferences.save();
            API.get(Localization.class).setFromLanguage(Language.EN);
        }

        //switching to the game screen is delayed 20 frames,
        //leaving time to get ready what the first frames of the game screen need
        API.get(EventModule.class).quickFire(CoreDataReadyEvent.class);
        API.get(EventModule.class).quickFire(GameStartEvent.class);

        // The 20-frame delay gives the game screen's first frames time to get what they need
        // before the switch in render.
        transitionDelayFrames = 20;

        PreloadingEvent.fire("transitioned_to_game");
    }

    @Override
    public void render() {
        // Once markDisposedAndroid has been called, every later frame is skipped.
        if (androidMarkedDisposed) {
            // prevent rendering when we are disposed, only happens on Android atm
            return;
        }
        if (transitionDelayFrames > 0) {
            transitionDelayFrames--;
            if (transitionDelayFrames == 0) {
                // On the frame the countdown reaches zero, intents are checked after the swap and
                // the splash is disposed. Queued runnables and screen rendering are skipped for
                // that one frame.
                setScreen(gameScreen);

                Intents.checkIntents();

                splash.dispose();
                splash = null;
                return;
            }
        }

        Runnables runnables = API.get(Runnables.class);
        // Queued runnables run before the screen renders each frame; the null check covers an API
        // without Runnables.
        if (runnables != null) {
            runnables.execute();
        }

        if(EngineGlobal.isDebugMode()) {
            FrameByFrameTool.act(Gdx.graphics.getDeltaTime());
        }
        // The profiler is created lazily and only in debug mode; endFrame runs whenever one
        // exists.
        profilerBeginSample();
        super.render();
        profilerEndSample();
        if(EngineGlobal.isDebugMode()) {
            FrameByFrameTool.reset();
        }
    }

    public boolean onSplash () {
        return this.screen == splash;
    }

    /**
     * Left empty; teardown happens in disposeImpl, which create calls at its start.
     */
    @Override
    public void dispose() {

    }

    /**
     * Clears the readiness flags and disposes the API, shaders and game screen. The AppLovin flags
     * and the frame countdown are left as they are.
     */
    public void disposeImpl() {
        authed = false;
        realmConfigLoaded = false;
        playerDataLoaded = false;
        transitioning = false;
        resourcesLoaded = false;

        API.Instance().dispose();

        SpriteShaderCompiler.dispose();
        if(gameScreen != null) {
            gameScreen.dispose();
        }
    }

    /**
     * Rebuilds the loading state in place for a language change. The reload event fires before the
     * API is disposed, so listeners can still reach it. Pools are cleared before initMinimal, and
     * this listener is registered again because disposing the API drops its listeners.
     */
    protected void initLanguageChange() {
        gameAuthStateMachine.reset();
        transitioning = false;
        authed = false;
        playerDataLoaded = false;
        resourcesLoaded = false;
        realmConfigLoaded = false;
        Gdx.input.setInputProcessor(new InputMultiplexer());
        SpriteShaderCompiler.dispose();

        DisposeNowBecauseWeReloadingEvent.quickFire();
        API.Instance().dispose(true);
        gameScreen = null;

        clearGlobalPoolsHack();

        API.Instance().initMinimal();

        registerLocalizationConfig();

        API.get(Localization.class).setFromUserLanguage();

        API.get(PlatformUtils.class).Auth().signInAnonymously();

        initAPISpecials();

        try {
            splash = (Splash)ClassReflection.newInstance(getSplashScreenClass());
            // A rebuilt splash skips the initial logo.
            splash.skipInitialLogo();
        } catch (ReflectionException e) {
            throw new RuntimeException(e);
        }
        setScreen(splash);

        API.get(EventModule.class).registerEventListener(this);

        setupSplashFlow();

        try {
            gameScreen = (Screen) ClassReflection.newInstance(getGameScreenClass());
            API.Instance().register(getGameScreenClass(), gameScreen);
        } catch (ReflectionException e) {
            throw new RuntimeException(e);
        }

        // Lets the console initialise again against the new API.
        Console.init = false;
    }

    /**
     * Cancels pending network requests, promise threads and timer tasks, then posts the rebuild to
     * the libGDX thread. The cast requires the net module to be a GdxNetSuperCoolAdapter.
     */
    public void setToSplashLanguageChanged() {
        ((GdxNetSuperCoolAdapter)Gdx.app.getNet()).clearRequests();
        GdxPromise.cancelThreads();
        Timer.instance().clear();
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                initLanguageChange();
            }
        });
    }

    private void profilerBeginSample() {
        if(!EngineGlobal.isDebugMode()) return;

        if(profiler == null) {
            profiler = new Profiler();
        }
        profiler.beginFrame();
    }

    private void profilerEndSample() {
        if(profiler != null) {
            profiler.endFrame();
        }
    }

    public abstract ShopOffersData.ShopTabProvider[] getShopTabs();

    public abstract Class<? extends ASaveData<?>> getSaveDataClass();

    public abstract Font[] getFonts();

    /**
     * Instantiated by reflection in create and initLanguageChange, so the class needs a public
     * no-argument constructor.
     */
    protected abstract Class<? extends Screen> getGameScreenClass();

    /**
     * Called after initMinimal in both create and initLanguageChange.
     */
    protected abstract void initAPISpecials();

    /**
     * No-op hook, called before the language is set from the user's setting.
     */
    protected void registerLocalizationConfig() {

    }

    /**
     * One-way: nothing in this class clears the flag, so rendering stays stopped.
     */
    public void markDisposedAndroid() {
        androidMarkedDisposed = true;
    }
}
