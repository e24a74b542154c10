/*
 * Builds a shop tile for a talon offer: a fixed "Green Voucher" title, the mission-token image and
 * a "+N" count label, stacked in rows of the inherited inner table.
 */
package com.dralevia.zombieoutpost.ui.shop;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.data.shop.ShopData;
import com.dralevia.engine.fonts.FontSize;
import com.dralevia.engine.fonts.FontType;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.logic.shop.TalonPayload;

import m7.LabelColor;

public class ShopTalonWidget extends ASimpleShopWidget {
    private Label topTitle;
    private ILabel countLabel;
    private TalonPayload reward;

    @Override
    public void buildFromItemData(ShopData.ShopItemData itemData) {
        super.buildFromItemData(itemData);

        topTitle = Labels.make(FontSize.SIZE_28, FontType.BOLD, LabelColor.OUTER_SPACE.getColor());
        countLabel = Labels.make(FontSize.SIZE_40, FontType.BOLD, LabelColor.OUTER_SPACE.getColor());
        // This assumes the item's first reward is a TalonPayload; any other payload type makes the
        // cast throw ClassCastException.
        reward = (TalonPayload) itemData.getPayload().getRewards().first();

        inner.add(topTitle).top().center();
        inner.row();
        Image img = new Image(Resources.getDrawable("ui/ui-mission-token-icon"));
        img.setScaling(Scaling.fit);
        // grow lets the image take the space left between the title and the count, and Scaling.fit
        // keeps its aspect ratio inside that cell.
        inner.add(img).grow().pad(20);
        inner.row();
        inner.add(countLabel).top().center().padBottom(30);
        inner.row();

        topTitle.setText("Green Voucher");
        // A payload loaded with 5 shows as "+5".
        countLabel.setText("+" + reward.getCount());
    }
}
