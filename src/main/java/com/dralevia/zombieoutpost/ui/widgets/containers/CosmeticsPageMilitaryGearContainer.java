/*
 * Shows either a military gear skin tile or an empty-slot placeholder for one MilitarySlot.
 * setData (owned gear) and setGameData (skin data alone) both fill the shared
 * MilitaryGearSkinContainer and swap it in, while setEmpty clears both fields and swaps in the
 * placeholder. A click on the skin tile opens the equip dialog when owned gear is set, and
 * otherwise the skin info dialog.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.data.missions.MilitarySlot;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.missions.MilitaryGearItemEquipDialog;
import com.dralevia.zombieoutpost.ui.dialogs.missions.SkinInfoDialog;

public class CosmeticsPageMilitaryGearContainer extends Container<Table> {

    private final MilitaryGearSkinContainer militaryGearSkinContainer = new MilitaryGearSkinContainer();

    private MilitaryGear data;
    private MilitaryGearSkinData gameData;
    private final EmptySlotView emptySlotView;

    public CosmeticsPageMilitaryGearContainer(MilitarySlot slot) {
        militaryGearSkinContainer.setOnClick(() -> {
            // Owned gear wins here. setData and setGameData each leave the other field as it was,
            // so once both are set, data decides which dialog opens until setEmpty clears both.
            if (data != null) {
                DialogManager.get(MilitaryGearItemEquipDialog.class).setData(data);
                DialogManager.show(MilitaryGearItemEquipDialog.class);
            } else if(gameData != null) {
                DialogManager.get(SkinInfoDialog.class).setData(gameData);
                DialogManager.show(SkinInfoDialog.class);
            }
        });

        emptySlotView = new EmptySlotView(slot);

        // Makes whichever actor is set fill the container.
        fill();
    }

    public void setData(MilitaryGear data) {
        this.data = data;
        // data is dereferenced here, so an empty slot must go through setEmpty rather than
        // setData(null).
        militaryGearSkinContainer.setData(data.getSkinData());
        setActor(militaryGearSkinContainer);
    }

    public void setGameData(MilitaryGearSkinData gameData) {
        this.gameData = gameData;
        militaryGearSkinContainer.setData(gameData);
        setActor(militaryGearSkinContainer);
    }
    public void setEmpty() {
        this.data = null;
        this.gameData = null;
        setActor(emptySlotView);
    }

    public static class EmptySlotView extends Table {

        private final Image icon;

        public EmptySlotView(MilitarySlot slot) {
            this.icon = new Image();
            this.icon.setScaling(Scaling.fit);
            setBackground(Resources.getDrawable("ui-skin-empty-gear-slot"));
            add(icon).size(Value.percentWidth(0.5f, this), Value.percentHeight(0.5f, this));
            setSlot(slot);
        }

        private void setSlot(MilitarySlot slot){
            // The slot icon is tinted a translucent black so it shows faintly on the empty-slot
            // background.
            Drawable drawable = slot.getIcon(Color.valueOf("#00000033"));
            icon.setDrawable(drawable);
        }
    }
}
