/*
 * Pet variant of the generic inventory tile. It builds a PetContainer and sends a Pet to the equip
 * dialog or bare item data to the info dialog. It answers the base class's count, cost, equipped,
 * rarity and id queries through PetsManager and the container's data. A family icon overlay sits
 * on the container; it gets the game data and scale provider on each setGameData call and is
 * brought to the front when the tile is marked equipped.
 */
package com.dralevia.zombieoutpost.pets.ui.pages.main;

import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.pets.data.Pet;
import com.dralevia.zombieoutpost.pets.data.PetItemData;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;
import com.dralevia.zombieoutpost.pets.ui.dialogs.PetEquipDialog;
import com.dralevia.zombieoutpost.pets.ui.dialogs.info.PetInfoDialog;
import com.dralevia.zombieoutpost.pets.ui.widgets.PetContainer;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.InvEquippedBadgeComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.ScaleProvider;
import com.dralevia.zombieoutpost.ui.widgets.universal.inventory.item.container.AInventoryItemContainer;

public class PetInventoryItemContainer extends AInventoryItemContainer<Pet, PetItemData, PetContainer> {

    private final PetInventoryFamilyIconComponent familyIconComponent;

    public PetInventoryItemContainer(int width, int height) {
        super(width, height);
        familyIconComponent = new PetInventoryFamilyIconComponent();
        // The overlay goes into the container rather than this tile, so through setFillParent it
        // covers the container's bounds.
        container.addActor(familyIconComponent);
    }

    @Override
    protected PetContainer constructContainer() {
        return new PetContainer();
    }

    @Override
    protected void showInfoDialogForData(Pet data) {
        DialogManager.get(PetEquipDialog.class).setData(data);
        DialogManager.show(PetEquipDialog.class);
    }

    @Override
    protected void showInfoDialogForGameData(PetItemData metadata) {
        DialogManager.get(PetInfoDialog.class).setGameData(metadata);
        DialogManager.show(PetInfoDialog.class);
    }

    @Override
    protected Pet getData() {
        return container.getData();
    }

    @Override
    protected ScaleProvider getScaleProvider() {
        return container.getScaleProvider();
    }

    @Override
    public void setGameData(PetItemData gameData) {
        // Order matters here: the base class and the container take the data first, and the
        // overlay then reads whatever scale provider the container holds at that point.
        super.setGameData(gameData);
        container.setGameData(gameData);
        familyIconComponent.setData(container.getScaleProvider(), gameData);
    }

    @Override
    public void setEquipped() {
        super.setEquipped();
        // toFront moves the overlay to the end of its parent's child list after whatever
        // super.setEquipped changed, so it draws over siblings added earlier.
        familyIconComponent.toFront();
    }

    @Override
    protected InvEquippedBadgeComponent obtainEquippedComponent() {
        // The badge is taken from the shared widget pool rather than built new.
        return Pooling.WIDGET_POOL.obtain(PetInvEquippedBadgeComponent.class);
    }

    @Override
    protected boolean isMaxed() {
        // These queries dereference getData(), so they assume the container holds a Pet and
        // getData() is not null.
        return PetsManager.isItemMaxed(getData());
    }

    @Override
    protected int getCurrentCount() {
        return getData().getQuantity();
    }

    @Override
    protected int getEnhancementCost() {
        return PetsManager.getEnhanceCost(getData());
    }

    @Override
    protected int getConvertCost() {
        return PetsManager.getConvertCost();
    }

    @Override
    protected boolean isEquipped() {
        return PetsManager.isEquipped(getData());
    }

    @Override
    protected RarityStyle getRarityStyle() {
        // Rarity and id come from the item's game data, not the Pet, so setGameData must have run
        // before these are called.
        return container.getGameData().getRarity().getStyle();
    }

    @Override
    public int getLevel() {
        return getData().getLevel();
    }

    @Override
    public int getRarityOrdinal() {
        return container.getGameData().getRarity().ordinal();
    }

    @Override
    public String getId() {
        return container.getGameData().getName();
    }

}
