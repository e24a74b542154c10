/*
 * Opens the player info dialog for a player ID through DialogManager. The duelable variant is
 * chosen when dueling is allowed and the ID is not the current account; the shown dialog then
 * receives the ID and an optional initial tab.
 */
package com.dralevia.zombieoutpost.ui.dialogs.playerinfo;

import com.dralevia.engine.api.API;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.ui.DialogManager;

public final class PlayerInfoDialogOpener {

    private PlayerInfoDialogOpener() {
    }

    public static PlayerInfoDialog show(String playerId, boolean allowDuel) {
        return show(playerId, null, allowDuel);
    }

    public static PlayerInfoDialog show(String playerId, PlayerInfoDialog.InitialTab initialTab, boolean allowDuel) {
        // A null ID opens nothing and returns null, so callers must handle a null dialog.
        if (playerId == null) return null;

        PlayerInfoDialog dialog = shouldShowDuelableDialog(playerId, allowDuel)
            ? DialogManager.show(DuelablePlayerInfoDialog.class)
            : DialogManager.show(PlayerInfoDialog.class);
        dialog.setData(playerId, initialTab);
        return dialog;
    }

    private static boolean shouldShowDuelableDialog(String playerId, boolean allowDuel) {
        if (!allowDuel) return false;
        SaveData saveData = API.get(SaveData.class);
        // Without save data or a current account, the plain dialog is used even when dueling is
        // allowed.
        if (saveData == null || saveData.getCurrentGameAccount() == null) return false;
        String currentGameAccountId = saveData.getCurrentGameAccount().getGameAccountId();
        return currentGameAccountId != null && !currentGameAccountId.equals(playerId);
    }
}
