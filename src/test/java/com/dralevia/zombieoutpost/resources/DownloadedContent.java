/*
 * Sets up a Robolectric test so the game's data loaders find downloaded content on the app's local
 * storage without any download taking place. start() initialises the engine globals, gives libGDX
 * Android file access and an inert Gdx.app, and registers the engine and game modules in API. It
 * then copies the location-global download groups with place(). place() reads from the project's
 * content folder, keyed by each identifier's remote name, and writes into local storage keyed by
 * its local name. stop() disposes everything API holds and clears the two libGDX globals, so a
 * following test starts from nothing.
 */
package com.dralevia.zombieoutpost.resources;

import android.content.ContextWrapper;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.resources.remote.IdentifierVersionWrapper;
import com.dralevia.zombieoutpost.TestPlatformUtils;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.logic.fightboost.MissionBoostFactory;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.resources.fight.FightResources;
import com.dralevia.zombieoutpost.resources.main.LocationResources;

import java.lang.reflect.Proxy;

import org.robolectric.RuntimeEnvironment;

/**
 * The project's content folder (src/main/content/<category>/<remote identifier>) as the client
 * finds it after download, for Robolectric tests: files under the app's local storage in
 * resourcesDownloads/<category>/<identifier>, an unzipped group's folder contents under
 * resourcesDownloads/<category>/unzipped/<identifier>/. {@link #start()} registers what GameData's loaders
 * reach (remote resources version "1", as the build config gives it).
 */
public final class DownloadedContent {

    /**
     * A relative path, so it resolves against the working directory. Tests must run from the
     * module folder, or place() skips every source as missing.
     */
    private static final FileHandle CONTENT = new FileHandle("src/main/content");

    /** Game data with its loaders and nothing loaded up front. */
    public static class ContentGameData extends GameData {
        @Override
        protected void init() {
            // Payload factories and both currency classes are set up front because any game data
            // that names rewards or costs needs them; the loading itself is left to the loaders.
            injectPayloadFactories();
            EngineGlobal.setDefaultCurrencyClass(Currency.class);
            EngineGlobal.setDynamicCurrencyClass(CustomCurrency.class);
        }

        @Override
        protected void loadGlobalData() {
        }
    }

    private DownloadedContent () {
    }

    @SuppressWarnings("unchecked")
    private static <S> S empty(Class<S> type) {
        return (S) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
            Class<?> r = method.getReturnType();
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            if (r == long.class) return 0L;
            if (r == float.class) return 0f;
            if (r == double.class) return 0d;
            // The catalog names platform groups after the application's type.
            if (r == Application.ApplicationType.class) return Application.ApplicationType.Android;
            return null;
        });
    }

    /** Registers the modules the data loaders use and places every global data file. */
    public static void start () {
        // Runs first, so every module registered below is created after the engine globals exist.
        EngineGlobal.init(false, "com.dralevia.zombieoutpost", "0", false);
        EngineGlobal.setRemoteResourcesVersion("1");
        ContextWrapper app = RuntimeEnvironment.getApplication();
        // Must be set before place(), which resolves the download folder through Gdx.files.local,
        // so the copies land in Robolectric's application storage.
        Gdx.files = new DefaultAndroidFiles(app.getAssets(), app, false);
        Gdx.app = empty(Application.class);
        API.Instance().register(EventModule.class, new EventModule());
        API.Instance().register(PlatformUtils.class, new TestPlatformUtils());
        API.Instance().register(MissionBoostFactory.class, new MissionBoostFactory());
        API.Instance().register(LocationResources.class, new LocationResources());
        API.Instance().register(FightResources.class, new FightResources());
        API.Instance().register(GameData.class, new ContentGameData());
        // Runs last: by then Gdx.files points at the app's storage, which place() writes into.
        place(DownloadGroupsCatalog.getLocationGlobalDownloadGroups());
    }

    public static void stop () {
        // API is disposed while Gdx.files and Gdx.app are still set; only then are the globals
        // cleared.
        API.Instance().dispose();
        Gdx.files = null;
        Gdx.app = null;
    }

    /**
     * For each group, every identifier's source is content/<category>/<remote id>, and identifiers
     * with no such file or folder are skipped silently. For a group that needs unzipping, the
     * entries of the source folder are copied into unzipped/<local id>; otherwise the source is
     * copied as it is to <local id>. Example: category c, remote r, local l sends content/c/r to
     * resourcesDownloads/c/l, or sends its children to resourcesDownloads/c/unzipped/l/. An empty
     * groups array copies nothing.
     */
    public static void place (Array<DownloadGroup> groups) {
        for (DownloadGroup group : groups) {
            FileHandle target = Gdx.files.local("resourcesDownloads/").child(group.category.stringIdentifier);
            for (IdentifierVersionWrapper id : group.getDownloadIdentifiers()) {
                FileHandle source = CONTENT.child(group.category.stringIdentifier).child(id.getRemoteIdentifier());
                if (!source.exists()) continue;
                if (group.needsUnzip) {
                    FileHandle unzipped = target.child("unzipped").child(id.getLocalIdentifier());
                    // The folder is created first, so each child passed to copyTo goes into it
                    // under its own name instead of becoming the destination itself.
                    unzipped.mkdirs();
                    for (FileHandle child : source.list()) {
                        child.copyTo(unzipped);
                    }
                } else {
                    // When the destination does not exist yet, libGDX copies the file, or the
                    // folder recursively, under the local identifier's name.
                    source.copyTo(target.child(id.getLocalIdentifier()));
                }
            }
        }
    }
}
