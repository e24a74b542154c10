/*
 * Shows one rarity as a pressable row: a drop-chance label, a wrapped description and an info
 * button sit on a squircle tinted with the rarity's accent color, and an icon floats outside the
 * table layout. Callers set the rarity first, then the drop chance and the count. Both count
 * methods read the stored rarity's title for the description. Subclasses supply the two
 * localization keys that choose between the single-item wording and the multi-item wording.
 */
package com.dralevia.zombieoutpost.ui.widgets.gear;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;

public abstract class AGearRarityInfoWidget extends PressableTable {

    public Image getIcon() {
        return icon;
    }

    public Cell<ILabel> getDropChanceLabelCell() {
        return dropChanceLabelCell;
    }

    public Cell<Table> getContentCell() {
        return contentCell;
    }

    protected final ILabel dropChanceLabel;
    protected final ILabel infoLabel;
    protected final PressableTable infoButton;
    protected final Table content;

    protected Cell<ILabel> dropChanceLabelCell;
    protected final Image icon;

    protected Cell<Table> contentCell;

    /**
     * Null until setRarity runs; both setCount overloads read its title, so setRarity has to be
     * called before either of them.
     */
    protected PeacefulRarity rarity;


    public AGearRarityInfoWidget(GameFont fontSmall, GameFont fontMedium) {
        this.setPressedScale(.99f);

        dropChanceLabel = Labels.make(fontSmall, ColorLibrary.WHITE.getColor());
        dropChanceLabel.setAlignment(Align.center);
        infoLabel = Labels.make(fontMedium, Color.valueOf("#49403d"));
        infoLabel.setWrap(true);
        infoButton = WidgetLibrary.BLUE_INFO_BUTTON();

        content = new Table();
        // The outer cell already starts the content 105 in, and this adds 55 more inside the
        // tinted background; the icon is added with addActor, so the table layout does not place
        // it.
        content.padLeft(55); // to show Icon

        // The cell is kept so callers can change the fixed 220 width or the padding through
        // getDropChanceLabelCell.
        dropChanceLabelCell = content.add(dropChanceLabel).padBottom(10).width(220);
        content.add(infoLabel).spaceLeft(10).growX();
        content.add(infoButton).padRight(17);

        icon = new Image();
        icon.setScaling(Scaling.fit);

        contentCell = add(content).padLeft(105).grow();
        addActor(icon);
    }

    public void setRarity(PeacefulRarity rarity) {
        this.rarity = rarity;

        RarityStyle style = rarity.getStyle();
        content.setBackground(Squircle.SQUIRCLE_35.getDrawable(style.getAccentColor()));
    }

    public void setDropChance(float dropChance) {
        // The value is shown as a percentage after simplifyFloat, so a chance of 12.5 reads as
        // that number followed by a percent sign.
        dropChanceLabel.setText(MiscUtils.simplifyFloat(dropChance) + "%");
    }

    /**
     * Picks wording from the range. With min 1 and max 1, it goes to setCount(1) and the chance
     * key. With 3 and 3, it goes to setCount(3). With 2 and 5, it uses the name key formatted with
     * "2-5" and the translated rarity name.
     */
    public void setCount(int min, int max) {
        if (max <= 1) {
            setCount(max);
            return;
        }

        if (min == max) {
            setCount(min);
            return;
        }
        // The name key is set as the label text first; the format call below then fills that text
        // with the range and the rarity name.
        infoLabel.setText(getNameKey());

        CharSequence rarityName = API.get(Localization.class).getTranslatedKey(rarity.getTitle());

        infoLabel.format(min + "-" + max, rarityName);
    }


    protected abstract String getChanceKey();

    protected abstract String getNameKey();

    /**
     * A count of exactly 1 uses the chance key with only the rarity name. Any other count,
     * including 0, uses the name key with the count and the rarity name.
     */
    public void setCount(int count) {

        CharSequence rarityName = API.get(Localization.class).getTranslatedKey(rarity.getTitle());

        if (count == 1) {
            infoLabel.setText(getChanceKey());
            infoLabel.format(rarityName);
            return;
        }

        infoLabel.setText(getNameKey());


        infoLabel.format(count, rarityName);
    }
}
