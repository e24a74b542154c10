/*
 * Loot drop that shows an icon above a count label; subclasses supply the icon and generateCount,
 * and startDrop writes the generated count into the label each time the pooled entity drops.
 */
package com.dralevia.zombieoutpost.game.entities.loot;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.zombieoutpost.localization.GameFont;

public abstract class CountedItemDropEntity extends LootItemEntity {

    protected BigNumber count = BigNumber.make();
    /**
     * These three have no initializers: buildActor runs from the superclass constructor before
     * this class's field initializers, so an initializer here would overwrite what buildActor
     * stored.
     */
    protected Table container;
    protected Image image;
    protected Label countLabel;

    @Override
    protected Actor buildActor() {
        container = new Table();
        image = new Image();
        image.setScaling(Scaling.fit);
        container.add(image).size(50);
        container.row();

        countLabel = Labels.make(GameFont.BOLD_20);
        container.add(countLabel);

        return container;
    }

    @Override
    protected void startDrop(float x, float y) {
        super.startDrop(x, y);
        count = generateCount();
        countLabel.setText(count.getFriendlyString());
    }

    protected abstract BigNumber generateCount();
}
