/*
 * Groups console command classes, each extending ACheatCommand and doing its work in execute, with
 * their arguments held in fields that carry a CheatFieldDescription text. ClearCommand empties the
 * console's message list. The two time commands take a time string and an "add" or "sub" modifier:
 * one edits a local file and ends the process, the other passes an offset to the platform layer.
 * PickLanguageCheatCommand saves a language choice, applies it and returns to the splash.
 */
package com.dralevia.engine.debug;

import com.badlogic.gdx.Gdx;
import com.dralevia.engine.EngineGameAdapter;
import com.dralevia.engine.api.API;
import com.dralevia.engine.debug.console.Console;
import com.dralevia.engine.fonts.Language;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.data.UserPreferences;
import com.dralevia.engine.platform.IPlatformGeneral;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.utils.MiscUtils;

public class EngineCheatCommands {

    public static class ClearCommand extends ACheatCommand {

        @Override
        public void execute() {
            API.get(Console.class).getHistory().clear();
        }
    }

    public static class TimeCheatCommand extends ACheatCommand {
        @CheatFieldDescription("<Encoded Time format: 5h2m/1h/5m> (no seconds)")
        String encodedTime;

        @CheatFieldDescription("<Modifier: add/sub>")
        String modifier;

        @Override
        public void execute() {
            // The check is case-sensitive, so only the exact strings "add" and "sub" get past it.
            if(!modifier.equals("add") && !modifier.equals("sub")) {
                throw new IllegalArgumentException();
            }

            // We're only interested in minutes and hours, not seconds


            long time = MiscUtils.parseTimeToMillis(encodedTime);
            // parseTimeToMillis returns -1 for text it can't read, which is rejected here.
            if(time == -1) {
                throw new IllegalArgumentException("Wrong time format");
            }

            if(modifier.equalsIgnoreCase("sub")) {
                time = -time;
            }

            // The signed millis are split into whole hours plus the leftover minutes, for example
            // "1h30m" with sub gives -5,400,000 ms, so hours is -1 and minutes is -30.
            int hours = (int) (time / 3600000L);
            int minutes = (int) ((time / 60000L) % 60);

            // The file holds "hours:minutes", and the offsets are added to those parts as they
            // stand, so minutes are not carried into hours and can end up above 59 or below zero.
            String timeString = Gdx.files.local("localTimeHack").readString().trim();
            String[] split = timeString.split(":");
            hours += Integer.parseInt(split[0]);
            minutes += Integer.parseInt(split[1]);

            Gdx.files.local("localTimeHack").writeString(hours + ":" + minutes, false);

            // The process ends right after the new value is written.
            Gdx.app.exit();
            System.exit(0);

        }
    }

    public static class TimeTempCheatCommand extends ACheatCommand {
        @CheatFieldDescription("<Encoded Time format: 5h2m/1h50s/500s>")
        String encodedTime;

        @CheatFieldDescription("<Modifier: add/sub>")
        String modifier;

        @Override
        public void execute() {
            if(!modifier.equals("add") && !modifier.equals("sub")) {
                throw new IllegalArgumentException();
            }

            PlatformUtils platformUtils = API.get(PlatformUtils.class);
            IPlatformGeneral tempPlatform = platformUtils.Misc();

            long millis = MiscUtils.parseTimeToMillis(encodedTime);
            if(millis == -1) {
                throw new IllegalArgumentException("Wrong time format");
            }

            // Unlike the file-based command, the signed offset goes straight to the platform
            // object and the game keeps running.
            if(modifier.equalsIgnoreCase("add")) {
                tempPlatform.setExtraTempMillis(millis);
            } else if (modifier.equalsIgnoreCase("sub")) {
                tempPlatform.setExtraTempMillis(-millis);
            }

        }
    }

    public static class PickLanguageCheatCommand extends ACheatCommand {

        private Language language;

        @Override
        public void execute() {
            // The choice is saved to user preferences before localization switches, and then the
            // game is sent to the splash; the cast requires the application listener to be an
            // EngineGameAdapter.
            UserPreferences preferences = API.get(UserPreferences.class);
            preferences.getUserPrefData().setUserSelectedLanguage(language);
            preferences.save();

            Localization localization = API.get(Localization.class);
            localization.setFromLanguage(language);

            ((EngineGameAdapter)Gdx.app.getApplicationListener()).setToSplashLanguageChanged();
        }

    }
}
