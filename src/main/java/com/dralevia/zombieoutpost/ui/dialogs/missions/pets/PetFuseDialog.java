/*
 * Builds a dialog for fusing pets: setData picks a base pet, fills a scrolling inventory with the
 * pets that can be fused into it, and places the base slot and two sacrifice slots. Clicking an
 * inventory pet toggles it into or out of the first free sacrifice slot and tags it with one of
 * two reusable checkmark layers, tracked in two maps that mirror each other. The fuse button is
 * enabled only while the base slot and both sacrifice slots hold a pet. Pressing it hands all
 * three pets to MissionsManager.fusePets, then opens the fuse animation screen and the pet dialog.
 * show resets the slot area, and hide empties the slots and returns every checkmark.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions.pets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pools;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.MissionGlobalPlayerData;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.MPetItem;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.CustomScreenManager;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;
import com.dralevia.zombieoutpost.ui.pages.missions.MRarity;
import com.dralevia.zombieoutpost.ui.screens.PetFuseScreen;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.CheckmarkLayer;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;
import com.dralevia.zombieoutpost.ui.widgets.missions.StarWidget;
import com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.PetItemContainer;
import com.dralevia.zombieoutpost.ui.widgets.pets.FuseStatBox;

public class PetFuseDialog extends ADialog {

    /**
     * Slot for the pet being upgraded; its item data becomes the first argument of fusePets.
     */
    private BorderedPetItemContainer mainFuseContainer;
    /**
     * Exactly two sacrifice slots, created in constructFuseSegment; the fuse click reads indices 0
     * and 1 directly.
     */
    private Array<BorderedPetItemContainer> fuseCells;
    private FuseStatBox fuseStatBox;
    /**
     * Plus sign placed between the base slot and the first sacrifice slot once the slots animate
     * in.
     */
    private Image plusImage;
    private TextOffsetButton fuseSingleButton;
    private CustomScrollPane scrollPane;
    private ILabel rarityLabel;
    private StarWidget starWidget;
    private ILabel chooseLabel;
    /**
     * Cell in the stat panel whose actor is swapped between chooseLabel, while no base is chosen,
     * and fuseStatBox, after selectBaseFuse.
     */
    private Cell<?> statContentCell;
    /**
     * Lets the slot intro run once per showing; loadDefaults clears it and animateContainers sets
     * it.
     */
    private boolean animationsDone = false;
    private Array<PetItemContainer> widgets;
    /**
     * Links a checkmark to the inventory widget showing it; it is always updated together with
     * containerCheckmarkMap, its reverse.
     */
    private ObjectMap<CheckmarkLayer, PetItemContainer> checkmarkContainerMap;
    private ObjectMap<PetItemContainer, CheckmarkLayer> containerCheckmarkMap;
    /**
     * Checkmark layers not attached to any widget; it starts with two, one per sacrifice slot.
     */
    private Array<CheckmarkLayer> freeCheckmarks;
    /**
     * Holds either emptyPlus or, after the intro, the three slots and the plus image, which are
     * positioned by hand rather than by table layout.
     */
    private Table fuseItemsContainer;
    private BorderedTable emptyPlus;
    private ILabel fuseInfoLabel;

    private WidgetsContainer<PetItemContainer> widgetsContainer;

    public PetFuseDialog() {
        initDialogBorder(Squircle.SQUIRCLE_50_BORDER.getDrawable(Color.valueOf("c2b8b0")));
    }

    @Override
    protected void constructContent(Table contentTable) {
        Table fuseSegment = constructFuseSegment();
        Table statSegment = constructStatSegment();
        Table inventorySegment = constructInventorySegment();

        fuseInfoLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#2871ab"), I18NKeys.FUSE_INFO.getKey());
        fuseInfoLabel.setWrap(true);
        fuseInfoLabel.setAlignment(Align.center);

        Table buttonsSegment = constructButtonsSegment();

        contentTable.pad(20, 50, 50, 50);
        contentTable.add(fuseSegment).growX();
        contentTable.row();
        contentTable.add(statSegment).size(1200, 250).spaceTop(34);
        contentTable.row();
        contentTable.add(inventorySegment).spaceTop(34).height(680).growX();
        contentTable.row();
        contentTable.add(fuseInfoLabel).spaceTop(38).growX();
        contentTable.row();
        contentTable.add(buttonsSegment).spaceTop(42).growX();
    }


    private Table constructFuseSegment() {
        plusImage = new Image(Resources.getDrawable("ui/icons/ui-gear-plus-icon"), Scaling.fit);

        emptyPlus = constructStartingPlusContainer();

        freeCheckmarks = new Array<>();
        checkmarkContainerMap = new ObjectMap<>();
        containerCheckmarkMap = new ObjectMap<>();

        PetItemContainer mainPetContainer = new PetItemContainer();
        mainFuseContainer = new BorderedPetItemContainer(mainPetContainer);

        fuseCells = new Array<>();

        // Two iterations give two sacrifice slots and the same number of pooled checkmarks, one
        // for each slot that can be filled.
        for (int i = 0; i < 2; i++) {
            addFuseCell();
            freeCheckmarks.add(new CheckmarkLayer());
        }

        ILabel rarityFusionLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#49403d"), I18NKeys.PET_RARITY_AFTER_FUSION.getKey());
        rarityLabel = Labels.make(GameFont.STROKED_28);
        starWidget = StarWidget.MAKE_HORIZONTAL(50);

        Table rarityTable = new Table();
        rarityTable.defaults().space(10);
        rarityTable.add(rarityFusionLabel);
        rarityTable.add(rarityLabel);
        rarityTable.add(starWidget);

        fuseItemsContainer = new Table();

        Table containingTable = new Table();
        containingTable.setBackground(Squircle.SQUIRCLE_25.getDrawable(Color.valueOf("#c4cdcf")));

        containingTable.padTop(20);
        containingTable.add(rarityTable).growX();
        containingTable.row();
        containingTable.add(fuseItemsContainer).minWidth(1141).growX().height(333);

        return containingTable;
    }

    private void addFuseCell() {
        PetItemContainer newPetContainer = new PetItemContainer();
        BorderedPetItemContainer cellContainer = new BorderedPetItemContainer(newPetContainer);
        fuseCells.add(cellContainer);
    }

    private Table constructStatSegment() {
        fuseStatBox = new FuseStatBox();

        chooseLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#2871ab"), I18NKeys.CHOOSE_PET_TO_FUSE.getKey());
        chooseLabel.setAlignment(Align.center);

        Table detailsTable = new Table();
        detailsTable.setBackground(Squircle.SQUIRCLE_40.getDrawable(Color.valueOf("#bebab7")));
        // An empty growing cell; loadDefaults or selectBaseFuse sets its actor later.
        statContentCell = detailsTable.add().grow();

        return detailsTable;
    }

    private Table constructInventorySegment() {
        widgetsContainer = new WidgetsContainer<>(233, 4, 37);
        widgetsContainer.pad(10);

        scrollPane = WidgetLibrary.SCROLL_PANE(widgetsContainer);
        widgets = new Array<>();

        Table inventoryTable = new Table();
        inventoryTable.setBackground(Squircle.SQUIRCLE_40.getDrawable(Color.valueOf("#bebab7")));

        inventoryTable.pad(25, 33, 25, 33);
        inventoryTable.add(scrollPane).grow();

        return inventoryTable;
    }

    private Table constructButtonsSegment() {
        Table buttonsTable = new Table();

        fuseSingleButton = new TextOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_30, GameFont.BOLD_28, I18NKeys.FUSE.getKey());
        fuseSingleButton.disable();

        fuseSingleButton.setOnClick(() -> {
            // The slots are read here, before the deferred hide runs, because hide empties all
            // three containers.
            MPetItem mainPet = mainFuseContainer.petContainer.getItemData();
            MPetItem sacrificeA = fuseCells.get(0).petContainer.getItemData();
            MPetItem sacrificeB = fuseCells.get(1).petContainer.getItemData();

            MissionsManager missionsManager = API.get(MissionsManager.class);
            missionsManager.fusePets(mainPet, sacrificeA, sacrificeB);

            // Show fusing animation
            PetFuseScreen screen = CustomScreenManager.get(PetFuseScreen.class);
            CustomScreenManager.show(PetFuseScreen.class);
            // The screen's data and this dialog's hide are posted to run on the render thread
            // before the next frame; PetDialog below opens at once, before that runnable.
            Gdx.app.postRunnable(() -> {
                screen.setData(mainPet, sacrificeA, sacrificeB);

                hide();
            });
            DialogManager.get(PetDialog.class).showPet(mainPet);

            MissionGlobalPlayerData missionData = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData();

            // containsValue with identity set to true compares by reference, so the equip panel
            // refreshes only when this exact pet object is equipped.
            if (missionData.getEquippedItems().containsValue(mainPet, true)) {
                PageManager.get(LootingPage.class).getPlayerEquipContainer().refreshPet(missionData);
            }
        });

        buttonsTable.defaults().size(410, 200);
        buttonsTable.add(fuseSingleButton).spaceLeft(90);

        return buttonsTable;
    }

    /**
     * Builds the bordered plus tile shown before the slots animate in; its colours match
     * BorderedPetItemContainer.
     */
    private BorderedTable constructStartingPlusContainer() {
        BorderedTable borderedTable = new BorderedTable(Squircle.SQUIRCLE_40.getDrawable(Color.valueOf("#a7bec7")), Squircle.SQUIRCLE_42_BORDER.getDrawable(Color.valueOf("#5e7f8e")));
        Image plus = new Image(Resources.getDrawable("ui/icons/ui-gear-plus-icon"), Scaling.fit);

        borderedTable.add(plus).grow().size(95);

        return borderedTable;
    }

    /**
     * Returns the fuse area to its pre-selection state; clearing children drops any slots placed
     * by animateContainers, and clearing animationsDone lets the next base selection replay the
     * intro.
     */
    private void loadDefaults() {
        animationsDone = false;
        fuseItemsContainer.clearChildren();
        fuseItemsContainer.add(emptyPlus).grow().size(233);
        statContentCell.setActor(chooseLabel);
    }

    @Override
    public void show() {
        super.show();
        // If setData ran before show, this reset would clear its animated slots and swap the stat
        // box back to chooseLabel, so setData has to follow show.
        loadDefaults();

        scrollPane.setScrollY(getMaxHeight());

        updateButtonState();
    }

    @Override
    public void hide() {
        super.hide();

        // Emptying all three slots means the next showing starts with no selection.
        mainFuseContainer.petContainer.setEmpty();
        fuseCells.get(0).petContainer.setEmpty();
        fuseCells.get(1).petContainer.setEmpty();

        // Loops over a copied array of keys because removeCheckmark deletes entries from
        // checkmarkContainerMap while the loop runs.
        for (CheckmarkLayer checkmarkLayer : checkmarkContainerMap.keys().toArray()) {
            removeCheckmark(checkmarkContainerMap.get(checkmarkLayer));
        }
    }

    private void animateContainers() {
        // Removes emptyPlus before the slots are added as freely positioned actors.
        fuseItemsContainer.clearChildren();

        animateFuseCell(mainFuseContainer);
        for (BorderedPetItemContainer container : fuseCells) {
            animateFuseCell(container);
        }

        fuseItemsContainer.addActor(plusImage);
        plusImage.setSize(95, 95);
        plusImage.setPosition(fuseItemsContainer.getWidth() * 0.5f, fuseItemsContainer.getHeight() * 0.5f, Align.center);
        plusImage.getColor().a = 0.5f;

        Interpolation interpolation = Interpolation.sineOut;
        Interpolation.SwingOut scaleInter = Interpolation.swingOut;

        // All slots start at the centre; these offsets spread them so the base ends at centre
        // minus 407.75, the first sacrifice at centre plus 86.21 and the second at centre plus
        // 396.1, each fading up from alpha 0.5 and scaling from 0.85 to 1 over 0.15 s.
        mainFuseContainer.addAction(Actions.parallel(Actions.moveBy(-407.75f, 0, 0.15f, interpolation), Actions.fadeIn(0.15f, Interpolation.fade), Actions.scaleTo(1, 1, 0.15f, scaleInter)));
        fuseCells.get(0).addAction(Actions.parallel(Actions.moveBy(86.21f, 0, 0.15f, interpolation), Actions.fadeIn(0.15f, Interpolation.fade), Actions.scaleTo(1, 1, 0.15f, scaleInter)));
        fuseCells.get(1).addAction(Actions.parallel(Actions.moveBy(396.1f, 0, 0.15f, interpolation), Actions.fadeIn(0.15f, Interpolation.fade), Actions.scaleTo(1, 1, 0.15f, scaleInter)));

        // 160.77 is the midpoint of 407.75 and 86.21, that is (86.21 − 407.75) / 2, so the plus
        // lands halfway between the base slot and the first sacrifice slot.
        plusImage.addAction(Actions.parallel(Actions.moveBy(-160.77f, 0, 0.15f, interpolation), Actions.fadeIn(0.15f, Interpolation.fade)));

        // Set as soon as the actions are queued, not when they finish, so inventory clicks are
        // accepted during the 0.15 s motion.
        animationsDone = true;
    }

    /**
     * Puts a slot in its starting pose; setTransform is needed for setScale to affect a Table, and
     * the centre origin makes scaling grow from the middle.
     */
    private void animateFuseCell(BorderedPetItemContainer container) {
        fuseItemsContainer.addActor(container);

        container.setTransform(true);
        container.setSize(275, 275);
        container.setScale(0.85f);
        container.setPosition(fuseItemsContainer.getWidth() * 0.5f, fuseItemsContainer.getHeight() * 0.5f, Align.center);
        container.getColor().a = 0.5f;
        container.setOrigin(Align.center);
    }

    private void selectBaseFuse(MPetItem petItem) {
        if (!animationsDone) {
            animateContainers();
        }

        // The preview shows the rarity one step above the base: a base with rarity number 2 shows
        // the title, colour and stars of MRarity.from(3).
        MRarity nextRarity = MRarity.from(petItem.getRarity().getRarityNumber() + 1);
        setNextRarity(nextRarity);


        statContentCell.setActor(fuseStatBox);
        fuseStatBox.setData(petItem);
        mainFuseContainer.petContainer.setData(petItem);

        // For a base with rarity number 5 or higher, the info text switches to the alternate
        // explanation key.
        if (petItem.getRarity().getRarityNumber() >= 5) {
            fuseInfoLabel.setText(I18NKeys.FUSE_ALTERNATE_EXPLANATION.getKey());
        } else {
            fuseInfoLabel.setText(I18NKeys.FUSE_INFO.getKey());
        }
    }

    private void setNextRarity(MRarity nextRarity) {
        rarityLabel.setText(nextRarity.getTitle());
        rarityLabel.setColor(ColorLibrary.RarityStyle.getTextColor(nextRarity));

        starWidget.setStars(nextRarity.getStars());
    }

    /**
     * Handles a click on an inventory pet in three steps: remove it if it already sits in a
     * sacrifice slot, else place it in the first empty slot, else bounce both slots to show they
     * are full.
     */
    private void selectToGetFused(PetItemContainer widget) {
        MPetItem itemData = widget.getItemData();

        // we check if we already have it in a fuse cell and remove it if we have
        for (BorderedPetItemContainer cellContainer : fuseCells) {
            PetItemContainer petContainer = cellContainer.petContainer;
            // Compared by reference, against the same object that the placement step below stores
            // with setData.
            if (petContainer.getItemData() == itemData) {
                petContainer.setEmpty();
                MiscUtils.boinkActor(cellContainer, 0.4f, 0);
                updateButtonState();
                removeCheckmark(widget);
                return;
            }
        }

        // if its not in any we attempt to first empty spot and add checkmark

        for (BorderedPetItemContainer cellContainer : fuseCells) {
            if (cellContainer.isEmpty()) {
                final PetItemContainer finalTarget = cellContainer.petContainer;
                finalTarget.setData(itemData);
                MiscUtils.boinkActor(cellContainer, 0.4f, 0);
                addCheckmark(widget);
                // The slot's click handler is replaced on every placement and bound to this
                // widget, so clicking a filled slot clears it and removes that widget's checkmark;
                // the isEmpty check skips the work when the slot is already empty.
                cellContainer.setOnClick(() -> {
                    if (cellContainer.isEmpty()) return;
                    finalTarget.setEmpty();
                    removeCheckmark(widget);
                    updateButtonState();
                });
                updateButtonState();
                return;
            }
        }

        // if no empty spots in fuse cells we boink the fuse cells
        for (BorderedPetItemContainer cellContainer : fuseCells) {
            MiscUtils.boinkActor(cellContainer, 0.2f, 0, false);
        }
    }

    private void addCheckmark(PetItemContainer container) {
        // Takes a layer from the free pool of two; each filled sacrifice slot holds one.
        CheckmarkLayer checkmark = freeCheckmarks.pop();
        container.addActor(checkmark);
        checkmarkContainerMap.put(checkmark, container);
        containerCheckmarkMap.put(container, checkmark);
    }

    private void removeCheckmark(PetItemContainer container) {
        CheckmarkLayer checkmark = containerCheckmarkMap.get(container);
        // Null means the widget carries no checkmark, so removing twice does nothing.
        if (checkmark == null) return;
        checkmarkContainerMap.remove(checkmark);
        containerCheckmarkMap.remove(container);
        checkmark.remove();
        freeCheckmarks.add(checkmark);
    }

    /**
     * Enables the button only when the base slot and every sacrifice slot are filled; for example,
     * with the base set and one sacrifice slot empty, the loop returns early with the button
     * disabled.
     */
    private void updateButtonState() {
        boolean mainFuseEmpty = mainFuseContainer.isEmpty();

        for (BorderedPetItemContainer cellContainer : fuseCells) {
            if (cellContainer.isEmpty()) {
                fuseSingleButton.disable();
                return;
            }
        }
        if (!mainFuseEmpty) {
            fuseSingleButton.enable();
        } else {
            fuseSingleButton.disable();
        }
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.FUSE.getKey();
    }

    /**
     * Rebuilds the inventory list from the saved pets for a new base pet, returning the previous
     * widgets to their pool first.
     */
    public void setData(MPetItem petItem) {
        Array<MPetItem> petsInventory = API.get(SaveData.class).get().getMissionsData().getMissionGlobalPlayerData().getPetsInventory();

        for (Actor child : widgetsContainer.getChildren()) {
            // These widgets came from Pools.obtain in the loop below, so they are freed back
            // before the children are cleared.
            Pools.free(child);
        }
        widgetsContainer.clearChildren();
        widgets.clear();


        // Selecting the base before the list is built sets animationsDone, so the click check
        // below passes for the new widgets.
        selectBaseFuse(petItem);

        for (MPetItem item : petsInventory) {
            // Skips the base pet itself and any pet that MissionsManager.Pets.canBeFusedWith
            // rejects for this base.
            if (petItem.equals(item)) continue;
            if (!MissionsManager.Pets.canBeFusedWith(petItem, item)) continue;

            PetItemContainer container = Pools.obtain(PetItemContainer.class);
            container.setData(item);

            container.setOnClick(() -> {
                if (!animationsDone) return;

                selectToGetFused(container);
            });

            widgetsContainer.add(container);
            widgets.add(container);
        }
    }

    /**
     * Slot tile that wraps a PetItemContainer in the bordered background; the fuse logic reads and
     * empties the pet through petContainer.
     */
    private static class BorderedPetItemContainer extends BorderedTable {
        private final PetItemContainer petContainer;

        BorderedPetItemContainer(PetItemContainer containerChild) {
            super(Squircle.SQUIRCLE_40.getDrawable(Color.valueOf("#a7bec7")), Squircle.SQUIRCLE_42_BORDER.getDrawable(Color.valueOf("#5e7f8e")));
            this.petContainer = containerChild;

            add(containerChild).grow().pad(15);
        }

        private boolean isEmpty() {
            return petContainer.isEmpty();
        }
    }
}
