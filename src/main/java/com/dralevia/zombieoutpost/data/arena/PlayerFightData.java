/*
 * Holds a player's general profile data and military data, both loaded from one JSON value.
 * generateFightData turns the two into an IFightData. Profile strings are copied field by field,
 * and owned skins and characters are added into the new object's own sets. The save-data objects
 * are handed over by reference, so the result shares them with this model's military data.
 */
package com.dralevia.zombieoutpost.data.arena;

import com.badlogic.gdx.utils.JsonValue;
import com.dralevia.engine.network.ADataModel;
import com.dralevia.zombieoutpost.data.PlayerGeneralData;
import com.dralevia.zombieoutpost.data.PlayerMilitaryData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayerFightData extends ADataModel {

    private static final Logger log = LoggerFactory.getLogger(PlayerFightData.class);

    /**
     * Both fields start as fresh instances, so load, reset and generateFightData work even if the
     * setters are never called.
     */
    private PlayerGeneralData generalData = new PlayerGeneralData();
    private PlayerMilitaryData militaryGearData = new PlayerMilitaryData();

    public void setGeneralData(PlayerGeneralData generalData) {
        this.generalData = generalData;
    }

    public void setMilitaryGearData(PlayerMilitaryData militaryGearData) {
        this.militaryGearData = militaryGearData;
    }

    public PlayerGeneralData getGeneralData() {
        return generalData;
    }

    public PlayerMilitaryData getMilitaryGearData() {
        return militaryGearData;
    }

    /**
     * Builds a new IFightData on every call. The mission level and default stats are not set here,
     * so they keep their constructor values of 0 and an empty map.
     */
    public IFightData generateFightData() {
        IFightData iFightData = new IFightData();

        String userId = generalData.getUserId();

        String username = generalData.getUsername();

        String avatar = generalData.getAvatarName();
        String frame = generalData.getFrameName();

        String character = generalData.getCharacterName();

        String title = generalData.getTitleName();

        // Copies the skins into the set IFightData created itself, so later changes to that set do
        // not touch the military data's collection.
        iFightData.getSkinventory().addAll(militaryGearData.getOwnedSkins());

        iFightData.setUserId(userId);
        iFightData.setUsername(username);
        iFightData.setAvatar(avatar);
        iFightData.setFrame(frame);
        iFightData.setCharacter(character);
        iFightData.setTitle(title);


        // Characters are added one by one into IFightData's own set. ObjectSet keeps a single copy
        // of any duplicate name.
        for (String ownedCharacter : militaryGearData.getOwnedCharacters()) {
            iFightData.getCharacterInventory().add(ownedCharacter);
        }

        // These seven setters store the same objects militaryGearData holds. Changing them on
        // either side shows on the other.
        iFightData.setFarmSaveData(militaryGearData.getFarmSaveData());
        iFightData.setMilitaryGearSaveData(militaryGearData.getMilitaryGearSaveData());
        iFightData.setBooksSaveData(militaryGearData.getBooksSaveData());
        iFightData.setDronesSaveData(militaryGearData.getDronesSaveData());
        iFightData.setSpecsSaveData(militaryGearData.getSpecializationSaveData());
        iFightData.setPetsSaveData(militaryGearData.getPetsSaveData());
        iFightData.setTacticalSaveData(militaryGearData.getTacticalSaveData());

        return iFightData;
    }

    @Override
    public void load(JsonValue dataValue) {
        // Both sub-models get the whole JSON value, not separate child nodes.
        generalData.load(dataValue);
        militaryGearData.load(dataValue);
    }

    @Override
    public void reset() {
        // The base state is cleared first, then each sub-model is reset in place. The objects are
        // kept, not replaced.
        super.reset();
        generalData.reset();
        militaryGearData.reset();
    }
}
