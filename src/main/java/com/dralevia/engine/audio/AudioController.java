/*
 * Wraps the JWise sound engine as an API module. The constructor initialises the engine,
 * subscribes to EventModule and registers two static game objects, GLOBAL and WORLD_LISTENER,
 * making the latter the default listener. Callers obtain pooled AKGameObject handles, register
 * them to get IDs, post events or set positions and RTPC values through them, and must unregister
 * them before freeing. Soundbanks are added by injectAudioBankFromSoundbanksDir, which picks a
 * platform subfolder and loads Init.bnk ahead of the others.
 */
package com.dralevia.engine.audio;

import com.jalrivik.jwise.AkInitSettings;
import com.jalrivik.jwise.AkPlatformInitSettings;
import com.jalrivik.jwise.JWise;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.SharedLibraryLoader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.api.Reloadable;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.resources.ResourcesFinishLoadingEvent;

import java.util.Comparator;

public class AudioController implements IWwiseController, EventListener, Reloadable {

    /**
     * Static, so replaced whenever a new controller is constructed; postGlobalEvent posts on this
     * object.
     */
    public static AKGameObject GLOBAL;
    public static AKGameObject WORLD_LISTENER;

    /**
     * Next ID for objects that have none; it starts at 0 per controller, so in a fresh controller
     * GLOBAL gets 0 and WORLD_LISTENER gets 1.
     */
    long globalRollingID = 0;
    /**
     * Pooled objects are created without a name; obtainAKGameObject sets one.
     */
    private Pool<AKGameObject> gameObjectPool = new Pool<AKGameObject>() {
        @Override
        protected AKGameObject newObject () {
            return new AKGameObject();
        }
    };

    /**
     * Requires EventModule to be registered in API already, since the constructor subscribes
     * itself; initMinimal registers EventModule before AudioController.
     */
    public AudioController() {
        // Sound engine initialisation
        AkInitSettings initSettings = new AkInitSettings();
        AkPlatformInitSettings platformInitSettings = new AkPlatformInitSettings();

        // 1024 samples per frame at 44100 Hz is about 23 ms of audio per engine frame.
        initSettings.uNumSamplesPerFrame = 1024;
        platformInitSettings.uSampleRate = 44100;

        platformInitSettings.audioSessionCategory = 0;

        JWise.Instance().init(initSettings, platformInitSettings);

        API.get(EventModule.class).registerEventListener(this);
        registerDefaultListeners();

    }

    /**
     * Maps the platform to a soundbank folder. Desktop systems other than Mac and Windows, and
     * other app types, keep the string "null". The iOS branch yields an absolute path while the
     * others are relative.
     */
    private String getSoundbankPath() {
        String platform = "null";
        switch (Gdx.app.getType()) {
            case Android:
                platform = "soundbanks/Android";
                break;
            case Desktop:
                if (SharedLibraryLoader.isMac) {
                    platform = "soundbanks/Mac";
                } else if (SharedLibraryLoader.isWindows) {
                    platform = "soundbanks/Windows";
                }
                break;
            case iOS:
                platform = Gdx.files.internal("soundbanks/iOS").file().getAbsolutePath();
        }
        return platform;
    }

    @Override
    public void loadSoundbanks(String soundbanksPath) {
        JWise.Instance().setBasePath(soundbanksPath);
    }

    private void registerDefaultListeners() {

        GLOBAL = new AKGameObject("Global ID");
        registerAKGameObject(GLOBAL);

        WORLD_LISTENER = new AKGameObject("World Listener");
        registerAKGameObject(WORLD_LISTENER);

        // WORLD_LISTENER is the only default listener passed to the engine.
        long[] defaultListeners = new long[]{WORLD_LISTENER.getAkGameObjectID()};
        JWise.Instance().setDefaultListeners(defaultListeners, defaultListeners.length);

    }

    /**
     * Unregisters in reverse of the registration order.
     */
    private void unregisterDefaultListeners() {
        unregisterAKGameObject(WORLD_LISTENER);
        unregisterAKGameObject(GLOBAL);
    }

    @Override
    public void registerAKGameObject(AKGameObject akGameObject) {
        if (akGameObject.isRegistered()) {
            throw new GdxRuntimeException("Trying to register game object twice");
        }
        long objectId;
        if (akGameObject.getAkGameObjectID() == -1) {
            objectId = globalRollingID;
            globalRollingID++;
        } else {
            objectId = akGameObject.getAkGameObjectID();
        }
        JWise.Instance().registerGameObject(objectId, akGameObject.getReferenceName());
        akGameObject.registered(objectId);
    }

    @Override
    public void unregisterAKGameObject(AKGameObject akGameObject) {
        // Fires for any object not currently registered, including one never registered.
        if (!akGameObject.isRegistered()) {
            throw new GdxRuntimeException("Trying to un-register game object twice");
        }
        JWise.Instance().unregisterGameObject(akGameObject.getAkGameObjectID());
        akGameObject.unregistered();
    }

    @Override
    public void setPosition(AKGameObject akGameObject, float x, float y, float z) {
        JWise.Instance().setPosition(akGameObject.getAkGameObjectID(), x, y, z);
    }

    @Override
    public void setRTPCValue(String parameterName, float value, AKGameObject akGameObject) {
        JWise.Instance().setRTPCValue(parameterName, value, akGameObject.getAkGameObjectID());
    }

