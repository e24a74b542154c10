/*
 * Holds one game account. The id and realm come from the basic account DTO, while the start times,
 * cycle index, calendar day and meta are filled in later by updateFrom from the extended DTO. The
 * realm id is read as dot-separated region, zone and realm parts.
 */
package com.dralevia.engine.gameauth.data;

import com.dralevia.engine.gameauth.data.dto.GameAccountDTO;
import com.dralevia.engine.gameauth.data.dto.GameAccountExtendedDTO;
import com.dralevia.engine.utils.MiscUtils;
import lombok.Getter;

@Getter
public class GameAccount {
    String gameAccountId;
    String realmId;
    long realmStartTime;
    long namespaceStartTime;
    /**
     * -1 means unknown, and hasUtbCycleIndex and hasCalendarDay test for it.
     */
    private int utbCycleIndex = -1;
    private int calendarDay = -1;

    private String latestVersionPlayed;

    GameAccountMeta meta;

    public static GameAccount from(GameAccountDTO gameAccountDTO) {
        GameAccount gameAccount = new GameAccount();

        gameAccount.gameAccountId = gameAccountDTO.getAccountId();
        gameAccount.realmId = gameAccountDTO.getRealmId();

        gameAccount.meta = new GameAccountMeta();

        return gameAccount;
    }

    public void updateFrom(GameAccountExtendedDTO gameAccountExtendedDTO) {

        // A null DTO leaves every field unchanged.
        if (gameAccountExtendedDTO == null) {
            return;
        }

        realmStartTime = gameAccountExtendedDTO.getRealmStartTime();
        namespaceStartTime = gameAccountExtendedDTO.getNamespaceStartTime();
        utbCycleIndex = gameAccountExtendedDTO.getUtbCycleIndex();
        calendarDay = gameAccountExtendedDTO.getCalendarDay();

        meta = GameAccountMeta.from(gameAccountExtendedDTO.getMeta());
    }

    public String getRegionName() {
        // For realmId "eu.z1.r3" the parts are region "eu", zone "z1" and realm "r3"; a realmId
        // with no dots gives the whole string as region, with null zone and realm.
        String[] split = realmId.split("\\.");
        if (split.length >= 1) {
            return split[0];
        } else {
            return null;
        }
    }

    public boolean hasUtbCycleIndex() {
        return utbCycleIndex != -1;
    }

    public boolean hasCalendarDay() {
        return calendarDay != -1;
    }

    public String getZoneName() {
        String[] split = realmId.split("\\.");
        if (split.length >= 2) {
            return split[1];
        } else {
            return null;
        }
    }

    public String getRealmName() {
        String[] split = realmId.split("\\.");
        if (split.length >= 3) {
            return split[2];
        } else {
            return null;
        }
    }

    /**
     * Built from the region and zone names with a dot between them, for example "eu.z1" for the
     * realmId above.
     */
    public String getZoneId() {
        return MiscUtils.append(getRegionName(), ".", getZoneName()).toString();
    }
}
