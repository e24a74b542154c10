/*
 * Builds a shop card for currency or voucher rewards from its offer data: a "+count" label on top,
 * the reward picture filling the middle and a title pinned near the bottom. The count comes from
 * the first reward in the payload, the title from the subclass's getTitle, and the picture from
 * getRewardIcon, wrapped by constructRewardImageWrapper. initComponentsFromItemData creates these
 * parts and assembleInnerLayout places them, so the parts must exist before layout.
 */
package com.dralevia.zombieoutpost.ui.shop;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.ShopOffersData;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public abstract class ACurrencyAndVouchersShopWidget extends ASimpleShopWidget {

    protected Image rewardImage;
    protected Actor rewardImageWrapper;
    protected ILabel countLabel;
    protected ILabel titleLabel;
    protected Table titleOverlay;
    protected Cell<?> rewardImageWrapperCell;

    @Override
    protected void initComponentsFromItemData(ShopOffersData.ShopItemData itemData) {
        super.initComponentsFromItemData(itemData);

        // Only the first reward is shown; e.g. a count of 500 reads "+500".
        ARewardPayload rewardPayload = itemData.getPayload().getRewards().first();

        countLabel = Labels.make(GameFont.STROKED_40, ColorLibrary.WHITE.getColor());
        countLabel.setAlignment(Align.center);

        rewardImage = new Image(getRewardIcon(), Scaling.fit);

        titleLabel = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor());
        titleLabel.setAlignment(Align.center);

        titleLabel.setText(getTitle());

        countLabel.setText("+" + rewardPayload.getCount());

        titleOverlay = new Table();
        titleOverlay.setFillParent(true);

        titleOverlay.add(titleLabel).expand().bottom().padBottom(20f);

        // Called last so that an override can wrap the rewardImage built above; the default
        // returns the bare image.
        rewardImageWrapper = constructRewardImageWrapper();
    }



    protected Actor constructRewardImageWrapper() {
        return rewardImage;
    }

    @Override
    protected void assembleCardLayout() {
        super.assembleCardLayout();

        card.pad(10, 15, 34, 15);

        initBackgroundDecorationLayer();
    }

    @Override
    protected void assembleInnerLayout() {
        super.assembleInnerLayout();

        inner.add(countLabel).growX().height(100);
        inner.row();
        // The cell is stored in a protected field where subclasses can change it. The picture
        // grows into the remaining space with 50-unit insets on the top and sides, but none at the
        // bottom, where the overlaid title sits.
        rewardImageWrapperCell = inner.add(rewardImageWrapper).grow().pad(50, 50, 0, 50);
        inner.addActor(titleOverlay);
    }

    protected Drawable getRewardIcon() {
        // A null or empty icon name falls back to the first reward's own icon; otherwise the named
        // drawable is loaded from resources.
        if (itemData.getIconName() == null || itemData.getIconName().isEmpty()) {
            return payload.getRewards().first().getIcon();
        } else {
            return Resources.getDrawable(itemData.getIconName());
        }
    }

    protected abstract String getTitle();
}
