/*
 * Builds the process-wide state the content tests share: engine globals, Gdx.app and Gdx.files
 * proxies, the downloaded groups copied into a temporary local storage, and a fixed sequence of
 * API modules. Each test calls install in its setup and dispose in its teardown, because the API
 * singleton and the Gdx statics outlive any single test. proxy supplies the GL, graphics and
 * platform interfaces with objects that return empty values. Platform hands those proxies out as
 * the game's platform services.
 */
package com.dralevia.zombieoutpost.content;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.BUILD_CONFIG_DATA;
import com.dralevia.engine.EngineFeatures;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.ads.IAds;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.inbox.InboxClient;
import com.dralevia.engine.platform.IBilling;
import com.dralevia.engine.platform.IFirebase;
import com.dralevia.engine.platform.IPlatformGeneral;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.resources.remote.IdentifierVersionWrapper;
import com.dralevia.zombieoutpost.ads.AdUnitInitializer;
import com.dralevia.zombieoutpost.data.PlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.resources.DownloadGroup;
import com.dralevia.zombieoutpost.resources.DownloadGroupsCatalog;
import com.dralevia.zombieoutpost.resources.main.LocationResources;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * The content folder (src/main/content) copied into a temporary local storage the way the
 * downloader leaves it: resourcesDownloads/category/identifier for files, and
 * resourcesDownloads/category/unzipped/identifier for the groups it unzips. The app assets
 * (src/main/assets) are the internal files. Then the modules the game data loaders use, and a new
 * player's save if asked (without one, tracked events are dropped, as in a release build).
 */
final class DownloadedContent {
    /**
     * Every proxy returns this fixed clock value for currentTimeMillis, so time-dependent code
     * sees the same instant on every run.
     */
    static final long NOW = 1_700_000_000_000L;

    private DownloadedContent() {
    }

    /**
     * Each name in locations adds that location's download groups to the global ones, so with no
     * names only the global groups are copied. The returned SaveData is the registered one,
     * whether or not a player was set on it.
     */
    static SaveData install(Path localStorage, boolean newPlayer, String... locations) throws IOException {
        EngineGlobal.init(false, BUILD_CONFIG_DATA.getAppPackage(), "0", false);
        EngineGlobal.setAuthEnabled(false);
        EngineGlobal.setRemoteResourcesVersion(EngineFeatures.RemoteResources.getGameResourcesVersion());
        Gdx.app = proxy(Application.class);
        // Only local and internal are answered. Local paths resolve inside the temporary folder,
        // and internal paths resolve in src/main/assets relative to the working directory, so the
        // tests must run from the module root. Any other Files method throws
        // UnsupportedOperationException carrying its name.
        Gdx.files = (Files) Proxy.newProxyInstance(Files.class.getClassLoader(), new Class[]{Files.class}, (p, m, a) -> {
            if (m.getName().equals("local")) return new FileHandle(localStorage.resolve((String) a[0]).toFile());
            if (m.getName().equals("internal")) return new FileHandle(new File("src/main/assets", (String) a[0]));
            throw new UnsupportedOperationException(m.getName());
        });

        Array<DownloadGroup> groups = DownloadGroupsCatalog.getLocationGlobalDownloadGroups();
        // Passing "desert", for example, appends the desert's groups, which is how
        // TalosContentTest gets resourcesDownloads/location-talos/unzipped/desert.
        for (String location : locations) groups.addAll(DownloadGroupsCatalog.getLocationDownloadGroups(location));
        Path content = Paths.get("src/main/content");
        for (DownloadGroup group : groups) {
            Path category = localStorage.resolve("resourcesDownloads").resolve(group.category.stringIdentifier);
            for (IdentifierVersionWrapper id : group.getDownloadIdentifiers()) {
                // The content folder stores each entry under its remote identifier, but the copy
                // is named by the local identifier, as the downloader names it.
                Path source = content.resolve(group.category.stringIdentifier).resolve(id.getRemoteIdentifier());
                // Identifiers with no source in src/main/content are skipped without error, so a
                // group that is only partly present still installs.
                if (!java.nio.file.Files.exists(source)) continue;
                copy(source, group.needsUnzip ? category.resolve("unzipped").resolve(id.getLocalIdentifier()) : category.resolve(id.getLocalIdentifier()));
            }
        }

        // Modules are registered in this sequence: events and platform, the ad units, save data,
        // inbox, location resources and, last, GameData.
        API api = API.Instance();
        api.register(EventModule.class, new EventModule());
        api.register(PlatformUtils.class, new Platform());
        AdUnitInitializer.initialize();
        // save does nothing, so no test writes a save file.
        SaveData saveData = api.register(SaveData.class, new SaveData() {
            @Override
            public void save() {
            }
        });
        // When newPlayer is false, the SaveData holds no player; OfferContentTest attaches one
        // later on its own.
        if (newPlayer) {
            PlayerData playerData = new PlayerData();
            playerData.initEmpty();
            saveData.set(playerData);
            // loadCallback runs after set, in the same sequence a load from storage would take.
            saveData.loadCallback();
        }
        api.register(InboxClient.class, new InboxClient());
        api.register(LocationResources.class, new LocationResources());
        api.register(GameData.class, new GameData());
        return saveData;
    }

