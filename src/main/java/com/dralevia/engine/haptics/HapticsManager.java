/*
 * Plays light, medium or heavy vibrations through libGDX Input. Each static helper goes through
 * vibrate, which returns silently when the user preference disables haptics or no vibrator is
 * present. Any exception from the vibrate call is logged at debug level. The constructor only
 * registers an instance as an event listener; the static methods do not need one.
 */
package com.dralevia.engine.haptics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.logic.data.UserPreferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unused")
public class HapticsManager implements EventListener {
    private static final Logger log = LoggerFactory.getLogger(HapticsManager.class);

    public HapticsManager() {
        API.get(EventModule.class).registerEventListener(this);
    }

    public static void light() {
        vibrate(Input.VibrationType.LIGHT);
    }

    public static void medium() {
        vibrate(Input.VibrationType.MEDIUM);
    }

    public static void heavy() {
        vibrate(Input.VibrationType.HEAVY);
    }

    private static void vibrate(Input.VibrationType type) {
        if (!isHapticsEnabled()) return;

        if (!Gdx.input.isPeripheralAvailable(Input.Peripheral.Vibrator)) {
            return;
        }

        try {
            Gdx.input.vibrate(type);
        } catch (Exception e) {
            log.debug("Vibration unavailable: {}", e.toString());
        }
    }

    private static boolean isHapticsEnabled() {
        UserPreferences userPreferences = API.get(UserPreferences.class);
        // A missing preferences module or missing preference data counts as enabled, so vibrations
        // play before preferences load.
        if (userPreferences == null || userPreferences.getUserPrefData() == null) {
            return true;
        }

        return userPreferences.getUserPrefData().isHapticsEnabled();
    }
}
