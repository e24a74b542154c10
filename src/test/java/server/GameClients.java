/*
 * Runs the game's own network clients against a local server in a plain JVM test. start() launches
 * the server once per JVM on free ports and initialises the engine. It then rewrites the engine's
 * service addresses to those ports and starts a headless libGDX app, whose listener registers the
 * modules the clients look up and builds the auth state machine. Tests use await() to run client
 * calls on the app's thread and block for their result, and loggedIn() or use() to make an account
 * current. stop() disposes the modules and ends the app, while the server keeps running.
 */
package server;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.EngineGameAdapter;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.EngineInit;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ShopOffersData;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.aq.GameStartFunnel;
import com.dralevia.engine.fonts.Font;
import com.dralevia.engine.gameauth.GameAuthErrorCodes;
import com.dralevia.engine.gameauth.GameAuthHttpResponseCallback;
import com.dralevia.engine.gameauth.GameAuthStateMachine;
import com.dralevia.engine.gameauth.JwtUtils;
import com.dralevia.engine.gameauth.NewGameAuth;
import com.dralevia.engine.gameauth.data.UniversalAccount;
import com.dralevia.engine.gameauth.data.dto.UniversalAccountDTO;
import com.dralevia.engine.inbox.InboxClient;
import com.dralevia.engine.logic.data.APlayerData;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.data.AttributionData;
import com.dralevia.engine.logic.data.UserPreferences;
import com.dralevia.engine.platform.firebase.IAppCheck;
import com.dralevia.engine.platform.IAppsFlyer;
import com.dralevia.engine.platform.IFirebase;
import com.dralevia.engine.platform.IPlatformGeneral;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.platform.auth.AuthedUserWrapper;
import com.dralevia.engine.platform.auth.IAuth;
import com.dralevia.engine.platform.firebase.AppCheckTokenListener;
import com.dralevia.engine.realm.RealmClient;
import com.dralevia.engine.screens.Splash;
import com.dralevia.engine.threadutils.Runnables;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.github.czyzby.websocket.CommonWebSockets;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The game's own client classes, run on a headless libGDX app against the server stand-in: the
 * app's listener is a bare EngineGameAdapter holding the auth state machine, and the engine
 * modules the clients look up are registered as the game registers them. The platform services
 * answer as a signed-in device would. The server keeps its state and reads its content in a
 * temporary folder.
 */
public final class GameClients {

    /**
     * Temporary folder shared by the server's data and the app's local files. It is null until the
     * first start(), which treats null as the server not having started yet.
     */
    static Path root;
    /**
     * Zero until startServer picks a port, which makes startServer run only once.
     */
    private static int httpPort;
    private static int chatPort;
    /**
     * The running listener, or null once stop() ends the app; start() returns at once while it is
     * set.
     */
    static TestGame game;
    /**
     * One random device id per JVM, so the server sees the same signed-in user across test classes
     * and a new one on each run.
     */
    static String device = "device-" + UUID.randomUUID();
    /**
     * Access token of this device's account, cached by loggedIn() so the account is created once
     * per JVM.
     */
    private static String loggedInToken;
    /**
     * The auth flag as it was before EngineInit.init, put back by stop().
     */
    private static boolean authWasEnabled;

    private GameClients() {
    }

    static synchronized void start() throws Exception {
        if (game != null) return;
        // the server starts once per JVM; a later test class's clients find it where it listens
        if (root == null) {
            root = java.nio.file.Files.createTempDirectory("server-stand-in");
            startServer(root, root.resolve("content"));
        }
        // Prepares the websocket library before any client opens a socket.
        CommonWebSockets.initiate();
        authWasEnabled = EngineGlobal.isAuthEnabled();
        EngineInit.init();
        // Must follow EngineInit.init, which sets the addresses being rewritten.
        pointAtServer();
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        // Keeps this app's preferences in a folder of their own.
        config.preferencesDirectory = ".prefs/server-stand-in-test/";
        CountDownLatch ready = new CountDownLatch(1);
        game = new TestGame(ready);
        new HeadlessApplication(game, config);
        // create() counts ready down whether setUp succeeded or not; a failure it stored is thrown
        // here on the test's thread.
        if (!ready.await(30, TimeUnit.SECONDS)) throw new IllegalStateException("The headless app did not start");
        if (game.failure != null) throw game.failure;
    }

