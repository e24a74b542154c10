/*
 * Keeps a working draft of the clan's war team compositions and turns each action in the loadout
 * list dialog and the per-loadout edit dialog into an edit of that draft. showTeamCompsDialog asks
 * the team composition system to fill draftData, then connects this controller's methods to the
 * list dialog's buttons. Opening an edit dialog connects a second set of callbacks, each bound to
 * one loadout index. Edits set markedDirty and push the draft back into whichever dialogs are
 * open. Nothing is sent until the user confirms, when replaceDialogData submits the whole draft;
 * while that request is pending, saveInFlight turns every edit into a no-op.
 */
package com.dralevia.zombieoutpost.clans.dialogs.war.teamcomposition;

import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.gameauth.event.GameAuthErrorEvent;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.clans.ClanData;
import com.dralevia.zombieoutpost.clans.ClanMemberData;
import com.dralevia.zombieoutpost.clans.ClansManager;
import com.dralevia.zombieoutpost.clans.dialogs.war.teamcomposition.editcomposition.ClanTeamCompositionEditDialog;
import com.dralevia.zombieoutpost.clans.dialogs.war.teamcomposition.editcomposition.ClanTeamMemberRowWidget;
import com.dralevia.zombieoutpost.clanwar.ClanWarManager;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.ConfirmDialog;

public class ClanTeamCompositionController {

    /**
     * The one draft that every edit changes in place; the list dialog copies it in setData, so
     * later edits only appear there after another setData.
     */
    private final ClanTeamCompositionLoadoutDialog.Data draftData = new ClanTeamCompositionLoadoutDialog.Data();
    /**
     * Reused buffer for the edit dialog, cleared and rebuilt by populateEditDialogData each time a
     * loadout is opened or refreshed.
     */
    private final ClanTeamCompositionEditDialog.Data editDialogData = new ClanTeamCompositionEditDialog.Data();
    /**
     * True once the draft has changed since it was last loaded, saved or discarded; it decides
     * whether closing or confirming needs a prompt.
     */
    private boolean markedDirty;
    /**
     * Set only while replaceDialogData is pending; every editing entry point returns early while
     * it is true.
     */
    private boolean saveInFlight;

    public boolean isMarkedDirty () {
        return markedDirty;
    }

    /**
     * Lets the system fill one loadout, then marks the draft dirty without checking whether
     * anything changed, and redraws both that loadout's edit view and the list.
     */
    public void autoAssign (int toLoadoutIndex) {
        if (saveInFlight) return;
        ClanWarManager clanWarManager = API.get(ClanWarManager.class);
        clanWarManager.getTeamCompositionSystem().autoAssignLoadout(draftData, toLoadoutIndex);
        markedDirty = true;
        refreshEditDialog(toLoadoutIndex);
        updateTeamCompDialog();
    }

    /**
     * Auto-assigns across the whole draft; this overload is the list dialog's button, so only the
     * list is redrawn.
     */
    public void autoAssign () {
        if (saveInFlight) return;
        ClanWarManager clanWarManager = API.get(ClanWarManager.class);
        clanWarManager.getTeamCompositionSystem().autoAssignDialogData(draftData);
        markedDirty = true;
        updateTeamCompDialog();
    }

    /**
     * The system reports whether the draft changed; an assignment that changes nothing leaves
     * markedDirty and both dialogs untouched.
     */
    public void assignMember (int loadoutIndex, String userId) {
        if (saveInFlight) return;
        ClanWarManager clanWarManager = API.get(ClanWarManager.class);
        boolean changed = clanWarManager.getTeamCompositionSystem().assignMemberToLoadout(draftData, loadoutIndex, userId);
        if (!changed) return;

        markedDirty = true;
        refreshEditDialog(loadoutIndex);
        updateTeamCompDialog();
    }