    /**
     * Disposes every registered API module, then clears the two Gdx statics that install set;
     * Gdx.gl and Gdx.graphics are cleared by the tests that set them.
     */
    static void dispose() {
        API.Instance().dispose();
        Gdx.app = null;
        Gdx.files = null;
    }

    /**
     * Files.walk yields the root first. For a directory source, the root maps to `to` itself and
     * is created. For a single file, relativize gives an empty path, so the file lands exactly at
     * `to`. Existing files are replaced.
     */
    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> paths = java.nio.file.Files.walk(from)) {
            paths.forEach(path -> {
                Path target = to.resolve(from.relativize(path).toString());
                try {
                    if (java.nio.file.Files.isDirectory(path)) {
                        java.nio.file.Files.createDirectories(target);
                    } else {
                        java.nio.file.Files.createDirectories(target.getParent());
                        java.nio.file.Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                    }
                } catch (IOException e) {
                    // forEach cannot throw checked exceptions, so IOException is wrapped, and it
                    // leaves install unchecked.
                    throw new UncheckedIOException(e);
                }
            });
        }
    }

    /** Answers every call with an empty value; the clock reads NOW. */
    @SuppressWarnings("unchecked")
    static <S> S proxy(Class<S> type) {
        // The method name is checked before the return type, so currentTimeMillis and getType get
        // fixed answers on any proxied interface. Primitive returns get false or zero, because a
        // null returned for a primitive would throw NullPointerException on unboxing. Every other
        // type gets null.
        return (S) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (p, method, args) -> {
            Class<?> r = method.getReturnType();
            if (method.getName().equals("currentTimeMillis")) return NOW;
            if (method.getName().equals("getType")) return Application.ApplicationType.Android;
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            if (r == long.class) return 0L;
            if (r == float.class) return 0f;
            if (r == double.class) return 0d;
            return null;
        });
    }

    /**
     * A PlatformUtils whose createInstances does nothing. Each accessor returns a proxy created
     * once per instance, so repeated calls get the same object.
     */
    private static final class Platform extends PlatformUtils<Object> {
        private final IFirebase firebase = proxy(IFirebase.class);
        private final IPlatformGeneral misc = proxy(IPlatformGeneral.class);
        private final IAds ads = proxy(IAds.class);
        private final IBilling billing = proxy(IBilling.class);

        @Override
        protected void createInstances() {
        }

        @Override
        public IFirebase Firebase() {
            return firebase;
        }

        @Override
        public IPlatformGeneral Misc() {
            return misc;
        }

        @Override
        public IAds Ads() {
            return ads;
        }

        @Override
        public IBilling Billing() {
            return billing;
        }

        @Override
        public void dispose() {
        }
    }
}
