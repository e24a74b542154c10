/*
 * Turns leaderboard data into pooled row view models sorted by ascending rank: either player
 * entries from a fight-trade realm or clan entries. It also keeps a lookup map by rank and a
 * separate own-row model for the local player or clan. Each rebuild first resets and frees every
 * row from the previous build, so rows taken from the getters must not be kept across rebuilds.
 * currentRank holds the own row's rank, or -1 when no own row was built.
 */
package com.dralevia.zombieoutpost.leaderboard.viewmodels;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.gameauth.data.UniversalAccount;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.PlayerGeneralData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.leaderboard.data.ClanLeaderboardData;
import com.dralevia.zombieoutpost.leaderboard.data.ClanLeaderboardEntryData;
import com.dralevia.zombieoutpost.leaderboard.data.FightTradeRealmLeaderboardData;
import com.dralevia.zombieoutpost.leaderboard.data.RealmLeaderboardPlayerData;

public class RealmLeaderboardViewModel {
    /**
     * -1 means no own row; reset restores it and only the own-row builders change it.
     */
    public int currentRank = -1;

    private final Array<RealmLeaderboardRowViewModel<?>> rowViewModels      = new Array<>();
    /**
     * On duplicate ranks the later row replaces the earlier one here, while both stay in
     * rowViewModels.
     */
    private final IntMap<RealmLeaderboardRowViewModel<?>> rowViewModelsByRank = new IntMap<>();
    /**
     * Never part of rowViewModels or the rank map, so reset frees it on its own.
     */
    private RealmLeaderboardRowViewModel<?> ownRowViewModel;

    public int getCurrentRank() {
        return currentRank;
    }

    public Array<RealmLeaderboardRowViewModel<?>> getRowViewModels() {
        return rowViewModels;
    }

    public RealmLeaderboardRowViewModel<?> getOwnRowViewModel() {
        return ownRowViewModel;
    }

    public RealmLeaderboardRowViewModel<?> getRowByRank(int rank) {
        return rowViewModelsByRank.get(rank);
    }

    /**
     * Returns an empty string, not null, when there is no account or the account has no namespace
     * id.
     */
    public String getNamespaceId() {
        SaveData saveData = API.get(SaveData.class);
        UniversalAccount account = saveData.getUniversalAccount();

        if (account == null) {
            return "";
        }

        String namespaceId = account.getNamespaceId();
        return namespaceId != null ? namespaceId : "";
    }

    // =========================================================================
    // Rebuild methods
    // =========================================================================

    public void rebuild(FightTradeRealmLeaderboardData leaderboardData) {
        // Reset runs before the null check, so a null argument leaves an empty leaderboard.
        reset();

        if (leaderboardData == null) {
            return;
        }

        IntMap<RealmLeaderboardPlayerData> playersData = leaderboardData.getPlayersData();
        for (IntMap.Entry<RealmLeaderboardPlayerData> entry : playersData) {
            RealmLeaderboardPlayerData playerData = entry.value;
            if (playerData == null) {
                continue;
            }

            int rank = playerData.getRank();
            PlayerGeneralData generalData = playerData.getPlayerGeneralData();
            // A row without general data or username gets an empty name, and its payload stays
            // null when general data is missing.
            String displayName = "";
            if (generalData != null) {
                String username = generalData.getUsername();
                displayName = (username != null) ? username : "";
            }

            RealmLeaderboardRowViewModel<PlayerGeneralData> viewModel = obtainRowViewModel();
            viewModel.applyData(generalData, rank, playerData.getProgress(), displayName);

            rowViewModels.add(viewModel);
            rowViewModelsByRank.put(rank, viewModel);
        }

        // The own row is built only when the own entry has a non-empty user id or username; it is
        // not added to the list, so the sort below never moves it.
        if (hasOwnRowData(leaderboardData)) {
            buildFightTradeOwnRowViewModel(leaderboardData);
        }

        rowViewModels.sort((a, b) -> Integer.compare(a.getRank(), b.getRank()));
    }

    public void rebuild(ClanLeaderboardData leaderboardData) {
        reset();

        if (leaderboardData == null) {
            return;
        }

        IntMap<ClanLeaderboardEntryData> clansData = leaderboardData.getClansData();
        // Entries arrive in map order, so the list stays unordered until the sort at the end.
        for (IntMap.Entry<ClanLeaderboardEntryData> entry : clansData) {
            ClanLeaderboardEntryData clanEntryData = entry.value;
            if (clanEntryData == null) {
                continue;
            }

            String title = clanEntryData.getClanData().getTitle();
            String power = clanEntryData.getClanData().getPower();

            RealmLeaderboardRowViewModel<ClanLeaderboardEntryData> viewModel = obtainRowViewModel();
            // Clan power goes in the progress slot, and a missing title becomes an empty name.
            viewModel.applyData(clanEntryData, clanEntryData.getRank(), power, title != null ? title : "");

            rowViewModels.add(viewModel);
            rowViewModelsByRank.put(clanEntryData.getRank(), viewModel);
        }

        // Ranks 1 to 3 are filled before sorting, so any rows added there end up in rank order.
        applyTopClansData(leaderboardData, 1);
        applyTopClansData(leaderboardData, 2);
        applyTopClansData(leaderboardData, 3);
        rowViewModels.sort((a, b) -> Integer.compare(a.getRank(), b.getRank()));

        buildClanOwnRowViewModel(leaderboardData);
    }

