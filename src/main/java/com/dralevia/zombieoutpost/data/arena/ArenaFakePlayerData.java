/*
 * Represents a simulated arena opponent built from locally held gear data rather than server
 * numbers. Points and rank come from its own PlayerMilitaryData instead of the inherited fields,
 * while power is cached in the inherited field and recomputed only on demand. generateFightData
 * packages the identity fields from generalData and the gear, pet and tactical save data into an
 * IFightData, which refreshPower then feeds to the power formula.
 */
package com.dralevia.zombieoutpost.data.arena;

import com.dralevia.zombieoutpost.data.IPlayerInfoData;
import com.dralevia.zombieoutpost.data.PlayerMilitaryData;
import com.dralevia.zombieoutpost.data.PlayerPeacefulGearData;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;

public class ArenaFakePlayerData extends ArenaPlayerData implements IPlayerInfoData {

    private final PlayerMilitaryData militaryGearData = new PlayerMilitaryData();
    private final PlayerPeacefulGearData peacefulGearData = new PlayerPeacefulGearData();

    /**
     * Rating change to show for this opponent; it is only stored here, never derived.
     */
    private int pointsChange;

    @Override
    public PlayerMilitaryData getMilitaryGearData() {
        return militaryGearData;
    }

    @Override
    public PlayerPeacefulGearData getPeacefulGearData() {
        return peacefulGearData;
    }

    public void setPointsChange(int pointsChange) {
        this.pointsChange = pointsChange;
    }

    /**
     * Both this and getRank read the gear data, so any points and rank set by the parent's load
     * are ignored.
     */
    @Override
    public int getPoints() {
        return militaryGearData.getRankPoints();
    }

    @Override
    public int getRank() {
        return militaryGearData.getRank();
    }

    /**
     * Returns the inherited cached value, which stays stale after gear changes until refreshPower
     * runs.
     */
    @Override
    public String getPower() {
        return power;
    }

    public int getPointsChange() {
        return pointsChange;
    }

    public void refreshPower() {
        power = FightBalanceFormulas.formatPower(FightBalanceFormulas.calculatePower(generateFightData()));
    }

    public IFightData generateFightData() {
        IFightData fightData = new IFightData();

        String userId = generalData.getUserId();
        String username = generalData.getUsername();
        String avatarName = generalData.getAvatarName();
        String realmName = generalData.getRealmName();
        String frameName = generalData.getFrameName();
        String characterName = generalData.getCharacterName();
        String titleName = generalData.getTitleName();

        fightData.setUserId(userId);
        fightData.setUsername(username);
        fightData.setAvatar(avatarName);
        fightData.setFrame(frameName);
        fightData.setCharacter(characterName);
        fightData.setTitle(titleName);

        for (String ownedCharacter : militaryGearData.getOwnedCharacters()) {
            fightData.getCharacterInventory().add(ownedCharacter);
        }

        fightData.setMilitaryGearSaveData(militaryGearData.getMilitaryGearSaveData());
        fightData.setPetsSaveData(militaryGearData.getPetsSaveData());
        fightData.setTacticalSaveData(militaryGearData.getTacticalSaveData());

        return fightData;
    }
}
