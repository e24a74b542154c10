/*
 * Shows an item or an empty slot as a square tile that stacks an icon layer, a question-mark
 * placeholder and a foreground label layer, toggling their visibility. The constructor builds each
 * layer through overridable construct methods. setItem resolves save data to an item definition,
 * stores both, shows the icon and marks the tile non-empty.
 */
package com.dralevia.zombieoutpost.ui.widgets.gear;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class ItemWidget extends PressableTable {

    /**
     * Not final because it is assigned inside constructForegroundTable, which subclasses override.
     */
    protected ILabel infoLabel;
    protected final Label questionMark;

    protected final Table iconTable;
    protected final Table foregroundTable;

    protected ItemSaveData itemSaveData;
    protected PeacefulGearItemData peacefulGearItemData;

    protected Image icon;

    private int index;

    protected boolean isEmpty;

    public boolean isEmpty() {
        return isEmpty;
    }

    public PeacefulGearItemData getPeacefulGearItemData() {
        return peacefulGearItemData;
    }

    public ItemSaveData getItemSaveData() {
        return itemSaveData;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public ItemWidget() {
        setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#c2b8b0")));
        // The construct hooks run here, inside the base constructor and before any subclass field
        // initializers; an override must only assign fields that have no initializer, or its
        // values are reset afterwards.
        questionMark = constructQuestionMark();

        iconTable = constructIconTable();
        foregroundTable = constructForegroundTable();

        // Later arguments draw on top: the foreground label layer covers the question mark, which
        // covers the icon.
        stack(iconTable, questionMark, foregroundTable).grow();
    }

    protected Label constructQuestionMark() {
        Label questionMark = Labels.make(FontSize.SIZE_70, FontType.BOLD);
        questionMark.setText("?");
        questionMark.setColor(ColorLibrary.CLOUDY.getColor());
        questionMark.setAlignment(Align.center);
        return questionMark;
    }

    protected Table constructIconTable() {
        icon = new Image();
        icon.setScaling(Scaling.fit);

        Table iconTable = new Table();
        iconTable.add(icon).grow().pad(40);
        return iconTable;
    }

    protected Table constructForegroundTable() {
        infoLabel = Labels.make(FontSize.SIZE_22, FontType.BOLD, I18NKeys.LV_N.getKey());
        infoLabel.setColor(Color.valueOf("#f4e7de"));

        Table labelWrapper = new Table();
        labelWrapper.add(infoLabel).left().top().expand().padLeft(7).padTop(2);

        return labelWrapper;
    }

    public void setEmpty () {
        iconTable.setVisible(false);
        foregroundTable.setVisible(false);
        questionMark.setVisible(true);
        isEmpty = true;
    }

    public void setNotEmpty () {

        iconTable.setVisible(true);
        foregroundTable.setVisible(true);
        questionMark.setVisible(false);
        isEmpty = false;
    }

    public void setItem (ItemSaveData itemSaveData) {
        // Resolves the static item definition by the saved identifier from the global item map.
        PeacefulGearItemData itemData = GameData.get().getItemMap().get(itemSaveData.getIdentifier());

        // Stored before delegating so that an overriding setItem(PeacefulGearItemData) can already
        // read the save data.
        this.itemSaveData = itemSaveData;

        setItem(itemData);
    }

    public void setItem (PeacefulGearItemData itemData) {
        // The previous save data is not cleared here, so after this overload alone getItemSaveData
        // still returns whatever was set before.
        this.peacefulGearItemData = itemData;
        icon.setDrawable(itemData.getDrawable());
        setNotEmpty();
    }

    /**
     * Changes only the flag; the layer visibility set by setEmpty() and setNotEmpty() is left as
     * it is.
     */
    public void setEmpty(boolean empty) {
        isEmpty = empty;
    }
}
