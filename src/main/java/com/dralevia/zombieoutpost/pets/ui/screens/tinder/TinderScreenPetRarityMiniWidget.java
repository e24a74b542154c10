/*
 * Shows one rarity icon that grows to fill its table cell. The static block registers a
 * constructor with the shared widget pool, so the pool can create instances of this class.
 */
package com.dralevia.zombieoutpost.pets.ui.screens.tinder;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;

import java.util.Locale;

public class TinderScreenPetRarityMiniWidget extends Table {

    private final Image icon;

    static {
        Pooling.WIDGET_POOL.addPool(TinderScreenPetRarityMiniWidget::new, TinderScreenPetRarityMiniWidget.class);
    }

    public TinderScreenPetRarityMiniWidget() {
        this.icon = new Image();
        this.add(icon).grow();
    }

    public void setRarity (RarityStyle rarityStyle) {
        // Lowercasing with Locale.ENGLISH keeps the key the same on every device locale; a
        // constant named ABC resolves to ui-pet-mini-abc.
        icon.setDrawable(Resources.getDrawable("ui-pet-mini-" + rarityStyle.name().toLowerCase(Locale.ENGLISH)));
    }
}