    /**
     * Out-of-range indices, null entries and a request matching the current state are ignored, so
     * repeated toggles do not mark the draft dirty; no dialog is redrawn here.
     */
    public void setLoadoutLocked (int loadoutIndex, boolean locked) {
        if (saveInFlight) return;
        Array<ClanTeamCompositionLoadoutDisplayWidget.Data> loadouts = draftData.getLoadouts();
        if (loadoutIndex < 0 || loadoutIndex >= loadouts.size) return;

        ClanTeamCompositionLoadoutDisplayWidget.Data loadoutData = loadouts.get(loadoutIndex);
        if (loadoutData == null || loadoutData.isLocked() == locked) return;

        loadoutData.setLocked(locked);
        markedDirty = true;
    }

    /**
     * The removal searches every loadout for userId; loadoutIndex only picks which loadout the
     * edit dialog is rebuilt for.
     */
    public void removeMember (int loadoutIndex, String userId) {
        if (saveInFlight) return;
        ClanWarManager clanWarManager = API.get(ClanWarManager.class);
        boolean changed = clanWarManager.getTeamCompositionSystem().removeMemberFromLoadouts(draftData, userId);
        if (!changed) return;

        markedDirty = true;
        refreshEditDialog(loadoutIndex);
        updateTeamCompDialog();
    }

    /**
     * Redraws the edit dialog only while it is showing and the own clan's member list is
     * available, because every member row is rebuilt from that list.
     */
    private void refreshEditDialog (int loadoutIndex) {
        ClanTeamCompositionEditDialog dialog = DialogManager.get(ClanTeamCompositionEditDialog.class);
        if (dialog == null || !dialog.isShown()) return;

        ClansManager clansManager = ClansManager.get();
        if (clansManager == null) return;

        ClanData clanData = clansManager.getOwnClanData();
        if (clanData == null) return;

        populateEditDialogData(loadoutIndex, clanData);
        dialog.setData(editDialogData);
    }

    /**
     * With no changes the list dialog closes straight away; otherwise saving waits for the user to
     * accept the prompt.
     */
    public void confirmTeamCompositionChanges () {
        if (saveInFlight) return;

        if (!markedDirty) {
            closeDialogWithoutConfirmation();
            return;
        }

        ConfirmDialog.show(
            I18NKeys.ARE_YOU_SURE.getKey(),
            I18NKeys.CLAN_TEAM_COMPOSITION_SAVE_CHANGES.getKey(),
            I18NKeys.SAVE.getKey(),
            I18NKeys.CANCEL.getKey(),
            new ConfirmDialog.ConfirmHandlerAdapter() {
                @Override
                public void confirm () {
                    saveTeamCompositionChanges();
                }
            }
        );
    }

    /**
     * Guards are checked again because the prompt's confirm can arrive after state changed. The
     * flag is set before the request and cleared first in the callback, so a failed save can be
     * retried. An error, a null response or a rejected one shows a message and leaves the draft
     * dirty and the dialog open; success clears markedDirty and closes without prompting.
     */
    private void saveTeamCompositionChanges () {
        if (saveInFlight || !markedDirty) return;

        saveInFlight = true;
        API.get(ClanWarManager.class).getTeamCompositionSystem().replaceDialogData(draftData, (response, error) -> {
            saveInFlight = false;

            if (error || response == null || !response.isAccepted()) {
                showLocalizedError(I18NKeys.CLAN_TEAM_COMPOSITION_SAVE_FAILED);
                return;
            }

            markedDirty = false;
            closeDialogWithoutConfirmation();
        });
    }

    /**
     * Moves a loadout one place toward the top; for index 0 the target is -1, which moveTeamComp
     * rejects.
     */
    public void bringTeamCompUp (int loadoutIndex) {
        moveTeamComp(loadoutIndex, loadoutIndex - 1);
    }

    public void bringTeamCompDown (int loadoutIndex) {
        moveTeamComp(loadoutIndex, loadoutIndex + 1);
    }

    /**
     * Swaps two entries of the draft in place; both indices must lie within the loadouts, and
     * equal indices do nothing.
     */
    private void moveTeamComp (int fromIndex, int toIndex) {
        if (saveInFlight) return;
        Array<ClanTeamCompositionLoadoutDisplayWidget.Data> loadouts = draftData.getLoadouts();
        if (fromIndex < 0 || fromIndex >= loadouts.size) return;
        if (toIndex < 0 || toIndex >= loadouts.size) return;
        if (fromIndex == toIndex) return;

        loadouts.swap(fromIndex, toIndex);
        markedDirty = true;
        updateTeamCompDialog();
    }

