/*
 * Keeps the player's own clan state and drives the clan UI from it. The constructor registers with
 * the event module and the chat socket system, and own-clan data is then requested from the clan
 * client on game start, on feature activation and after membership changes, while socket member
 * events are merged into the cached clan in place. Every full load goes through applyMyClanData,
 * which replaces the pooled ownClanData and then resyncs clan-war state, member count, pending
 * join requests and the clan chat room before refreshing any open clan page, info dialog and chat
 * tab. The myClanLoaded flag is cleared before a reload and set when a result is applied, and join
 * controls in the info dialog are offered only while it is set and no clan is held. Static entry
 * points open the create, rename, flag, announcement, list, info and clan-war dialogs and wire
 * each dialog's listener back to private request methods, whose result handlers close dialogs,
 * show a connection-issue dialog or trigger a reload.
 */
package com.dralevia.zombieoutpost.clans;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.FeatureActivatedEvent;
import com.dralevia.engine.events.list.GameStartEvent;
import com.dralevia.engine.logic.tutorial.AbstractFeature;
import com.dralevia.engine.logic.tutorial.TutorialFeatureManager;
import com.dralevia.engine.network.StatusDataModel;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.audio.AudioManager;
import com.dralevia.zombieoutpost.clans.dialogs.attack.ChooseOpponentDialog;
import com.dralevia.zombieoutpost.clans.dialogs.battlelog.ClanBattleLogDialog;
import com.dralevia.zombieoutpost.clans.dialogs.change.ClanFlagChangeDialog;
import com.dralevia.zombieoutpost.clans.dialogs.change.ClanMakeAnnouncementDialog;
import com.dralevia.zombieoutpost.clans.dialogs.change.ClanRenameDialog;
import com.dralevia.zombieoutpost.clans.dialogs.create.ClanCreateDialog;
import com.dralevia.zombieoutpost.clans.dialogs.info.ClanInfoDialog;
import com.dralevia.zombieoutpost.clans.dialogs.info.ClanInfoDialogData;
import com.dralevia.zombieoutpost.clans.dialogs.info.ClanInfoWidgetData;
import com.dralevia.zombieoutpost.clans.dialogs.list.ClanListDialogData;
import com.dralevia.zombieoutpost.clans.dialogs.list.ClanListRowWidgetData;
import com.dralevia.zombieoutpost.clans.dialogs.list.ClansListDialog;
import com.dralevia.zombieoutpost.clans.dialogs.profile.ClanPlayerProfileDialog;
import com.dralevia.zombieoutpost.clans.dialogs.rewards.ClanRewardsDialog;
import com.dralevia.zombieoutpost.clans.dialogs.rewards.ClanTierRewardsDialog;
import com.dralevia.zombieoutpost.clans.dialogs.tiers.ClanTiersInfoDialog;
import com.dralevia.zombieoutpost.clans.dialogs.war.results.ClanWarDayActionsDialog;
import com.dralevia.zombieoutpost.clans.dialogs.war.results.ClanWarDayActionsDialogData;
import com.dralevia.zombieoutpost.clans.dialogs.war.results.ClanWarResultsDialog;
import com.dralevia.zombieoutpost.clans.dialogs.war.results.ClanWarResultsDialogData;
import com.dralevia.zombieoutpost.clans.dialogs.war.teamcomposition.ClanTeamCompositionController;
import com.dralevia.zombieoutpost.clans.dialogs.weekly.ranking.ClanRankingDialog;
import com.dralevia.zombieoutpost.clans.dialogs.weekly.ranking.ClanRankingDialogData;
import com.dralevia.zombieoutpost.clans.dialogs.weekly.ranking.ClanRankingInfoContent;
import com.dralevia.zombieoutpost.clans.pages.OwnClanPage;
import com.dralevia.zombieoutpost.clanwar.ClanWarEnemyClanData;
import com.dralevia.zombieoutpost.clanwar.ClanWarManager;
import com.dralevia.zombieoutpost.clanwar.ClanWarStateResponseData;
import com.dralevia.zombieoutpost.clanwar.ClanWarTeamBrawlFightManager;
import com.dralevia.zombieoutpost.communication.system.events.ISockCommListener;
import com.dralevia.zombieoutpost.communication.system.events.SockEventHandler;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.ChatAuthedEvent;
import com.dralevia.zombieoutpost.events.ChatPrimaryRoomKickedEvent;
import com.dralevia.zombieoutpost.events.ClanListUpdatedEvent;
import com.dralevia.zombieoutpost.events.ClanWarDataUpdatedEvent;
import com.dralevia.zombieoutpost.events.OwnClanDataUpdatedEvent;
import com.dralevia.zombieoutpost.events.sock.GuildMembershipChangeType;
import com.dralevia.zombieoutpost.events.sock.SockGuildJoinRequestApplied;
import com.dralevia.zombieoutpost.events.sock.SockGuildJoinRequestApproved;
import com.dralevia.zombieoutpost.events.sock.SockGuildJoinRequestCanceled;
import com.dralevia.zombieoutpost.events.sock.SockGuildJoinRequestRejected;
import com.dralevia.zombieoutpost.events.sock.SockGuildJoined;
import com.dralevia.zombieoutpost.events.sock.SockGuildKicked;
import com.dralevia.zombieoutpost.events.sock.SockGuildLeft;
import com.dralevia.zombieoutpost.events.sock.SockGuildRoleChanged;
import com.dralevia.zombieoutpost.events.sock.SockGuildUpdated;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.guild.ClanTotalBrawlSystem;
import com.dralevia.zombieoutpost.logic.notification.providers.ChatClanTabNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.tutorial.features.ClansFeature;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.communication.ChatDialog;
import com.dralevia.zombieoutpost.ui.communication.ChatManager;
import com.dralevia.zombieoutpost.ui.communication.rooms.ChatRoomType;
import com.dralevia.zombieoutpost.ui.dialogs.InfoDialog;
import com.dralevia.zombieoutpost.ui.dialogs.playerinfo.PlayerInfoDialog;
import com.dralevia.zombieoutpost.ui.dialogs.playerinfo.PlayerInfoDialogOpener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClansManager implements EventListener, ISockCommListener {

    private static final Logger log = LoggerFactory.getLogger(ClansManager.class);

    /**
     * Window within which a second membership info dialog of the same change type is suppressed by
     * showMembershipChangeInfo.
     */
    private static final long MEMBERSHIP_INFO_DEBOUNCE_MILLIS = 1500L;

    /**
     * One query object reused for every clan list request. Search text and the joinable filter
     * both reset its offset to 0, and showClansListDialog resets the whole query before the list
     * opens.
     */
    private final ClanListQuery currentClanListQuery = new ClanListQuery();
    /**
     * Single shared instance handed out by getClanInfoDialogData; populateClanInfoDialogData
     * empties and refills whatever instance it is given.
     */
    private final ClanInfoDialogData clanInfoDialogData = new ClanInfoDialogData();

    private ClansRoleManager clansRoleManager = new ClansRoleManager();
    private ClanApplicationsManager clanApplicationsManager = new ClanApplicationsManager();
    private ClanTeamCompositionController clanTeamCompositionController = new ClanTeamCompositionController();
    /**
     * Set just before a create request is sent and cleared on every path of
     * handleClanCreateResult, so extra create clicks are dropped while one request is outstanding.
     */
    private boolean creationInFlight;
    /**
     * True once a my-clan result has been applied, and cleared before each reload.
     * shouldUseJoinableClanInfoDialog reads it, so join controls are not offered while own
     * membership is still unknown.
     */
    private boolean myClanLoaded;
    /**
     * Time and type of the last membership info dialog shown; together they drive the debounce in
     * showMembershipChangeInfo.
     */
    private long lastMembershipInfoMillis;
    private GuildMembershipChangeType lastMembershipInfoType;

    public ClansRoleManager getClansRoleManager () {
        return clansRoleManager;
    }

    public ClanApplicationsManager getClanApplicationsManager () {
        return clanApplicationsManager;
    }

    public ClanTeamCompositionController getClanTeamCompositionController() {
        return clanTeamCompositionController;
    }

    /**
     * Pooled cached copy of own clan, with null meaning no clan. populateOnwClanData refills the
     * same instance and frees it to the pool when clearing, so a reference held across a clear
     * points at a pooled object that may be reused.
     */
    private ClanData ownClanData;

    public ClanData getOwnClanData() {
        return ownClanData;
    }

    public ClansManager () {
        API.get(EventModule.class).registerEventListener(this);
        API.get(ChatManager.class).getSockCommSystem().register(this);
    }

    /**
     * Service lookup through API; every static entry point below reaches the instance this way.
     */
    public static ClansManager get () {
        return API.get(ClansManager.class);
    }

    /**
     * Opens a profile for a clan member. The current account instead gets the player info dialog
     * on its FIGHT tab. Any other id must belong to a member of the cached own clan, otherwise
     * nothing opens. Null or empty ids, missing save data or account, and a missing dialog all
     * return silently.
     */
    public static void showClanPlayerProfileDialog (String gameAccountId) {
        if (gameAccountId == null || gameAccountId.isEmpty()) {
            return;
        }

        SaveData saveData = API.get(SaveData.class);
        if (saveData == null || saveData.getCurrentGameAccount() == null) {
            return;
        }

        String currentAccountId = saveData.getCurrentGameAccount().getGameAccountId();
        if (currentAccountId != null && currentAccountId.equals(gameAccountId)) {
            PlayerInfoDialogOpener.show(gameAccountId, PlayerInfoDialog.InitialTab.FIGHT, true);
            return;
        }

        ClansManager clansManager = ClansManager.get();
        // Profiles of players outside own clan are not opened, and nothing opens at all while no
        // clan is cached.
        if (clansManager.getOwnClanData() == null || clansManager.getClanMemberDataByUserId(gameAccountId) == null) {
            return;
        }

        ClanPlayerProfileDialog dialog = DialogManager.get(ClanPlayerProfileDialog.class);
        if (dialog == null) {
            return;
        }
        dialog.setData(gameAccountId);
        DialogManager.show(dialog);
    }

    /**
     * Linear scan of the cached members comparing user ids, returning the first match. Returns
     * null when no clan is cached or the id is null or empty.
     */
    public ClanMemberData getClanMemberDataByUserId (String userId) {
        if (ownClanData == null || userId == null || userId.isEmpty()) {
            return null;
        }

        for (ClanMemberData memberData : ownClanData.getMembers()) {
            if (userId.equals(memberData.getUserId())) {
                return memberData;
            }
        }
        return null;
    }

    /**
     * Counts members whose role id equals roleId; members with a null role are skipped. Returns 0
     * with no clan or a blank role id, e.g. two officers among ten members give 2 for the officer
     * role id.
     */
    public int getClanRoleMemberCount(String roleId) {
        if (ownClanData == null || roleId == null || roleId.isEmpty()) {
            return 0;
        }

        int count = 0;
        for (ClanMemberData memberData : ownClanData.getMembers()) {
            ClanRole role = memberData.getRole();
            if (role != null && roleId.equals(role.getRoleId())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Whether a clan is cached; during a pending reload this still reflects the previous result.
     */
    public boolean hasClan () {
        return ownClanData != null;
    }

    /**
     * Looks up the current game account in the cached member list and returns null when not in a
     * clan. Save data and a current game account are read without null checks here.
     */
    public ClanMemberData getOwnPlayerData () {
        SaveData saveData = API.get(SaveData.class);
        String currentAccountId = saveData.getCurrentGameAccount().getGameAccountId();
        return getClanMemberDataByUserId(currentAccountId);
    }

    /**
     * On start, own clan is loaded only if the clans tutorial feature is already active; otherwise
     * onFeatureActivated performs the first load.
     */
    @EventHandler
    public void onGameStarted (GameStartEvent event) {
        requestMyClanDataIfClansFeatureActive();
    }

    @EventHandler
    public void onFeatureActivated (FeatureActivatedEvent event) {
        // Activations of other features are ignored.
        if (event == null || !(event.getFeature() instanceof ClansFeature)) {
            return;
        }
        requestMyClanData(null);
    }

    /**
     * Chat authentication is the retry point for the clan room join that syncClanChatRoom skips
     * while the socket is not connected.
     */
    @EventHandler
    public void onChatAuthed (ChatAuthedEvent event) {
        syncClanChatRoom();
    }

    @EventHandler
    public void onChatPrimaryRoomKicked (ChatPrimaryRoomKickedEvent event) {
        // Kicks from other primary room types are not clan related and are ignored.
        if (event.getRoomType() != ChatRoomType.CLAN) {
            return;
        }

        // Kicked from the clan chat room: reload own clan data.
        myClanLoaded = false;
        requestMyClanData(null);
    }

    /**
     * Keeps the cached tier consistent with war state whenever clan-war data changes.
     */
    @EventHandler
    public void onClanWarDataUpdated (ClanWarDataUpdatedEvent event) {
        syncOwnClanTierFromWarState();
    }

    /**
     * Copies the tier that war state reports for own clan into ownClanData. Any missing link in
     * the chain (no clan, manager, state, self clan or resolvable tier) returns without change.
     * The event fires only when the tier id differs: with cached tier id silver and war state
     * resolving to gold, the tier is set and one OwnClanDataUpdatedEvent fires; a second war
     * update still resolving to gold stops at the id check.
     */
    private void syncOwnClanTierFromWarState () {
        if (ownClanData == null) {
            return;
        }

        ClanWarManager clanWarManager = API.get(ClanWarManager.class);
        if (clanWarManager == null) {
            return;
        }

        ClanWarStateResponseData stateData = clanWarManager.getStateData();
        if (stateData == null) {
            return;
        }

        ClanWarEnemyClanData selfClan = stateData.getSelfClan();
        if (selfClan == null) {
            return;
        }

        // The war state's numeric tier value is mapped through clan game data to a tier entry; a
        // value that resolves to nothing leaves the cached tier untouched.
        ClanTierData warTier = GameData.get().getClansGameData().resolveTierDataForTierValue(selfClan.getTierValue());
        if (warTier == null) {
            return;
        }

        // A null cached tier always counts as different, so the war tier is written.
        ClanTierData currentTier = ownClanData.getTier();
        if (currentTier != null && warTier.getId().equals(currentTier.getId())) {
            return;
        }

        ownClanData.setTier(warTier);
        OwnClanDataUpdatedEvent.fire(ownClanData);
    }

    /**
     * Both flags are captured before handling because handling can start a reload or change
     * ownClanData.
     */
    @SockEventHandler
    public void onClanJoined (SockGuildJoined event) {
        if (!validateClanMembershipEvent(event, GuildMembershipChangeType.JOINED)) {
            return;
        }

        boolean hadExistingClan = isCurrentClanMembershipEvent();
        String gameAccountId = event.getGameAccountId();
        boolean targetsOwnPlayer = isCurrentPlayerMembershipEvent(gameAccountId);

        log.info("Got a clan socket event {}", GuildMembershipChangeType.JOINED);
        handleClanMemberJoined(gameAccountId, event.isApproved(), event.getClanMemberData(), hadExistingClan, targetsOwnPlayer);

        // The info dialog is refreshed only when the event concerns the current player.
        if (targetsOwnPlayer) {
            refreshClanInfoDialogIfShowing();
        }
    }

    /**
     * Records an application in the applications manager. When the applicant is the current
     * player, an open info dialog is refreshed so it reloads its current guild.
     */
    @SockEventHandler
    public void onClanJoinRequestApplied (SockGuildJoinRequestApplied event) {
        if (event == null || event.getGameAccountId() == null || event.getGameAccountId().isEmpty()) {
            return;
        }

        log.info("Got a clan join request socket event applied");
        clanApplicationsManager.onJoinRequestApplied(event.getGameAccountId());
        if (isCurrentPlayerMembershipEvent(event.getGameAccountId())) {
            refreshClanInfoDialogIfShowing();
        }
    }

    /**
     * Removes the application from the applications manager; an open info dialog is refreshed only
     * for the current player's own cancel.
     */
    @SockEventHandler
    public void onClanJoinRequestCanceled (SockGuildJoinRequestCanceled event) {
        if (event == null || event.getGameAccountId() == null || event.getGameAccountId().isEmpty()) {
            return;
        }

        log.info("Got a clan join request socket event canceled");
        clanApplicationsManager.onJoinRequestCanceled(event.getGameAccountId());
        if (isCurrentPlayerMembershipEvent(event.getGameAccountId())) {
            refreshClanInfoDialogIfShowing();
        }
    }

    /**
     * Rejections arrive as a batch of account ids. The applications manager gets the whole batch,
     * and the info dialog is refreshed once if any id is the current player's, after which the
     * loop stops.
     */
    @SockEventHandler
    public void onClanJoinRequestRejected (SockGuildJoinRequestRejected event) {
        if (event == null || event.getGameAccountIds().size == 0) {
            return;
        }

        log.info("Got a clan join request socket event rejected");
        clanApplicationsManager.onJoinRequestsRejected(event.getGameAccountIds());
        for (int i = 0; i < event.getGameAccountIds().size; i++) {
            if (isCurrentPlayerMembershipEvent(event.getGameAccountIds().get(i))) {
                refreshClanInfoDialogIfShowing();
                break;
            }
        }
    }

    /**
     * Approval of the current player's own request means they are now a member, so own clan is
     * reloaded and, once applied, the clan list is swapped for the own clan page and the info
     * dialog refreshed. Approvals for other players only update the applications manager.
     */
    @SockEventHandler
    public void onClanJoinRequestApproved (SockGuildJoinRequestApproved event) {
        if (event == null || event.getGameAccountId() == null || event.getGameAccountId().isEmpty()) {
            return;
        }

        log.info("Got a clan join request socket event approved");
        clanApplicationsManager.onJoinRequestApproved(event.getGameAccountId());
        if (!isCurrentPlayerMembershipEvent(event.getGameAccountId())) {
            return;
        }

        // Cleared so join controls are not offered while the reload is pending.
        myClanLoaded = false;
        requestMyClanData(() -> {
            transitionFromClanListToOwnClanIfVisible();
            refreshClanInfoDialogIfShowing();
        });
    }

    /**
     * Role change handling is shared through handleClanRoleMutation, which captures the membership
     * flags before applying it.
     */
    @SockEventHandler
    public void onClanRoleChanged (SockGuildRoleChanged event) {
        if (!validateClanMembershipEvent(event, GuildMembershipChangeType.ROLECHANGE)) {
            return;
        }

        handleClanRoleMutation(event.getGameAccountId(), event.getRoleId(), GuildMembershipChangeType.ROLECHANGE);
    }

    /**
     * Kick and leave share handleClanMemberRemoved; only a kick of the current player shows an
     * info dialog.
     */
    @SockEventHandler
    public void onClanKicked (SockGuildKicked event) {
        if (!validateClanMembershipEvent(event, GuildMembershipChangeType.KICKED)) {
            return;
        }

        boolean hadExistingClan = isCurrentClanMembershipEvent();
        String gameAccountId = event.getGameAccountId();
        boolean targetsOwnPlayer = isCurrentPlayerMembershipEvent(gameAccountId);
        log.info("Got a clan socket event {}", GuildMembershipChangeType.KICKED);
        handleClanMemberRemoved(gameAccountId, GuildMembershipChangeType.KICKED, hadExistingClan, targetsOwnPlayer);

        if (targetsOwnPlayer) {
            refreshClanInfoDialogIfShowing();
        }
    }

    /**
     * Same flow as a kick, but without the info dialog for the current player.
     */
    @SockEventHandler
    public void onClanLeft (SockGuildLeft event) {
        if (!validateClanMembershipEvent(event, GuildMembershipChangeType.LEFT)) {
            return;
        }

        boolean hadExistingClan = isCurrentClanMembershipEvent();
        String gameAccountId = event.getGameAccountId();
        boolean targetsOwnPlayer = isCurrentPlayerMembershipEvent(gameAccountId);
        log.info("Got a clan socket event {}", GuildMembershipChangeType.LEFT);
        handleClanMemberRemoved(gameAccountId, GuildMembershipChangeType.LEFT, hadExistingClan, targetsOwnPlayer);

        if (targetsOwnPlayer) {
            refreshClanInfoDialogIfShowing();
        }
    }

    /**
     * Applies server-side settings changes to the cached clan and then refreshes the info dialog.
     */
    @SockEventHandler
    public void onClanUpdated (SockGuildUpdated event) {
        if (!validateClanMembershipEvent(event, null)) {
            return;
        }
        // Settings updates need a cached clan to write into.
        if (!isCurrentClanMembershipEvent()) {
            // Clan update while not in a clan: ignore.
            return;
        }

        log.info("Got a clan socket event updated");
        applyClanSettingsUpdate(event);
        refreshClanInfoDialogIfShowing();
    }

    /**
     * Entry point for the clan button. Own clan is always reloaded first, and openClanFlow then
     * routes on the fresh data.
     */
    public static void onClanButtonClick () {
        ClansManager manager = ClansManager.get();
        manager.requestMyClanData(manager::openClanFlow);
    }

    /**
     * Routing step: with a cached clan it posts a global audio event and opens the own clan page,
     * otherwise it opens the clan list dialog.
     */
    private void openClanFlow () {
        if (ownClanData != null) {
            AudioManager.controller().postGlobalEvent(7474382L);
            PageManager.show(OwnClanPage.class);
            return;
        }
        showClansListDialog();
    }

    /**
     * Loads own clan from the server, applies it, then runs the optional callback after the apply.
     * Without a ClanClient it behaves as if the player has no clan. The callback's response goes
     * straight to applyMyClanData, so a null response clears the cached clan.
     */
    public void requestMyClanData (Runnable callback) {
        ClanClient clanClient = API.get(ClanClient.class);
        if (clanClient == null) {
            myClanLoaded = true;
            applyMyClanData(null);
            if (callback != null) {
                callback.run();
            }
            return;
        }

        clanClient.requestMyClan((response, failed) -> {
            // Set before applyMyClanData, so any shouldUseJoinableClanInfoDialog check reached
            // during the apply or the callback sees the load as finished.
            myClanLoaded = true;
            applyMyClanData(response);
            if (callback != null) {
                callback.run();
            }
        });
    }

    /**
     * Sends the shared query. A missing client, a failed call or a null response each fire
     * ClanListUpdatedEvent with null; a success fires it with freshly built list data.
     */
    private void requestClanList () {
        ClanClient clanClient = API.get(ClanClient.class);
        if (clanClient == null) {
            ClanListUpdatedEvent.fire(null);
            return;
        }
        clanClient.requestClanList(currentClanListQuery, (response, failed) -> {
            if (failed || response == null) {
                ClanListUpdatedEvent.fire(null);
                return;
            }

            ClanListDialogData data = createClanDialogData(response);
            ClanListUpdatedEvent.fire(data);
        });
    }

    /**
     * Builds pooled list data with one row per non-null summary, in the order the server returned
     * them.
     */
    private static ClanListDialogData createClanDialogData (ClanListResponseData response) {
        ClanListDialogData data = Pooling.DATA_POOL.obtain(ClanListDialogData.class);
        for (ClanSummaryData entry : response.getClans()) {
            if (entry == null) {
                continue;
            }

            data.addRowWidgetData(createClanRow(entry));
        }
        return data;
    }

    /**
     * The member cap comes from game config, not from the summary, so every row uses the same cap.
     */
    private static ClanListRowWidgetData createClanRow (ClanSummaryData entry) {
        ClanListRowWidgetData row = Pooling.DATA_POOL.obtain(ClanListRowWidgetData.class);
        row.setClanId(entry.getClanId());
        int maxMembers = getClanMaxMemberCount();
        row.setClanFlagData(entry.getClanFlagData());
        row.setTitle(entry.getName());
        row.setCurrentMemberCount(entry.getCurrentMembersCount());
        row.setMaxMemberCount(maxMembers);
        row.setPower(entry.getPower());
        row.setTier(entry.getTier() == null ? null : entry.getTier().getId());
        applyClanRowPrimaryActionState(row, entry, maxMembers);
        return row;
    }

    /**
     * Chooses the row's primary button. APPLIED wins over everything, then MAX when the clan is
     * full, otherwise a click handler that sends a join request plus a JOIN or APPLY label chosen
     * by the clan's auto-approve flag. With a cap of 30, a clan at 30 members that the player has
     * not applied to gets MAX and no handler; at 29 members with auto-approve off it gets APPLY.
     */
    private static void applyClanRowPrimaryActionState (ClanListRowWidgetData row, ClanSummaryData entry, int maxMembers) {
        if (entry.isApplied()) {
            row.setPrimaryButtonType(ClanListRowWidgetData.PrimaryButtonType.APPLIED);
            row.setOnPrimaryClick(null);
            return;
        }
        if (entry.getCurrentMembersCount() >= maxMembers) {
            row.setPrimaryButtonType(ClanListRowWidgetData.PrimaryButtonType.MAX);
            row.setOnPrimaryClick(null);
            return;
        }

        row.setOnPrimaryClick(() -> requestJoinClan(entry.getClanId()));
        if (entry.isAutoApprove()) {
            row.setPrimaryButtonType(ClanListRowWidgetData.PrimaryButtonType.JOIN);
        } else {
            row.setPrimaryButtonType(ClanListRowWidgetData.PrimaryButtonType.APPLY);
        }
    }

    /**
     * Sends a join or application for the clan. The clan id is passed through to
     * handleClanApplyResult so the list row can be marked as applied. Nothing is sent without a
     * client.
     */
    private static void requestJoinClan (String clanId) {
        ClanClient clanClient = API.get(ClanClient.class);
        if (clanClient == null) {
            return;
        }

        clanClient.requestJoinClan(clanId, (response, failed) -> handleClanApplyResult(clanId, response, failed));
    }

    /**
     * The dialog is shown first and then given its create listener; nothing is wired if showing
     * returned null.
     */
    public static void showCreateClanDialog () {
        ClanCreateDialog dialog = DialogManager.show(ClanCreateDialog.class);
        if (dialog == null) {
            return;
        }
        dialog.setCreateClanRequestListener(ClansManager::requestCreateClan);
    }

    /**
     * Prefills the rename dialog with own clan data and routes its confirm to requestRenameClan.
     */
    public static void showRenameClanDialog () {
        ClanRenameDialog dialog = DialogManager.get(ClanRenameDialog.class);
        if (dialog == null) {
            return;
        }
        dialog.setCurrentClanData(ClansManager.get().getOwnClanData());
        dialog.setRenameClanRequestListener(ClansManager::requestRenameClan);
        dialog.show();
    }

    /**
     * Prefills with the current announcement, or null when no clan is cached.
     */
    public static void showMakeAnnouncementDialog () {
        ClanMakeAnnouncementDialog dialog = DialogManager.get(ClanMakeAnnouncementDialog.class);
        if (dialog == null) {
            return;
        }
        ClanData ownClanData = ClansManager.get().getOwnClanData();
        dialog.setCurrentAnnouncement(ownClanData == null ? null : ownClanData.getAnnouncement());
        dialog.setClanAnnouncementRequestListener(ClansManager::requestMakeAnnouncement);
        dialog.show();
    }

    /**
     * Shows the info dialog and loads the given guild into it; null or empty ids are ignored.
     */
    public static void showGuildInfo (String guildId) {
        if (guildId == null || guildId.isEmpty()) {
            return;
        }

        ClanInfoDialog dialog = DialogManager.show(ClanInfoDialog.class);
        dialog.setData(guildId);
    }

    /**
     * Returns the single shared instance, not a copy.
     */
    public static ClanInfoDialogData getClanInfoDialogData () {
        return ClansManager.get().clanInfoDialogData;
    }

    /**
     * Decides first whether join controls apply to this clan, then fills the data.
     */
    public static void populateClanInfoDialogData (ClanInfoDialogData data, ClanData clanData, String clanId) {
        boolean joinable = shouldUseJoinableClanInfoDialog(clanId, clanData);
        setClanInfoDialogData(data, clanData, joinable);
    }

    /**
     * For own clan, prefers the cached tier, which syncOwnClanTierFromWarState keeps in step with
     * war state, over the tier in the info payload, falling back to the payload when the cached
     * tier is null. Other clans, or any case with a null id, use the payload tier.
     */
    private static ClanTierData resolveDisplayTier (ClanData clanData) {
        ClanData ownClan = get().getOwnClanData();
        if (ownClan == null) {
            return clanData.getTier();
        }
        String ownId = ownClan.getClanId();
        String infoId = clanData.getClanId();
        if (ownId != null && infoId != null && ownId.equals(infoId)) {
            ClanTierData ownTier = ownClan.getTier();
            return ownTier == null ? clanData.getTier() : ownTier;
        }
        return clanData.getTier();
    }

    /**
     * Reloads the info dialog's current guild, but only when the dialog exists, is shown and has a
     * non-empty guild id; existence is checked before the dialog is fetched.
     */
    private static void refreshClanInfoDialogIfShowing () {
        if (!DialogManager.dialogExists(ClanInfoDialog.class)) {
            return;
        }
        ClanInfoDialog dialog = DialogManager.get(ClanInfoDialog.class);
        if (dialog == null || !dialog.isShown()) {
            return;
        }
        String guildId = dialog.getCurrentGuildId();
        if (guildId == null || guildId.isEmpty()) {
            return;
        }
        dialog.setData(guildId);
    }

    /**
     * Join controls are offered only when own clan has finished loading, the player has no clan,
     * and the target clan is in the same namespace as the player's universal account. Any null or
     * empty id, missing clan data or missing account gives false. A clanless player in namespace
     * eu viewing an eu clan gets true; the same view while a reload is pending, with myClanLoaded
     * false, gets false.
     */
    private static boolean shouldUseJoinableClanInfoDialog (String guildId, ClanData clanData) {
        ClansManager clansManager = get();
        if (guildId == null || guildId.isEmpty() || clanData == null || clansManager == null || !clansManager.myClanLoaded || clansManager.hasClan()) {
            return false;
        }

        SaveData saveData = API.get(SaveData.class);
        if (saveData == null || saveData.getUniversalAccount() == null) {
            return false;
        }

        String currentNamespaceId = saveData.getUniversalAccount().getNamespaceId();
        String clanNamespaceId = clanData.getNamespaceId();
        if (currentNamespaceId == null || currentNamespaceId.isEmpty() || clanNamespaceId == null || clanNamespaceId.isEmpty()) {
            return false;
        }

        return currentNamespaceId.equals(clanNamespaceId);
    }

    /**
     * Empties the data first so buttons, handlers and member rows from a previously shown clan do
     * not carry over, then fills summary fields, the optional join button, the flag and the member
     * rows.
     */
    private static void setClanInfoDialogData (ClanInfoDialogData data, ClanData clanData, boolean joinableTarget) {
        data.setEmpty();
        if (clanData == null) {
            return;
        }

        ClanInfoWidgetData clanInfoWidgetData = data.getClanInfoWidgetData();
        Array<ClanMemberData> members = clanData.getMembers();
        int maxMembers = ClansManager.getClanMaxMemberCount();
        // The shown member count is the size of the member list, not a stored count field.
        int currentMemberCount = members.size;

        clanInfoWidgetData.setClanName(clanData.getTitle());
        clanInfoWidgetData.setPower(clanData.getPower());
        clanInfoWidgetData.setTier(resolveDisplayTier(clanData));
        clanInfoWidgetData.setMaxMemberCount(maxMembers);
        clanInfoWidgetData.setCurrentMemberCount(currentMemberCount);
        clanInfoWidgetData.setSlogan(clanData.getSlogan());
        clanInfoWidgetData.setClanTagData(clanData.getClanTagData());
        clanInfoWidgetData.setNamespaceId(clanData.getNamespaceId());

        String clanId = clanData.getClanId();
        // Join state follows the same order as applyClanRowPrimaryActionState: APPLIED, then MAX
        // when full, otherwise a join handler with JOIN or APPLY. Non-joinable targets or a blank
        // clan id leave the button as setEmpty left it.
        if (joinableTarget && clanId != null && !clanId.isEmpty()) {
            if (clanData.isApplied()) {
                data.setPrimaryButtonType(ClanListRowWidgetData.PrimaryButtonType.APPLIED);
            } else if (currentMemberCount >= maxMembers) {
                data.setPrimaryButtonType(ClanListRowWidgetData.PrimaryButtonType.MAX);
            } else {
                data.setOnJoinClick(() -> requestJoinClan(clanId));
                data.setPrimaryButtonType(clanData.isAutoApprove() ? ClanListRowWidgetData.PrimaryButtonType.JOIN : ClanListRowWidgetData.PrimaryButtonType.APPLY);
            }
        }

        // A new flag object is always set, filled via setFrom only when the clan has a flag, so
        // the widget gets a non-null flag even for a clan without one.
        ClanFlagData clanFlagData = new ClanFlagData();
        ClanFlagData sourceFlagData = clanData.getClanFlagData();
        if (sourceFlagData != null) {
            clanFlagData.setFrom(sourceFlagData);
        }
        clanInfoWidgetData.setClanFlagData(clanFlagData);

        // Each member row is a pooled ClanMemberData filled via setFrom rather than the clan's own
        // member object.
        for (ClanMemberData member : members) {
            ClanMemberData memberData = Pooling.DATA_POOL.obtain(ClanMemberData.class);
            memberData.setFrom(member);
            data.addRowWidgetData(memberData);
        }
    }

    /**
     * Opens the flag editor with own clan's current flag and routes confirm to requestFlagChange;
     * returns when the flag data or dialog is null.
     */
    public static void showFlagChangeDialog () {
        ClansManager clansManager = API.get(ClansManager.class);
        ClanData ownClanData = clansManager.getOwnClanData();
        ClanFlagData clanFlagData = ownClanData.getClanFlagData();
        if (clanFlagData == null) {
            return;
        }

        ClanFlagChangeDialog dialog = DialogManager.get(ClanFlagChangeDialog.class);
        if(dialog == null) {
            return;
        }

        dialog.setData(clanFlagData);
        dialog.setClanFlagChangeRequestListener(ClansManager::requestFlagChange);
        dialog.show();
    }

    /**
     * Asks the server to place the player into a clan of its choosing; the result goes to
     * handleClanJoinResult. Nothing is sent without a client.
     */
    public static void requestAutoJoinClan () {
        ClanClient clanClient = API.get(ClanClient.class);
        if (clanClient == null) {
            return;
        }

        clanClient.requestAutoJoinClan(ClansManager::handleClanJoinResult);
    }

    /**
     * Picks one random background, icon and icon color from clan config. Since a flag needs all
     * three, any empty list logs an error and returns null.
     */
    public static ClanFlagData generateFlagData () {
        Array<ClanFlagOptionData> flagBackgrounds = GameData.get().getClansGameData().getFlagBackgrounds();
        Array<ClanFlagIconOptionData> flagIcons = GameData.get().getClansGameData().getFlagIcons();
        Array<ClanFlagIconColorOptionData> flagColors = GameData.get().getClansGameData().getFlagIconColors();

        if (flagBackgrounds.size == 0 || flagIcons.size == 0 || flagColors.size == 0) {
            log.error("requestCreateClan failed because clan flag options were empty");
            return null;
        }

        ClanFlagOptionData selectedFlag = flagBackgrounds.random();
        ClanFlagIconOptionData selectedIcon = flagIcons.random();
        ClanFlagIconColorOptionData selectedIconColor = flagColors.random();

        ClanFlagData clanFlagData = new ClanFlagData();
        clanFlagData.setFlag(selectedFlag.getId());
        clanFlagData.setIcon(selectedIcon.getId());
        clanFlagData.setIconColor(selectedIconColor.getId());
        return clanFlagData;
    }

    /**
     * Guards, in order: a create already in flight, no client, no save data, no configured cost,
     * or a cost the player cannot afford. Any of these drops the request silently. The cost is
     * only checked here; it is charged in handleClanCreateResult once the server confirms.
     */
    private static void requestCreateClan (String clanName, String clanTag, Color tagColor, ClanFlagData flagData, boolean autoApprove) {
        ClansManager manager = ClansManager.get();
        if (manager.creationInFlight) {
            return;
        }

        ClanClient clanClient = API.get(ClanClient.class);
        if (clanClient == null) {
            return;
        }

        SaveData saveData = API.get(SaveData.class);
        Cost<ICurrency> clanCreateCost = GameData.get().getClansGameData().getClanCreateCost();
        if (saveData == null || clanCreateCost == null || !saveData.canAfford(clanCreateCost)) {
            return;
        }

        // The request carries the name, auto-approve flag and a meta block with flag, icon, icon
        // color, tag and tag color.
        CreateClanRequestModel requestModel = Pooling.DATA_POOL.obtain(CreateClanRequestModel.class);
        ClanMetaData meta = new ClanMetaData();
        meta.setFlag(flagData.getFlag());
        meta.setIcon(flagData.getIcon());
        meta.setIconColor(flagData.getIconColor());
        meta.setTag(clanTag);
        meta.setColor(tagColor);
        requestModel.setName(clanName);
        requestModel.setMeta(meta);
        requestModel.setAutoApprove(autoApprove);

        // Marked in flight only after every guard passes, so a dropped request never blocks later
        // attempts.
        manager.creationInFlight = true;
        clanClient.requestCreateClan(requestModel, ClansManager::handleClanCreateResult);
    }

    /**
     * Rename keeps own clan's current flag, icon and icon color and changes only name, tag and tag
     * color. Returns without sending when no clan is cached or any flag part is null or empty.
     */
    private static void requestRenameClan (String clanName, String clanTag, Color tagColor) {
        ClanData ownClanData = get().getOwnClanData();
        if (ownClanData == null) {
            return;
        }

        ClanFlagData clanFlagData = ownClanData.getClanFlagData();
        if (clanFlagData.getFlag() == null || clanFlagData.getFlag().isEmpty() ||
            clanFlagData.getIcon() == null || clanFlagData.getIcon().isEmpty() ||
            clanFlagData.getIconColor() == null || clanFlagData.getIconColor().isEmpty()) {
            return;
        }

        UpdateClanRequestModel requestModel = Pooling.DATA_POOL.obtain(UpdateClanRequestModel.class);
        ClanMetaData meta = new ClanMetaData();
        meta.setTag(clanTag);
        meta.setColor(tagColor);
        meta.setFlag(clanFlagData.getFlag());
        meta.setIcon(clanFlagData.getIcon());
        meta.setIconColor(clanFlagData.getIconColor());
        requestModel.setName(clanName);
        requestModel.setMeta(meta);
        requestOwnClanUpdate(requestModel);
    }

    /**
     * Attack listener for the opponent dialog, returning whether a fight request was started. A
     * missing war manager or no permitted team brawl fight shows the war tickets toast on the
     * pressed button; blank ids and a missing fight manager just return false.
     */
    private static boolean requestPlayersFight (String playerId, Actor sourceButton) {
        if (playerId == null || playerId.isEmpty()) {
            return false;
        }

        ClanWarManager clanWarManager = API.get(ClanWarManager.class);
        if (clanWarManager == null || !clanWarManager.canStartTeamBrawlFight()) {
            showNotEnoughWarTicketsToast(sourceButton);
            return false;
        }

        ClanWarTeamBrawlFightManager fightManager = API.get(ClanWarTeamBrawlFightManager.class);
        if (fightManager == null) {
            return false;
        }

        return fightManager.requestFight(playerId);
    }

    /**
     * The toast needs an anchor actor, so a null button shows nothing.
     */
    private static void showNotEnoughWarTicketsToast (Actor sourceButton) {
        if (sourceButton == null) {
            return;
        }

        ToastSystem.getInstance()
            .showToast(sourceButton, I18NKeys.NOT_ENOUGH_WAR_TICKETS.getKey(), GameFont.BOLD_24);
    }

    /**
     * Sends the new announcement text; the result goes to handleSetAnnouncementResult. Nothing is
     * sent without a client.
     */
    private static void requestMakeAnnouncement (String announcement) {
        ClanClient clanClient = API.get(ClanClient.class);
        if (clanClient == null) {
            return;
        }

        SetClanAnnouncementRequestModel requestModel = Pooling.DATA_POOL.obtain(SetClanAnnouncementRequestModel.class);
        requestModel.setAnnouncements(announcement);
        clanClient.requestSetAnnouncement(requestModel, ClansManager::handleSetAnnouncementResult);
    }

    /**
     * Sends only meta: the new flag, icon and icon color together with own clan's current tag and
     * tag color. No name is set on the request. Blank flag parts or no cached clan drop it.
     */
    private static void requestFlagChange(ClanFlagData changedData){
        if (changedData == null || changedData.getFlag() == null || changedData.getFlag().isEmpty() || changedData.getIcon() == null ||
            changedData.getIcon().isEmpty() || changedData.getIconColor() == null || changedData.getIconColor().isEmpty()) {
            return;
        }

        ClanData ownClanData = get().getOwnClanData();
        if (ownClanData == null) {
            return;
        }

        UpdateClanRequestModel requestModel = Pooling.DATA_POOL.obtain(UpdateClanRequestModel.class);
        ClanMetaData meta = new ClanMetaData();
        meta.setTag(ownClanData.getTag());
        meta.setColor(ownClanData.getClanTagData().getColor());
        meta.setFlag(changedData.getFlag());
        meta.setIcon(changedData.getIcon());
        meta.setIconColor(changedData.getIconColor());
        requestModel.setMeta(meta);
        requestOwnClanUpdate(requestModel);
    }

    /**
     * Shows the tier info dialog with own clan's tier highlighted, or null when clanless.
     */
    public static void showClanTiersInfoDialog () {
        ClanTiersInfoDialog dialog = DialogManager.show(ClanTiersInfoDialog.class);
        if (dialog == null) {
            return;
        }
        dialog.setCurrentTier(getOwnClanTier());
    }

    /**
     * Null when no clan is cached, otherwise the cached tier, which can itself be null.
     */
    private static ClanTierData getOwnClanTier () {
        ClansManager manager = get();
        ClanData clanData = manager.getOwnClanData();
        if (clanData == null) {
            return null;
        }
        return clanData.getTier();
    }

    /**
     * Handles auto-join results. Failure shows the connection-issue dialog. A join status of
     * joined reloads own clan and then switches from the list to the own clan page; any other
     * status treats the player as clanless and closes the create and list dialogs.
     */
    private static void handleClanJoinResult (JoinClanResponseData response, boolean failed) {
        if (failed || response == null || response.getJoinData() == null) {
            showClanConnectionIssue();
            return;
        }

        ClansManager manager = get();
        if ("joined".equals(response.getJoinData().getJoinStatus())) {
            manager.myClanLoaded = false;
            manager.requestMyClanData(manager::transitionFromClanListToOwnClanIfVisible);
            return;
        }

        manager.myClanLoaded = true;
        manager.applyMyClanData(null);
        closeClanDialogs();
    }

    /**
     * Handles join or apply results from a list row or the info dialog. On joined, the list and
     * info dialogs close and own clan is reloaded, then opened through openClanFlow. Any other
     * status counts as an application: the info dialog is refreshed, and an open list marks the
     * row applied in place, or re-requests the whole list when markClanApplied returns false.
     */
    private static void handleClanApplyResult (String clanId, JoinClanResponseData response, boolean failed) {
        if (failed || response == null || response.getJoinData() == null) {
            showClanConnectionIssue();
            return;
        }

        ClansManager manager = get();
        if ("joined".equals(response.getJoinData().getJoinStatus())) {
            if (DialogManager.isOpen(ClansListDialog.class)) {
                DialogManager.close(ClansListDialog.class);
            }
            if (DialogManager.isOpen(ClanInfoDialog.class)) {
                DialogManager.close(ClanInfoDialog.class);
            }
            manager.myClanLoaded = false;
            manager.requestMyClanData(manager::openClanFlow);
            return;
        }

        refreshClanInfoDialogIfShowing();

        ClansListDialog clansListDialog = DialogManager.get(ClansListDialog.class);
        if (clansListDialog != null && clansListDialog.isShown()) {
            if (clansListDialog.markClanApplied(clanId)) {
                return;
            }
            manager.refreshClanList();
        }
    }

    /**
     * Handles the create result. On failure only the in-flight flag is cleared and an error shown.
     * On success the configured create cost is charged, then own clan is reloaded; if that reload
     * fails, the creation payload is applied instead. Either way the create and list dialogs
     * close, the own clan page opens, and the in-flight flag is cleared last.
     */
    private static void handleClanCreateResult (ClanData newClanData, boolean failed) {
        ClansManager manager = get();
        if (failed || newClanData == null) {
            manager.creationInFlight = false;
            showClanConnectionIssue();
            return;
        }

        Cost<ICurrency> clanCreateCost = GameData.get().getClansGameData().getClanCreateCost();
        SaveData saveData = API.get(SaveData.class);
        if (clanCreateCost != null && saveData != null) {
            // Charged only now, after the server has accepted the create.
            saveData.performTransaction(clanCreateCost, "clan_create", "clan_create", null);
        }

        ClanClient clanClient = API.get(ClanClient.class);
        if (clanClient == null) {
            manager.myClanLoaded = true;
            manager.applyMyClanData(newClanData);
            closeClanDialogs();
            manager.openClanFlow();
            manager.creationInFlight = false;
            return;
        }
        // Cleared for the duration of the follow-up reload.
        manager.myClanLoaded = false;
        clanClient.requestMyClan((response, refreshFailed) -> {
            manager.myClanLoaded = true;
            if (refreshFailed) {
                // If the refresh fails right after creation, fall back to the creation payload.
                manager.applyMyClanData(newClanData);
            } else {
                manager.applyMyClanData(response);
            }
            closeClanDialogs();
            manager.openClanFlow();
            manager.creationInFlight = false;
        });
    }

    /**
     * Update results: an error dialog on failure, closing all edit dialogs on success. Cached clan
     * data is not changed here; onClanUpdated is what writes settings into the cache.
     */
    private static void handleOwnClanUpdateResult (StatusDataModel response, boolean failed) {
        if (failed || response == null) {
            showClanConnectionIssue();
            return;
        }

        closeClanEditDialogs();
    }

    /**
     * Same handling as handleOwnClanUpdateResult for announcement results.
     */
    private static void handleSetAnnouncementResult (StatusDataModel response, boolean failed) {
        if (failed || response == null) {
            showClanConnectionIssue();
            return;
        }

        closeClanEditDialogs();
    }

    /**
     * Resets the query and the dialog's local page state before showing, so each opening starts
     * from a reset query.
     */
    private void showClansListDialog () {
        ClansListDialog clansListDialog = DialogManager.get(ClansListDialog.class);
        if (clansListDialog == null) {
            return;
        }

        resetClanListQuery();
        clansListDialog.resetLocalClanPageState();
        DialogManager.show(clansListDialog);
    }

    public void resetClanListQuery () {
        currentClanListQuery.reset();
    }

    /**
     * The list is fetched when its local page opens, not when the dialog is shown.
     */
    public static void onClanListLocalPageOpened () {
        ClansManager.get().refreshClanList();
    }

    /**
     * Copies the dialog's search text into the query, which also resets the offset to 0, then
     * reloads the list. The search button takes the same path.
     */
    public static void onClanListRefreshClicked () {
        ClansManager manager = get();
        ClansListDialog dialog = DialogManager.get(ClansListDialog.class);
        if (dialog == null) {
            return;
        }

        manager.updateSearchText(dialog.getSearchText());
        manager.refreshClanList();
    }

    public static void onClanListSearchClicked () {
        onClanListRefreshClicked();
    }

    public static void onClanListShowJoinableOnlyChanged (boolean showJoinableOnly) {
        ClansManager.get().updateJoinableOnlyFilter(showJoinableOnly);
    }

    /**
     * Changing the filter resets paging to offset 0 and refreshes straight away, whereas
     * updateSearchText leaves the refresh to its caller.
     */
    public void updateJoinableOnlyFilter (boolean showJoinableOnly) {
        currentClanListQuery.setJoinable(showJoinableOnly);
        currentClanListQuery.setOffset(0);
        refreshClanList();
    }

    public void refreshClanList () {
        requestClanList();
    }

    /**
     * Only updates the query; the caller must call refreshClanList to fetch.
     */
    public void updateSearchText (String name) {
        currentClanListQuery.setName(name);
        currentClanListQuery.setOffset(0);
    }

    /**
     * Generic connection-issue dialog used by every failing clan request handler.
     */
    private static void showClanConnectionIssue () {
        InfoDialog.show(
            I18NKeys.CONNECTION_ISSUE.getKey(),
            I18NKeys.DOWNLOAD_FAILED_DESCRIPTION.getKey(),
            I18NKeys.OKAY.getKey()
        );
    }

    /**
     * Central apply step for full loads. The cache is replaced first so that war data, member
     * count, pending join requests, chat room and all UI refreshes read the new clan. A null
     * argument clears the cache, clears war data and the clan chat room, and closes the own clan
     * page if it is open.
     */
    public void applyMyClanData (ClanData response) {
        populateOwnClanData(response);
        syncClanWarData();
        updateOwnClanAggregateDataAndNotify();
        clanApplicationsManager.refreshPendingJoinRequestsState();
        syncClanChatRoom();
        refreshClanInfoDialogIfShowing();
        refreshOwnClanPageUi();
        refreshClanChatUi();
        NotificationsManager.updateNotificationState(ChatClanTabNotificationProvider.class);
    }

    private void requestMyClanDataIfClansFeatureActive () {
        if (!isClansFeatureActive()) {
            return;
        }

        requestMyClanData(null);
    }

    /**
     * Active only when the feature manager exists and reports ClansFeature in the ACTIVE state.
     */
    private boolean isClansFeatureActive () {
        TutorialFeatureManager tutorialFeatureManager = API.get(TutorialFeatureManager.class);
        if (tutorialFeatureManager == null) {
            return false;
        }

        AbstractFeature clansFeature = tutorialFeatureManager.getFeature(ClansFeature.class);
        return clansFeature != null && clansFeature.getState() == TutorialFeatureManager.FeatureState.ACTIVE;
    }

    /**
     * Clears war data when clanless, otherwise refreshes it for the cached clan; nothing happens
     * without a war manager.
     */
    private void syncClanWarData () {
        ClanWarManager clanWarManager = API.get(ClanWarManager.class);
        if (clanWarManager == null) {
            return;
        }

        if (ownClanData == null) {
            clanWarManager.clear();
            return;
        }

        clanWarManager.refreshForClanData(ownClanData);
    }

    /**
     * Replaces the cached clan in place. A null argument frees the pooled instance and clears the
     * field. Otherwise one pooled instance is obtained and then reused; if the new data's members
     * were not loaded, the current members are saved as pooled copies beforehand and restored
     * afterwards, with membersLoaded forced true. A settings-only response arriving after a
     * 20-member list keeps those 20 members.
     */
    private void populateOwnClanData (ClanData clanData) {
        if (clanData == null) {
            if (ownClanData != null) {
                Pooling.DATA_POOL.free(ownClanData);
            }
            ownClanData = null;
            return;
        }

        if (ownClanData == null) {
            ownClanData = Pooling.DATA_POOL.obtain(ClanData.class);
        }

        // Keep the known members when the new data comes without a member list
        Array<ClanMemberData> preservedMembers = null;
        // Saving happens only when there are members to keep; null entries are skipped.
        if (!clanData.isMembersLoaded() && ownClanData.getMembers().notEmpty()) {
            preservedMembers = new Array<>(ownClanData.getMembers().size);
            for (ClanMemberData memberData : ownClanData.getMembers()) {
                if (memberData == null) {
                    continue;
                }
                ClanMemberData preservedMember = Pooling.DATA_POOL.obtain(ClanMemberData.class);
                preservedMember.setFrom(memberData);
                preservedMembers.add(preservedMember);
            }
        }

        // The members were saved before this call so the restore below has them whatever setFrom
        // does to the member list.
        ownClanData.setFrom(clanData);

        if (preservedMembers != null) {
            ownClanData.getMembers().clear();
            ownClanData.getMembers().addAll(preservedMembers);
            ownClanData.setMembersLoaded(true);
        }
    }

    /**
     * Joins the clan chat room for the cached clan, or clears the clan primary room when there is
     * no clan or no room id resolves. While the socket is not connected it does nothing.
     */
    private void syncClanChatRoom () {
        ChatManager chatManager = API.get(ChatManager.class);
        if (chatManager == null) {
            return;
        }

        if (ownClanData == null) {
            chatManager.clearPrimaryRoom(ChatRoomType.CLAN);
            return;
        }

        if (!chatManager.getClient().isSockConnected()) {
            // Not connected yet; onChatAuthed retries the join.
            return;
        }

        String clanRoomId = chatManager.getClanRoomId(ownClanData.getClanId());
        if (clanRoomId == null) {
            chatManager.clearPrimaryRoom(ChatRoomType.CLAN);
            return;
        }

        chatManager.tryToJoinRoom(clanRoomId, ChatRoomType.CLAN);
    }

    /**
     * Refreshes the chat dialog's clan tab only when the dialog already exists.
     */
    private void refreshClanChatUi () {
        if (!DialogManager.dialogExists(ChatDialog.class)) {
            return;
        }

        DialogManager.get(ChatDialog.class).refreshClanTabState();
    }

    /**
     * Only a null event is rejected; changeType is used just for the log, and null there marks a
     * settings update.
     */
    private boolean validateClanMembershipEvent (Object event, GuildMembershipChangeType changeType) {
        if (event == null) {
            log.error("Received null clan membership update event for changeType={}.", changeType);
            return false;
        }

        return true;
    }

    private void handleClanRoleMutation (String gameAccountId, String roleId, GuildMembershipChangeType changeType) {
        boolean hadExistingClan = isCurrentClanMembershipEvent();
        boolean targetsOwnPlayer = isCurrentPlayerMembershipEvent(gameAccountId);

        log.info("Got a clan socket event {}", changeType);
        handleClanMemberUpdated(gameAccountId, roleId, changeType, hadExistingClan, targetsOwnPlayer);
    }

    /**
     * For the current player only approved joins count: they reload own clan and then move from
     * the list to the own clan page. For another player the socket member data is merged into the
     * cache, but only if a clan was cached when the event arrived; the page refreshes when the
     * merge succeeds.
     */
    private void handleClanMemberJoined (String gameAccountId, boolean approved, ClanMemberData socketMemberData,
                                         boolean hadExistingClan, boolean targetsOwnPlayer) {
        if (targetsOwnPlayer) {
            if (!approved) {
                return;
            }

            this.myClanLoaded = false;
            requestMyClanData(this::transitionFromClanListToOwnClanIfVisible);
            return;
        }

        if (!hadExistingClan) {
            return;
        }

        if (upsertClanMemberFromSocket(gameAccountId, socketMemberData, GuildMembershipChangeType.JOINED)) {
            refreshOwnClanPageUi();
        }
    }

    /**
     * Applies a role change. With no cached clan, a change to the current player triggers a reload
     * and other players are ignored. With a clan, the role is set locally; if that fails (blank
     * ids or unknown member), own clan is reloaded instead.
     */
    private void handleClanMemberUpdated (String gameAccountId, String roleId, GuildMembershipChangeType changeType,
                                          boolean hadExistingClan, boolean targetsOwnPlayer) {
        // Read before the role changes, so the applications manager can compare the permission
        // before and after.
        boolean ownPermissionBefore = targetsOwnPlayer && ClansRoleManager.hasApproveRequestsPermission();
        if (!hadExistingClan) {
            if (!targetsOwnPlayer) {
                return;
            }

            // Reload own clan data from the backend.
            this.myClanLoaded = false;
            requestMyClanData(null);
            return;
        }

        if (updateClanMemberRoleFromSocket(gameAccountId, roleId, changeType)) {
            if (targetsOwnPlayer) {
                clanApplicationsManager.onOwnApproveRequestsPermissionUpdated(ownPermissionBefore);
            }
            refreshOwnClanPageUi();
            return;
        }

        // Local update failed; reload own clan data instead.
        this.myClanLoaded = false;
        requestMyClanData(null);
    }

    /**
     * For the current player, a kick shows an info dialog, and both kick and leave clear own clan
     * at once without a server request. For other players the member is removed from the cache
     * when a clan was held, and the page refreshes.
     */
    private void handleClanMemberRemoved (String gameAccountId, GuildMembershipChangeType changeType,
                                          boolean hadExistingClan, boolean targetsOwnPlayer) {
        if (targetsOwnPlayer) {
            if (changeType == GuildMembershipChangeType.KICKED) {
                showMembershipChangeInfo(changeType);
            }
            // Set true because clanless is a known state here, so join controls can be offered
            // straight away.
            this.myClanLoaded = true;
            applyMyClanData(null);
            return;
        }

        if (!hadExistingClan) {
            return;
        }

        removeClanMemberFromOwnClan(gameAccountId);
        refreshOwnClanPageUi();
    }

    /**
     * Whether a clan is cached at the moment the event is handled.
     */
    private boolean isCurrentClanMembershipEvent () {
        return ownClanData != null;
    }

    /**
     * Compares with the current game account id; null, empty or whitespace-only ids and missing
     * save data give false.
     */
    private boolean isCurrentPlayerMembershipEvent (String gameAccountId) {
        if (gameAccountId == null || gameAccountId.trim().isEmpty()) {
            return false;
        }

        SaveData saveData = API.get(SaveData.class);
        if (saveData == null || saveData.getCurrentGameAccount() == null) {
            return false;
        }

        String ownAccountId = saveData.getCurrentGameAccount().getGameAccountId();
        return ownAccountId != null && ownAccountId.equals(gameAccountId);
    }

    /**
     * Inserts or updates a member from socket data. The key is the event's account id, falling
     * back to the member data's own user id when blank. An unknown member gets a new pooled entry
     * appended; the entry is then filled via setFrom and the member count recalculated. Returns
     * false with no clan or invalid member data.
     */
    private boolean upsertClanMemberFromSocket (String gameAccountId, ClanMemberData socketMemberData,
                                                GuildMembershipChangeType changeType) {
        if (ownClanData == null) {
            return false;
        }

        if (!validateClanMemberSocketData(socketMemberData, changeType)) {
            return false;
        }

        String userId = gameAccountId == null || gameAccountId.isEmpty() ? socketMemberData.getUserId() : gameAccountId;
        ClanMemberData target = getClanMemberDataByUserId(userId);

        if (target == null) {
            target = Pooling.DATA_POOL.obtain(ClanMemberData.class);
            ownClanData.getMembers().add(target);
        }

        target.setFrom(socketMemberData);
        updateOwnClanAggregateDataAndNotify();
        return true;
    }

    /**
     * Sets the role on the cached member. Every failure path logs and returns false, which makes
     * the caller fall back to a full reload.
     */
    private boolean updateClanMemberRoleFromSocket (String gameAccountId, String roleId, GuildMembershipChangeType changeType) {
        if (ownClanData == null) {
            return false;
        }

        if (gameAccountId == null || gameAccountId.isEmpty()) {
            log.error("Failed to apply clan role socket update for changeType={} because userId was blank.", changeType);
            return false;
        }
        if (roleId == null || roleId.isEmpty()) {
            log.error("Failed to apply clan role socket update for changeType={} because roleId was blank.", changeType);
            return false;
        }

        ClanMemberData target = getClanMemberDataByUserId(gameAccountId);
        if (target == null) {
            log.error("Failed to apply clan role socket update for changeType={} because target member was not found for userId={}.",
                changeType, gameAccountId);
            return false;
        }

        target.setRole(ClanRole.fromRoleId(roleId));
        updateOwnClanAggregateDataAndNotify();
        return true;
    }

    /**
     * Socket member data must be non-null and carry a non-empty user id; failures log the change
     * type.
     */
    private boolean validateClanMemberSocketData (ClanMemberData socketMemberData, GuildMembershipChangeType changeType) {
        if (socketMemberData == null) {
            log.error("Failed to apply clan socket member update for changeType={} because member data was null.", changeType);
            return false;
        }

        String userId = socketMemberData.getUserId();
        if (userId == null || userId.isEmpty()) {
            log.error("Failed to apply clan socket member update for changeType={} because userId was blank.", changeType);
            return false;
        }

        return true;
    }

    /**
     * Scans from the end and removes only the first match found, freeing it to the pool before its
     * index is removed. The count is recalculated and the event fired only when a member was
     * removed.
     */
    private void removeClanMemberFromOwnClan (String gameAccountId) {
        if (ownClanData == null || gameAccountId == null || gameAccountId.trim().isEmpty()) {
            return;
        }

        for (int i = ownClanData.getMembers().size - 1; i >= 0; i--) {
            ClanMemberData memberData = ownClanData.getMembers().get(i);
            if (gameAccountId.equals(memberData.getUserId())) {
                Pooling.DATA_POOL.free(memberData);
                ownClanData.getMembers().removeIndex(i);
                updateOwnClanAggregateDataAndNotify();
                return;
            }
        }
    }

    /**
     * Fires after recalculation so listeners see the new member count.
     */
    private void updateOwnClanAggregateDataAndNotify () {
        recalculateOwnClanAggregateData();
        OwnClanDataUpdatedEvent.fire(ownClanData);
    }

    /**
     * Settings updates take this wider path: besides the event it refreshes the own clan page, the
     * chat clan tab and the clan tab notification, without recalculating the member count.
     */
    private void notifyOwnClanUiUpdated () {
        OwnClanDataUpdatedEvent.fire(ownClanData);
        refreshOwnClanPageUi();
        refreshClanChatUi();
        NotificationsManager.updateNotificationState(ChatClanTabNotificationProvider.class);
    }

    /**
     * applyTo writes the socket update into the cached clan; UI is refreshed only when it returns
     * true.
     */
    private void applyClanSettingsUpdate (SockGuildUpdated event) {
        if (ownClanData == null || event == null) {
            return;
        }
        if (!event.applyTo(ownClanData)) {
            return;
        }
        notifyOwnClanUiUpdated();
    }

    /**
     * The only aggregate kept here is the member count, taken from the list size; removing one of
     * 20 members gives 19.
     */
    private void recalculateOwnClanAggregateData () {
        if (ownClanData == null) {
            return;
        }

        ownClanData.setCurrentMemberCount(ownClanData.getMembers().size);
    }

    /**
     * Does nothing unless the page is open. An open page is closed when the clan is gone,
     * otherwise it reloads from the cache.
     */
    private void refreshOwnClanPageUi () {
        if (!PageManager.isOpen(OwnClanPage.class)) {
            return;
        }

        if (ownClanData == null) {
            PageManager.close();
            return;
        }

        OwnClanPage ownClanPage = PageManager.get(OwnClanPage.class);
        ownClanPage.refreshClanData();
    }

    /**
     * Runs after a reload that may have given the player a clan. Only when a clan is now cached
     * and the list dialog exists and is shown does it close the create and list dialogs and open
     * the own clan page.
     */
    private void transitionFromClanListToOwnClanIfVisible () {
        if (ownClanData == null) {
            return;
        }
        if (!DialogManager.dialogExists(ClansListDialog.class)) {
            return;
        }

        ClansListDialog clansListDialog = DialogManager.get(ClansListDialog.class);
        if (clansListDialog == null || !clansListDialog.isShown()) {
            return;
        }

        // Move from the clan list to the own clan flow.
        closeClanDialogs();
        openClanFlow();
    }

    /**
     * Shows the info dialog for change types that have a message, of which only KICKED has one.
     * The same type within 1500 ms of the last shown one is suppressed: a second kick event 800 ms
     * after the first shows nothing, while one at 1600 ms shows again.
     */
    private void showMembershipChangeInfo (GuildMembershipChangeType changeType) {
        CharSequence message = getMembershipChangeDescription(changeType);
        if (message == null) {
            return;
        }

        long now = System.currentTimeMillis();
        if (changeType == lastMembershipInfoType && now - lastMembershipInfoMillis < MEMBERSHIP_INFO_DEBOUNCE_MILLIS) {
            return;
        }

        // Recorded only when a dialog is actually shown, so suppressed events do not extend the
        // window.
        lastMembershipInfoType = changeType;
        lastMembershipInfoMillis = now;
        InfoDialog.show(I18NKeys.CLANS.getKey(), message, I18NKeys.OKAY.getKey());
    }

    /**
     * Maps a change type to its message key; null or any type but KICKED gives null.
     */
    private CharSequence getMembershipChangeDescription (GuildMembershipChangeType changeType) {
        if (changeType == null) {
            return null;
        }

        switch (changeType) {
            case KICKED:
                return I18NKeys.CLAN_KICKED_INFO.getKey();
            default:
                return null;
        }
    }

    /**
     * Closes the create and list dialogs where open; used when moving into the own clan flow and
     * after an auto-join that did not join.
     */
    private static void closeClanDialogs () {
        if (DialogManager.isOpen(ClanCreateDialog.class)) {
            DialogManager.close(ClanCreateDialog.class);
        }
        if (DialogManager.isOpen(ClansListDialog.class)) {
            DialogManager.close(ClansListDialog.class);
        }
    }

    /**
     * Sends a clan update. Without a client the pooled request is freed straight away, since it is
     * never sent.
     */
    private static void requestOwnClanUpdate (UpdateClanRequestModel requestModel) {
        ClanClient clanClient = API.get(ClanClient.class);
        if (clanClient == null) {
            Pooling.DATA_POOL.free(requestModel);
            return;
        }

        clanClient.requestUpdateClan(requestModel, ClansManager::handleOwnClanUpdateResult);
    }

    /**
     * Closes the rename, flag and announcement dialogs where open, after a successful update.
     */
    private static void closeClanEditDialogs () {
        if (DialogManager.isOpen(ClanRenameDialog.class)) {
            DialogManager.close(ClanRenameDialog.class);
        }
        if (DialogManager.isOpen(ClanFlagChangeDialog.class)) {
            DialogManager.close(ClanFlagChangeDialog.class);
        }
        if (DialogManager.isOpen(ClanMakeAnnouncementDialog.class)) {
            DialogManager.close(ClanMakeAnnouncementDialog.class);
        }
    }

    /**
     * Member cap from clan game data, used by list rows and the info dialog.
     */
    public static int getClanMaxMemberCount () {
        return GameData.get().getClansGameData().getClanMaxMemberCount();
    }

    public static int getClanAnnouncementMaxWidth () {
        return GameData.get().getClansGameData().getClanAnnouncementMaxWidth();
    }

    /**
     * Fills a fresh data object from war state, passes it to the dialog, resets it, then wires the
     * attack listener and shows the dialog. Nothing shows when there is no war manager or
     * population fails.
     */
    public static void showChooseWarOpponentDialog () {
        ChooseOpponentDialog dialog = DialogManager.get(ChooseOpponentDialog.class);
        if (dialog == null) {
            return;
        }

        ClanWarManager clanWarManager = API.get(ClanWarManager.class);
        ChooseOpponentDialog.Data data = new ChooseOpponentDialog.Data();
        if (clanWarManager == null || !clanWarManager.populateChooseOpponentDialogData(data)) {
            data.reset();
            return;
        }

        dialog.setData(data);
        data.reset();
        dialog.setAttackRequestListener(ClansManager::requestPlayersFight);
        dialog.show();
    }

    /**
     * Shows war results only when the war manager fills the data and the dialog exists.
     */
    public static void showClanWarResultsDialog () {
        ClanWarManager clanWarManager = API.get(ClanWarManager.class);
        if (clanWarManager == null) {
            return;
        }

        ClanWarResultsDialogData data = new ClanWarResultsDialogData();
        if (!clanWarManager.populateResultsDialogData(data)) {
            return;
        }

        ClanWarResultsDialog dialog = DialogManager.get(ClanWarResultsDialog.class);
        if (dialog == null) {
            return;
        }

        dialog.setData(data);
        dialog.show();
    }

    /**
     * Dialog data for the given war day is requested asynchronously. The dialog is looked up only
     * in the callback, and the data is emptied when the dialog is missing.
     */
    public static void showClanWarDayActionsDialog (int day) {
        ClanWarManager clanWarManager = API.get(ClanWarManager.class);
        if (clanWarManager == null) {
            return;
        }

        ClanWarDayActionsDialogData data = new ClanWarDayActionsDialogData();
        clanWarManager.requestDayActionsDialogData(data, day, () -> {
            ClanWarDayActionsDialog dialog = DialogManager.get(ClanWarDayActionsDialog.class);
            if (dialog == null) {
                data.setEmpty();
                return;
            }

            dialog.setData(data);
            dialog.show();
        });
    }

    /**
     * Uses pooled data, which is freed both when population fails and after the dialog has been
     * shown.
     */
    public static void showClanRewardsDialog () {
        ClanRewardsDialog.Data data = Pooling.DATA_POOL.obtain(ClanRewardsDialog.Data.class);
        ClanWarManager clanWarManager = API.get(ClanWarManager.class);
        if (!clanWarManager.populateRewardsDialogData(data)) {
            Pooling.DATA_POOL.free(data);
            return;
        }

        ClanRewardsDialog dialog = DialogManager.get(ClanRewardsDialog.class);
        dialog.setData(data);
        dialog.show();
        Pooling.DATA_POOL.free(data);
    }

    /**
     * Shows tier rewards only when the war manager fills the data and the dialog exists.
     */
    public static void showClanTierRewardsDialog () {
        ClanWarManager clanWarManager = API.get(ClanWarManager.class);
        if (clanWarManager == null) {
            return;
        }

        ClanTierRewardsDialog.Data data = new ClanTierRewardsDialog.Data();
        if (!clanWarManager.populateTierRewardsDialogData(data)) {
            return;
        }

        ClanTierRewardsDialog dialog = DialogManager.get(ClanTierRewardsDialog.class);
        if (dialog == null) {
            return;
        }
        dialog.setData(data);
        dialog.show();
    }

    /**
     * Fills contribution ranking data and shows it on the DAILY tab of the ranking dialog. The
     * data is emptied when population fails or the dialog is missing.
     */
    public static void showClanWarContributionRankingDialog (String selectedTab) {
        // Only the "self" tab shows ranking data.
        if (!"self".equals(selectedTab)) {
            return;
        }

        ClanWarManager clanWarManager = API.get(ClanWarManager.class);
        if (clanWarManager == null) {
            return;
        }

        ClanRankingDialogData data = new ClanRankingDialogData();
        if (!clanWarManager.populateContributionRankingDialogData(data, selectedTab)) {
            data.setEmpty();
            return;
        }

        ClanRankingDialog dialog = DialogManager.get(ClanRankingDialog.class);
        if (dialog == null) {
            data.setEmpty();
            return;
        }

        dialog.setData(data, ClanRankingInfoContent.ClanRankingTabType.DAILY);
        dialog.show();
    }

    /**
     * Delegates to the team composition controller created with this manager.
     */
    public static void showArrangeClanDialog () {
        ClanTeamCompositionController clanTeamCompositionController = ClansManager.get().clanTeamCompositionController;
        if (clanTeamCompositionController == null) {
            return;
        }

        clanTeamCompositionController.showTeamCompsDialog();
    }

    /**
     * Fetches the total brawl result and passes it to ClanTotalBrawlSystem.startFight; a null
     * response or failed call does nothing.
     */
    public static void showWarReplay () {
        ClanWarManager clanWarManager = API.get(ClanWarManager.class);
        if (clanWarManager == null) {
            return;
        }

        clanWarManager.requestTotalBrawlResult((response, failed) -> {
            if (response == null || failed) {
                return;
            }

            ClanTotalBrawlSystem totalBrawlSystem = API.get(ClanTotalBrawlSystem.class);
            totalBrawlSystem.startFight(response);
        });
    }

    /**
     * Battle log data is requested asynchronously. In the callback the data is handed to the
     * dialog and reset before showing, or just reset when the dialog is missing.
     */
    public static void showBattleLogDialog () {
        ClanWarManager clanWarManager = API.get(ClanWarManager.class);
        if (clanWarManager == null) {
            return;
        }
        ClanBattleLogDialog.Data dialogData = new ClanBattleLogDialog.Data();

        clanWarManager.requestBattleLogDialogData(dialogData, () -> {
            ClanBattleLogDialog dialog = DialogManager.get(ClanBattleLogDialog.class);
            if (dialog == null) {
                dialogData.reset();
                return;
            }

            dialog.setData(dialogData);
            dialogData.reset();
            dialog.show();
        });
    }
}