    /** Ends the app and hands the engine's globals back as they were; the server keeps running. */
    static synchronized void stop() throws Exception {
        if (game == null) return;
        // Disposal runs on the app's thread, where the modules run, and is awaited so it ends
        // before the app exits.
        await(f -> {
            API.Instance().dispose();
            f.complete(null);
        });
        Gdx.app.exit();
        // Cleared, so a later await() fails at once with a NullPointerException instead of posting
        // to an ended app.
        Gdx.app = null;
        EngineGlobal.setAuthEnabled(authWasEnabled);
        // Clearing game lets the next start() build a new app.
        game = null;
    }

    /** Runs the action on the app's thread, as the game calls its clients, and waits for its result. */
    static <T> T await(Consumer<CompletableFuture<T>> action) throws Exception {
        // The action must complete this future, either directly or later from a client callback.
        // If it never does, get throws TimeoutException after 30 seconds.
        CompletableFuture<T> result = new CompletableFuture<>();
        Gdx.app.postRunnable(() -> {
            try {
                action.accept(result);
            } catch (Throwable t) {
                // An exception thrown by the action completes the future, so get throws
                // ExecutionException at once instead of waiting out the timeout.
                result.completeExceptionally(t);
            }
        });
        return result.get(30, TimeUnit.SECONDS);
    }

    /**
     * Adapts a future to a client callback. A response completes it, and a failure completes it
     * with an AssertionError naming the error code and HTTP status; onRetry does nothing.
     */
    static <T> GameAuthHttpResponseCallback<T> callback(CompletableFuture<T> result) {
        return new GameAuthHttpResponseCallback<T>() {
            @Override
            public void onResponse(T response) {
                result.complete(response);
            }

            @Override
            public void onFail(T response, GameAuthErrorCodes errorCode, int statusCode) {
                result.completeExceptionally(new AssertionError("Failed: " + errorCode + " " + statusCode));
            }

            @Override
            public void onRetry(int retryCount) {
            }
        };
    }

    /**
     * Registers this device's player in the first zone once, and hands its token to the clients
     * the way the auth state machine does; answers the game account id.
     */
    static synchronized String loggedIn() throws Exception {
        if (loggedInToken == null) {
            // Takes the first zone of the list ordered by location.
            String zone = await(f -> new RealmClient().getZoneListOrderedByLocation((model, failed) ->
                    f.complete(model.getZones().first().getZoneId())));
            NewGameAuth.ResponseModel response = await(f -> game.machine.getNewGameAuth().requestAccountCreationInZone(zone, callback(f)));
            // Only the access token is kept; use() decodes everything else from it.
            loggedInToken = response.getData().getAccessToken();
        }
        // Runs on every call, so each call makes this account current again, even after a test
        // switched to another token with use().
        return use(loggedInToken);
    }

    /** Makes the token's account the clients' current one, as the auth state machine does. */
    static String use(String token) throws Exception {
        // The payload is decoded here, with no server call; it carries the account data, the
        // session id and the game account id.
        UniversalAccountDTO dto = JwtUtils.decodePayload(token, UniversalAccountDTO.class);
        // All three updates happen in one posted task, so the app's thread never sees the new
        // token paired with the old account or session.
        await(f -> {
            NewGameAuth auth = game.machine.getNewGameAuth();
            auth.setCurrentToken(token);
            API.get(ASaveData.class).setUniversalAccount(UniversalAccount.from(dto));
            auth.setSessionId(dto.getSessionId());
            f.complete(null);
        });
        return dto.getGameAccountId();
    }

