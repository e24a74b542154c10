/*
 * Shows a station as a mini card: a wrench backdrop with the producing icon above it, a name
 * label, and a progress bar for renovation cards. Every station is drawn with common-rarity
 * colors.
 */
package com.dralevia.zombieoutpost.ui.widgets.lte.awesome.renovation;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.rarity.PeacefulRarity;
import com.dralevia.zombieoutpost.logic.lte.awesome.stations.ASMStation;
import com.dralevia.zombieoutpost.ui.widgets.lte.awesome.ASMMiniCardWidget;

public class ASMMiniRenovationWidget extends ASMMiniCardWidget<ASMStation<?>> {

    public ASMMiniRenovationWidget() {
        // fit keeps the whole icon visible inside its fixed 140-unit box.
        icon.setScaling(Scaling.fit);
    }

    @Override
    protected void constructContent() {
        Image background = new Image(Resources.getDrawable("ui-asm-renovation-wrench"));
        background.setScaling(Scaling.fit);
        Table table = new Table();
        table.setFillParent(true);
        table.add(background).size(225).padTop(60);

        Table mainTable = new Table();
        // A fill-parent child that takes no cell, so the 225-unit wrench stays behind the icon and
        // out of the icon's layout.
        mainTable.addActor(table);
        mainTable.add(icon).size(140).padTop(44);

        add(mainTable).grow();
        row();
        // The bottom row has a fixed height of 96 and takes the full card width.
        add(bottomView).height(96).growX();
    }

    @Override
    public void setData(ASMStation<?> cardTower) {
        icon.setDrawable(cardTower.getProducingIcon());
        cardNameLabel.setText(cardTower.getTypeName());
        progressBar.setData(cardTower);
        // Always uses common rarity, whatever the station.
        setRarityColors(PeacefulRarity.COMMON);
    }

    @Override
    protected void initProgressbar() {
        // Replaces the default bar, so progress counts station cards against the cards needed for
        // the next level.
        progressBar = new ASMRenovateProgressbar();
    }
}
