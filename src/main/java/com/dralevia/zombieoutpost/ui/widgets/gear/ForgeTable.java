/*
 * Builds the gear forging panel: a base item on the left, a middle slot for the item chosen to
 * forge with, and a preview of the result on the right, linked by plus and arrow icons, with a
 * forge button below. loadDefaultView shows only the middle slot and a prompt. setBaseItem fills
 * the base and result containers and, the first time after a reset, runs animateContainers to
 * slide the row into place. chooseItem and deselectItem fill or clear the middle slot and enable
 * or disable the forge button to match, and clearState empties all three containers.
 */
package com.dralevia.zombieoutpost.ui.widgets.gear;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.EasyOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.EasyTextButton;
import com.dralevia.zombieoutpost.ui.dialogs.gears.GearForgeDialog;
import com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.PeacefulGearContainer;

public class ForgeTable extends Table {

    /**
     * Holds only the base and result containers, in that order; animateContainers reads index 0 as
     * the left slot and index 1 as the right slot, so reordering the adds swaps their positions.
     */
    private Array<PeacefulGearContainer> containers;


    private Image plusImage;
    private Image arrowImage;

    private PeacefulGearContainer baseItemContainer;
    private PeacefulGearContainer resultGearContainer;

    /**
     * Sits inside middleItemWrapper rather than in containers, so it moves with the wrapper and
     * not by itself.
     */
    private PeacefulGearContainer chosenItemContainer;

    private ItemSaveData fakeItemSaveData;
    private ItemSaveData chosenItem;
    private ItemSaveData startItem;


    private Table middleItemWrapper;
    private ILabel selectLabel;
    private EasyTextButton forgeButton;

    /**
     * Set by animateContainers and cleared by loadDefaultView, so the slide-in runs once per
     * default-view reset and not on each new base item.
     */
    private boolean animationsDone = false;

    public ForgeTable () {
        setBackground(Squircle.SQUIRCLE_40.getDrawable(Color.valueOf("#c4cdd0")));


        plusImage = new Image(Resources.getDrawable("ui/icons/ui-gear-plus-icon"), Scaling.fit);
        arrowImage = new Image(Resources.getDrawable("ui/icons/ui-gear-arrow-icon"), Scaling.fit);

        baseItemContainer = new PeacefulGearContainer();
        chosenItemContainer = new PeacefulGearContainer();
        resultGearContainer = new PeacefulGearContainer();


        containers = new Array<>();

        containers.add(baseItemContainer, resultGearContainer);


        Image middleBorder = new Image(Squircle.SQUIRCLE_35_BORDER.getDrawable(Color.valueOf("#507889")));

        // Fills the wrapper as a free actor outside the layout cells, so the outline border covers
        // the whole rounded background without affecting where the chosen item is placed.
        Table spinnerBorder = new Table();
        spinnerBorder.setFillParent(true);
        spinnerBorder.add(middleBorder).grow();

        middleItemWrapper = new Table();
        middleItemWrapper.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#a7bec7")));

        middleItemWrapper.addActor(spinnerBorder);

        // The padding centres the 194-pixel slot and leaves 170 pixels on each side, making the
        // wrapper at least 534 by 304 when it is laid out.
        middleItemWrapper.add(chosenItemContainer).size(194).pad(55, 170, 55, 170);



        selectLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#433935"), I18NKeys.SELECT_GEAR_TO_FORGE.getKey());
        selectLabel.setAlignment(Align.center);


        forgeButton = new EasyTextButton(EasyOffsetButton.Style.GREEN_PASTEL_35_25_8_30, GameFont.BOLD_36, I18NKeys.FORGE_CAPS.getKey());
        forgeButton.setTextColorAsBackground();

    }




    /**
     * Clears any chosen item first, so the forge button is disabled until the player picks a new
     * one for this base.
     */
    public void setBaseItem (ItemSaveData baseItem) {

        deselectItem();

        this.startItem = baseItem;
        baseItemContainer.setData(baseItem);
        chosenItemContainer.setSlot(baseItem.getPeacefulGearItemData().getGearSlot());
        chosenItemContainer.setEmpty();

        if (fakeItemSaveData == null) fakeItemSaveData = new ItemSaveData();

        // The result preview is the same gear one level higher, with the level truncated to int; a
        // level 3 base shows a level 4 preview.
        resultGearContainer.setNotOwnedData(baseItem.getPeacefulGearItemData(), (int) (baseItem.getLevel() + 1));

        selectLabel.setText(I18NKeys.MAX_LVL_INCREASE.getKey());

        chosenItemContainer.setSlot(baseItem.getPeacefulGearItemData().getGearSlot());

        chosenItemContainer.setEmpty();

        // The containers are only added to this table inside animateContainers, so they appear
        // only after the animation has run at least once since the last loadDefaultView.
        if (!animationsDone) {
            animateContainers();
        }


        // Fills the prompt with the range the forge raises the max level to: for a max level of 10
        // it shows 11 and 16.
        selectLabel.format(baseItem.getMaxLevel() + 1, baseItem.getMaxLevel() + 6);
    }

