/*
 * Fills a ClanVsClanInfoWidget.Data from a clan-war state response. populate resets the data and
 * then fills the own side, using the response's self clan when there is one and otherwise the
 * locally held own clan from ClansManager. It stops there when there is no response or no active
 * war. Otherwise it also sets the day, the progress points, the opponent side, the own-side MVP
 * click and both MVP players. Along the way, server fields are mapped to game-data ids for tiers
 * and flag parts, and namespaces are shortened by formatNamespaceName.
 */
package com.dralevia.zombieoutpost.clanwar;

import com.dralevia.zombieoutpost.clans.ClanData;
import com.dralevia.zombieoutpost.clans.ClanFlagData;
import com.dralevia.zombieoutpost.clans.ClanTierData;
import com.dralevia.zombieoutpost.clans.ClansManager;
import com.dralevia.zombieoutpost.clans.pages.war.ClanVsClanInfoWidget;
import com.dralevia.zombieoutpost.communication.ChatUserInfoModel;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.ui.dialogs.playerinfo.PlayerInfoDialog;
import com.dralevia.zombieoutpost.ui.dialogs.playerinfo.PlayerInfoDialogOpener;

public class ClanVsClanInfoDataProvider {

    public void populate(ClanVsClanInfoWidget.Data data, ClanWarStateResponseData stateResponse) {
        if (data == null) {
            return;
        }
        // Resetting first ensures that values from an earlier state do not survive when the new
        // response leaves a field out.
        data.reset();

        // The own side is filled even when there is no war, so the widget can still show the
        // player's clan.
        applyOwnClanInfo(data, stateResponse == null ? null : stateResponse.getSelfClan());

        if (stateResponse == null || !stateResponse.isHasWar()) {
            return;
        }

        Integer day = stateResponse.getDay();
        // A missing day is stored as 0.
        data.setDay(day == null ? 0 : day);

        applyWarProgressData(stateResponse, data);
        applyOpponentClanInfo(stateResponse.getEnemyClan(), data);
        // The own MVP click opens the ranking for the self side. The opponent click is set later,
        // and only when the opponent MVP has an account id.
        data.getOwn().setOnMvpClick(() -> ClansManager.showClanWarContributionRankingDialog(ClanWarClient.SIDE_SELF));
        applyMvpData(stateResponse.getMvp(), data);
    }

    private void applyOwnClanInfo(ClanVsClanInfoWidget.Data data, ClanWarEnemyClanData enemyClan) {
        // The server's copy of the self clan takes priority over the locally cached clan data.
        if (enemyClan != null) {
            applyWarClanInfo(enemyClan, data.getOwn());
            return;
        }

        ClansManager clansManager = ClansManager.get();
        ClanData ownClanData = clansManager == null ? null : clansManager.getOwnClanData();
        if (ownClanData == null) {
            return;
        }

        ClanVsClanInfoWidget.Data.ClanSideData ownSideData = data.getOwn();
        ownSideData.setClanId(ownClanData.getClanId());
        ownSideData.setClanName(ownClanData.getTitle());
        ownSideData.setNamespaceId(formatNamespaceName(ownClanData.getNamespaceId()));

        ClanTierData tier = ownClanData.getTier();
        // A clan without a tier leaves a null tier id, and the tier widget then shows nothing.
        ownSideData.setClanTierId(tier == null ? null : tier.getId());

        ClanFlagData ownFlag = ownClanData.getClanFlagData();
        // The flag is copied only when the own clan has one; otherwise the side's flag object is
        // left as it is.
        if (ownFlag != null) {
            ClanFlagData sideFlag = ownSideData.getClanFlagData();
            sideFlag.setFrom(ownFlag);
        }
    }

    private void applyWarProgressData(ClanWarStateResponseData stateResponse, ClanVsClanInfoWidget.Data data) {
        // Today's quest points take priority and overall clan points are the fallback. When both
        // are null, progress keeps its reset values.
        ClanWarPointsPairData progressSource = stateResponse.getTodayQuestPoints() != null
                ? stateResponse.getTodayQuestPoints()
                : stateResponse.getClanPoints();
        if (progressSource == null) {
            return;
        }

        data.getWarProgressData().setSelfProgress(progressSource.getSelf());
        data.getWarProgressData().setOpponentProgress(progressSource.getOpponent());
    }

    private void applyOpponentClanInfo(ClanWarEnemyClanData opponentClan, ClanVsClanInfoWidget.Data data) {
        if (opponentClan == null) {
            return;
        }

        applyWarClanInfo(opponentClan, data.getOpponent());
    }

