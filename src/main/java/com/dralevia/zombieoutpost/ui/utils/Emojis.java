/*
 * Lets UI code pop an emoji over a game object, chosen by enum value or by name; showing it is
 * left to EmojiEntity.show. Each Emoji constant pairs a texture region name with a sound ID.
 */
package com.dralevia.zombieoutpost.ui.utils;

import com.dralevia.zombieoutpost.ui.entities.EmojiEntity;
import com.lorbenia.talos.runtime.scene.GameObject;

import java.util.Locale;

public class Emojis {

    public static Emojis instance;

    private Emojis() {

    }

    private static Emojis get() {
        if (instance == null) {
            instance = new Emojis();
        }

        return instance;
    }

    public static void showEmoji(GameObject parent, String emojiName) {
        // The name is upper-cased with the English locale, so "thumbs_up" finds THUMBS_UP whatever
        // the device locale is. An unknown name makes valueOf throw IllegalArgumentException, and
        // a null name throws NullPointerException.
        showEmoji(parent, Emoji.valueOf(emojiName.toUpperCase(Locale.ENGLISH)));
    }

    public static void showEmoji(GameObject parent, Emoji emoji) {
        EmojiEntity.show(parent, emoji);
    }

    public enum Emoji {

        HAPPY("ui-happy-emoji", 1989346484L),
        CRY("ui-cry-emoji", 1989346484L),
        ANGRY("ui-angry-emoji", 1989346484L),
        ZOMBIE("ui-zombie-emoji", 1989346484L),
        THUMBS_UP("ui-thumbs-up-emoji", 1989346484L),
        LIGHT_BOLT("ui-light-bolt-emoji", 1989346484L),
        HEART_BROKEN("ui-heartbroken-emoji", 1989346484L),
        LOVE("ui-heart-emoji", 1989346484L),
        /**
         * Every constant except PANIC shares the same sound ID.
         */
        PANIC("ui-asterisk-emoji", 3934448533L);

        private final String region;
        private final long soundID;

        public long getSoundID() {
            return soundID;
        }

        Emoji(String region, long soundID) {
            this.region = region;
            this.soundID = soundID;
        }

        public String getRegion() {
            return region + "";
        }
    }

}
