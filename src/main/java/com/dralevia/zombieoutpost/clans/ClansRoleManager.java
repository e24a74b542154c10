/*
 * Decides what the local player may do to other clan members and runs the kick and role-assignment
 * dialog flows. Permission checks find the member's role, look up that role's config in game data,
 * and test whether its action set contains a given action. Rank comparisons use a role id's index
 * in the configured hierarchy list, where a lower index means a higher rank. The UI handlers check
 * permissions first and show a toast on refusal; otherwise they fill a dialog and show it. On
 * confirm they disable the dialog buttons and send a request through the clan client, then close
 * the dialogs on success or re-enable the buttons on failure.
 */
package com.dralevia.zombieoutpost.clans;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dralevia.engine.api.API;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.clans.dialogs.profile.ClanPlayerProfileDialog;
import com.dralevia.zombieoutpost.clans.dialogs.roles.ClanAssignRoleConfirmDialog;
import com.dralevia.zombieoutpost.clans.dialogs.roles.ClanAssignRoleConfirmDialogData;
import com.dralevia.zombieoutpost.clans.dialogs.roles.ClanAssignRoleDialog;
import com.dralevia.zombieoutpost.clans.dialogs.roles.ClanAssignRoleDialogData;
import com.dralevia.zombieoutpost.clans.dialogs.roles.ClanKickMemberConfirmDialog;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.ToastSystem;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClansRoleManager {

    /**
     * Roles whose hierarchy rank is below this value are shown outside clan chat, so ranks 0, 1
     * and 2 qualify.
     */
    private static final int NON_CLAN_CHAT_VISIBLE_ROLE_COUNT = 3;

    private static final Logger log = LoggerFactory.getLogger(ClansRoleManager.class);

    /**
     * Returns null for a null role; returns the role unchanged when the flag is set; otherwise
     * returns it only if its rank is below the limit. For example, a role at hierarchy index 4
     * with the flag false yields null.
     */
    public static ClanRole getVisibleChatRole(ClanRole role, boolean rolesVisibleOutsideClanChat) {
        if (role == null) {
            return null;
        }

        if (rolesVisibleOutsideClanChat) {
            return role;
        }

        return isVisibleOutsideClanChat(role) ? role : null;
    }

    /**
     * Shows a toast and stops when canKickMember refuses; otherwise the shared confirm dialog from
     * DialogManager is filled and shown.
     */
    public static void onPlayerInfoKickMemberClick(String targetUserId, String targetUserName, Actor anchorCanvas) {
        if (!canKickMember(targetUserId)) {
            showHigherRoleRequiredToast(anchorCanvas);
            return;
        }

        ClanKickMemberConfirmDialog dialog = DialogManager.get(ClanKickMemberConfirmDialog.class);
        dialog.setData(targetUserName, targetUserId);

        dialog.setOnConfirm(() -> {
            // Buttons stay disabled while the request is in flight, so confirm cannot send a
            // second kick request before the callback arrives.
            dialog.setButtonsEnabled(false);

            requestKickMember(targetUserId, () -> {
                DialogManager.close(ClanKickMemberConfirmDialog.class);
                DialogManager.close(ClanPlayerProfileDialog.class);
            }, () -> {
                dialog.setButtonsEnabled(true);
            });
        });

        // The dialog instance is reused, and after a successful kick it was closed with its
        // buttons still disabled, so they are re-enabled before every show.
        dialog.setButtonsEnabled(true);
        DialogManager.show(dialog);
    }

    /**
     * Only checks that the player holds CHANGE_ROLE or TRANSFER_OWN_ROLE; the check for each
     * specific role happens later in canAssignRole once a role is picked.
     */
    public void onPlayerInfoRoleChangeClick(String targetUserId, String targetUserName, Actor anchorCanvas) {
        if (!hasAnyRoleAssignmentPermission()) {
            showHigherRoleRequiredToast(anchorCanvas);
            return;
        }

        ClanAssignRoleDialog dialog = DialogManager.get(ClanAssignRoleDialog.class);
        ClanAssignRoleDialogData data = Pooling.DATA_POOL.obtain(ClanAssignRoleDialogData.class);
        data.setUserId(targetUserId);
        data.setUserName(targetUserName);
        dialog.setData(data);
        // The pooled data goes back to the pool right after setData, so the dialog can rely on it
        // only during that call.
        Pooling.DATA_POOL.free(data);
        DialogManager.show(dialog);
    }

    /**
     * A null selection always greys out the assign button; otherwise its visual state follows
     * canAssignRole for that target and role.
     */
    public void onAssignRoleDialogRoleSelected(String targetUserId, ClanRole selectedRole, OffsetButton assignButton) {
        if (selectedRole == null) {
            assignButton.visuallyDisable();
            return;
        }
        assignButton.setVisuallyEnabled(canAssignRole(targetUserId, selectedRole));
    }

    public void onAssignRoleDialogAssignClick(String targetUserId, String targetUserName, ClanRole selectedRole, Actor anchorCanvas) {
        if (selectedRole == null) {
            return;
        }

        // Repeats the permission check, so the button's visual state is not the only guard.
        if (!canAssignRole(targetUserId, selectedRole)) {
            showHigherRoleRequiredToast(anchorCanvas);
            return;
        }

        // canAssignRole returned true, and on both of its paths that requires the target's member
        // data to exist, so this lookup is not null-checked; the role read here is sent as the
        // previous role.
        ClanRole prevRole = API.get(ClansManager.class).getClanMemberDataByUserId(targetUserId).getRole();
        String roleName = API.get(Localization.class).getTranslatedKey(selectedRole.getTitle()).toString();

        ClanAssignRoleConfirmDialogData data = Pooling.DATA_POOL.obtain(ClanAssignRoleConfirmDialogData.class);
        data.setUserId(targetUserId);
        data.setUserName(targetUserName);
        data.setRoleName(roleName);
        data.setSelectedRole(selectedRole);
        ClanAssignRoleConfirmDialog dialog = DialogManager.get(ClanAssignRoleConfirmDialog.class);
        // The confirm action closes the confirm, assign and profile dialogs on success, and only
        // re-enables the buttons on failure.
        data.setOnConfirm(() -> {
            dialog.setButtonsEnabled(false);
            requestAssignRole(targetUserId, prevRole, selectedRole, () -> {
                DialogManager.close(ClanAssignRoleConfirmDialog.class);
                DialogManager.close(ClanAssignRoleDialog.class);
                DialogManager.close(ClanPlayerProfileDialog.class);
            }, () -> {
                dialog.setButtonsEnabled(true);
            });
        });
        // The warning flag is true only when the OVERSEER role is being handed over by a player
        // who is currently OVERSEER; the pooled data is freed right after this call.
        dialog.setData(data, shouldShowLosePermissionsWarning(selectedRole));
        Pooling.DATA_POOL.free(data);
        dialog.setButtonsEnabled(true);
        DialogManager.show(dialog);
    }

    /**
     * Does nothing without an anchor actor, since the toast needs one to position against.
     */
    private static void showHigherRoleRequiredToast(Actor anchorCanvas) {
        if (anchorCanvas == null) {
            return;
        }
        ToastSystem.getInstance().showToast(
                anchorCanvas,
                I18NKeys.CLAN_HIGHER_ROLE_REQUIREMENT_TEXT.getKey(),
                GameFont.BOLD_24
        );
    }

    /**
     * Returns false when the current account has no id; otherwise delegates to the per-user check.
     */
    public static boolean hasChangeRolePermission() {
        String userId = API.get(SaveData.class).getCurrentGameAccount().getGameAccountId();
        if (userId == null) {
            return false;
        }
        return hasChangeRolePermission(userId);
    }

    public static boolean hasChangeRolePermission(String userId) {
        return hasActionPermission(userId, ClanRoleAction.CHANGE_ROLE);
    }

    public static boolean hasTransferOwnRolePermission() {
        String userId = API.get(SaveData.class).getCurrentGameAccount().getGameAccountId();
        if (userId == null) {
            return false;
        }
        return hasActionPermission(userId, ClanRoleAction.TRANSFER_OWN_ROLE);
    }

    public static boolean hasChangeClanNamePermission() {
        String userId = API.get(SaveData.class).getCurrentGameAccount().getGameAccountId();
        if (userId == null) {
            return false;
        }
        return hasActionPermission(userId, ClanRoleAction.CHANGE_CLAN_NAME);
    }

    public static boolean hasChangeClanFlagPermission() {
        String userId = API.get(SaveData.class).getCurrentGameAccount().getGameAccountId();
        if (userId == null) {
            return false;
        }
        return hasActionPermission(userId, ClanRoleAction.CHANGE_CLAN_FLAG);
    }

    public static boolean hasSetAnnouncementPermission() {
        String userId = API.get(SaveData.class).getCurrentGameAccount().getGameAccountId();
        if (userId == null) {
            return false;
        }
        return hasActionPermission(userId, ClanRoleAction.SET_ANNOUNCEMENT);
    }

    public static boolean hasApproveRequestsPermission() {
        String userId = API.get(SaveData.class).getCurrentGameAccount().getGameAccountId();
        if (userId == null) {
            return false;
        }
        return hasActionPermission(userId, ClanRoleAction.APPROVE_REQUEST);
    }

    /**
     * Recruiting maps to the CHANGE_JOIN_SETTING action.
     */
    public static boolean hasRecruitPermission() {
        String userId = API.get(SaveData.class).getCurrentGameAccount().getGameAccountId();
        if (userId == null) {
            return false;
        }
        return hasActionPermission(userId, ClanRoleAction.CHANGE_JOIN_SETTING);
    }

    /**
     * Unlike the other shortcuts, this one also returns false when SaveData or the current account
     * is missing.
     */
    public static boolean hasSetWaveCompositionPermission() {
        SaveData saveData = API.get(SaveData.class);
        if (saveData == null || saveData.getCurrentGameAccount() == null) {
            return false;
        }
        String userId = saveData.getCurrentGameAccount().getGameAccountId();
        if (userId == null) {
            return false;
        }
        return hasActionPermission(userId, ClanRoleAction.SET_WAVE_COMPOSITION);
    }

    /**
     * Walks member, then role, then role config by id; any missing link yields false, as does a
     * config whose action set lacks the action.
     */
    public static boolean hasActionPermission(String userId, ClanRoleAction action) {
        ClanMemberData memberData = ClansManager.get().getClanMemberDataByUserId(userId);
        if (memberData == null) {
            return false;
        }

        ClanRole role = memberData.getRole();
        if (role == null) {
            return false;
        }

        ClanRoleConfigData roleConfigData = GameData.get().getClansGameData().getRolesGameData().getRoleConfigsById().get(role.getRoleId());
        return roleConfigData != null && roleConfigData.getActions().contains(action);
    }

    /**
     * True only when both members exist with roles, the current player has REMOVE_MEMBER, and the
     * target ranks strictly below the current player.
     */
    public static boolean canKickMember(String targetUserId) {

        String currentUserId = API.get(SaveData.class).getCurrentGameAccount().getGameAccountId();

        ClanMemberData currentMemberData = ClansManager.get().getClanMemberDataByUserId(currentUserId);
        ClanMemberData targetMemberData = ClansManager.get().getClanMemberDataByUserId(targetUserId);
        if (currentMemberData == null || targetMemberData == null) {
            return false;
        }

        ClanRole currentRole = currentMemberData.getRole();
        ClanRole targetRole = targetMemberData.getRole();
        if (currentRole == null || targetRole == null) {
            return false;
        }

        if (!hasActionPermission(currentUserId, ClanRoleAction.REMOVE_MEMBER)) {
            return false;
        }

        ClanRolesGameData rolesGameData = GameData.get().getClansGameData().getRolesGameData();

        // For example, a kicker at index 1 may kick a target at index 3, but not one at index 1 or
        // 0.
        int currentIdx = rolesGameData.getHierarchy().indexOf(currentRole.getRoleId(), false);
        int targetIdx = rolesGameData.getHierarchy().indexOf(targetRole.getRoleId(), false);

        // A role id missing from the hierarchy cannot be ranked, so the kick is refused.
        if (currentIdx == -1 || targetIdx == -1) {
            return false;
        }

        //idx is lower when higher up so current role kicker should have lower idx then target but not equal
        return targetIdx > currentIdx;
    }

    /**
     * Giving OVERSEER follows the transfer path; any other role needs CHANGE_ROLE, both members
     * with roles, a config for the current role, a target at the same or lower rank, a desired
     * role within the assign scope, and a free slot.
     */
    public boolean canAssignRole(String targetUserId, ClanRole desiredRole) {
        if (desiredRole == null) {
            return false;
        }

        if (desiredRole == ClanRole.OVERSEER) {
            return canTransferOwnRole(targetUserId);
        }

        if (!hasChangeRolePermission()) {
            return false;
        }

        String currentUserId = API.get(SaveData.class).getCurrentGameAccount().getGameAccountId();

        ClansManager clansManager = API.get(ClansManager.class);
        ClanMemberData currentMemberData = clansManager.getClanMemberDataByUserId(currentUserId);
        ClanMemberData targetMemberData = clansManager.getClanMemberDataByUserId(targetUserId);
        if (currentMemberData == null || targetMemberData == null) {
            return false;
        }

        ClanRole currentRole = currentMemberData.getRole();
        ClanRole targetRole = targetMemberData.getRole();
        if (currentRole == null || targetRole == null) {
            return false;
        }

        ClanRolesGameData rolesGameData = GameData.get().getClansGameData().getRolesGameData();
        ClanRoleConfigData currentRoleConfig = rolesGameData.getRoleConfigsById().get(currentRole.getRoleId());
        if (currentRoleConfig == null) {
            return false;
        }

        // Equal rank passes here, unlike canKickMember; a current player and target both at index
        // 2, including the player targeting themselves, get through this step.
        if (!isTargetRoleLower(rolesGameData, currentRole.getRoleId(), targetRole.getRoleId())) {
            return false;
        }

        if (!isDesiredRoleWithinAssignScope(rolesGameData, currentRoleConfig, desiredRole)) {
            return false;
        }

        return hasFreeSlotForRole(clansManager, rolesGameData, targetRole.getRoleId(), desiredRole);
    }

    /**
     * A limit of -1 means the role is unlimited. Otherwise the role needs fewer holders than its
     * limit, or the target must already hold it, since that reassignment takes no new slot. With a
     * limit of 2 and 2 holders, the result is false unless the target is one of them.
     */
    private boolean hasFreeSlotForRole(ClansManager clansManager,
                                       ClanRolesGameData rolesGameData,
                                       String targetCurrentRoleId,
                                       ClanRole desiredRole) {
        String desiredRoleId = desiredRole.getRoleId();
        ClanRoleConfigData desiredRoleConfig = rolesGameData.getRoleConfigsById().get(desiredRoleId);
        if (desiredRoleConfig == null) {
            return false;
        }

        int limit = desiredRoleConfig.getLimit();
        if (limit == -1) {
            return true;
        }

        int currentRoleMembers = clansManager.getClanRoleMemberCount(desiredRoleId);

        return currentRoleMembers < limit || desiredRoleId.equals(targetCurrentRoleId);
    }

    /**
     * Either permission is enough to open the assign dialog.
     */
    private boolean hasAnyRoleAssignmentPermission() {
        return hasChangeRolePermission() || hasTransferOwnRolePermission();
    }

    /**
     * Needs TRANSFER_OWN_ROLE and a target other than the current player. The current role must be
     * exactly OVERSEER, and the target must have a role at the same or lower hierarchy rank.
     */
    private boolean canTransferOwnRole(String targetUserId) {
        if (!hasTransferOwnRolePermission()) {
            return false;
        }

        String currentUserId = API.get(SaveData.class).getCurrentGameAccount().getGameAccountId();
        if (currentUserId == null || currentUserId.equals(targetUserId)) {
            return false;
        }

        ClansManager clansManager = API.get(ClansManager.class);
        ClanMemberData currentMemberData = clansManager.getClanMemberDataByUserId(currentUserId);
        ClanMemberData targetMemberData = clansManager.getClanMemberDataByUserId(targetUserId);
        if (currentMemberData == null || targetMemberData == null) {
            return false;
        }

        ClanRole currentRole = currentMemberData.getRole();
        ClanRole targetRole = targetMemberData.getRole();
        if (currentRole != ClanRole.OVERSEER || targetRole == null) {
            return false;
        }

        ClanRolesGameData rolesGameData = GameData.get().getClansGameData().getRolesGameData();
        return isTargetRoleLower(rolesGameData, currentRole.getRoleId(), targetRole.getRoleId());
    }

    /**
     * Warns only when handing OVERSEER over while the current player is OVERSEER.
     */
    private boolean shouldShowLosePermissionsWarning(ClanRole desiredRole) {
        if (desiredRole != ClanRole.OVERSEER) {
            return false;
        }

        return isCurrentPlayerOverseer();
    }

    private static boolean isVisibleOutsideClanChat(ClanRole role) {
        return getClanRoleRank(role) < NON_CLAN_CHAT_VISIBLE_ROLE_COUNT;
    }

    /**
     * A null role ranks at Integer.MAX_VALUE, so it is never visible outside clan chat. Without
     * game data, or when the id is missing from the hierarchy, the enum ordinal is used instead.
     * For example, a hierarchy index of 1 gives rank 1, which is visible.
     */
    private static int getClanRoleRank(ClanRole role) {
        if (role == null) {
            return Integer.MAX_VALUE;
        }

        GameData gameData = GameData.get();
        if (gameData == null) {
            return role.ordinal();
        }

        int hierarchyIndex = gameData.getClansGameData()
                .getRolesGameData()
                .getHierarchy()
                .indexOf(role.getRoleId(), false);
        return hierarchyIndex >= 0 ? hierarchyIndex : role.ordinal();
    }

    /**
     * Despite the name, this also returns true for equal rank: both ids must be in the hierarchy,
     * and the target index must be at least the current index.
     */
    private boolean isTargetRoleLower(ClanRolesGameData rolesGameData, String currentRoleId, String targetRoleId) {
        int currentIdx = rolesGameData.getHierarchy().indexOf(currentRoleId, false);
        int targetIdx = rolesGameData.getHierarchy().indexOf(targetRoleId, false);
        return currentIdx != -1 && targetIdx != -1 && targetIdx >= currentIdx;
    }

    /**
     * The desired role must sit at or below the current role's maximum assignable role. With the
     * maximum at index 2, a desired role at index 1 is refused and one at index 3 is allowed.
     */
    private boolean isDesiredRoleWithinAssignScope(ClanRolesGameData rolesGameData,
                                                   ClanRoleConfigData currentRoleConfig,
                                                   ClanRole desiredRole) {
        String maxAssignableRoleId = currentRoleConfig.getMaxAssignableRoleId();
        int maxAssignableIdx = rolesGameData.getHierarchy().indexOf(maxAssignableRoleId, false);
        // The id is built from the enum name, lowercased with Locale.US, so the result does not
        // vary with the device's default locale.
        int desiredRoleIdx = rolesGameData.getHierarchy().indexOf(desiredRole.name().toLowerCase(Locale.US), false);

        return maxAssignableIdx != -1 && desiredRoleIdx != -1 && desiredRoleIdx >= maxAssignableIdx;
    }

    /**
     * Scans the own clan's member list and skips null entries; the first entry whose user id
     * matches decides the result.
     */
    private boolean isCurrentPlayerOverseer() {
        String currentUserId = API.get(SaveData.class).getCurrentGameAccount().getGameAccountId();
        ClansManager clansManager = API.get(ClansManager.class);

        for (ClanMemberData memberData : clansManager.getOwnClanData().getMembers()) {
            if (memberData == null) {
                continue;
            }

            if (!currentUserId.equals(memberData.getUserId())) {
                continue;
            }

            return memberData.getRole() == ClanRole.OVERSEER;
        }

        return false;
    }

    /**
     * Each failed precondition runs onFailure and stops. Both callbacks are optional, since each
     * is null-checked before it runs.
     */
    private static void requestKickMember(String targetUserId, Runnable onSuccess, Runnable onFailure) {
        if (targetUserId == null) {
            log.error("kick member request failed cause targetUserId is null");
            if (onFailure != null) {
                onFailure.run();
            }
            return;
        }

        ClanData ownClanData = ClansManager.get().getOwnClanData();
        if (ownClanData == null) {
            if (onFailure != null) {
                onFailure.run();
            }
            return;
        }

        String clanId = ownClanData.getClanId();
        if (clanId == null) {
            if (onFailure != null) {
                onFailure.run();
            }
            return;
        }

        KickClanMemberRequestModel request = Pooling.DATA_POOL.obtain(KickClanMemberRequestModel.class);
        request.setGameAccountId(targetUserId);

        API.get(ClanClient.class).requestKickMember(clanId, request, (data, isError) -> {
            // A transport error, a missing body or a response that is not successful all count as
            // failure.
            if (isError || data == null || !data.isSuccess()) {
                log.error("kick member request failed for targetUserId={}", targetUserId);
                if (onFailure != null) {
                    onFailure.run();
                }
                return;
            }

            if (onSuccess != null) {
                onSuccess.run();
            }
        });
    }

    /**
     * Rejects ids that are empty or only whitespace, as well as missing roles or clan data. The
     * request carries both the new and the previous role id.
     */
    private void requestAssignRole(String targetUserId, ClanRole prevRole, ClanRole targetRole, Runnable onSuccess, Runnable onFailure) {
        if (targetUserId == null || targetUserId.trim().isEmpty()) {
            log.error("assign request role failed because targetUserId was blank");
            if (onFailure != null) {
                onFailure.run();
            }
            return;
        }

        if (prevRole == null) {
            log.error("assign request role failed because prevRole was null");
            if (onFailure != null) {
                onFailure.run();
            }
            return;
        }

        if (targetRole == null) {
            log.error("assign request role failed because role was null");
            if (onFailure != null) {
                onFailure.run();
            }
            return;
        }

        ClanData ownClanData = ClansManager.get().getOwnClanData();
        if (ownClanData == null) {
            if (onFailure != null) {
                onFailure.run();
            }
            return;
        }

        String clanId = ownClanData.getClanId();
        if (clanId == null) {
            if (onFailure != null) {
                onFailure.run();
            }
            return;
        }

        ChangeClanMemberRoleRequestModel request = Pooling.DATA_POOL.obtain(ChangeClanMemberRoleRequestModel.class);
        request.setGameAccountId(targetUserId);
        request.setRole(targetRole.getRoleId());
        request.setPrevRole(prevRole.getRoleId());

        API.get(ClanClient.class).requestChangeRole(clanId, request, (data, isError) -> {
            if (isError || data == null || !data.isSuccess()) {
                log.error("assign request role failed for targetUserId={}, role={}", targetUserId, targetRole.name());
                if (onFailure != null) {
                    onFailure.run();
                }
                return;
            }

            if (onSuccess != null) {
                onSuccess.run();
            }
        });
    }
}
