/*
 * Banner for the free column: it has no price, so it is marked claimed at once and shows the
 * checkmark. Its background override places beige squircle clouds in a left and right column
 * beneath the shared stripes.
 */
package com.dralevia.zombieoutpost.ui.widgets.funds.banners;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.funds.FundsManager;

public class FreeFundBannerWidget extends AFundBannerWidget {
    public FreeFundBannerWidget (FundsManager.FundType fundType) {
        super(fundType);

        setTitle(I18NKeys.FREE.getKey());
        // No setCost is called, so the cost button gets no price or click handler here.
        setClaimed(true);
        setBackgroundColor(Color.valueOf("#efe0b8"));
    }

    @Override
    protected void decorateBackground() {
        Image cloud1 = new Image(Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("#d9caa2")));
        Image cloud2 = new Image(Squircle.SQUIRCLE_15.getDrawable(Color.valueOf("#d9caa2")));
        Image cloud3 = new Image(Squircle.SQUIRCLE_20.getDrawable(Color.valueOf("#d9caa2")));

        Table col1 = new Table();
        col1.left();
        col1.add(cloud1).width(110f).padTop(50f);
        col1.row();
        col1.add(cloud2).width(70f).padLeft(60f).expandY().top().padTop(10f);


        // The single right cloud expands vertically and aligns to the bottom, held 30 units up.
        Table col2 = new Table();
        col2.right();
        col2.add(cloud3).width(100f).padRight(60f).padBottom(30f).expandY().bottom();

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
