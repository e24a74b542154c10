/*
 * Supplies the standard fund layout on top of AFundContent: a fixed-height art area with a wrapped
 * description, a banner for each of the free, premium and elite columns, and a background behind
 * each of those columns. Each override runs from the base constructor, before this class's own
 * constructor body.
 */
package com.dralevia.zombieoutpost.ui.widgets.funds.contents;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.game.funds.FundsGameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.funds.FundsManager;
import com.dralevia.zombieoutpost.ui.widgets.OverflownTable;
import com.dralevia.zombieoutpost.ui.widgets.funds.FundColumn;
import com.dralevia.zombieoutpost.ui.widgets.funds.FundEliteBackground;
import com.dralevia.zombieoutpost.ui.widgets.funds.FundPremiumBackground;
import com.dralevia.zombieoutpost.ui.widgets.funds.banners.AFundBannerWidget;
import com.dralevia.zombieoutpost.ui.widgets.funds.banners.EliteFundBannerWidget;
import com.dralevia.zombieoutpost.ui.widgets.funds.banners.FreeFundBannerWidget;
import com.dralevia.zombieoutpost.ui.widgets.funds.banners.PremiumFundBannerWidget;

public abstract class DefaultFundContent extends AFundContent {
    /**
     * Declared without an initializer, so the value assigned during the base constructor's call to
     * constructArtSegment is kept.
     */
    protected ILabel descriptionLabel;
    public DefaultFundContent(FundsManager.FundType fundType) {
        super(fundType);
    }

    @Override
    protected Table constructArtSegment() {
        // The label is made before the base art segment is built and then added as a second row
        // below the title.
        descriptionLabel = Labels.make(GameFont.STROKED_24, fundType.getVisuals().getDescription());
        descriptionLabel.setAlignment(Align.center);
        descriptionLabel.setWrap(true);

        final Table descriptionBackground = new Table();
        descriptionBackground.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#00000050")));
        descriptionBackground.add(descriptionLabel).width(800f).pad(10, 40, 10, 40);

        final Table artSegment = super.constructArtSegment();
        // This height sets the art row's height in the base layout.
        artSegment.setHeight(475);
        artSegment.row();
        artSegment.add(descriptionBackground).minHeight(180f);

        return artSegment;
    }

    /**
     * Expects the FREE, PREMIUM and ELITE columns all to exist in fundColumns, that is, each has
     * at least one reward.
     */
    @Override
    protected void decorateFundColumns() {
        final OverflownTable table = new OverflownTable(0, VERTICAL_OVERSCROLL_OFFSET);
        table.setBackground(Resources.getDrawable("ui-white-pixel", Color.valueOf("#efe0b8")));
        fundColumns.get(FundsGameData.RewardColumn.FREE).addActor(table);
        // toBack places each background beneath the reward rows already in its column.
        table.toBack();

        FundPremiumBackground background = new FundPremiumBackground(fundType);
        fundColumns.get(FundsGameData.RewardColumn.PREMIUM).addActor(background);
        background.toBack();

        FundEliteBackground eliteBackground = new FundEliteBackground();
        fundColumns.get(FundsGameData.RewardColumn.ELITE).addActor(eliteBackground);
        eliteBackground.toBack();
    }

    @Override
    protected void initBanners() {
        // The base call clears the map before the three banners are added.
        super.initBanners();

        final AFundBannerWidget bannerFree = new FreeFundBannerWidget(fundType);
        final AFundBannerWidget bannerPremium = new PremiumFundBannerWidget(fundType);
        final EliteFundBannerWidget bannerElite = new EliteFundBannerWidget(fundType);

        // Claimed state is set now, from FundsManager, and updateAllBannersStatus refreshes it
        // later.
        bannerFree.setClaimed(FundsManager.isColumnPurchased(fundType, FundsGameData.RewardColumn.FREE));
        bannerPremium.setClaimed(FundsManager.isColumnPurchased(fundType, FundsGameData.RewardColumn.PREMIUM));
        bannerElite.setClaimed(FundsManager.isColumnPurchased(fundType, FundsGameData.RewardColumn.ELITE));

        fundBanners.put(FundsGameData.RewardColumn.FREE, bannerFree);
        fundBanners.put(FundsGameData.RewardColumn.PREMIUM, bannerPremium);
        fundBanners.put(FundsGameData.RewardColumn.ELITE, bannerElite);
    }
}
