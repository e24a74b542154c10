package com.jalrivik.jwise;

import com.badlogic.gdx.utils.SharedLibraryLoader;

public class JWise
{
    static {
        // Runs once when the class is first used, before any native method can be called. A load
        // failure makes that first use throw.
        new SharedLibraryLoader().load("jwise");
    }

    private static JWise instance = null;

    /**
     * The constructor is private, so Instance() is the only way to get an object. Each
     * construction runs the native instance() setup once.
     */
    private JWise() {
        instance();
    }

    /**
     * Creates the object on the first call and returns that same object afterwards.
     */
    public static JWise Instance() {
        if (instance == null) {
            instance = new JWise();
        }
        return instance;
    }
    private native void instance();

    // [Begin] Management of the Sound Engine
    // 1. Presetup on Android
    public native void preInitAndroid(Object activity);

    // 2. Init Wwise Sound Engine
    public void init() {
        // Missing settings are filled with new objects whose fields are all UNSET, so every
        // setting keeps its default.
        init(new AkInitSettings(), new AkPlatformInitSettings());
    }
    public void init(AkInitSettings initSettings) {
        init(initSettings, new AkPlatformInitSettings());
    }
    public void init(AkPlatformInitSettings platformInitSettings) {
        init(new AkInitSettings(), platformInitSettings);
    }
    /**
     * All three overloads above end here.
     */
    public native void init(AkInitSettings settings, AkPlatformInitSettings platformSettings);

    // 3. Create & Start Audio Thread
    public native void createAndStartThread();

    // 4. Enable/Disable SoundEngine Logging
    public native void setLoggingEnabled(boolean flag);

    // 5. Terminate Wwise Sound Engine
    public native void dispose();

    // 6. Destroy Audio Thread
    public native void stopAndKillThread();
    // [End] Management of the Sound Engine

    // [Begin] Managing Wwise soundbanks
    // Set the base address for loading soundbanks.
    public native void setBasePath(String sPath);

    // Add a base path to the list of preferential paths to load soundbanks.
    public native void addBasePath(String sPath);

    // Load a soundbank by name. The path to the file is relative to the initially-set base path.
    public native void loadBank(String sBankName);
    // [End] Managing Wwise soundbanks

    // [Begin] Preparing audio objects
    // Set the default listeners.
    public native void setDefaultListeners(long[] listenerAkGameObjectIds, long listenerAkGameObjectIdsCount);
    // Set a named game-defined state
    public native void setState(String stateGroup, String state);

    // Set the named switch for that game object.
    public native void setSwitch(String switchGroup, String switchState, long gameObjectId);

    // Set game-defined parameter value for that game object.
    public native void setRTPCValue(String rtpcName, float value, long gameObjectId);

    // Register/unregister a game object.
    public native void registerGameObject(long gameObjectId, String gameObjectName);
    /**
     * Takes the same ID that was passed to registerGameObject.
     */
    public native void unregisterGameObject(long gameObjectId);
    // [End] Preparing audio objects

    // [Begin] Asset Synchronization & Audio Events
    // Change the position of a registered game object.
    public native void setPosition(long akGameObjectId, float posX, float posY, float posZ);

    // Trigger an Event on a game object
    public native void postEvent(String eventName, long gameObjectId);
    /**
     * Same as posting by name, but uses numeric event and game object IDs.
     */
    public native void postEvent(long akEventId, long akGameObjectId);
    // [End] Asset Synchronization & Audio Events

    // [Begin] Sound Engine Thread Sync
    public native void startFrame();
    /**
     * Declared between startFrame and endFrame, the order in which the three frame calls appear.
     */
    public native void update();
    public native void endFrame();
    // [End] Sound Engine Thread Sync

    // [Internal] [Begin] Audio Thread System Controls
    // Suspend audio system.
    public native void suspend();
    // Resume audio system.
    public native void wakeupFromSuspend();
    // [Internal] [End] Audio Thread System Controls

    // [Internal] [Begin] Test Method for sleeping the thread
    public native void sleepTime(long milisecond);
    // [Internal] [End] Test Method for sleeping the thread

    // [Begin] Obtain performance counter
    public native long performanceCounter();
    public native long performanceFrequency();
    // [End] Obtain performance counter
}