    /**
     * Resets both flags so state from an earlier session cannot block this one, then lets the
     * system load into draftData and call back with success or failure.
     */
    public void showTeamCompsDialog () {
        markedDirty = false;
        saveInFlight = false;
        ClanWarManager clanWarManager = API.get(ClanWarManager.class);
        clanWarManager.getTeamCompositionSystem().requestDialogData(
            draftData,
            this::showLoadedTeamCompsDialog,
            this::showLoadFailed
        );
    }

    /**
     * Callbacks are set again on every open so the dialog instance from DialogManager always calls
     * this controller, and setData copies the freshly loaded draft before show.
     */
    private void showLoadedTeamCompsDialog () {
        ClanTeamCompositionLoadoutDialog clanTeamCompositionDialog = DialogManager.get(ClanTeamCompositionLoadoutDialog.class);
        if (clanTeamCompositionDialog == null) return;

        clanTeamCompositionDialog.setOnAutoAssign(this::autoAssign);
        clanTeamCompositionDialog.setOnConfirm(this::confirmTeamCompositionChanges);
        clanTeamCompositionDialog.setOnBringUp(this::bringTeamCompUp);
        clanTeamCompositionDialog.setOnBringDown(this::bringTeamCompDown);
        clanTeamCompositionDialog.setOnEdit(this::showEditTeamCompDialog);
        clanTeamCompositionDialog.setData(draftData);
        clanTeamCompositionDialog.show();
    }

    /**
     * Does nothing during a save, for an out-of-range index or without own clan data. Each
     * callback captures loadoutIndex, so every action in the edit dialog targets the loadout that
     * was opened; its confirm hook is cleared, and both remove hooks go to removeMember.
     */
    public void showEditTeamCompDialog (int loadoutIndex) {
        if (saveInFlight) return;
        ClanTeamCompositionEditDialog dialog = DialogManager.get(ClanTeamCompositionEditDialog.class);
        if (dialog == null) return;

        Array<ClanTeamCompositionLoadoutDisplayWidget.Data> loadouts = draftData.getLoadouts();
        if (loadoutIndex < 0 || loadoutIndex >= loadouts.size) {
            return;
        }

        ClansManager clansManager = ClansManager.get();
        if (clansManager == null) return;

        ClanData clanData = clansManager.getOwnClanData();
        if (clanData == null) return;

        populateEditDialogData(loadoutIndex, clanData);

        dialog.setOnAutoAssign(() -> autoAssign(loadoutIndex));
        dialog.setOnConfirm(null);
        dialog.setOnAssign(userId -> assignMember(loadoutIndex, userId));
        dialog.setOnRemove(userId -> removeMember(loadoutIndex, userId));
        dialog.setOnSlotRemove(userId -> removeMember(loadoutIndex, userId));
        dialog.setOnLockToggle(locked -> setLoadoutLocked(loadoutIndex, locked));
        dialog.setData(editDialogData);
        dialog.show();
    }

    /**
     * A failed load leaves both flags cleared and shows a localized error instead of opening the
     * dialog.
     */
    private void showLoadFailed () {
        markedDirty = false;
        saveInFlight = false;
        showLocalizedError(I18NKeys.CLAN_TEAM_COMPOSITION_LOAD_FAILED);
    }

    /**
     * Pushes the whole draft again; the list dialog copies it and rebinds every visible loadout
     * widget.
     */
    public void updateTeamCompDialog () {
        ClanTeamCompositionLoadoutDialog clanTeamCompositionDialog = DialogManager.get(ClanTeamCompositionLoadoutDialog.class);
        if (clanTeamCompositionDialog == null) return;

        clanTeamCompositionDialog.setData(draftData);
    }

