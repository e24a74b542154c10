/*
 * Tracks renovating one slot, chosen by index, to a target level. Progress is read live from the
 * station at that index in the rush save state, and renovation events for that index trigger a
 * fresh progress report. The slot's name, icon and title come from level data keyed by the same
 * index. Navigation opens the renovation page on that slot and bounces its widget.
 */
package com.dralevia.zombieoutpost.logic.quests.asm;

import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.LevelData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.lte.awesome.ASMRenovateSlotEvent;
import com.dralevia.zombieoutpost.logic.lte.awesome.stations.ASMStation;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.pages.lte.awesome.ASMRenovatePage;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.renovation.ASMRenovationWidget;

public class AsmRenovateSlotQuest extends ASMQuest {

    /**
     * Target station level on the stored scale; the player sees it as requiredLevel + 1.
     */
    private int requiredLevel;
    /**
     * Index into both the save state's station list and the level data's slot list, so it must be
     * in range for both.
     */
    private int slotIndex;

    public int getSlotIndex () {
        return slotIndex;
    }

    public int getRequiredLevel () {
        return requiredLevel;
    }

    @Override
    protected void initParams (String[] params) {
        // Parameter order is slot index first, then required level; parseInt throws on non-numeric
        // values.
        slotIndex = Integer.parseInt(params[0]);
        requiredLevel = Integer.parseInt(params[1]);
    }

    @Override
    public Drawable getIcon () {
        // The icon uses the game's level data, while the description uses the rush controller's
        // level data; both are read by the same index.
        LevelData levelData = GameData.get().getLevelData();

        String name = levelData.getSlotNameByIndex(slotIndex);

        String icon = levelData.getSlotIconByName(name);

        return Resources.getDrawable(icon);
    }

    @Override
    protected float getFloatProgress () {

        // The element at this index is cast to ASMStation, so any other type there throws
        // ClassCastException.
        ASMStation station = (ASMStation) ASMRushController.get().getSaveState().getState().getStations().get(slotIndex);

        // A station at level 3 toward a required level of 6 gives 0.5.
        return station.getLevel() / (float) requiredLevel;
    }

    @Override
    public CharSequence getProgressText () {

        ASMStation<?> station = (ASMStation<?>) ASMRushController.get().getSaveState().getState().getStations().get(slotIndex);

        MiscUtils.builder.setLength(0);

        // Display is one-based, so the same case reads "4/7".
        MiscUtils.builder.append(station.getLevel() + 1);
        MiscUtils.builder.append("/");
        MiscUtils.builder.append(requiredLevel + 1);

        return MiscUtils.builder;
    }

    @Override
    public CharSequence getDescription () {
        String trimESCValue = I18NKeys.RENOVATE_X_TO_LVL_N.getKey();
        LevelData levelData = ASMRushController.get().getLevelData();
        // The index resolves to a slot name, then to the slot definition whose title key is
        // translated below.
        String title = levelData.getSlotByName(levelData.getSlots().get(slotIndex)).getTitle();

        CharSequence observerLTE = API.get(Localization.class).getTranslatedKey(title);
        MiscUtils.builder.setLength(0);
        MiscUtils.builder.append("[#49403d]");
        MiscUtils.builder.append(API.get(Localization.class).format(trimESCValue, observerLTE, requiredLevel + 1));

        return MiscUtils.builder.toString();
    }

    @Override
    public boolean navigateToQuestSource () {
        // The base class decides first whether navigation goes ahead; when it returns false, the
        // page is left untouched.
        if (!super.navigateToQuestSource()) return false;
        LevelData levelData = GameData.get().getLevelData();

        String slotName = levelData.getSlotNameByIndex(slotIndex);

        ASMRenovatePage page = PageManager.get(ASMRenovatePage.class);
        // The widget is fetched before the page navigates, so it can be handed to boinkActor once
        // the page has moved to the slot.
        ASMRenovationWidget widget = page.getRenovationWidget(slotName);
        page.navigateTo(slotName);

        MiscUtils.boinkActor(widget, 0.35f, 0.35f, 0.25f,false);
        return true;
    }

    @EventHandler
    public void onASMRenovateSlot (ASMRenovateSlotEvent event) {
        // Renovations of other slots are ignored.
        if (event.getSlotIndex() != slotIndex) return;

        setQuestProgress(getFloatProgress());
    }


}
