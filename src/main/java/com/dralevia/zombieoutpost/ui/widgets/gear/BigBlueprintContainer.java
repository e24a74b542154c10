/*
 * Shows one blueprint as a large pressable card with the crafted item's name, its icon, a rarity
 * line and a decorative roll strip. The constructor builds the fixed layout once, with empty
 * content and no background. setData then fills it from the blueprint's item to create and passes
 * that item's rarity to setRarity, which picks the card background, the roll drawable and the
 * rarity text together. Call setData before showing the card, since until then it has no
 * background, icon or name.
 */
package com.dralevia.zombieoutpost.ui.widgets.gear;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.zombieoutpost.data.PeacefulGearItemData;
import com.dralevia.zombieoutpost.data.gears.BlueprintData;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.pages.missions.BlueprintStyle;

public class BigBlueprintContainer extends PressableTable {


    private final ILabel nameLabel;
    private final ILabel rarityLabel;
    private final Image icon;
    private final Image rollIcon;

    public BigBlueprintContainer() {

        // The name wraps and is limited to 80% of the card width, so long titles break onto
        // several lines instead of widening the card.
        nameLabel = Labels.make(GameFont.BOLD_36, ColorLibrary.WHITE.getColor());
        nameLabel.setAlignment(Align.center);
        nameLabel.setWrap(true);

        // Built from the RARITY_BLUEPRINT key; setRarity later formats the translated rarity title
        // into it.
        rarityLabel = Labels.make(GameFont.BOLD_36, ColorLibrary.WHITE.getColor(), I18NKeys.RARITY_BLUEPRINT.getKey());

        icon = new Image();
        icon.setScaling(Scaling.fit);

        rollIcon = new Image();
        // fillY keeps the roll strip at full cell height and lets its width follow the drawable's
        // aspect ratio.
        rollIcon.setScaling(Scaling.fillY);

        setPressedScale(.975f);

        padTop(45).padBottom(45);
        defaults().space(10f);
        add(nameLabel).width(Value.percentWidth(0.8f, this));
        row();
        add(icon).maxHeight(206).grow();
        row();
        add(rarityLabel);
        // The -5 pads let the roll strip overrun its cell by 5 px at the top and bottom.
        UIUtils.wrap(rollIcon, this).left().growY().padTop(-5).padBottom(-5);
    }

    @Override
    protected void sizeChanged() {
        super.sizeChanged();
    }

    public void setData(BlueprintData data) {
        PeacefulGearItemData itemToCreate = data.getItemToCreate();

        icon.setDrawable(itemToCreate.getDrawable());
        nameLabel.setText(itemToCreate.getTitle());

        setRarity(itemToCreate.getRarity());
    }

    /**
     * Only EXOTIC gets the exotic style; every other rarity falls back to the legendary style,
     * while the label still shows that rarity's own title.
     */
    private void setRarity(PeacefulRarity rarity) {
        BlueprintStyle style;
        if(rarity == PeacefulRarity.EXOTIC){
            style = BlueprintStyle.EXOTIC;
        }
        else {
            style = BlueprintStyle.LEGENDARY;
        }
        setBackground(style.getBackgroundDrawable());
        rollIcon.setDrawable(style.getRollDrawable());
        rarityLabel.format(API.get(Localization.class).getTranslatedKey(rarity.getTitle()));
    }
}
