/*
 * Shows one reward as a bordered icon on a tinted left panel, next to its count. The constructor
 * lays out an empty icon and an empty label. setData fills both from a single reward payload, so
 * the card shows nothing meaningful until setData is called.
 */
package com.dralevia.zombieoutpost.ui.widgets.offer.VIP;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.UIUtils;

public class VIPInitialRewardInfoWidget extends Table {

    private final Image icon;
    private final ILabel valueLabel;


    public VIPInitialRewardInfoWidget() {
        icon = new Image();
        // The icon has no drawable until setData runs. Scaling.fit keeps the reward art's aspect
        // ratio inside the cell's 150 preferred height.
        icon.setScaling(Scaling.fit);

        // styling
        Table imageBg = new Table();
        imageBg.setBackground(Squircle.SQUIRCLE_35_LEFT.getDrawable(Color.valueOf("#b792c9")));
        imageBg.add(icon).padTop(16).padBottom(12).growX().prefHeight(150);


        valueLabel = Labels.make(GameFont.STROKED_40, ColorLibrary.WHITE.getColor());

        setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#bebab7")));
        // This column is 212 wide, narrower than the autoloot card's. The label's cell expands
        // into the leftover space, and the default center alignment centers the count there.
        add(imageBg).width(212).growY();
        add(valueLabel).expand();
    }

    public void setData(ARewardPayload reward) {

        // The bordered drawable is rebuilt from the payload on every call, so reusing this widget
        // for another reward replaces the art.
        icon.setDrawable(UIUtils.getBorderedDrawable(reward));
        valueLabel.setText(reward.getCount());
    }
}