    /**
     * Keeps a named row already at this rank; otherwise takes the top-clans entry for it and
     * rewrites the existing row or adds a new pooled one. Example: a page holding ranks 4 to 20
     * gets three extra rows from the calls for 1, 2 and 3.
     */
    private void applyTopClansData(ClanLeaderboardData clanLeaderboardData, int rank) {
        @SuppressWarnings("unchecked")
        RealmLeaderboardRowViewModel<ClanLeaderboardEntryData> viewModel =
                (RealmLeaderboardRowViewModel<ClanLeaderboardEntryData>) rowViewModelsByRank.get(rank);
        if (viewModel != null && viewModel.getDisplayName() != null) {
            return;
        }

        ClanLeaderboardEntryData topClanData = clanLeaderboardData.getTopClansData().get(rank);
        if (topClanData == null) {
            return;
        }

        String title = topClanData.getClanData().getTitle();
        String power = topClanData.getClanData().getPower();
        String displayName = title != null ? title : "";

        if (viewModel != null) {
            viewModel.applyData(topClanData, topClanData.getRank(), power, displayName);
            return;
        }

        RealmLeaderboardRowViewModel<ClanLeaderboardEntryData> newViewModel = obtainRowViewModel();
        newViewModel.applyData(topClanData, topClanData.getRank(), power, displayName);
        rowViewModels.add(newViewModel);
        // Stored under the entry's own rank, which need not equal the rank argument used for the
        // lookup.
        rowViewModelsByRank.put(topClanData.getRank(), newViewModel);
    }

    private void buildClanOwnRowViewModel(ClanLeaderboardData leaderboardData) {
        ClanLeaderboardEntryData ownData = leaderboardData.getOwnData();
        // A rank of zero or below counts as unranked, so there is no own row and currentRank stays
        // -1.
        if (ownData == null || ownData.getRank() <= 0) {
            return;
        }

        String title = ownData.getClanData().getTitle();
        String power = ownData.getClanData().getPower();

        RealmLeaderboardRowViewModel<ClanLeaderboardEntryData> viewModel = obtainRowViewModel();
        viewModel.applyData(ownData, ownData.getRank(), power, title != null ? title : "");

        ownRowViewModel = viewModel;
        currentRank = ownData.getRank();
    }

    private void buildFightTradeOwnRowViewModel(FightTradeRealmLeaderboardData leaderboardData) {
        RealmLeaderboardPlayerData ownData = leaderboardData.getOwnData();
        // Only missing data stops the build; the rank is used as given.
        if (ownData == null || ownData.getPlayerGeneralData() == null) {
            return;
        }

        int rank = ownData.getRank();
        PlayerGeneralData generalData = ownData.getPlayerGeneralData();
        String username = generalData.getUsername();

        RealmLeaderboardRowViewModel<PlayerGeneralData> viewModel = obtainRowViewModel();
        viewModel.applyData(generalData, rank, ownData.getProgress(), username != null ? username : "");

        ownRowViewModel = viewModel;
        currentRank = rank;
    }

    private boolean hasOwnRowData(FightTradeRealmLeaderboardData leaderboardData) {
        if (leaderboardData.getOwnData() == null || leaderboardData.getOwnData().getPlayerGeneralData() == null) {
            return false;
        }

        PlayerGeneralData generalData = leaderboardData.getOwnData().getPlayerGeneralData();
        String userId = generalData.getUserId();
        // A non-empty user id is enough; otherwise a non-empty username is required.
        if (userId != null && !userId.isEmpty()) {
            return true;
        }

        String username = generalData.getUsername();
        return username != null && !username.isEmpty();
    }

    // =========================================================================
    // Internal helpers
    // =========================================================================

    @SuppressWarnings("unchecked")
    private <T> RealmLeaderboardRowViewModel<T> obtainRowViewModel() {
        // The pool is keyed by the raw class, so rows of every payload type share it, and the cast
        // to the caller's T is unchecked.
        return Pooling.DATA_POOL.obtain(RealmLeaderboardRowViewModel.class);
    }

    private void reset() {
        currentRank = -1;
        // Each row is cleared before it is freed, so pooled instances hold no stale data.
        for (RealmLeaderboardRowViewModel<?> vm : rowViewModels) {
            vm.reset();
            Pooling.DATA_POOL.free(vm);
        }
        rowViewModels.clear();
        rowViewModelsByRank.clear();
        if (ownRowViewModel != null) {
            ownRowViewModel.reset();
            Pooling.DATA_POOL.free(ownRowViewModel);
            ownRowViewModel = null;
        }
    }
}
