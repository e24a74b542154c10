/*
 * Tracks upgrading one named ASM manager to a target level. Progress is read live from the rush
 * save state rather than kept in a counter of its own. Card upgrade events for that manager
 * trigger a fresh progress report, and the same save-state lookup feeds the progress text, the
 * icon and the description. Navigation opens the managers page and then the info dialog for that
 * manager.
 */
package com.dralevia.zombieoutpost.logic.quests.asm;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.events.ManagerCardUpgradeEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.ManagerData;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.Manager;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.dialogs.lte.awesome.ASMManagerInfoDialog;
import com.dralevia.zombieoutpost.ui.pages.lte.awesome.ASMManagersPage;

public class AsmManagerQuest extends ASMQuest {

    /**
     * Manager id from the first parameter; every lookup here dereferences the result of getManager
     * for this name, so it must exist in the save state.
     */
    String managerName;
    /**
     * Target level on the stored scale; the player sees it as level + 1.
     */
    int level;

    public String getManagerName () {
        return managerName;
    }

    public int getLevel () {
        return level;
    }

    @Override
    protected void initParams (String[] params) {
        managerName = params[0];
        level = Integer.parseInt(params[1]);
    }

    @EventHandler
    public void ManagerCardUpgradeEvent (ManagerCardUpgradeEvent event) {
        // Events for other managers are ignored; equals is called on the event's id, so that id
        // must be non-null.
        if (event.getManagerID().equals(managerName)) {
            setQuestProgress(getFloatProgress());
        }
    }

    @Override
    protected float getFloatProgress () {
        // Ratio of stored levels: a manager at 2 with a target of 4 gives 0.5.
        return ASMRushController.get().getSaveState().getState().getManager(managerName).getLevel() / (float)level;
    }

    @Override
    public CharSequence getProgressText () {
        Manager<?> manager = ASMRushController.get().getSaveState().getState().getManager(managerName);

        MiscUtils.builder.setLength(0);
        // Both numbers are shifted by one for display, so the same case reads "3/5".
        MiscUtils.builder.append(manager.getLevel() + 1);
        MiscUtils.builder.append("/");
        MiscUtils.builder.append(level + 1);

        return MiscUtils.builder;
    }

    @Override
    public Drawable getIcon () {
        return Resources.getDrawable("asm/" + ASMRushController.get().getSaveState().getState().getManager(managerName).getData().getIcon());
    }

    @Override
    public CharSequence getDescription () {

        String trimESCValue = I18NKeys.UPGRADE_X_TO_LVL_N.getKey();

        MiscUtils.builder.setLength(0);

        MiscUtils.builder.append("[#49403d]");//font color

        String title = ASMRushController.get().getSaveState().getState().getManager(managerName).getData().getTitle();

        CharSequence observerLTE = API.get(Localization.class).getTranslatedKey(title);

        // Formats the key with the translated manager title and the one-based target level.
        CharSequence format = API.get(Localization.class).format(trimESCValue, observerLTE, level + 1);

        MiscUtils.builder.append(format);

        return MiscUtils.builder.toString();
    }

    @Override
    public boolean navigateToQuestSource () {
        // The page is shown first and the dialog is posted with postRunnable to run on a later
        // frame, so it opens over the page just requested.
        PageManager.show(ASMManagersPage.class);

        Gdx.app.postRunnable(() -> {
            Manager<ManagerData> manager = ASMRushController.get().getSaveState().getState().getManager(managerName);
            // Passed to the dialog as the inverse of the locked flag.
            boolean isUnlocked = manager.isLocked() ? false : true;

            DialogManager.get(ASMManagerInfoDialog.class).show(manager, isUnlocked);
        });

        // Always reports that navigation happened.
        return true;
    }
}
