/*
 * Tile for a gear blueprint, showing a rarity-specific background, a rarity-specific roll graphic
 * down its left edge, the item icon and a count label. assemble builds these layers and runs from
 * the AGearWidget constructor, before this class's constructor sets the badge offsets. setData
 * picks the background and roll art from the rarity name and shows the item's icon. The overload
 * that takes save data also shows the owned count.
 */
package com.dralevia.zombieoutpost.ui.widgets.missions.itemcontainers.gear;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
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
import com.dralevia.zombieoutpost.ui.ColorLibrary;

import java.util.Locale;

public class BlueprintWidget extends AGearWidget {

    /**
     * These fields have no initializers because assemble assigns them during the superclass
     * constructor, and an initializer would run afterwards and overwrite them.
     */
    private ILabel amountLabel;
    private Image itemIcon;
    protected Cell<ILabel> amountLabelCell;
    private Image rollIcon;

    private Cell<Image> itemImageCell;

    public Cell<Image> getItemImageCell () {
        return itemImageCell;
    }

    public BlueprintWidget () {
        super();
        notificationOffsetX = 20;
        notificationOffsetY = 20;
    }

    @Override
    protected void assemble () {
        setBorderDrawable(null);

        itemIcon = new Image();
        itemIcon.setScaling(Scaling.fit);

        rollIcon = new Image(Resources.getDrawable("ui/icons/ui-gear-blueprint-roll"));

        Table rollContainer = new Table();
        rollContainer.setFillParent(true);
        // The roll graphic is 76 wide, fills the height, and is pulled slightly past the top-left
        // edge.
        rollContainer.add(rollIcon).width(76).padLeft(-10).padTop(-8).growY().expand().left();

        // Amount label
        amountLabel = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor());

        Table amountContainer = new Table();
        amountContainer.setFillParent(true);
        amountLabelCell = amountContainer.add(amountLabel).expand().top().right().pad(10);

        // The extra left padding keeps the icon clear of the roll graphic.
        itemImageCell = add(itemIcon).pad(45, 60, 45, 45).grow();

        addActor(rollContainer);

        addActor(amountContainer);
    }

    private void setIcon (Drawable icon) {
        itemIcon.setDrawable(icon);
    }

    private void setRarity(Rarity rarity) {
        // Locale.ENGLISH keeps the lowercased name the same on every device locale. For example, a
        // constant named RARE would give ui/icons/ui-gear-rare-blueprint-background.
        String rarityLowerCase = rarity.name().toLowerCase(Locale.ENGLISH);
        setBackground(Resources.getDrawable("ui/icons/ui-gear-" + rarityLowerCase + "-blueprint-background"));
        rollIcon.setDrawable(Resources.getDrawable("ui/icons/ui-gear-" + rarityLowerCase + "-blueprint-roll"));
    }

    @Override
    public void setData (PeacefulGearItemData data) {

        setRarity(data.getRarity());
        setIcon(data.getDrawable());
    }

    @Override
    public void setData (ItemSaveData itemSaveData) {
        // Visuals come from the item's game data, and the count comes from the save entry.
        setData(itemSaveData.getPeacefulGearItemData());
        setAmount(itemSaveData.getCount());
    }

    @Override
    public void setAmount (int amount) {
        // The text is built from an x prefix followed by the count.
        amountLabel.setText(MiscUtils.append("x", amount));
    }

    public void setShowAmount(boolean show) {
        amountLabel.setVisible(show);
    }

    @Override
    protected Table constructSelectedView () {
        Table t = new Table();
        t.setFillParent(true);

        // The highlight is an image with the same padding offsets as the blueprint art, rather
        // than a background stretched over the whole tile.
        Image image = new Image(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("ffffff70")));
        t.add(image).grow().padTop(-5).grow().padLeft(-8);

        return t;
    }

}
