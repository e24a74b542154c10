/*
 * Marks the quest done once the station manager for a given slot index is automated. Progress is 0
 * or 1 and is read from the manager list in the ASM rush save state rather than stored, so nothing
 * is saved. The automation event only triggers a recheck. Navigation opens the automate dialog for
 * that slot's station manager.
 */
package com.dralevia.zombieoutpost.logic.quests.asm;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.LevelData;
import com.dralevia.zombieoutpost.data.SlotDataXML;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.events.awesome.ASMManagerAutomatedEvent;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.lte.awesome.data.ManagerType;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.Manager;
import com.dralevia.zombieoutpost.logic.lte.awesome.managers.StationManager;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.lte.awesome.ASMAutomateManagerDialog;

public class AsmAutomateQuest extends ASMQuest {

    /**
     * Zero-based slot index from the first quest parameter, also matched against the data index of
     * station managers.
     */
    int slotIndex;

    public int getSlotIndex() {
        return slotIndex;
    }

    @Override
    protected void initParams(String[] args) {
        this.slotIndex = Integer.parseInt(args[0]);
    }

    @Override
    public Drawable getIcon() {
        return API.get(Resources.class).obtainDrawable("ui-asm-automate-icon");
    }

    @Override
    protected float getFloatProgress() {
        Array<Manager<?>> managers = ASMRushController.get().getSaveState().getState().getManagers();
        for (Manager manager : managers) {
            if(manager instanceof StationManager) {
                StationManager stationManager = (StationManager)manager;

                // Any station manager with this index that is automated counts as done.
                if(stationManager.getData().getIndex() == slotIndex && stationManager.isAutomated()) {
                    return 1;
                }
            }
        }

        return 0;
    }

    @EventHandler
    public void onASMManagerAutomated(ASMManagerAutomatedEvent event) {
        // Events for other manager types or other slots are ignored.
        if(event.getManager().getData().getType() == ManagerType.STATION) {
            if (event.getManager().getData().getIndex() == slotIndex) {
                setQuestProgress(getFloatProgress());
            }
        }
    }

    @Override
    public CharSequence getProgressText() {
        return MiscUtils.EMPTY_CHAR_SEQUENCE();
    }

    @Override
    public CharSequence getDescription() {
        LevelData levelData = GameData.get().getLevelData();
        // Turns the index into a slot name, then the name into slot data, to get the localized
        // title for the text.
        SlotDataXML slotByName = levelData.getSlotByName(levelData.getSlotNameByIndex(this.slotIndex));

        String automate_station_quest = I18NKeys.AUTOMATE_STATION_QUEST.getKey();

        MiscUtils.builder.setLength(0);
        // Colour markup that tints the text that follows it.
        MiscUtils.builder.append("[#49403d]");
        CharSequence slotName = API.get(Localization.class).getTranslatedKey(slotByName.getTitle());
        CharSequence format = API.get(Localization.class).format(automate_station_quest, slotName);
        MiscUtils.builder.append(format);
        return MiscUtils.builder.toString();
    }

    @Override
    public boolean navigateToQuestSource() {


        // Station managers are named starting from one: slot index 0 maps to "u1" and index 2 to
        // "u3".
        String managerName = "u"+(slotIndex+1);
        Manager manager = ASMRushController.get().getManagerSystem().getManager(managerName);
        // The manager must be set on the dialog before the dialog is shown.
        DialogManager.get(ASMAutomateManagerDialog.class).setManager((StationManager) manager);

        DialogManager.show(ASMAutomateManagerDialog.class);
        return super.navigateToQuestSource();
    }
}
