/*
 * Builds the context used to inspect a player by merging the identity shown in the player-info
 * dialog over a fallback IFightData. createInspectionContext guards against null inputs and wraps
 * the merged data. createInspectionFightData fills a fresh IFightData from two sources. Gear,
 * book, drone, tactical, pet, farm and spec save data, inventories and default stats all come from
 * the fallback. Character, ids, name, avatar, frame, title and mission level prefer the dialog
 * values.
 */
package com.dralevia.zombieoutpost.ui.dialogs.playerinfo;

import com.dralevia.zombieoutpost.data.arena.IFightData;

public final class PlayerInspectionContextUtils {

    private PlayerInspectionContextUtils() {
    }

    public static PlayerInspectionContext createInspectionContext(IPlayerInfoDialogData playerInfoDialogData,
                                                                  IFightData fallbackFightData) {
        // Either input missing yields null rather than a context, so callers must handle a null
        // result.
        if (playerInfoDialogData == null || fallbackFightData == null) {
            return null;
        }

        return new PlayerInspectionContext(createInspectionFightData(playerInfoDialogData, fallbackFightData));
    }

    private static IFightData createInspectionFightData(IPlayerInfoDialogData playerInfoDialogData,
                                                        IFightData fallbackFightData) {
        IFightData inspectionData = new IFightData();
        inspectionData.setMilitaryGearSaveData(fallbackFightData.getMilitaryGearSaveData());
        inspectionData.setBooksSaveData(fallbackFightData.getBooksSaveData());
        inspectionData.setDronesSaveData(fallbackFightData.getDronesSaveData());
        inspectionData.setTacticalSaveData(fallbackFightData.getTacticalSaveData());
        inspectionData.setPetsSaveData(fallbackFightData.getPetsSaveData());
        inspectionData.setFarmSaveData(fallbackFightData.getFarmSaveData());
        inspectionData.setSpecsSaveData(fallbackFightData.getSpecsSaveData());

        // Entries are added into the new object's own collections instead of assigning the
        // fallback's collection objects.
        inspectionData.getSkinventory().addAll(fallbackFightData.getSkinventory());
        inspectionData.getCharacterInventory().addAll(fallbackFightData.getCharacterInventory());
        inspectionData.getDefaultStats().putAll(fallbackFightData.getDefaultStats());

        inspectionData.setCharacter(resolveIdentityValue(playerInfoDialogData.getCharacter(), fallbackFightData.getCharacter()));
        inspectionData.setUserId(resolveIdentityValue(playerInfoDialogData.getUserId(), fallbackFightData.getUserId()));
        inspectionData.setUsername(resolveIdentityValue(playerInfoDialogData.getUsername(), fallbackFightData.getUsername()));
        // A mission level of zero or below counts as absent: dialog 0 with fallback 12 gives 12,
        // while dialog 7 gives 7.
        inspectionData.setMissionLevel(playerInfoDialogData.getMissionLevel() > 0
                ? playerInfoDialogData.getMissionLevel()
                : fallbackFightData.getMissionLevel());
        inspectionData.setAvatar(resolveIdentityValue(playerInfoDialogData.getAvatarName(), fallbackFightData.getAvatar()));
        inspectionData.setFrame(resolveIdentityValue(playerInfoDialogData.getFrameName(), fallbackFightData.getFrame()));
        inspectionData.setTitle(resolveIdentityValue(playerInfoDialogData.getTitleName(), fallbackFightData.getTitle()));

        return inspectionData;
    }

    /**
     * Null and empty dialog strings both defer to the fallback, which is returned as is even when
     * it is also null; "abc" over "xyz" gives "abc", "" over "xyz" gives "xyz".
     */
    private static String resolveIdentityValue(String dialogValue, String fallbackValue) {
        if (dialogValue != null && !dialogValue.isEmpty()) {
            return dialogValue;
        }

        return fallbackValue;
    }
}