    @Override
    public void postEvent(AKGameObject akGameObject, long eventID) {
        // Posting requires registration, whereas setPosition and setRTPCValue pass the stored ID
        // without a check, which is -1 for an object never registered.
        if (!akGameObject.isRegistered()) {
            throw new GdxRuntimeException("Trying to post for un-registered game object with id: " + akGameObject.getAkGameObjectID());
        }
        JWise.Instance().postEvent(eventID, akGameObject.getAkGameObjectID());
    }

    @Override
    public void postEvent(AKGameObject akGameObject, String eventID) {
        if (!akGameObject.isRegistered()) {
            throw new GdxRuntimeException("Trying to post for un-registered game object with id: " + akGameObject.getAkGameObjectID());
        }
        JWise.Instance().postEvent(eventID, akGameObject.getAkGameObjectID());
    }

    @Override
    public void postGlobalEvent(long eventID) {
        postEvent(GLOBAL, eventID);
    }

    @Override
    public void postGlobalEvent(String eventID) {
        postEvent(GLOBAL, eventID);
    }

    @Override
    public AKGameObject obtainAKGameObject(String refID) {
        // The returned object is not registered and keeps any ID from earlier use.
        return gameObjectPool.obtain().setReferenceName(refID);
    }

    @Override
    public AKGameObject obtainAndRegisterAKGameObject(String refID) {
        AKGameObject akGameObject = obtainAKGameObject(refID);
        registerAKGameObject(akGameObject);
        return akGameObject;
    }

    @Override
    public void freeAKGameObject(AKGameObject akGameObject) {
        // Pool.free calls reset, which throws for a registered object, so unregister first.
        gameObjectPool.free(akGameObject);
    }

    @Override
    public void dispose() {
        // Unregisters only the two static objects; handles given out to callers must be
        // unregistered by their owners.
        unregisterDefaultListeners();
    }

    @Override
    public void pause() {
        // Suspend and wake-up are only issued on Android and desktop; on other platforms these
        // calls do nothing.
        if (Gdx.app.getType() == Application.ApplicationType.Android || Gdx.app.getType() == Application.ApplicationType.Desktop) {
            JWise.Instance().suspend();
        }
    }

    @Override
    public void resume() {
        if (Gdx.app.getType() == Application.ApplicationType.Android || Gdx.app.getType()  == Application.ApplicationType.Desktop) {
            JWise.Instance().wakeupFromSuspend();
        }
    }

    @Override
    public long performanceFrequency() {
        return JWise.Instance().performanceFrequency();
    }

    @Override
    public long performanceCounter() {
        return JWise.Instance().performanceCounter();
    }

    @Override
    public void update() {
        JWise.Instance().update();
    }

    @Override
    public void sleepTime(long ms) {
        JWise.Instance().sleepTime(ms);
    }

    @Override
    public void injectAudioBankFromSoundbanksDir(FileHandle folder) {
        // Chooses a platform subfolder name; other app types keep "null", and whenever the chosen
        // child is missing the folder itself is used instead.
        String platform = "null";
        switch (Gdx.app.getType()) {
            case Android:
                platform = "Android";
                break;
            case Desktop:
                if (SharedLibraryLoader.isMac) {
                    platform = "Mac";
                } else if (SharedLibraryLoader.isLinux) {
                    platform = "Linux";
                } else {
                    platform = "Windows/";
                }
                break;
            case iOS:
                platform = "iOS";
                break;
        }

        FileHandle folderHandle = folder.child(platform);
        // The chosen folder's absolute path, with a trailing slash, is added as a base path before
        // its banks are loaded.
        if (folderHandle.exists()) {
            String soundbanksPath = folderHandle.file().getAbsolutePath();
            JWise.Instance().addBasePath(soundbanksPath + "/");

            loadSortedBanks(folderHandle);
        } else {
            String soundbanksPath = folder.file().getAbsolutePath();
            JWise.Instance().addBasePath(soundbanksPath + "/");

            loadSortedBanks(folder);
        }
    }

    /**
     * Loads the .bnk files listed directly in the folder by file name alone, so they resolve
     * through the base paths added before.
     */
    private void loadSortedBanks(FileHandle soundbanksFolder) {
        Array<FileHandle> banks = new Array<>();
        FileHandle[] bankHandles = soundbanksFolder.list();
        for (FileHandle bankHandle : bankHandles) {
            String ext = bankHandle.extension();
            // Matching is case-sensitive, so a file ending in .BNK is skipped.
            if (ext.equals("bnk")) {
                banks.add(bankHandle);
            }
        }

        // Init.bnk has to be loaded first
        banks.sort(new Comparator<FileHandle>() {
            @Override
            public int compare(FileHandle o1, FileHandle o2) {
                // Init.bnk sorts before any other bank and all other pairs compare equal; for
                // example, a listing of A.bnk, Init.bnk, B.bnk loads as Init.bnk, A.bnk, B.bnk.
                if (o1.name().equals("Init.bnk")) return -1;
                if (o2.name().equals("Init.bnk")) return 1;
                return 0;
            }
        });

        for (FileHandle bank : banks) {
            JWise.Instance().loadBank(bank.name());
        }
    }

    /**
     * Nothing is released here on reload; API keeps this Reloadable module and its registered
     * objects in place.
     */
    @Override
    public void notifyDispose() {

    }

    /**
     * Receives ResourcesFinishLoadingEvent through the constructor's EventModule subscription and
     * takes no action.
     */
    @EventHandler
    public void onResourcesFinishLoadedEvent(ResourcesFinishLoadingEvent event) {

    }

}
