/*
 * Holds at most one pending intent in static state and delivers it as an IntentCameFromEvent once
 * the game screen is the screen on top. handleIntent stores the intent and tries delivery at once.
 * If the screen check fails, the intent stays stored and a later checkIntents call can deliver it.
 * Once the check passes, the stored intent is cleared whether or not it was fired, so each intent
 * fires at most once.
 */
package com.dralevia.engine.intents;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.dralevia.engine.EngineGameAdapter;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventModule;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Intents {

    /**
     * Pending intent; a newer handleIntent call replaces one not yet delivered.
     */
    private static IntentData currentIntentData;

    private final static Logger log = LoggerFactory.getLogger(Intents.class);

    public static void handleIntent(IntentData intentData) {
        currentIntentData = intentData;
        checkIntents();
    }

    public static void checkIntents() {

        // Any failure here, including a ClassCastException when the listener is not an
        // EngineGameAdapter, prints the trace and returns with the pending intent kept.
        try {
            ApplicationListener applicationListener = Gdx.app.getApplicationListener();
            if (applicationListener == null) return;
            EngineGameAdapter adapter = (EngineGameAdapter) applicationListener;

            if (adapter.getGameScreen() == null) return;
            Screen gdxScreenOnTop = adapter.getGameScreen();
            Screen currentScreen = adapter.getScreen();
            // Delivery waits while another screen is shown instead of the game screen.
            if (gdxScreenOnTop != currentScreen) return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (currentIntentData != null) {

            EventModule eventModule = API.get(EventModule.class);
            IntentCameFromEvent intentAdded = eventModule.obtainFreeEvent(IntentCameFromEvent.class);
            intentAdded.setCurrentIntentData(currentIntentData);
            eventModule.fireEvent(intentAdded);

        }

        // Runs even when no intent was pending, since the null check above only skips firing.
        Intents.clean();
    }

    public static void clean() {
        currentIntentData = null;
    }

    public static class IntentData {
        private final IntentType type;
        private String uriString;

        public IntentData(IntentType type) {
            this.type = type;
        }

        protected boolean canEqual(Object other) {
            return other instanceof IntentData;
        }

        /**
         * Two instances are equal when type and uriString are both equal, with null matching null;
         * canEqual lets a subclass refuse equality from both sides.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof IntentData)) return false;
            IntentData other = (IntentData) o;
            if (!other.canEqual((Object) this)) return false;
            IntentType this$type = this.getType();
            IntentType other$type = other.getType();
            if (this$type == null ? other$type != null : !this$type.equals(other$type)) return false;
            String this$uriString = this.getUriString();
            String other$uriString = other.getUriString();
            if (this$uriString == null ? other$uriString != null : !this$uriString.equals(other$uriString))
                return false;
            return true;
        }

        /**
         * With both fields null the result is (1 * 59 + 43) * 59 + 43 = 6061. uriString is
         * mutable, so setting it changes the hash of an instance already held in a hash-based
         * collection.
         */
        @Override
        public int hashCode() {
            int PRIME = 59;
            int result = 1;
            IntentType $type = this.getType();
            result = result * PRIME + ($type == null ? 43 : $type.hashCode());
            String $uriString = this.getUriString();
            result = result * PRIME + ($uriString == null ? 43 : $uriString.hashCode());
            return result;
        }

        public void setUriString(String uriString) {
            this.uriString = uriString;
        }

        @Override
        public String toString() {
            return "Intents.IntentData(type=" + this.getType() + ", uriString=" + this.getUriString() + ")";
        }

        public IntentType getType() {
            return this.type;
        }

        public String getUriString() {
            return this.uriString;
        }
    }

    public enum IntentType  {
        WEBSHOP_AUTH,
        HELPSHIFT_FAQ
    }
}
