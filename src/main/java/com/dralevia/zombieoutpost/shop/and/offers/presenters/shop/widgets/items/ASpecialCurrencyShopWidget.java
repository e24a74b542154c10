/*
 * Base for shop cards that sell an amount of a special currency: a row with the currency icon and
 * an "x" count, a reward image below it, a title laid over the bottom of the inner table and an
 * optional sale badge at the card's top right. Subclasses supply the currency icon and the title,
 * and they may wrap the reward image. The components are built before the parent's layout sequence
 * runs. Each description update rereads the count, image and title from the payload.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.offers.campaigns.descriptors.AOfferDescriptionData;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public abstract class ASpecialCurrencyShopWidget extends ASimpleShopWidget {

    protected Image currencyIcon;
    protected ILabel countLabel;
    protected ILabel titleLabel;
    protected Image rewardImage;

    protected Cell<?> rewardImageWrapperCell;
    protected Actor rewardImageWrapper;

    protected Table titleOverlay;
    protected Table saleBadgeLayer;

    @Override
    protected void onPresenterDataSet(SimpleShopItemPresenterData presenterData) {
        // Everything the layout steps use is created first, because super.onPresenterDataSet calls
        // assembleInnerLayout and assembleCardLayout.
        currencyIcon = new Image(getCurrencyIcon(), Scaling.fit);
        countLabel = Labels.make(getCountLabelFont(), ColorLibrary.WHITE.getColor());
        rewardImage = new Image(getRewardImage(), Scaling.fit);

        titleLabel = Labels.make(getTitleFont(), getTitleColor());
        titleLabel.setAlignment(Align.center);

        titleLabel.setText(getTitle());

        countLabel.setText(getCountLabelText());

        titleOverlay = new Table();
        titleOverlay.setFillParent(true);
        titleOverlay.add(titleLabel).expand().bottom();

        rewardImageWrapper = constructRewardImageWrapper();

        // With no presenter data or an empty sale value the badge layer is null, and
        // assembleCardLayout then skips it.
        saleBadgeLayer = constructSaleBadgeLayer(presenterData != null ? presenterData.getSaleValue() : "");

        super.onPresenterDataSet(presenterData);
    }

    @Override
    protected void onDescriptionDataSet(AOfferDescriptionData offerDescriptionData) {
        super.onDescriptionDataSet(offerDescriptionData);

        refreshFromPayload();
    }

    private Table constructSaleBadgeLayer(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }

        SaleBadge saleBadge = new SaleBadge();
        saleBadge.setValue(value);

        Table backgroundSaleBadgeTable = new Table();
        backgroundSaleBadgeTable.setFillParent(true);
        // The negative right pad lets the badge overhang the card's right edge by 40 units, 70
        // units below the top.
        backgroundSaleBadgeTable.add(saleBadge).expand().top().right().padTop(70f).padRight(-40f);
        return backgroundSaleBadgeTable;
    }

    /**
     * Hook for subclasses to wrap the reward image; by default the image itself is placed.
     */
    protected Actor constructRewardImageWrapper() {
        return rewardImage;
    }

    @Override
    protected void assembleCardLayout() {
        super.assembleCardLayout();
        card.pad(10f, 15f, 34f, 15f);

        if (saleBadgeLayer != null) {
            card.addActor(saleBadgeLayer);
        }
    }

    @Override
    protected void assembleInnerLayout() {
        super.assembleInnerLayout();
        Table currencyCountTable = new Table();
        currencyCountTable.defaults().space(10f);
        currencyCountTable.add(currencyIcon).size(64f);
        currencyCountTable.add(countLabel).padBottom(15f);

        inner.add(currencyCountTable).growX().height(100f);
        inner.row();

        // The cell is kept so subclasses can adjust it; 50-unit top and side pads keep the image
        // off the edges, with no bottom pad.
        rewardImageWrapperCell =
                inner.add(rewardImageWrapper)
                .grow()
                .pad(50f, 50f, 0f, 50f);

        // Added as a free fill-parent actor, so the bottom-aligned title overlaps the reward image
        // instead of taking its own row.
        inner.addActor(titleOverlay);
    }

    /**
     * A non-empty icon name on the presenter data wins and is loaded as a resource; otherwise the
     * first reward's own icon is used, and null is returned when neither exists.
     */
    protected Drawable getRewardImage() {
        if (presenterData != null && presenterData.getIcon() != null && !presenterData.getIcon().isEmpty()) {
            return Resources.getDrawable(presenterData.getIcon());
        }

        if (payload != null && payload.getRewards().size != 0) {
            return payload.getRewards().first().getIcon();
        }

        return null;
    }

    protected abstract Drawable getCurrencyIcon();

    /**
     * Builds "x" followed by the abbreviated count of the first reward; without a payload the
     * label text is empty.
     */
    protected String getCountLabelText() {
        ARewardPayload rew = null;
        if (payload != null) {
            rew = payload.getRewards().first();
        }

        if (rew == null) {
            return "";
        }

        return "x" + MiscUtils.numberToAbbreviation(rew.getCount()).toString();
    }

    protected abstract String getTitle();
    protected GameFont getTitleFont() {
        return GameFont.BOLD_20;
    }

    protected Color getTitleColor() {
        return Color.valueOf("#49403d");
    }

    protected GameFont getCountLabelFont() {
        return GameFont.STROKED_36;
    }

    @Override
    protected String getDialogTitle() {
        // A null or empty subclass title falls back to the presenter title, and then to an empty
        // string.
        String title = getTitle();
        if (title == null || title.isEmpty()) {
            title = super.getDialogTitle();
        }

        return title;
    }

    /**
     * Each part is updated only if it was built; a null reward drawable keeps the previous image
     * instead of clearing it.
     */
    private void refreshFromPayload() {
        if (countLabel != null) {
            countLabel.setText(getCountLabelText());
        }

        if (rewardImage != null) {
            Drawable drawable = getRewardImage();
            if (drawable != null) {
                rewardImage.setDrawable(drawable);
            }
        }

        if (titleLabel != null) {
            titleLabel.setText(getTitle());
        }
    }

    /**
     * Badge with the sale value on top and a localized caption underneath, pulled 10 units up so
     * it sits close under the value.
     */
    private static class SaleBadge extends Table {
        private final Label valueLabel;

        public SaleBadge() {
            setBackground(Resources.getDrawable("ui-shop-value-new"));

            valueLabel = Labels.make(GameFont.STROKED_24, Color.valueOf("#ffad27"));
            ILabel saleLabel = Labels.make(GameFont.STROKED_16, Color.valueOf("#ffad27"), I18NKeys.VALUE.getKey());

            add(valueLabel);
            row();
            add(saleLabel).padTop(-10f);
        }

        public void setValue(String value) {
            valueLabel.setText(value);
        }
    }
}