    /**
     * Positions use this table's current size, so it must already be sized; clearChildren also
     * removes the containers, icons and button added by earlier animations.
     */
    public void loadDefaultView () {
        animationsDone = false;
        selectLabel.setText(I18NKeys.SELECT_GEAR_TO_FORGE.getKey());


        chosenItemContainer.setSlot(null);

        clearChildren();
        addActor(middleItemWrapper);
        addActor(selectLabel);
        addActor(plusImage);



        // 555 by 300 pixels.
        middleItemWrapper.setSize(574f - 19, 274 + 26);

        middleItemWrapper.setPosition(getWidth() * 0.5f, getHeight() * 0.5f + 150, Align.center);
        plusImage.setPosition(getWidth() * 0.5f, getHeight() * 0.5f + 150, Align.center);
        selectLabel.setPosition(getWidth() * 0.5f, getHeight() * 0.5f - 50, Align.center);

    }

    /**
     * The small bounce shows the new selection; a click on the filled slot asks the forge dialog
     * to deselect it, which leads back to deselectItem here.
     */
    public void chooseItem (ItemSaveData itemSaveData) {
        chosenItem = itemSaveData;

        MiscUtils.boinkActor(chosenItemContainer, 0.8f, 0, false);

        chosenItemContainer.setData(itemSaveData);

        chosenItemContainer.setOnClick(() -> {
            ((GearForgeDialog) GameUI.getDialog(GearForgeDialog.class)).deselectSelected();
        });

        forgeButton.enable();
    }

    /**
     * Unlike deselectItem, this leaves the chosen slot's click handler in place and empties the
     * base and result containers as well.
     */
    public void clearState () {
        forgeButton.disable();
        startItem = null;
        chosenItem = null;
        baseItemContainer.setEmpty();
        chosenItemContainer.setEmpty();
        resultGearContainer.setEmpty();
    }

    public void deselectItem () {
        chosenItemContainer.setEmpty();
        chosenItem = null;
        forgeButton.disable();
        chosenItemContainer.setOnClick(null);
    }

    /**
     * All six actors start at the table centre at half opacity and then slide out to their places
     * over 0.15 seconds while fading to full opacity. The targets are fixed offsets from the
     * edges, so the table's size must be known before this runs.
     */
    private void animateContainers () {
        for (PeacefulGearContainer container : containers) {
            addActor(container);
            container.setSize(224 + 9, 224 + 9);
            container.setPosition(getWidth() * 0.5f, getHeight() * 0.5f, Align.center);
            container.getColor().a = 0.5f;
            container.setOrigin(Align.center);
        }
        addActor(plusImage);
        addActor(arrowImage);
        addActor(forgeButton);
        forgeButton.setSize(460, 200);
        forgeButton.setPosition(getWidth() * 0.5f, getHeight() * 0.5f, Align.center);
        forgeButton.getColor().a = 0.5f;
        plusImage.setSize(80 + 9, 85 + 9);
        plusImage.setPosition(getWidth() * 0.5f, getHeight() * 0.5f, Align.center);
        plusImage.getColor().a = 0.5f;
        arrowImage.setSize(78 + 9, 78 + 9);
        arrowImage.setPosition(getWidth() * 0.5f, getHeight() * 0.5f, Align.center);
        arrowImage.getColor().a = 0.5f;

        final float animationDuration = 0.15f;

        // Base item: 135 pixels from the left edge and 160 below the top.
        PeacefulGearContainer firstContainer = containers.first();
        firstContainer.addAction(Actions.parallel(
                Actions.moveToAligned(135, getHeight() - 160, Align.center, animationDuration, Interpolation.sineOut),
                Actions.fadeIn(animationDuration, Interpolation.fade),
                Actions.scaleTo(1f, 1f, animationDuration, Interpolation.swingOut)
        ));


        // The wrapper settles 20 pixels lower than the side slots, at the horizontal centre.
        middleItemWrapper.addAction(Actions.parallel(
                Actions.moveToAligned(getWidth() * 0.5f, getHeight() - 160 - 20, Align.center, animationDuration, Interpolation.sineOut),
                Actions.fadeIn(animationDuration, Interpolation.fade),
                Actions.scaleTo(1f, 1f, animationDuration, Interpolation.swingOut)
        ));

        // Result preview, mirrored 135 pixels from the right edge.
        PeacefulGearContainer secondContainer = containers.get(1);
        secondContainer.addAction(Actions.parallel(
                Actions.moveToAligned(getWidth() - 135, getHeight() - 160, Align.center, animationDuration, Interpolation.sineOut),
                Actions.fadeIn(animationDuration, Interpolation.fade),
                Actions.scaleTo(1f, 1f, animationDuration, Interpolation.swingOut)
        ));

        // The plus icon sits 309 pixels in from the left and the arrow 309 pixels in from the
        // right, between the middle slot and each side slot.
        plusImage.addAction(Actions.parallel(
                Actions.moveToAligned(309, getHeight() - 160, Align.center, animationDuration, Interpolation.sineOut),
                Actions.fadeIn(animationDuration, Interpolation.fade)
        ));

        arrowImage.addAction(Actions.parallel(
                Actions.moveToAligned(getWidth() - 309, getHeight() - 160, Align.center, animationDuration, Interpolation.sineOut),
                Actions.fadeIn(animationDuration, Interpolation.fade)
        ));

        // The forge button drops to a fixed 140 pixels above the bottom.
        forgeButton.addAction(Actions.parallel(
                Actions.moveToAligned(getWidth() * 0.5f, 140, Align.center, animationDuration, Interpolation.sineOut),
                Actions.fadeIn(animationDuration, Interpolation.fade)
        ));



        animationsDone = true;
    }
}
