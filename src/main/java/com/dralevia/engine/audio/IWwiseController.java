package com.dralevia.engine.audio;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Disposable;

/**
 * This interface allows client code to interact with the Wwise API.
 */
public interface IWwiseController extends Disposable {

    void loadSoundbanks(String soundbanksPath);

    /**
     * Throws if the object is already registered. An object that already has an id keeps it.
     */
    void registerAKGameObject(AKGameObject akGameObject);

    void unregisterAKGameObject(AKGameObject akGameObject);

    void setPosition(AKGameObject akGameObject, float x, float y, float z);

    void setRTPCValue(String parameterName, float value, AKGameObject akGameObject);

    /**
     * Posting for an unregistered object throws.
     */
    void postEvent(AKGameObject akGameObject, long eventID);

    void postEvent(AKGameObject akGameObject, String eventID);

    void postGlobalEvent(long eventID);

    void postGlobalEvent(String eventID);

    /**
     * It gets an Ak Game object from the pool and sets the given reference name.
     *
     * The object must be registered before it can be used with the audio engine.
     */
    AKGameObject obtainAKGameObject(String refID);

    /**
     * It gets an Ak Game object from the pool, sets the given reference name and registers it.
     */
    AKGameObject obtainAndRegisterAKGameObject(String refID);

    /**
     * This method frees the given object to the internal pool. The object must be unregistered first.
     */
    void freeAKGameObject(AKGameObject akGameObject);

    @Override
    void dispose();

    /**
     * The implementation only suspends the engine on Android and Desktop.
     */
    void pause();

    void resume();

    long performanceFrequency();

    long performanceCounter();

    void update();

    /**
     * Sleep for the specified time.
     */
    void sleepTime(long ms);

    /**
     * Adds the sound banks of the given folder, or of its platform subfolder if present, at runtime.
     */
    void injectAudioBankFromSoundbanksDir(FileHandle folder);
}
