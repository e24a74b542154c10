package com.jalrivik.jwise;

/**
 * Mutable holder of per-platform sound-engine settings, passed to JWise.init alongside
 * AkInitSettings. Fields are grouped by platform with android, ios, mac and linux prefixes, and
 * each starts at UNSET (-1) so only what a caller assigns differs. The nested classes hold the int
 * codes the matching fields accept, and none of those codes equals -1.
 */
public class AkPlatformInitSettings {
    public final static int UNSET = -1;

    public int uSampleRate = UNSET;
    public int uNumRefillsInVoice = UNSET;
    public int bEnableAvxSupport = UNSET;
    public int uMaxSystemAudioObjects = UNSET;
    public int bEnableDirectInputSupport = UNSET;

    /**
     * Takes an AndroidAudioAPI code, 1 to 3.
     */
    public int androidAudioAPI = UNSET;
    public int bRoundFrameSizeToHWSize = UNSET;
    public int bVerboseSink = UNSET;
    public int bEnableLowLatency = UNSET;

    /**
     * Takes an iOSAudioAPI code, 1 to 3.
     */
    public int iosAudioAPI = UNSET;
    public int iosNumSpatialAudioPointSources = UNSET;
    public int iosVerboseSystemOutput = UNSET;
    /**
     * The six audioSession fields take codes from the nested iOSAudioSession classes of the
     * matching name, with audioSessionBehavior using iOSAudioSessionBehaviorOptions.
     */
    public int audioSessionCategory = UNSET;
    public int audioSessionCategoryOptions = UNSET;
    public int audioSessionMode = UNSET;
    public int audioSessionRouteSharingPolicy = UNSET;
    public int audioSessionSetActiveOptions = UNSET;
    public int audioSessionBehavior = UNSET;

    /**
     * Takes a MacAudioAPI code, 1 to 3.
     */
    public int macAudioAPI = UNSET;
    public int macNumSpatialAudioPointSources = UNSET;
    public int macVerboseSystemOutput = UNSET;

    public int linuxAudioAPI = UNSET;
    /**
     * Takes a LinuxSampleType code, Int (0) or Float (1).
     */
    public int linuxSampleType = UNSET;

    public static class LinuxSampleType {
        public final static int Int = 0;
        public final static int Float = 1;
    }

    public static class iOSAudioSessionBehaviorOptions {
        public final static int SuspendInBackground = 1;
    }

    public static class iOSAudioSessionSetActiveOptions {
        public final static int NotifyOthersOnDeactivation = 1;
    }

    public static class iOSAudioSessionRouteSharingPolicy {
        public final static int Default = 0;
        public final static int LongFormAudio = 1;
        public final static int LongFormVideo = 3;
    }

    public static class iOSAudioSessionMode {
        public final static int Default = 0;
        public final static int VoiceChat = 1;
        public final static int GameChat = 2;
        public final static int VideoRecording = 3;
        public final static int Measurement = 4;
        public final static int MoviePlayback = 5;
        public final static int VideoChat = 6;
    }

    /**
     * Values are distinct powers of two, so several can be combined with bitwise OR into
     * audioSessionCategoryOptions; MixWithOthers | AllowBluetooth gives 1 + 4 = 5.
     */
    public static class iOSAudioSessionCategoryOptions {
        public final static int MixWithOthers = 1;
        public final static int DuckOthers = 2;
        public final static int AllowBluetooth = 4;
        public final static int DefaultToSpeaker = 8;
        public final static int AllowBluetoothA2DP = 32;
    }

    public static class iOSAudioSessionCategory
    {
        public final static int Ambient = 0;
        public final static int SoloAmbient = 1;
        public final static int PlayAndRecord = 2;
        public final static int Playback = 3;
    }

    /**
     * The audio API classes here and below all start at 1 and end with Default at 3.
     */
    public static class LinuxAudioAPI {
        public final static int PulseAudio = 1;
        public final static int ALSA = 2;
        public final static int Default = 3;
    }

    public static class MacAudioAPI {
        public final static int AVAudioEngine = 1;
        public final static int AudioUnit = 2;
        public final static int Default = 3;
    }

    public static class iOSAudioAPI {
        public final static int AVAudioEngine = 1;
        public final static int AudioUnit = 2;
        public final static int Default = 3;
    }

    public static class AndroidAudioAPI {
        public final static int AAudio = 1;
        public final static int OpenSL_ES = 2;
        public final static int Default = 3;
    }
}
