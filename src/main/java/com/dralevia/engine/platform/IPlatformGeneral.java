/*
 * Declares the engine's view of the host platform. It covers device and OS facts, locale and
 * country codes, time sources, tracking authorization, safe-area insets, native dialogs, text
 * input and recording, and advertising and vendor identifiers.
 */
package com.dralevia.engine.platform;

import com.badlogic.gdx.utils.Array;

import java.util.Locale;

public interface IPlatformGeneral<T> extends LauncherInjectable<T> {
    /**
     * States returned by getTrackingAuthorizationStatus: four permission answers plus UNKNOWN.
     */
    enum TrackingAuthorizationStatus {
        NOT_DETERMINED, RESTRICTED, DENIED, AUTHORIZED, UNKNOWN
    }
    String getPackageName();

    int getRAM();

    String getOSVersion();

    boolean isDeviceRooted();

    Locale getNativeLocale();
    String getNotificationId();
    void didBecomeActive();
    void setIncentive(String val);
    String getIncentive();
    boolean connectedToNetwork();
    String getCountryCodeByLocale();
    Array<String> getSimCountryCodes();
    long currentTimeMillis();

    long getBootTime();
    long extraTimeMillis();
    void setExtraTempMillis(long temp);
    Platform getPlatform();
    String getPlatformName();
    String getMainBundlePath();
    void requestTrackingAuthorization(Runnable onFinish);
    TrackingAuthorizationStatus getTrackingAuthorizationStatus();
    /**
     * Each screen edge pairs a presence check with a getter for its size.
     */
    boolean hasTopSafeInset();
    int getTopSafeInset();

    boolean hasBottomSafeInset();
    int getBottomSafeInset();

    void showRatePopup();

    void initRecording();
    void startRecording();
    void stopRecording();
    String getAdvertiserId();
    void showInfoDialog(String title, String text, Runnable onClose);

    /**
     * The extra flag asks for a toast in place of a dialog.
     */
    void showInfoDialog(String title, String text, Runnable onClose, boolean toastInsteadOfDialog);

    void showVersionUpdateDialog();

    void openNativeTextInput(NativeTextInputConfiguration nativeTextInputConfiguration);
    
    int getSoftKeyboardHeight();

    int getOsMajorVersion();

    boolean isDiscordInstalled();

    void setNativeTextInputText(String text, int start, int end,
                                Runnable onComplete);

    int getNativeInputTotalHeight();

    void closeNativeTextInput(boolean closeKeyboard);

    String getIDFV();
    String getDeviceName();
}