    /**
     * Starts the server stand-in, its state in root/data and its content in content, on ports of
     * its own, so that a run or another build on this machine is not in the way. It starts once
     * per class loader: a later test class's game finds it where it listens.
     */
    public static void startServer(Path root, Path content) throws Exception {
        // httpPort stays zero until the first call, so later calls in the same class loader return
        // here.
        if (httpPort != 0) return;
        // The OS hands out each port as unused; the probe socket is closed before the server binds
        // it.
        httpPort = freePort();
        chatPort = freePort();
        // All of these properties are set before ServerStandIn.start() runs.
        System.setProperty("server.data.dir", root.resolve("data").toString());
        System.setProperty("content.dir", content.toString());
        System.setProperty("server.port", String.valueOf(httpPort));
        System.setProperty("chat.port", String.valueOf(chatPort));
        // A third free port is taken for chat.example.port; the clients are never pointed at it
        // here.
        System.setProperty("chat.example.port", String.valueOf(freePort()));
        ServerStandIn.start();
        // Runs after the server starts and before any client connects, so the JVM trusts the
        // server's chat certificate over TLS.
        trustChatCertificate();
    }

    /** Points the service addresses that EngineInit set (port 8080 of the build config) at the server's ports. */
    public static void pointAtServer() throws IllegalAccessException {
        // Scans every static String field of EngineGlobal, so any address EngineInit set is caught
        // without naming it.
        for (Field field : EngineGlobal.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) || field.getType() != String.class) continue;
            field.setAccessible(true);
            Object address = field.get(null);
            // Only values that start with the localhost port-8080 prefix change: with httpPort
            // 51234, ":8080/" becomes ":51234/" and the path after it stays. Null and other values
            // are left alone.
            if (address != null && address.toString().startsWith("http://localhost:8080/")) {
                field.set(null, address.toString().replace(":8080/", ":" + httpPort + "/"));
            }
        }
        // The chat socket takes its port separately from the HTTP addresses.
        EngineGlobal.setChatSockPort(String.valueOf(chatPort));
    }

    private static int freePort() throws java.io.IOException {
        // Port 0 asks the OS for any free port; try-with-resources then closes the socket, freeing
        // the port for the server.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** What the run passes as -Djavax.net.ssl.trustStore: the stand-in's certificate. */
    private static void trustChatCertificate() throws Exception {
        KeyStore trust = KeyStore.getInstance("PKCS12");
        // The store is read from a path relative to the working directory, so tests must run from
        // the folder that holds it.
        try (InputStream in = java.nio.file.Files.newInputStream(Paths.get("stubs/server/tls/chat-truststore.p12"))) {
            trust.load(in, "changeit".toCharArray());
        }
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(trust);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, factory.getTrustManagers(), null);
        // From here on, the JVM's default TLS context trusts only that store's certificates; no
        // client key is given.
        SSLContext.setDefault(context);
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, java.util.function.BiFunction<String, Object[], Object> answers) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (self, method, args) -> {
            Object answer = answers.apply(method.getName(), args);
            if (answer != null) return answer;
            Class<?> returns = method.getReturnType();
            if (returns == boolean.class) return false;
            if (returns == double.class) return 0d;
            if (returns == float.class) return 0f;
            if (returns == long.class) return 0L;
            if (returns == int.class) return 0;
            return null;
        });
    }

    /** The game listener: holds the auth state machine and runs the engine's posted work each frame. */
    static final class TestGame extends EngineGameAdapter {
        /**
         * Counted down once create() ends, releasing start().
         */
        private final CountDownLatch ready;
        /**
         * Set when setUp throws, and rethrown by start().
         */
        RuntimeException failure;
        GameAuthStateMachine machine;
        /**
         * Kept so render() can run the work posted through Runnables on the app's thread.
         */
        private Runnables runnables;

        TestGame(CountDownLatch ready) {
            super(null);
            this.ready = ready;
        }

        @Override
        public void create() {
            try {
                // Only a RuntimeException is stored, but the finally block releases start() in
                // every case.
                setUp();
            } catch (RuntimeException e) {
                failure = e;
            } finally {
                ready.countDown();
            }
        }

        private void setUp() {
            // Wrapped first, so every module registered after it keeps its local files under
            // root/local instead of the working directory.
            Gdx.files = new LocalFilesIn(Gdx.files, root.resolve("local"));
            API api = API.Instance();
            // register returns the instance, which is kept for render().
            runnables = api.register(new Runnables());
            api.register(new EventModule());
            // The funnel gets the current time as its start.
            api.register(new GameStartFunnel(System.currentTimeMillis()));
            api.register(PlatformUtils.class, new TestPlatform());
            api.register(new UserPreferences());
            api.register(ASaveData.class, new TestSave());
            api.register(new InboxClient());
            // the clan readers look up GameData; its setup and data files belong to the whole game
            api.register(GameData.class, new GameData() {
                @Override
                protected void init() {
                }

                @Override
                protected void loadGlobalData() {
                }
            });
            // The auth state machine takes a progress provider. It gets one provider, named
            // "UniversalAccount", with weight 1, progress 0 and an empty message.
            Splash.ProgressProvider progress = new Splash.ProgressProvider();
            progress.addLoadingProvider("UniversalAccount", new Splash.ILoadingProvider() {
                @Override
                public float getWeight() {
                    return 1;
                }

                @Override
                public float getProgress() {
                    return 0;
                }

                @Override
                public String getLoadingMessage() {
                    return "";
                }
            });
            // Built last, after the modules are registered.
            machine = new GameAuthStateMachine(progress);
        }

        @Override
        public void render() {
            // Runs the work posted through Runnables once per frame; anything posted there waits
            // for this call.
            runnables.execute();
        }

        @Override
        public void resize(int width, int height) {
        }

        @Override
        public void pause() {
        }

        @Override
        public void resume() {
        }

        @Override
        public void dispose() {
        }

        @Override
        public GameAuthStateMachine getGameAuthStateMachine() {
            return machine;
        }

        @Override
        public ShopOffersData.ShopTabProvider[] getShopTabs() {
            // Empty answers: no shop tabs, fonts or game screen class are provided.
            return new ShopOffersData.ShopTabProvider[0];
        }

        @Override
        public Class<? extends ASaveData<?>> getSaveDataClass() {
            // Matches the TestSave registered in setUp.
            return TestSave.class;
        }

        @Override
        public Font[] getFonts() {
            return new Font[0];
        }

        @Override
        protected Class<? extends Screen> getGameScreenClass() {
            return null;
        }

        @Override
        protected void initAPISpecials() {
        }
    }

    /** A device signed in as GameClients.device, with no App Check and no remote config. */
    static final class TestPlatform extends PlatformUtils<Object> {
        /**
         * getAuthedUserWrapper answers with a user whose id is the device id. getAuthToken calls
         * the given listener at once with "id-token-" plus the device id and Long.MAX_VALUE. Every
         * other call gets the default.
         */
        private final IAuth auth = proxy(IAuth.class, (name, args) -> {
            switch (name) {
                case "getAuthedUserWrapper":
                    AuthedUserWrapper user = new AuthedUserWrapper();
                    user.setUserID(device);
                    return user;
                case "getAuthToken":
                    ((IAuth.AuthTokenResponse) args[0]).onAuthTokenReceived("id-token-" + device, Long.MAX_VALUE);
                    return null;
                default:
                    return null;
            }
        });
        private final IAppCheck appCheck = proxy(IAppCheck.class, (name, args) -> {
            // getAppCheckToken calls its listener at once, so nothing waits on App Check.
            if (name.equals("getAppCheckToken")) ((AppCheckTokenListener) args[0]).onAppCheckTokenReceived("");
            return null;
        });
        /**
         * Gives the real clock, "ANDROID" as the platform name and English as the native locale;
         * other methods get defaults.
         */
        private final IPlatformGeneral misc = proxy(IPlatformGeneral.class, (name, args) -> {
            if (name.equals("currentTimeMillis")) return System.currentTimeMillis();
            if (name.equals("getPlatformName")) return "ANDROID";
            if (name.equals("getNativeLocale")) return java.util.Locale.ENGLISH;
            return null;
        });
        /**
         * Every Firebase call answers the default value for its type.
         */
        private final IFirebase firebase = proxy(IFirebase.class, (name, args) -> null);
        /**
         * getAttributionData gets a freshly constructed AttributionData on each call instead of
         * null.
         */
        private final IAppsFlyer appsFlyer = proxy(IAppsFlyer.class, (name, args) -> name.equals("getAttributionData") ? new AttributionData() : null);

        @Override
        protected void createInstances() {
            // the services above stand for the platform's
        }

        @Override
        public IAuth Auth() {
            return auth;
        }

        @Override
        public IAppCheck AppCheck() {
            return appCheck;
        }

        @Override
        public IPlatformGeneral Misc() {
            return misc;
        }

        @Override
        public IFirebase Firebase() {
            return firebase;
        }

        @Override
        public IAppsFlyer AppsFlyer() {
            return appsFlyer;
        }
    }

    /** Save data holding only what the clients read: the universal account and the save locks. */
    static final class TestSave extends ASaveData<APlayerData> {
        TestSave() {
            // Player data is of the engine's base type APlayerData.
            super(APlayerData.class);
        }

        @Override
        protected void onDeserialized() {
        }

        @Override
        public boolean pauseChecksFlowComplete() {
            // Reports the pause checks as done.
            return true;
        }

        @Override
        public void onSessionStart() {
        }

        @Override
        public boolean canAfford(com.dralevia.engine.data.Cost<com.dralevia.engine.data.ICurrency> cost, int count) {
            // Nothing is ever affordable, and spendCost below does nothing, calling no handler.
            return false;
        }

        @Override
        protected void spendCost(com.dralevia.engine.data.Cost cost, String contextName, String dataPayload, String clientContext,
                                 SpendHandler handler, int multiplier) {
        }

        @Override
        public ObjectMap<String, String> getGameContextParamsForPayment() {
            // Empty parameter maps, new on every call.
            return new ObjectMap<>();
        }

        @Override
        public ObjectMap<String, String> getGameContextParams(String clientContext, boolean isPurchase) {
            return new ObjectMap<>();
        }
    }

    /** libGDX's files with local files under a folder of the test, as the game's own are under its data. */
    static final class LocalFilesIn implements Files {
        /**
         * The libGDX files object that serves every type other than local.
         */
        private final Files files;
        private final Path dir;

        LocalFilesIn(Files files, Path dir) {
            this.files = files;
            this.dir = dir;
        }

        @Override
        public FileHandle getFileHandle(String path, FileType type) {
            // Local handles requested through the generic method also go under dir.
            return type == FileType.Local ? local(path) : files.getFileHandle(path, type);
        }

        @Override
        public FileHandle classpath(String path) {
            return files.classpath(path);
        }

        @Override
        public FileHandle internal(String path) {
            return files.internal(path);
        }

        @Override
        public FileHandle external(String path) {
            return files.external(path);
        }

        @Override
        public FileHandle absolute(String path) {
            return files.absolute(path);
        }

        @Override
        public FileHandle local(String path) {
            // Resolves the path under dir into an absolute-path handle: with dir at root/local,
            // "a/b" becomes root/local/a/b.
            return new FileHandle(dir.resolve(path).toFile());
        }

        @Override
        public String getExternalStoragePath() {
            return files.getExternalStoragePath();
        }

        @Override
        public boolean isExternalStorageAvailable() {
            return files.isExternalStorageAvailable();
        }

        @Override
        public String getLocalStoragePath() {
            // Reports dir, so code that builds local paths from this string stays under the test's
            // folder.
            return dir.toString();
        }

        @Override
        public boolean isLocalStorageAvailable() {
            // Always true, whether or not dir exists yet.
            return true;
        }
    }
}
