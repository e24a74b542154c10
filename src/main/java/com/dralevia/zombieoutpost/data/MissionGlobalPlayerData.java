/*
 * Serializable player profile for missions: the chosen character, avatar, frame, title and current
 * league, written to and read from libGDX JSON under explicit keys. Unlocked characters are not
 * stored here; they are fetched from the saved missions data. A deprecated nested type still reads
 * a legacy "characterData" block when a save has one. write emits only the five profile keys.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.OrderedSet;
import com.dralevia.engine.api.API;

import lombok.Getter;
import lombok.Setter;

@Setter
@Getter
public class MissionGlobalPlayerData implements Json.Serializable {

    private String character = "mason";

    private String avatar = "mason_avatar";

    private String frame = "basic_frame";

    private String title;

    private int currentLeague;


    @Deprecated
    private CharactersJson charactersJson = new CharactersJson();

    /**
     * Reads through SaveData on each call, not from charactersJson.
     */
    public OrderedSet<String> getUnlockedCharacters() {
        return API.get(SaveData.class).get().getMissionsData().getUnlockedCharacters();
    }


    @Deprecated
    @Getter
    public static class CharactersJson implements Json.Serializable {
        private final OrderedSet<String> unlockedCharacters = new OrderedSet<>();

        @Override
        public void write(Json json) {
            // Writes the set as an array under "unlocked" in insertion order, which is the shape
            // read expects.
            json.writeArrayStart("unlocked");
            for (String unlockedCharacter : this.unlockedCharacters) {
                json.writeValue(unlockedCharacter);
            }
            json.writeArrayEnd();
        }

        @Override
        public void read(Json json, JsonValue jsonData) {
            // Cleared before reading so a reused instance holds only the parsed entries. A missing
            // or non-array "unlocked" value leaves the set empty.
            unlockedCharacters.clear();
            JsonValue jsonValue = jsonData.get("unlocked");

            if(jsonValue != null && jsonValue.isArray()) {
                for (JsonValue characterEntry : jsonValue) {
                    unlockedCharacters.add(characterEntry.asString());
                }
            }
        }
    }

    @Override
    public void write(Json json) {
        json.writeValue("characterString", this.character);
        json.writeValue("avatarString", this.avatar);
        json.writeValue("frameString", this.frame);
        json.writeValue("titleString", this.title);
        json.writeValue("currentLeague", this.currentLeague);
    }

    @Override
    public void read(Json json, JsonValue jsonData) {
        this.character = jsonData.getString("characterString", "mason");
        this.avatar = jsonData.getString("avatarString", "mason_avatar");
        this.frame = jsonData.getString("frameString", "basic_frame");
        this.title = jsonData.getString("titleString", null);
        // A save without this key yields -1, whereas a freshly constructed instance starts at 0.
        this.currentLeague = jsonData.getInt("currentLeague", -1);

        // legacy character data is still read when present
        if(jsonData.has("characterData")) {
            this.charactersJson = json.readValue(CharactersJson.class, jsonData.get("characterData"));
        }else {
            // Without legacy data, an empty holder replaces any previous one.
            this.charactersJson = new CharactersJson();
        }
    }
}
