/*
 * Mutable holder of sound-engine settings passed to JWise.init, which otherwise builds a fresh
 * default instance. Every int field starts at UNSET (-1) and every float at UNSET_FLOAT, so a
 * caller changes only what it needs.
 */
package com.jalrivik.jwise;

public class AkInitSettings {
    /**
     * NaN never equals itself, so an unset float must be detected with Float.isNaN rather than ==.
     */
    public final static float UNSET_FLOAT = Float.NaN;
    public final static int UNSET = -1;

    public int uMaxNumPaths = UNSET;
    public int uCommandQueueSize = UNSET;
    public int bEnableGameSyncPreparation = UNSET;
    public int uContinuousPlaybackLookAhead = UNSET;
    public int uNumSamplesPerFrame = UNSET;
    public int uMonitorQueuePoolSize = UNSET;
    public int uCpuMonitorQueueMaxSize = UNSET;
    public int uMaxHardwareTimeoutMs = UNSET;
    public int bUseSoundBankMgrThread = UNSET;

    public int bUseLEngineThread = UNSET;
    /**
     * Takes a FloorPlane constant, 0 to 2.
     */
    public int eFloorPlane = UNSET;
    public float fGameUnitsToMeters = UNSET_FLOAT;
    public int uBankReadBufferSize = UNSET;

    public float fDebugOutOfRangeLimit = UNSET_FLOAT;
    // Boolean encoded as UNSET for defaults, otherwise 1 for true & 0 for false.
    public int bDebugOutOfRangeCheckEnabled = UNSET;

    /**
     * Takes a PanningRule constant, Speakers or Headphones.
     */
    public int mainOutputPanningRule = UNSET;
    public int mainOutputDeviceId = UNSET;
    public int mainOutputChannelConfigNumChannels = UNSET;
    public int mainOutputChannelConfigMask = UNSET;

    public static class PanningRule {
        public final static int Speakers = 0;
        public final static int Headphones = 1;
    }

    public static class FloorPlane {
        public final static int XZ = 0;
        public final static int XY = 1;
        public final static int YZ = 2;
    }


}
