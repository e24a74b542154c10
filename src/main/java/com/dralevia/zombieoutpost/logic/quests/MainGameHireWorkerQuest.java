/*
 * Completed by one particular worker, named by the XML worker attribute, being present. It
 * finishes when a WorkerSpawnEvent for that name arrives, or at activation when the people system
 * already holds that worker. Required progress is fixed at 1, so one matching spawn is enough.
 * Navigation pans to the worker box that would add this worker, or opens the upgrade dialog when
 * no such box is on the map.
 */
package com.dralevia.zombieoutpost.logic.quests;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.WorkerSpawnEvent;
import com.dralevia.zombieoutpost.game.World;
import com.dralevia.zombieoutpost.game.gamelogic.people.WorkerBox;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.UpgradeDialog;

public class MainGameHireWorkerQuest extends MainGameQuest {
    /**
     * Character name, used as the icon suffix, the character-map key and the match key for spawn
     * events and worker boxes.
     */
    private String worker;
    public MainGameHireWorkerQuest() {
    }

    public String getWorker() {
        return worker;
    }

    @Override
    public void setFromXML(XmlReader.Element element) {
        super.setFromXML(element);
        this.worker = element.getAttribute("worker");
    }

    @Override
    public Drawable getIcon() {
        return Resources.getDrawable("global/profile/avatars/ui-chmini-" + worker);
    }

    @Override
    public CharSequence getDescription() {
        String descTemplate = I18NKeys.MAIN_HIRE_WORKER.getKey();
        // The character entry's title is a translation key; it is translated before being
        // formatted into the description.
        String title = GameData.get().getCharacterMap().get(worker).getTitle();

        CharSequence name = API.get(Localization.class).getTranslatedKey(title);

        return API.get(Localization.class).format(descTemplate, name);
    }

    @Override
    public boolean checkLevelAndActivate() {

        if (!isQuestCompleteImpl()) {
            // Runs before the base activation, so an already hired worker sets progress to 1 and
            // the base takes the claim path instead of starting the quest.
            if (API.get(World.class).getPeopleSystem().getWorkerByName(worker) != null) {
                // we already have this worker here, quest is complete
                setQuestProgress(1f);
            }
        }

        return super.checkLevelAndActivate();
    }

    @EventHandler
    public void onWorkerSpawnEvent(WorkerSpawnEvent event) {
        // Spawns of other characters are ignored.
        if (event.getCharName().equals(worker)) {
            setQuestProgress(getQuestProgress() + 1);
        }
    }

    @Override
    public boolean navigateToQuestSource() {
        final boolean isVisible = super.navigateToQuestSource();

        if (isVisible) {
            // WE GO TO THE CHARACTERS SLOT

            Array<WorkerBox> workerBoxes = API.get(World.class).getPeopleSystem().getWorkerBoxes();

            for (WorkerBox workerBox : workerBoxes) {
                // The first box whose pending character matches wins; the camera moves to its grid
                // row over 0.2 and navigation ends there with true.
                if (workerBox.getCharToAdd().equals(worker)) {
                    // We found this worker
                    API.get(World.class).getCameraController().moveTo(workerBox.getGridLocY(), 0.2f);
                    return true;
                }
            }

            // if we made it here then this worker is not on the map, so open the upgrade dialog

            DialogManager.get(UpgradeDialog.class).show();
        }

        // Reached after the upgrade dialog opens, or when the base check returned false.
        return isVisible;
    }

    @Override
    public int getRequiredProgress() {
        return 1;
    }


}
