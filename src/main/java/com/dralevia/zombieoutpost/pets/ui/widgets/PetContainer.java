/*
 * Pressable tile that shows one pet: a rarity background behind, an icon at 82% of the tile's
 * size, and an optional "xN" count in the bottom corner. setData resolves a pet to its item data
 * through PetsManager and hands it to setGameData. setGameData clears the tile, then applies
 * background, icon and a count of one. Both setters call setEmpty first, so a subclass that
 * overrides setEmpty can reset its own additions whenever new data arrives.
 */
package com.dralevia.zombieoutpost.pets.ui.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.pets.data.Pet;
import com.dralevia.zombieoutpost.pets.data.PetItemData;
import com.dralevia.zombieoutpost.pets.logic.PetsManager;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.containers.components.RarityBackgroundComponent;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.BackgroundScaleProvider;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;

public class PetContainer extends PressableTable implements IDataContainer<Pet> {

    protected Pet data;
    protected PetItemData gameData;
    /**
     * Added with addActor rather than as a cell, so the table layout does not place it; the scale
     * provider built from it is exposed through getScaleProvider.
     */
    private final RarityBackgroundComponent rarityBackgroundComponent;
    private final Image icon;
    private final ILabel countLabel;
    private final BackgroundScaleProvider scaleProvider;

    static {
        Pooling.WIDGET_POOL.addPool(PetContainer::new, PetContainer.class);
    }

    public BackgroundScaleProvider getScaleProvider() {
        return scaleProvider;
    }

    public PetItemData getGameData() {
        return gameData;
    }

    public Pet getData() {
        return data;
    }

    public PetContainer() {
        rarityBackgroundComponent = new RarityBackgroundComponent();
        this.addActor(rarityBackgroundComponent);
        scaleProvider = new BackgroundScaleProvider(rarityBackgroundComponent);

        this.icon = new Image();
        icon.setScaling(Scaling.fit);

        // Percent values are read from the tile's own width and height at layout, so the icon
        // follows any resize of the tile.
        this.add(icon).size(Value.percentWidth(0.82f, this), Value.percentHeight(0.82f, this));

        countLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor());
        countLabel.setAlignment(Align.bottomRight);
        countLabel.setVisible(false);

        // Full-size overlay that holds the count label, expanded and pinned to the bottom with 6
        // units of padding.
        Table labelTable = new Table();
        labelTable.setFillParent(true);
        labelTable.add(countLabel).expand().bottom().padBottom(6f);

        this.addActor(labelTable);
    }

    @Override
    public void setData(Pet data) {
        this.data = data;

        setEmpty();

        // A null pet leaves the icon cleared and the count hidden, but the rarity background from
        // earlier data stays, because setEmpty does not touch it.
        if (data == null) {
            return;
        }

        setGameData(PetsManager.getItemData(data.getName()));
    }

    /**
     * Expects non-null item data, since its rarity and icon are read without a check.
     */
    public void setGameData(PetItemData petItemData) {
        this.gameData = petItemData;

        setEmpty();

        setBackgroundFromRarity(petItemData.getRarity().getStyle());
        icon.setDrawable(petItemData.getIcon());

        setCount(1);
    }


    public void setBackgroundFromRarity(RarityStyle rarity) {
        rarityBackgroundComponent.setBackground(rarity);
    }

    public void setWideBackgroundFromRarity(RarityStyle rarity) {
        rarityBackgroundComponent.setWideBackground(rarity);
    }

    @Override
    public void setEmpty() {
        icon.setDrawable(null);
        setCount(1);
    }

    /**
     * Only counts above one show the label: 3 shows "x3", while 1, 0 or a negative count hide it.
     */
    public void setCount(int count) {
        if (count > 1) {
            countLabel.setText("x" + count);
            countLabel.setVisible(true);
        } else {
            countLabel.setVisible(false);
        }
    }
}
