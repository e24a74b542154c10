/*
 * Extends the item tile with rarity colouring of its frame and level badge, a one-based level
 * readout, an optional profit-boost caption and a lazily built selection overlay. Filling it from
 * save data resolves the item, applies the rarity, sets the level and formats the caption. The
 * caption and the overlay are attached or detached as children on demand, independently of the
 * item data.
 */
package com.dralevia.zombieoutpost.ui.widgets.gear;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

@Deprecated
public class GearWidget extends ItemWidget {

    private ILabel globalProfitLabel = Labels.make(FontSize.SIZE_28, FontType.BOLD);


    /**
     * Assigned during the base constructor through the overridden constructForegroundTable; it has
     * no initializer, so the value set there survives the field initialization that runs
     * afterwards.
     */
    private Table labelWrapper;
    private Table globalProfitWrapper = new Table();
    private Table selectLayer;

    public GearWidget() {

        globalProfitWrapper.setFillParent(true);
        // Negative top padding shifts the caption 90 units upward, above the top of the tile that
        // the wrapper fills.
        globalProfitWrapper.add(globalProfitLabel).expand().top().padTop(-90).padRight(15);

        setEmpty();
    }

    public void showGlobalProfitLabel (Color color) {
        this.globalProfitLabel.setColor(color);
        addActor(globalProfitWrapper);
    }

    public void showGlobalProfitLabel () {
        showGlobalProfitLabel(ColorLibrary.LIGHT_GRAY.getColor());
    }

    public void hideGlobalProfitLabel () {
        globalProfitWrapper.remove();
    }

    public void setRarity (PeacefulRarity rarity) {
        Color color = ColorLibrary.getPastelRarityColor(rarity);

        foregroundTable.setBackground(Squircle.SQUIRCLE_50_BORDER.getDrawable(color));

        labelWrapper.setBackground(Resources.getDrawable("ui-white-leaf-35", color));
    }

    public void setLevel (int level) {
        // Stored levels are zero-based, so level 0 is shown as 1 in the LV_N template.
        infoLabel.format(level + 1);
    }

    @Override
    protected Table constructForegroundTable() {
        infoLabel = Labels.make(FontSize.SIZE_22, FontType.BOLD, I18NKeys.LV_N.getKey());
        infoLabel.setColor(Color.valueOf("#f4e7de"));

        labelWrapper = new Table();
        labelWrapper.add(infoLabel).padLeft(7).padRight(15);


        Table labelWrapperWrapper = new Table();
        labelWrapperWrapper.add(labelWrapper).height(70).left().top().expand();
        return labelWrapperWrapper;
    }

    @Override
    public void setItem(ItemSaveData saveData) {
        // The base call also dispatches to this class's PeacefulGearItemData overload, so rarity
        // is applied there and then again here from the resolved data.
        super.setItem(saveData);
        setRarity(peacefulGearItemData.getRarity());
        setLevel((int)saveData.getLevel());

        // The boost is truncated toward zero, so 12.7 is shown as 12.
        int globalProfit = (int) saveData.getGlobalProfitBoost();
        // Resetting the text to the template key before format means each call formats a fresh
        // template rather than the previous result.
        this.globalProfitLabel.setText(I18NKeys.PLUS_X_PERCENT_PROFIT.getKey());

        this.globalProfitLabel.format(globalProfit);
    }

    @Override
    public void setItem (PeacefulGearItemData itemData) {
        super.setItem(itemData);
        setRarity(itemData.getRarity());
    }

    public void select () {
        if (isEmpty) {
            return;
        }

        // The overlay is created on first use and reused afterwards; adding it as the last child
        // draws it above the tile's other content.
        if (selectLayer == null) {
            initSelectLayer();
        }
        addActor(selectLayer);
    }

    public void deselect () {
        if(selectLayer == null) {
            return;
        }
        selectLayer.remove();
    }

    private void initSelectLayer () {
        Image checkedImage = new Image(Resources.getDrawable("ui-gear-checkmark"), Scaling.fit);
        selectLayer = new Table();
        selectLayer.setBackground(Resources.getDrawable("ui-gear-item-background", Color.valueOf("10101070")));
        selectLayer.setFillParent(true);
        selectLayer.add(checkedImage).expand().bottom().right().padBottom(20).padRight(15);
    }
}
