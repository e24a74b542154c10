/*
 * Tracks the own clan's pending join requests while the player has approve permission, and runs
 * the leave-clan and recruit dialogs. An ordered id list drives the rows and the pending count,
 * and a map keeps each applicant's display data and pending-click flags. Server fetches are merged
 * into both collections, and local events for applied, canceled, approved and rejected requests
 * edit them in place. Each change ends in notifyJoinRequestsStateChanged, which refreshes the
 * notification badge and, when the update is forced or the shown dialog has loaded data, rebuilds
 * the dialog data and fires it as an event. Static entry points used as UI callbacks reach the
 * instance through ClansManager.
 */
package com.dralevia.zombieoutpost.clans;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.api.API;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.clans.dialogs.apply.list.ClanAcceptListRowWidgetData;
import com.dralevia.zombieoutpost.clans.dialogs.apply.list.ClanApplicationListDialog;
import com.dralevia.zombieoutpost.clans.dialogs.apply.list.ClanApplicationListDialogData;
import com.dralevia.zombieoutpost.clans.dialogs.apply.list.ClanCantLeaveDialog;
import com.dralevia.zombieoutpost.clans.dialogs.apply.list.ClanLeaveConfirmDialog;
import com.dralevia.zombieoutpost.events.ClanApplicationsUpdatedEvent;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.notification.providers.NotificationsManager;
import com.dralevia.zombieoutpost.logic.notification.providers.clans.ClanJoinRequestsNotificationProvider;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.InfoDialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClanApplicationsManager {

    private static final Logger log = LoggerFactory.getLogger(ClanApplicationsManager.class);

    /**
     * Set to true only after a successful server fetch, and reset by clearTrackedJoinRequests.
     * While it is false, unforced updates never reach the dialog.
     */
    private boolean joinRequestsLoaded;
    /**
     * Display data and pending flags keyed by account id. An entry can exist with no details yet,
     * because onJoinRequestApplied adds an empty ApplicantData.
     */
    private final ObjectMap<String, ApplicantData> applicantsInfoById = new ObjectMap<>();
    /**
     * Row order for the dialog; its size is the pending count. Local applications go to the front,
     * and a server merge replaces the whole order.
     */
    private final Array<String> requestedGameAccountIds = new Array<>();

    /**
     * Sends a clan update that sets only the auto-approve flag. On error it runs a forced refresh,
     * which rebuilds the dialog data with the checkbox state taken from the own clan data.
     */
    private static void onAutoApproveChanged(boolean autoApprove) {
        ClanClient clanClient = API.get(ClanClient.class);
        if (clanClient == null) {
            return;
        }

        UpdateClanRequestModel requestModel = Pooling.DATA_POOL.obtain(UpdateClanRequestModel.class);
        requestModel.setAutoApprove(autoApprove);

        clanClient.requestUpdateClan(requestModel, (clanData, hasError) -> {
            if (hasError || clanData == null) {
                requestApplicationsListRefresh();
            }
        });
    }

    /**
     * Puts the dialog into a loading state whose retry callback refreshes the list, then starts
     * the first refresh at once.
     */
    public static void onClanApplicationsDialogOpened() {
        ClanApplicationListDialog clanApplicationsDialog = DialogManager.get(ClanApplicationListDialog.class);
        clanApplicationsDialog.setLoadingState(() -> requestApplicationsListRefresh());
        requestApplicationsListRefresh();
    }

    public static void refreshApplicationsList() {
        requestApplicationsListRefresh();
    }

    /**
     * Always forces a dialog update, so the open dialog gets rebuilt data even on fetch errors or
     * while the list is not yet loaded.
     */
    private static void requestApplicationsListRefresh() {
        ClansManager clansManager = ClansManager.get();
        if (clansManager == null) {
            return;
        }
        ClanApplicationsManager clanApplicationsManager = clansManager.getClanApplicationsManager();
        clanApplicationsManager.requestAppliedPlayers(true);
    }

    /**
     * Unforced path used for the badge: it fetches when tracking is allowed and silently clears
     * stale data when it is not.
     */
    public void refreshPendingJoinRequestsState() {
        if (!shouldTrackJoinRequests()) {
            clearTrackedJoinRequests(false);
            return;
        }

        requestAppliedPlayers(false);
    }

    /**
     * Returns 0 whenever tracking is not allowed, even if stale ids are still in the list.
     */
    public int getPendingJoinRequestsCount() {
        if (!shouldTrackJoinRequests()) {
            return 0;
        }

        return requestedGameAccountIds.size;
    }

    /**
     * While tracking is allowed, a false flag starts an unforced refetch and a true flag changes
     * nothing. When tracking is not allowed, all tracked data is cleared.
     */
    public void onOwnApproveRequestsPermissionUpdated(boolean approvePermission) {
        if (shouldTrackJoinRequests()) {
            if (!approvePermission) {
                requestAppliedPlayers(false);
            }
            return;
        }

        clearTrackedJoinRequests(false);
    }

    /**
     * Ignores null, empty and duplicate ids. A new id goes to the front with empty details, so its
     * row uses default values until a fetch fills them. Example: list [b, c] plus applicant a
     * gives [a, b, c].
     */
    public void onJoinRequestApplied(String gameAccountId) {
        if (!shouldTrackJoinRequests()) {
            clearTrackedJoinRequests(false);
            return;
        }

        if (gameAccountId == null || gameAccountId.isEmpty()) {
            return;
        }

        if (requestedGameAccountIds.contains(gameAccountId, false)) {
            return;
        }

        requestedGameAccountIds.insert(0, gameAccountId);
        applicantsInfoById.put(gameAccountId, new ApplicantData());
        notifyJoinRequestsStateChanged(false);
    }

    public void onJoinRequestCanceled(String gameAccountId) {
        removeJoinRequest(gameAccountId);
    }

    public void onJoinRequestApproved(String gameAccountId) {
        removeJoinRequest(gameAccountId);
    }

    /**
     * Sends a single notification, and only if at least one id was actually tracked. Example:
     * rejecting [x, y] when only y is tracked removes y and notifies once.
     */
    public void onJoinRequestsRejected(Array<String> gameAccountIds) {
        if (!shouldTrackJoinRequests()) {
            clearTrackedJoinRequests(false);
            return;
        }

        if (gameAccountIds == null || gameAccountIds.size == 0) {
            return;
        }

        boolean changed = false;
        for (int i = 0; i < gameAccountIds.size; i++) {
            // Uses |= rather than ||, so each id is still removed after an earlier one has
            // returned true.
            changed |= removeTrackedJoinRequest(gameAccountIds.get(i));
        }

        if (changed) {
            notifyJoinRequestsStateChanged(false);
        }
    }

    /**
     * The error path still notifies, so a forced caller gets a dialog rebuilt from local data. The
     * loaded flag is only set on success.
     */
    private void requestAppliedPlayers(boolean forceDialogUpdate) {
        if (!shouldTrackJoinRequests()) {
            clearTrackedJoinRequests(forceDialogUpdate);
            return;
        }

        ClanClient clanClient = API.get(ClanClient.class);
        clanClient.requestPendingClanJoinRequests((requestsData, hasError) -> {
            if (hasError || requestsData == null) {
                notifyJoinRequestsStateChanged(forceDialogUpdate);
                return;
            }

            mergeServerJoinRequests(requestsData.getJoinRequests());
            joinRequestsLoaded = true;
            notifyJoinRequestsStateChanged(forceDialogUpdate);
        });
    }

    /**
     * Treats the server list as authoritative. Ids that are null or empty are skipped. Local
     * entries the server lacks are dropped, and the rest are updated in place. The row order
     * becomes the server order. Example: local [a, b] and server [b, c] keeps b's object with its
     * flags, drops a, adds c, and the list becomes [b, c].
     */
    private void mergeServerJoinRequests(Array<ClanJoinRequestData> joinRequests) {
        ObjectMap<String, ClanJoinRequestData> joinRequestsById = new ObjectMap<>();
        Array<String> serverIds = new Array<>();
        for (int i = 0; i < joinRequests.size; i++) {
            ClanJoinRequestData requestData = joinRequests.get(i);
            String requestedGameAccountId = requestData.getRequestedGameAccountId();
            if (requestedGameAccountId == null || requestedGameAccountId.isEmpty()) {
                continue;
            }

            // A repeated id keeps the data of its last occurrence.
            joinRequestsById.put(requestedGameAccountId, requestData);
            serverIds.add(requestedGameAccountId);
        }

        // Removal waits for a second pass so the map is not changed while its entries iterator is
        // walking it.
        Array<String> idsToRemove = new Array<>();
        ObjectMap.Entries<String, ApplicantData> entries = applicantsInfoById.iterator();
        while (entries.hasNext()) {
            ObjectMap.Entry<String, ApplicantData> entry = entries.next();
            if (!joinRequestsById.containsKey(entry.key)) {
                idsToRemove.add(entry.key);
            }
        }

        for (int i = 0; i < idsToRemove.size; i++) {
            applicantsInfoById.remove(idsToRemove.get(i));
        }

        for (int i = 0; i < serverIds.size; i++) {
            String gameAccountId = serverIds.get(i);
            ClanJoinRequestData requestData = joinRequestsById.get(gameAccountId);
            ApplicantData applicantData = applicantsInfoById.get(gameAccountId);
            if (applicantData == null) {
                applicantData = new ApplicantData();
                applicantsInfoById.put(gameAccountId, applicantData);
            }

            // Only display fields are overwritten, so acceptPending and rejectPending survive a
            // refresh that lands mid-request.
            applicantData.userName = requestData.getUserName();
            applicantData.avatarName = requestData.getAvatarName();
            applicantData.frameName = requestData.getFrameName();
            applicantData.power = requestData.getPower();
            applicantData.applyTimeMillis = requestData.getCreatedAtTimeMillis();
        }

        requestedGameAccountIds.clear();
        requestedGameAccountIds.addAll(serverIds);
    }

    /**
     * Captured before clearing. With nothing tracked and no force, no event is fired. Example: no
     * data and forceDialogUpdate=false returns silently.
     */
    private void clearTrackedJoinRequests(boolean forceDialogUpdate) {
        boolean hadTrackedData = joinRequestsLoaded || requestedGameAccountIds.size > 0 || applicantsInfoById.size > 0;
        joinRequestsLoaded = false;
        requestedGameAccountIds.clear();
        applicantsInfoById.clear();
        if (!hadTrackedData && !forceDialogUpdate) {
            return;
        }

        notifyJoinRequestsStateChanged(forceDialogUpdate);
    }

    /**
     * Builds pooled dialog data in list order. Missing details fall back to an empty name, fixed
     * avatar and frame names, power "0" and time 0.
     */
    private ClanApplicationListDialogData createClanApplicationsDialogData() {

        ClanApplicationListDialogData data = Pooling.DATA_POOL.obtain(ClanApplicationListDialogData.class);

        for (int i = 0; i < requestedGameAccountIds.size; i++) {
            final String gameAccountId = requestedGameAccountIds.get(i);
            final ApplicantData applicantData = applicantsInfoById.get(gameAccountId);

            ClanAcceptListRowWidgetData rowData = Pooling.DATA_POOL.obtain(ClanAcceptListRowWidgetData.class);
            rowData.setUserId(gameAccountId);
            rowData.setUserName(applicantData != null && applicantData.userName != null ? applicantData.userName : "");
            rowData.setAvatarName(applicantData != null && applicantData.avatarName != null && !applicantData.avatarName.isEmpty()
                    ? applicantData.avatarName
                    : "mason_avatar");
            rowData.setFrameName(applicantData != null && applicantData.frameName != null && !applicantData.frameName.isEmpty()
                    ? applicantData.frameName
                    : "basic_frame");
            rowData.setPower(applicantData != null && applicantData.power != null ? applicantData.power : "0");
            rowData.setApplyTimeMillis(applicantData == null ? 0L : applicantData.applyTimeMillis);
            rowData.setPendingAccept(applicantData != null && applicantData.acceptPending);
            // Each lambda captures its own row's final id, so every accept button acts on its own
            // applicant.
            rowData.setOnAcceptClick(() -> onAcceptClick(gameAccountId));

            data.addRowWidgetData(rowData);
        }

        data.setOnRejectAllCLick(ClanApplicationsManager::onRejectAllClick);
        data.setOnAutoApproveEnabled(() -> onAutoApproveChanged(true));
        data.setOnAutoApproveDisabled(() -> onAutoApproveChanged(false));
        // The checkbox comes from the own clan data. Reject-all pending is derived from the
        // applicants' flags.
        data.setAutoApproveChecked(isAutoApproveEnabled());
        data.setRejectAllPending(isRejectPending());

        return data;
    }

    private static boolean isAutoApproveEnabled() {
        ClansManager clansManager = ClansManager.get();
        if (clansManager == null || clansManager.getOwnClanData() == null) {
            return false;
        }

        return clansManager.getOwnClanData().isAutoApprove();
    }

    /**
     * Resolves the instance at click time through ClansManager, because the callback is static.
     */
    private static void onAcceptClick(String gameAccountId) {
        ClansManager clansManager = ClansManager.get();
        ClanApplicationsManager clanApplicationsManager = clansManager.getClanApplicationsManager();
        clanApplicationsManager.handleAcceptClick(gameAccountId);
    }

    /**
     * Sets acceptPending and forces a dialog update so the row shows pending before the response.
     * A second click while pending is ignored. On success the applicant is removed locally. On
     * error only the flag is cleared.
     */
    private void handleAcceptClick(String gameAccountId) {
        if (gameAccountId == null || gameAccountId.isEmpty()) {
            return;
        }

        ApplicantData applicantData = applicantsInfoById.get(gameAccountId);
        if (applicantData == null) {
            log.error("accept click failed because applicant data was missing for gameAccountId={}", gameAccountId);
            return;
        }

        if (applicantData.acceptPending) {
            return;
        }

        applicantData.acceptPending = true;
        notifyJoinRequestsStateChanged(true);

        ProcessClanJoinRequestsRequestModel requestModel = Pooling.DATA_POOL.obtain(ProcessClanJoinRequestsRequestModel.class);
        requestModel.getGameAccountIds().add(gameAccountId);

        ClanClient clanClient = API.get(ClanClient.class);
        clanClient.requestApproveJoinRequests(requestModel, (statusData, hasError) -> {
            // Looked up again because a merge or event may have changed the map while the request
            // was in flight.
            ApplicantData currentApplicantData = applicantsInfoById.get(gameAccountId);
            if (hasError || statusData == null) {
                if (currentApplicantData != null) {
                    currentApplicantData.acceptPending = false;
                }
                notifyJoinRequestsStateChanged(true);
                return;
            }

            applicantsInfoById.remove(gameAccountId);
            requestedGameAccountIds.removeValue(gameAccountId, false);
            notifyJoinRequestsStateChanged(true);
        });
    }

    private static void onRejectAllClick() {
        ClansManager clansManager = ClansManager.get();
        ClanApplicationsManager clanApplicationsManager = clansManager.getClanApplicationsManager();
        clanApplicationsManager.handleRejectAllClick();
    }

    /**
     * Sends every currently listed id and marks all applicants reject-pending. A second click is
     * ignored while any flag is set. On success both collections are cleared.
     */
    private void handleRejectAllClick() {
        if (requestedGameAccountIds.size == 0) {
            return;
        }

        if (isRejectPending()) {
            return;
        }

        setRejectPending(true);
        notifyJoinRequestsStateChanged(true);

        ProcessClanJoinRequestsRequestModel requestModel = Pooling.DATA_POOL.obtain(ProcessClanJoinRequestsRequestModel.class);
        requestModel.getGameAccountIds().addAll(requestedGameAccountIds);

        ClanClient clanClient = API.get(ClanClient.class);
        clanClient.requestRejectJoinRequests(requestModel, (statusData, hasError) -> {
            // Flags are reset before the outcome check, so they clear on error as well.
            setRejectPending(false);
            if (!hasError && statusData != null) {
                requestedGameAccountIds.clear();
                applicantsInfoById.clear();
            }
            notifyJoinRequestsStateChanged(true);
        });
    }

    /**
     * Shared by cancel and approve events. It notifies only when the id was in the list.
     */
    private void removeJoinRequest(String gameAccountId) {
        if (!shouldTrackJoinRequests()) {
            clearTrackedJoinRequests(false);
            return;
        }

        if (gameAccountId == null || gameAccountId.isEmpty()) {
            return;
        }

        if (!removeTrackedJoinRequest(gameAccountId)) {
            return;
        }

        notifyJoinRequestsStateChanged(false);
    }

    /**
     * Removes the map entry whatever happens, and reports whether the id was present in the list.
     */
    private boolean removeTrackedJoinRequest(String gameAccountId) {
        applicantsInfoById.remove(gameAccountId);
        return requestedGameAccountIds.removeValue(gameAccountId, false);
    }

    /**
     * The badge provider is refreshed on every call, so the count stays current even while the
     * dialog is closed.
     */
    private void notifyJoinRequestsStateChanged(boolean forceDialogUpdate) {
        NotificationsManager.updateNotificationState(ClanJoinRequestsNotificationProvider.class);

        // Unforced updates only reach the dialog when it is shown and the list has been loaded
        if (!forceDialogUpdate && (!isApplicationsDialogShown() || !joinRequestsLoaded)) {
            return;
        }

        ClanApplicationListDialogData dialogData = createClanApplicationsDialogData();
        ClanApplicationsUpdatedEvent.fire(dialogData);
    }

    /**
     * Tracking needs a ClansManager, own clan data and approve permission together.
     */
    private boolean shouldTrackJoinRequests() {
        ClansManager clansManager = ClansManager.get();
        if (clansManager == null || clansManager.getOwnClanData() == null) {
            return false;
        }

        return ClansRoleManager.hasApproveRequestsPermission();
    }

    /**
     * Returns false when no dialog instance exists, before get is called.
     */
    private boolean isApplicationsDialogShown() {
        if (!DialogManager.dialogExists(ClanApplicationListDialog.class)) {
            return false;
        }

        ClanApplicationListDialog dialog = DialogManager.get(ClanApplicationListDialog.class);
        return dialog.isShown();
    }

    /**
     * With an empty map this is always false, so reject-all can only appear pending while
     * applicant entries exist.
     */
    private boolean isRejectPending() {
        if (applicantsInfoById.size == 0) {
            return false;
        }

        ObjectMap.Entries<String, ApplicantData> entries = applicantsInfoById.iterator();
        while (entries.hasNext()) {
            ApplicantData applicantData = entries.next().value;
            if (applicantData != null && applicantData.rejectPending) {
                return true;
            }
        }

        return false;
    }

    /**
     * Stores the flag on every applicant. isRejectPending reads it back from any single entry.
     */
    private void setRejectPending(boolean rejectPending) {
        if (applicantsInfoById.size == 0) {
            return;
        }

        ObjectMap.Entries<String, ApplicantData> entries = applicantsInfoById.iterator();
        while (entries.hasNext()) {
            ApplicantData applicantData = entries.next().value;
            if (applicantData != null) {
                applicantData.rejectPending = rejectPending;
            }
        }
    }

    /**
     * A player with transfer permission cannot leave while other members remain, and sees the
     * cannot-leave dialog instead. Otherwise the confirm dialog opens with its buttons re-enabled.
     * Example: member count 1 goes straight to confirm.
     */
    public static void onLeaveClanClicked() {
        ClanData ownClanData = ClansManager.get().getOwnClanData();
        if (ownClanData == null) {
            return;
        }

        if (ClansRoleManager.hasTransferOwnRolePermission() && ownClanData.getCurrentMemberCount() > 1) {
            ClanCantLeaveDialog dialog = DialogManager.get(ClanCantLeaveDialog.class);
            DialogManager.show(dialog);
            return;
        }

        ClanLeaveConfirmDialog dialog = DialogManager.get(ClanLeaveConfirmDialog.class);
        dialog.setOnConfirm(() -> onLeaveConfirmClicked(dialog));
        dialog.setButtonsEnabled(true);
        DialogManager.show(dialog);
    }

    /**
     * Recruiting only shows an informational dialog.
     */
    public static void onRecruitClicked() {
        InfoDialog.show(I18NKeys.CLANS.getKey(), I18NKeys.COMING_SOON.getKey(), I18NKeys.OKAY.getKey());
    }

    /**
     * Buttons stay disabled during the request to block repeat submits. Any failure, including a
     * status without success, re-enables them. On success both dialogs close and the game returns
     * to the home view.
     */
    private static void onLeaveConfirmClicked(ClanLeaveConfirmDialog dialog) {
        ClanData ownClanData = ClansManager.get().getOwnClanData();
        if (ownClanData == null) {
            return;
        }

        dialog.setButtonsEnabled(false);
        ClanClient clanClient = API.get(ClanClient.class);
        clanClient.requestLeaveClan(ownClanData.getClanId(), (statusData, hasError) -> {
            if (hasError || statusData == null || !statusData.isSuccess()) {
                dialog.setButtonsEnabled(true);
                return;
            }

            DialogManager.close(ClanLeaveConfirmDialog.class);
            DialogManager.close(ClanApplicationListDialog.class);
            GameLogic.setToHomeView();
        });
    }

    /**
     * Server display fields plus two UI flags. The flags are kept across merges because only the
     * display fields are overwritten.
     */
    private static class ApplicantData {
        private String userName;
        private String avatarName;
        private String frameName;
        private String power;
        private long applyTimeMillis;
        private boolean acceptPending;
        private boolean rejectPending;
    }

}