    private void applyWarClanInfo(ClanWarEnemyClanData sourceClan, ClanVsClanInfoWidget.Data.ClanSideData targetClanData) {
        targetClanData.setClanId(sourceClan.getId());
        targetClanData.setNamespaceId(formatNamespaceName(sourceClan.getNamespace()));
        targetClanData.setClanTierId(resolveTierId(sourceClan.getTierValue()));

        ClanWarEnemyClanInfoData clanInfo = sourceClan.getClanInfo();
        // Without clan info, the id, namespace and tier are still set, but the name and flag are
        // left as they were.
        if (clanInfo == null) {
            return;
        }

        targetClanData.setClanName(clanInfo.getName());

        ClanFlagData targetFlagData = targetClanData.getClanFlagData();
        // The server's banner colour, icon and icon colour are each turned into a flag id through
        // the clans game data.
        targetFlagData.setFlag(GameData.get().getClansGameData().resolveFlagBackgroundIdOrDefault(clanInfo.getBannerColor()));
        targetFlagData.setIcon(GameData.get().getClansGameData().resolveFlagIconIdOrDefault(clanInfo.getIcon()));
        targetFlagData.setIconColor(GameData.get().getClansGameData().resolveFlagIconColorIdOrDefault(clanInfo.getIconColor()));
    }

    /**
     * Drops everything up to and including the second dot; values with fewer than two dots,
     * or nothing after the second dot, are returned unchanged.
     */
    public static String formatNamespaceName(String value) {
        // Null input, or input that is only whitespace, returns null instead of the value.
        // Whitespace around other inputs is kept, because trim is used only for this check.
        if (value == null || value.trim().isEmpty()) {
            return null;
        }

        int firstDot = value.indexOf('.');
        if (firstDot < 0) {
            return value;
        }

        int treeStart = firstDot + 1;
        int secondDot = value.indexOf('.', treeStart);
        if (secondDot < 0 || secondDot + 1 >= value.length()) {
            return value;
        }

        // For example, "a.b.c.d" gives "c.d", while "a.b" and "a.b." come back unchanged because
        // nothing follows a second dot.
        return value.substring(secondDot + 1);
    }

    private String resolveTierId(Float tierValue) {
        if (tierValue == null) {
            return null;
        }

        // Fractional values are floored before lookup, so 2.7 becomes "2" and -0.5 becomes "-1".
        int byTierValue = (int) Math.floor(tierValue);
        return GameData.get().getClansGameData().resolveTierIdOrLowest(String.valueOf(byTierValue));
    }

    private void applyMvpData(ClanWarMvpData mvpData, ClanVsClanInfoWidget.Data data) {
        if (mvpData == null) {
            return;
        }

        ClanWarMvpEntryData opponentMvpData = mvpData.getOpponent();
        // Both MVP players are reset inside applyMvpEntryData, so a side whose entry is missing
        // ends up blank.
        applyMvpEntryData(mvpData.getSelf(), data.getOwn().getMvpData().getPlayer());
        applyMvpEntryData(opponentMvpData, data.getOpponent().getMvpData().getPlayer());
        // Only the opponent side gets a player-info click here. The own side keeps the ranking
        // click set in populate.
        applyOpponentMvpClick(opponentMvpData, data.getOpponent());
    }

    private void applyOpponentMvpClick(ClanWarMvpEntryData entryData, ClanVsClanInfoWidget.Data.ClanSideData targetSideData) {
        if (entryData == null) {
            return;
        }

        ClanWarShortInfoData playerInfo = entryData.getPlayerShortInfo();
        if (playerInfo == null) {
            return;
        }

        String globalUserId = playerInfo.getGameAccountId();
        // A missing or empty account id leaves the opponent click handler unset.
        if (globalUserId == null || globalUserId.isEmpty()) {
            return;
        }

        targetSideData.setOnMvpClick(() -> {
            PlayerInfoDialogOpener.show(
                    globalUserId,
                    PlayerInfoDialog.InitialTab.FIGHT,
                    true
            );
        });
    }

    private void applyMvpEntryData(ClanWarMvpEntryData sourceData, ChatUserInfoModel targetData) {
        // The reset comes before the null check, so a missing entry clears the previous player
        // instead of keeping it.
        targetData.reset();
        if (sourceData == null) {
            return;
        }

        applyShortInfoToChatUser(sourceData.getPlayerShortInfo(), targetData);
    }

    private void applyShortInfoToChatUser(ClanWarShortInfoData shortInfo, ChatUserInfoModel target) {
        if (shortInfo == null) {
            return;
        }

        target.setGlobalUserId(shortInfo.getGameAccountId());
        // A null username becomes empty text; the other fields are copied exactly as received.
        target.setUserName(shortInfo.getUsername() == null ? "" : shortInfo.getUsername());
        target.setIcon(shortInfo.getAvatarString());
        target.setFrame(shortInfo.getFrameString());
        target.setTitle(shortInfo.getTitleString());
        target.setVip(shortInfo.isVip());

        // The mission level is preferred, then the global level, then 0. Level 0 counts as valid,
        // so a mission level of -1 with a global level of 12 gives 12.
        if (shortInfo.getMissionLevel() >= 0) {
            target.setLevel(shortInfo.getMissionLevel());
        } else if (shortInfo.getGlobalLevel() >= 0) {
            target.setLevel(shortInfo.getGlobalLevel());
        } else {
            target.setLevel(0);
        }
    }
}