    /**
     * Returning true keeps the list dialog open. A pending save always blocks closing, a clean
     * draft lets it close, and a dirty one shows the abandon prompt and blocks for now; the close
     * happens later through decline.
     */
    public boolean onCloseRequested () {
        if (saveInFlight) {
            return true;
        }

        if (!markedDirty) {
            return false;
        }

        ConfirmDialog.show(
            I18NKeys.ARE_YOU_SURE.getKey(),
            I18NKeys.CLAN_TEAM_COMPOSITION_ABANDON_CHANGES.getKey(),
            I18NKeys.NO.getKey(),
            I18NKeys.YES.getKey(),
            new ConfirmDialog.ConfirmHandlerAdapter() {
                // Only decline is handled, so choosing the button labelled with the YES key
                // discards the edits and closes; the other button leaves the draft dirty and the
                // dialog open.
                @Override
                public void decline () {
                    markedDirty = false;
                    closeDialogWithoutConfirmation();
                }
            }
        );

        return true;
    }

    /**
     * Falls back to the raw key text when no Localization service is registered.
     */
    private void showLocalizedError (I18NKeys key) {
        Localization localization = API.get(Localization.class);
        String keyText = key.getKey();
        String message = localization != null ? localization.format(keyText).toString() : keyText;
        GameAuthErrorEvent.quickFireMessage(message);
    }

    /**
     * Goes through the dialog's bypass path so hide does not call back into onCloseRequested.
     */
    private void closeDialogWithoutConfirmation () {
        ClanTeamCompositionLoadoutDialog clanTeamCompositionDialog = DialogManager.get(ClanTeamCompositionLoadoutDialog.class);
        if (clanTeamCompositionDialog == null) return;
        clanTeamCompositionDialog.hideWithoutDirtyConfirmation();
    }

    /**
     * loadoutIndex must be within the draft's loadouts for get to succeed. Each clan member
     * becomes a pooled row tagged with the loadout holding them: editing loadout 2, a member in
     * loadout 2 gets teamIndex 2 and fromThisTeam true, a member in loadout 0 gets 0 and false,
     * and an unassigned member gets -1 and false.
     */
    private void populateEditDialogData (int loadoutIndex, ClanData clanData) {
        editDialogData.reset();
        ClanTeamCompositionLoadoutDisplayWidget.Data loadoutData = draftData.getLoadouts().get(loadoutIndex);
        editDialogData.getLoadoutData().setFrom(loadoutData, loadoutIndex);

        Array<ClanTeamMemberRowWidget.Data> rowsData = editDialogData.getClanMemberRowsData();
        for (ClanMemberData memberData : clanData.getMembers()) {
            if (memberData == null) continue;

            ClanTeamMemberRowWidget.Data rowData = Pooling.DATA_POOL.obtain(ClanTeamMemberRowWidget.Data.class);
            int teamIndex = findAssignedTeamIndex(memberData.getUserId());
            rowData.setUserId(memberData.getUserId());
            rowData.setUserName(memberData.getName());
            rowData.setAvatar(memberData.getAvatarName());
            rowData.setFrame(memberData.getFrameName());
            rowData.setPower(memberData.getPower());
            rowData.setRole(memberData.getRole());
            rowData.setFromThisTeam(teamIndex == loadoutIndex);
            rowData.setMvp(false);
            rowData.setTeamIndex(teamIndex);
            rowsData.add(rowData);
        }
    }

    /**
     * Returns the first loadout whose slots contain userId, scanning in list order, or -1 for a
     * null, empty or unassigned id; null loadouts and slots are skipped.
     */
    private int findAssignedTeamIndex (String userId) {
        if (userId == null || userId.isEmpty()) return -1;

        Array<ClanTeamCompositionLoadoutDisplayWidget.Data> loadouts = draftData.getLoadouts();
        for (int loadoutIndex = 0; loadoutIndex < loadouts.size; loadoutIndex++) {
            ClanTeamCompositionLoadoutDisplayWidget.Data loadoutData = loadouts.get(loadoutIndex);
            if (loadoutData == null) continue;

            Array<ClanTeamCompositionLoadoutContainer.Data> slots = loadoutData.getSlots();
            for (int slotIndex = 0; slotIndex < slots.size; slotIndex++) {
                ClanTeamCompositionLoadoutContainer.Data slotData = slots.get(slotIndex);
                if (slotData == null) continue;

                if (userId.equals(slotData.getUserId())) {
                    return loadoutIndex;
                }
            }
        }

        return -1;
    }
}
