/*
 * Caches each game account's profile metadata (global level, title, frame, avatar), parsed from
 * that account's stored JSON, and rewrites the current account's JSON on a level-up or on a title,
 * avatar or frame change. The static methods reach the instance registered with API, so that
 * instance must exist before they run. An update copies fresh values from the save data into the
 * cached object, serialises them, stores the string on the account meta and saves.
 */
package com.dralevia.zombieoutpost.data;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.gameauth.data.GameAccountMeta;
import com.dralevia.engine.gameauth.data.UniversalAccount;
import com.dralevia.zombieoutpost.events.LevelUpEvent;
import com.dralevia.zombieoutpost.events.missions.PlayerAvatarChangedEvent;
import com.dralevia.zombieoutpost.events.missions.PlayerFrameChangedEvent;
import com.dralevia.zombieoutpost.events.missions.PlayerTitleChangedEvent;
import lombok.Getter;

public class GameAccountMetaManager implements EventListener {

    private static final JsonReader jsonReader = new JsonReader();
    /**
     * Keyed by game account id; entries are created on first lookup and never removed here, so
     * later lookups return the same object that updates mutate.
     */
    private final ObjectMap<String, IOGameAccountMeta> gameAccountMetaMap = new ObjectMap<>();

    public GameAccountMetaManager() {
        // Registering here is what routes the four annotated handlers below to this instance.
        API.get(EventModule.class).registerEventListener(this);
    }

    @EventHandler
    public void onLevelUp(LevelUpEvent event) {
        updateCurrentAccountMeta();
    }

    @EventHandler
    public void onTitleChanged(PlayerTitleChangedEvent event) {
        updateCurrentAccountMeta();
    }

    @EventHandler
    public void onAvatarChanged(PlayerAvatarChangedEvent event) {
        updateCurrentAccountMeta();
    }

    @EventHandler
    public void onFrameChanged(PlayerFrameChangedEvent event) {
        updateCurrentAccountMeta();
    }

    public static IOGameAccountMeta getIOGameAccountMeta(String gameAccountId) {
        GameAccountMetaManager gameAccountMetaManager = API.get(GameAccountMetaManager.class);
        ObjectMap<String, IOGameAccountMeta> gameAccountMetaMap = gameAccountMetaManager.gameAccountMetaMap;

        // On a cache miss the stored JSON is parsed once; missing or empty JSON becomes "{}", so
        // every field takes its default.
        if(!gameAccountMetaMap.containsKey(gameAccountId)) {
            SaveData saveData = API.get(SaveData.class);
            String jsonMeta = saveData.getUniversalAccount().findCurrentGameAccount(gameAccountId).getMeta().getJsonMeta();
            if(jsonMeta == null || jsonMeta.isEmpty()) jsonMeta = "{}";

            JsonValue jsonValue = jsonReader.parse(jsonMeta);
            IOGameAccountMeta meta = new IOGameAccountMeta(jsonValue);
            gameAccountMetaMap.put(gameAccountId, meta);
        }

        return gameAccountMetaMap.get(gameAccountId);
    }

    public static void updateCurrentAccountMeta() {
        SaveData saveData = API.get(SaveData.class);
        UniversalAccount universalAccount = saveData.getUniversalAccount();
        String currentGameAccountId = universalAccount.getCurrentGameAccountId();
        GameAccountMeta meta = universalAccount.findCurrentGameAccount(currentGameAccountId).getMeta();

        IOGameAccountMeta currentMeta = getIOGameAccountMeta(currentGameAccountId);
        // The cached object is refreshed first, so the JSON written below and later lookups hold
        // the same values.
        currentMeta.setFrom(saveData);

        Json json = new Json();
        json.setOutputType(JsonWriter.OutputType.json);
        // No type name and plain JSON output give a bare object with the four keys and no class
        // field.
        json.setTypeName(null);

        ObjectMap<String, Object> map = new ObjectMap<>();
        map.put("globalLevel", currentMeta.getGlobalLevel());
        map.put("title", currentMeta.getTitle());
        map.put("frame", currentMeta.getFrame());
        map.put("avatar", currentMeta.getAvatar());

        String str = json.toJson(map);

        meta.setJsonMeta(str);

        // Each triggering event therefore causes a full save.
        saveData.save();
    }

    /**
     * Lombok generates getters only, so values change only through setFrom.
     */
    @Getter
    public static class IOGameAccountMeta {
        // Define meta fields to expose per account
        private int globalLevel;
        private String title;
        private String frame;
        private String avatar;

        public IOGameAccountMeta(JsonValue value) {
            // Defaults apply per key, so partial JSON keeps whatever keys it has.
            globalLevel = value.getInt("globalLevel", 0);
            title = value.getString("title", "");
            frame = value.getString("frame", /* Basic frame default */"basic_frame");
            avatar = value.getString("avatar", /* Mason default */"mason_avatar");
        }

        public void setFrom(SaveData saveData) {
            PlayerData playerData = saveData.get();
            MissionGlobalPlayerData missionGlobalPlayerData = playerData.getMissionsData().getMissionGlobalPlayerData();

            // Values come from the loaded save data, not from the account id this object is cached
            // under; the only caller here uses the current account's entry.
            this.globalLevel = playerData.globalLevel;
            this.title = missionGlobalPlayerData.getTitle();
            this.frame = missionGlobalPlayerData.getFrame();
            this.avatar = missionGlobalPlayerData.getAvatar();
        }
    }
}
