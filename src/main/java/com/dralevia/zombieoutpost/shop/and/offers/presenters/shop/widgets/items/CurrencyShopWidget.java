/*
 * Card that shows a title above one pooled reward widget built for the payload's first reward. The
 * title prefers the presenter's title and falls back to the first reward's title. Each description
 * update returns the previous reward widget to the widget pool and obtains a new one.
 */
package com.dralevia.zombieoutpost.shop.and.offers.presenters.shop.widgets.items;

import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.offers.campaigns.descriptors.AOfferDescriptionData;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.widgets.reward.ARewardWidget;

public class CurrencyShopWidget extends ASimpleShopWidget {
    protected ILabel titleLabel;
    /**
     * Container that fills its cell with the current reward widget, which is taken from and given
     * back to the shared widget pool.
     */
    private Container<ARewardWidget<?>> rewardWidget;

    @Override
    protected void onPresenterDataSet(SimpleShopItemPresenterData presenterData) {
        titleLabel = Labels.make(getTitleFont(), ColorLibrary.WHITE.getColor(), getTitle());

        titleLabel.setAlignment(Align.center);
        // Long titles are cut with an ellipsis when they do not fit the cell width.
        titleLabel.setEllipsis(true);

        rewardWidget = new Container<>();
        rewardWidget.fill();

        super.onPresenterDataSet(presenterData);
    }

    @Override
    protected void onDescriptionDataSet(AOfferDescriptionData offerDescriptionData) {
        super.onDescriptionDataSet(offerDescriptionData);

        refreshFromPayload();
    }

    @Override
    protected void assembleCardLayout() {
        super.assembleCardLayout();
        card.pad(10f, 10f, 34f, 10f);
    }

    @Override
    protected void assembleInnerLayout() {
        super.assembleInnerLayout();

        inner.add(titleLabel).minWidth(400f).height(100f).padBottom(25f);
        inner.row();

        // Fixed 207 by 213 slot inside an expanding cell, padded 30 units above and 54 below.
        inner.add(rewardWidget).size(207f, 213f).expand().pad(30f, 0f, 54f, 0f);
    }

    protected String getTitle() {
        if (presenterData != null && presenterData.getTitle() != null && !presenterData.getTitle().isEmpty()) {
            return presenterData.getTitle();
        }

        if (payload != null && payload.getRewards().size != 0) {
            return payload.getRewards().first().getTitle().toString();
        }

        return null;
    }

    protected GameFont getTitleFont() {
        return GameFont.STROKED_28;
    }

    @Override
    protected String getDialogTitle() {
        String title = getTitle();
        if (title == null || title.isEmpty()) {
            title = super.getDialogTitle();
        }

        return title;
    }

    /**
     * The old widget is freed to the pool before the container is cleared, so it is handed back;
     * the title is reread as well, since it can come from the first reward.
     */
    protected void refreshFromPayload() {
        if (rewardWidget.getActor() != null) {
            Pooling.WIDGET_POOL.free(rewardWidget.getActor());
        }

        rewardWidget.clear();

        ARewardWidget<?> w = ARewardWidget.obtain(payload.getRewards().first());
        rewardWidget.setActor(w);

        if (titleLabel != null) {
            titleLabel.setText(getTitle());
        }
    }
}
