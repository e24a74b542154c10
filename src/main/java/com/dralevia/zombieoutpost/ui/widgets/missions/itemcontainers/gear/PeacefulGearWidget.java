/*
 * Draws a gear item tile with an icon that fills it at 35 padding. An untouchable overlay holds
 * the amount at top right and the level at bottom left. Optional layers mark the locked,
 * blueprint-component and in-use states. Each layer is built on first show, cached in a field, and
 * only detached when hidden, so showing it again reuses the same table. Every layer goes through
 * addLayer, which restores a fixed stacking order.
 */
package com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.gear;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.data.Rarity;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.ItemSaveData;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class PeacefulGearWidget extends AGearWidget {

    private Image itemIcon;
    private ILabel itemAmountLabel;
    protected ILabel levelLabel;
    private Cell<Image> itemImageCell;
    private Table lockedLayer;
    private Table blueprintComponentLayer;
    private Table inUseLayer;

    public ILabel getLevelLabel () {
        return levelLabel;
    }

    public Cell<Image> getItemImageCell () {
        return itemImageCell;
    }

    @Override
    protected void assemble () {
        itemIcon = new Image();
        itemIcon.setScaling(Scaling.fit);

        levelLabel = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor(), I18NKeys.MISSIONS_LV_N.getKey());
        itemAmountLabel = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor());

        Table infoTable = new Table();
        // With touch disabled, the overlay passes taps through to the widget beneath it.
        infoTable.setTouchable(Touchable.disabled);
        infoTable.setFillParent(true);
        // Expanding every cell splits the overlay into two rows, so the top-right and bottom-left
        // alignments reach the tile's corners.
        infoTable.defaults().expand();

        infoTable.add(itemAmountLabel).top().right().padTop(10).padRight(18);
        infoTable.row();
        infoTable.add(levelLabel).bottom().left().pad(15);

        // The cell is kept so callers can change the icon's padding or size through
        // getItemImageCell.
        itemImageCell = add(itemIcon).grow().pad(35f);

        addActor(infoTable);
    }

    public void setRarity(Rarity rarity) {
        borderImage.setDrawable(Squircle.SQUIRCLE_35_BORDER.getDrawable(ColorLibrary.RarityStyle.getBorderColor(rarity)));
        setBackground(Squircle.SQUIRCLE_35.getDrawable(ColorLibrary.RarityStyle.getBackgroundColor(rarity)));
    }

    @Override
    public void setAmount(int amount) {
        itemAmountLabel.setText(MiscUtils.append("x", amount));
    }

    public void setIcon(Drawable drawable) {
        itemIcon.setDrawable(drawable);
    }

    public void setLevel(int level) {
        // The shown level is one above the stored one: level 0 is formatted into the localized
        // template as 1.
        levelLabel.format(level + 1);
    }

    @Override
    public void setData(ItemSaveData itemData) {
        setData(itemData.getPeacefulGearItemData());
        setLevel((int) itemData.getLevel());
        setAmount(itemData.getCount());
    }

    @Override
    public void setData(PeacefulGearItemData itemData) {
        setRarity(itemData.getRarity());
        setIcon(itemData.getDrawable());
    }

    public void setShowLevel(boolean show) {
        levelLabel.setVisible(show);
    }

    public void setShowAmount (boolean show) {
        itemAmountLabel.setVisible(show);
    }

    public void setLockedView(boolean visible) {
        if (visible) {
            // Built once on first use; later calls add the same table again.
            if (this.lockedLayer == null)
                this.lockedLayer = constructLockedView();
            addLayer(lockedLayer);
        } else {
            // Removing only detaches the table; it stays cached for the next time it is shown.
            if (this.lockedLayer != null)
                lockedLayer.remove();
        }
    }

    public void setBlueprintComponentView(boolean visible) {
        if (visible) {
            if (this.blueprintComponentLayer == null )
                this.blueprintComponentLayer = constructBlueprintComponentView();
            addLayer(blueprintComponentLayer);
        } else {
            if (this.blueprintComponentLayer != null)
                blueprintComponentLayer.remove();
        }
    }

    public void setInUseView(boolean inUse) {
        if (inUse) {
            if (this.inUseLayer == null)
                this.inUseLayer = constructInUseView();
            addLayer(inUseLayer);
        } else {
            if (this.inUseLayer != null)
                this.inUseLayer.remove();
        }
    }

    /**
     * Each toFront lifts a layer above the rest, so the last call wins: locked ends on top, then
     * in-use, then blueprint.
     */
    private void sortLayers() {
        if (blueprintComponentLayer != null)
            blueprintComponentLayer.toFront();
        if (inUseLayer != null)
            inUseLayer.toFront();
        if (lockedLayer != null)
            lockedLayer.toFront();
    }

    @Override
    protected void addLayer (Table layer) {
        super.addLayer(layer);
        // Sorting after every add keeps that order no matter which view was turned on last.
        sortLayers();
    }

    @Override
    public void resetToDefaults () {
        super.resetToDefaults();
        // Shows the level and amount labels again, undoing any earlier setShowLevel or
        // setShowAmount(false).
        setShowLevel(true);
        setShowAmount(true);
    }

    private Table constructLockedView() {
        Table backgroundLockTable = new Table();
        backgroundLockTable.setFillParent(true);

        Image lockedIcon = new Image(Resources.getDrawable("ui/icons/ui-gear-locked"));
        // The negative padding pulls the lock icon 10 past the tile's top-left corner.
        backgroundLockTable.add(lockedIcon).expand()
                .size(60, 84)
                .top().left()
                .padLeft(-10)
                .padTop(-10);

        return backgroundLockTable;
    }

    private Table constructBlueprintComponentView() {
        Table table = new Table();
        table.setFillParent(true);
        Image blueprintIcon = new Image(Resources.getDrawable("ui/icons/ui-blueprint-mini-icon"));
        table.add(blueprintIcon).expand().size(54, 54).bottom().right().padRight(20).padBottom(18);
        return table;
    }

    private Table constructInUseView() {
        Table table = new Table();
        table.setFillParent(true);
        table.setBackground(Resources.getDrawable("ui/ui-tactical-in-use-layer"));
        ILabel inUseLabel = Labels.make(GameFont.STROKED_20, Color.valueOf("a4fe7f"), I18NKeys.TACTICALS_IN_USE.getKey());
        inUseLabel.setAlignment(Align.center);
        inUseLabel.setEllipsis(true);
        // The label is 87% of this widget's width, and the ellipsis cuts longer translations
        // instead of widening the layer.
        table.add(inUseLabel).padBottom(15).width(Value.percentWidth(0.87f, this));
        return table;
    }
}
