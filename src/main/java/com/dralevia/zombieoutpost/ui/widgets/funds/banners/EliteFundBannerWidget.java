/*
 * Gold banner for the elite column: it derives the purchase keys from the fund type, sets the
 * title, elite cost and gold tint, and adds a crown that rises above the top edge. Its background
 * override lays out orange squircle clouds beneath the shared stripe overlay.
 */
package com.dralevia.zombieoutpost.ui.widgets.funds.banners;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.data.game.funds.FundsGameData;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.funds.FundsManager;

import java.util.Locale;

public class EliteFundBannerWidget extends AFundBannerWidget {
    public EliteFundBannerWidget (FundsManager.FundType fundType) {
        super(fundType);

        // Locale.ENGLISH keeps the lowercasing independent of the device locale; a fund type named
        // FOO gives key foo_elite and IAPKey foo_elite_iap.
        String key = MiscUtils.append(fundType.name().toLowerCase(Locale.ENGLISH), "_", FundsGameData.RewardColumn.ELITE.name().toLowerCase(Locale.ENGLISH)).toString();
        String IAPKey = MiscUtils.append(key, "_iap").toString();

        Image crown = new Image(Resources.getDrawable("ui-funds-crown"), Scaling.fit);

        Table crownContainer = new Table();
        crownContainer.setFillParent(true);
        // The crown cell expands and aligns to the top, and the -103 top pad lifts the
        // 142-unit-tall crown so most of it stands above the banner.
        crownContainer.add(crown).size(242f, 142f).expand().top().padTop(-103f);

        setTitle(I18NKeys.ELITE_CAPS.getKey());
        setCost(fundType.getGameData().getCostMap().get(FundsGameData.RewardColumn.ELITE), key, IAPKey);
        setBackgroundColor(Color.valueOf("#ffbb4b"));

        // Added last, after the content and all decorations, so the crown is drawn on top of
        // everything.
        addActor(crownContainer);
    }

    @Override
    protected void decorateBackground() {
        Image cloud1 = new Image(Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("#f6a73b")));
        Image cloud2 = new Image(Squircle.SQUIRCLE_15.getDrawable(Color.valueOf("#f6a73b")));
        Image cloud3 = new Image(Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("#f6a73b")));

        // Left column: three clouds staggered by their left pads, the middle one taking the spare
        // height through expandY.
        Table col1 = new Table();
        col1.left();
        col1.add(cloud1).width(100f).padLeft(-5f).padTop(30f);
        col1.row();
        col1.add(cloud2).width(70f).padLeft(60f).expandY().top().padTop(20f);
        col1.row();
        col1.add(cloud3).width(100f).padLeft(55f).padBottom(20f);


        Image cloud4 = new Image(Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("#f6a73b")));
        Image cloud5 = new Image(Squircle.SQUIRCLE_15.getDrawable(Color.valueOf("#f6a73b")));

        Table col2 = new Table();
        col2.right().defaults().expandY();
        col2.add(cloud4).width(100f).padRight(5f).padTop(40f);
        col2.row();
        col2.add(cloud5).width(70f).padRight(60f);


        // The two columns grow to full height on opposite sides and stop 40 units above the
        // bottom.
        Table holder = new Table();
        holder.setFillParent(true);
        holder.padBottom(40f);
        holder.defaults().growY().expandX();

        holder.add(col1).left();
        holder.add(col2).right();

        addActor(holder);

        super.decorateBackground();
    }
}
