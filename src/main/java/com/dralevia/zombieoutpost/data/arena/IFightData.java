/*
 * A plain container for one player's fight-related data: profile strings, a mission level, owned
 * skins and characters, default stats, and several save-data objects. The constructor fills every
 * object field with a fresh empty instance and leaves the profile strings null. Each setter stores
 * the reference it is given, and each getter returns the stored reference, so callers share these
 * objects rather than copies. PlayerFightData builds instances of this class by calling the
 * setters and by adding directly into the sets returned by the getters.
 */
package com.dralevia.zombieoutpost.data.arena;

import com.badlogic.gdx.utils.ObjectFloatMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.dralevia.zombieoutpost.data.books.BooksSaveData;
import com.dralevia.zombieoutpost.data.drones.DronesSaveData;
import com.dralevia.zombieoutpost.data.missions.save.MilitaryGearSaveData;
import com.dralevia.zombieoutpost.data.missions.save.TacticalSaveData;
import com.dralevia.zombieoutpost.farm.data.FarmSaveData;
import com.dralevia.zombieoutpost.logic.missions.MStat;
import com.dralevia.zombieoutpost.pets.data.PetsSaveData;
import com.dralevia.zombieoutpost.specialization.data.SpecializationSaveData;

public class IFightData {
    MilitaryGearSaveData militaryGearSaveData;
    /**
     * Starts as an empty set. PlayerFightData adds skins into this instance through the getter
     * instead of replacing it with setSkinventory.
     */
    ObjectSet<String> skinventory;
    DronesSaveData dronesSaveData;
    BooksSaveData booksSaveData;
    TacticalSaveData tacticalSaveData;
    PetsSaveData petsSaveData;
    FarmSaveData farmSaveData;
    SpecializationSaveData specsSaveData;

    /**
     * Starts as an empty set and is filled the same way as skinventory, one owned character at a
     * time through the getter.
     */
    ObjectSet<String> characterInventory;

    /**
     * Starts empty. ObjectFloatMap stores primitive floats, so a read of a missing stat has to
     * supply its own default value.
     */
    ObjectFloatMap<MStat> defaultStats;


    /**
     * Stays null until setCharacter is called. The same holds for the five string fields below.
     */
    String character;

    String userId;
    String username;
    /**
     * Stays 0 unless setMissionLevel is called. PlayerFightData.generateFightData does not call
     * it.
     */
    float missionLevel;
    String avatar;
    String frame;
    String title;

    /**
     * Creating the save-data objects and collections here means their getters return non-null
     * values right after construction, before any setter runs.
     */
    public IFightData() {
        militaryGearSaveData = new MilitaryGearSaveData();
        skinventory = new ObjectSet<>();
        dronesSaveData = new DronesSaveData();
        booksSaveData = new BooksSaveData();
        tacticalSaveData = new TacticalSaveData();
        petsSaveData = new PetsSaveData();
        farmSaveData = new FarmSaveData();
        specsSaveData = new SpecializationSaveData();
        characterInventory = new ObjectSet<>();
        defaultStats = new ObjectFloatMap<>();

        // These assignments match Java's defaults for fields. They make clear that the profile
        // fields start empty.
        character = null;

        userId = null;
        username = null;
        missionLevel = 0f;
        avatar = null;
        frame = null;
        title = null;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBooksSaveData(BooksSaveData booksSaveData) {
        this.booksSaveData = booksSaveData;
    }

    public void setCharacter(String character) {
        this.character = character;
    }

    /**
     * Replaces the set with the caller's own instance instead of copying it. After this call,
     * changes made through either reference are seen by both.
     */
    public void setCharacterInventory(ObjectSet<String> characterInventory) {
        this.characterInventory = characterInventory;
    }

    public void setDefaultStats(ObjectFloatMap<MStat> defaultStats) {
        this.defaultStats = defaultStats;
    }

    public void setDronesSaveData(DronesSaveData dronesSaveData) {
        this.dronesSaveData = dronesSaveData;
    }

    public void setFarmSaveData(FarmSaveData farmSaveData) {
        this.farmSaveData = farmSaveData;
    }

    public void setFrame(String frame) {
        this.frame = frame;
    }

    public void setMilitaryGearSaveData(MilitaryGearSaveData militaryGearSaveData) {
        this.militaryGearSaveData = militaryGearSaveData;
    }

    public void setMissionLevel(float missionLevel) {
        this.missionLevel = missionLevel;
    }

    public void setPetsSaveData(PetsSaveData petsSaveData) {
        this.petsSaveData = petsSaveData;
    }

    public void setSkinventory(ObjectSet<String> skinventory) {
        this.skinventory = skinventory;
    }

    public void setSpecsSaveData(SpecializationSaveData specsSaveData) {
        this.specsSaveData = specsSaveData;
    }

    public void setTacticalSaveData(TacticalSaveData tacticalSaveData) {
        this.tacticalSaveData = tacticalSaveData;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public MilitaryGearSaveData getMilitaryGearSaveData() {
        return militaryGearSaveData;
    }

    /**
     * Returns the live set, not a copy. Adding to the result changes this object.
     */
    public ObjectSet<String> getSkinventory() {
        return skinventory;
    }

    public DronesSaveData getDronesSaveData() {
        return dronesSaveData;
    }

    public BooksSaveData getBooksSaveData() {
        return booksSaveData;
    }

    public TacticalSaveData getTacticalSaveData() {
        return tacticalSaveData;
    }

    public PetsSaveData getPetsSaveData() {
        return petsSaveData;
    }

    public FarmSaveData getFarmSaveData() {
        return farmSaveData;
    }

    public SpecializationSaveData getSpecsSaveData() {
        return specsSaveData;
    }

    public ObjectSet<String> getCharacterInventory() {
        return characterInventory;
    }

    /**
     * Returns the live map, so any stats put into it are stored on this object.
     */
    public ObjectFloatMap<MStat> getDefaultStats() {
        return defaultStats;
    }

    public String getCharacter() {
        return character;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public float getMissionLevel() {
        return missionLevel;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getFrame() {
        return frame;
    }

    public String getTitle() {
        return title;
    }
}
