/*
 * Shows how full the farm cart is. setHerbs counts herbs per rarity and rebuilds the bar with one
 * accent-coloured segment per non-empty rarity, sized against the cart capacity. It also rewrites
 * the count text and enables or disables the claim button, which calls FarmManager.claimCart. The
 * constructor puts the bar and the count on one row with the button spanning both below, then
 * applies an empty list.
 */
package com.dralevia.zombieoutpost.farm.ui.widget.farm.cart;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;
import com.dralevia.zombieoutpost.farm.data.Herb;
import com.dralevia.zombieoutpost.farm.logic.FarmManager;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;

import lombok.Getter;

/**
 * The cart on the farm HUD: a bar filled with one coloured segment per herb rarity in the cart,
 * the pending count against the cart size, and the claim button, enabled once the cart holds the
 * minimum to claim.
 */
public class FarmCartProgressWidget extends Table {

    private static final float BAR_WIDTH = 620f;
    private static final float BAR_HEIGHT = 44f;

    private final Table bar = new Table();
    private final ILabel countLabel;
    @Getter
    private final JuicyTextButton claimButton;

    public FarmCartProgressWidget() {
        setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#00000066")));
        pad(20f);

        bar.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#4f4f4f")));
        bar.left();

        countLabel = Labels.make(GameFont.STROKED_28, ColorLibrary.WHITE.getColor());

        claimButton = new JuicyTextButton(I18NKeys.CLAIM.getKey());
        claimButton.setOnClick(FarmManager::claimCart);

        add(bar).size(BAR_WIDTH, BAR_HEIGHT);
        add(countLabel).padLeft(20f);
        row();
        add(claimButton).colspan(2).size(360f, 130f).padTop(16f);

        // Starting from an empty, unclaimable list keeps the bar, label and button consistent
        // before the first real update.
        setHerbs(new Array<>(), false);
    }

    /**
     * Claimability follows the cart minimum; used when the herbs do not come from the cart.
     */
    public void setHerbs(Array<Herb> herbs) {
        // An empty list is never claimable, even when the cart minimum is zero or below.
        setHerbs(herbs, herbs.size > 0 && herbs.size >= FarmManager.getCartMinItemsToClaim());
    }

    public void setHerbs(Array<Herb> herbs, boolean canClaim) {
        // Segment widths are divided by this. It is the cart size, raised to the herb count when
        // the list overflows the cart so the segments never outgrow the bar, and at least 1 so it
        // never divides by zero. Example: 5 herbs of one rarity in a 10-slot cart give a segment
        // 620 * 5 / 10 = 310 wide.
        int max = Math.max(1, Math.max(FarmManager.getCartMaxItems(), herbs.size));

        int[] perRarity = new int[DrawRarity.CACHE.length];
        for (Herb herb : herbs) {
            DrawRarity rarity = herb.getRarity();
            // Herbs without a rarity still count in the label but draw no segment.
            if (rarity != null) perRarity[rarity.ordinal()]++;
        }

        // Segments are rebuilt from scratch on every call. They run left to right in rarity
        // ordinal order, because the bar is left-aligned.
        bar.clearChildren();
        for (int i = 0; i < perRarity.length; i++) {
            if (perRarity[i] == 0) continue;
            Image segment = new Image(Resources.getDrawable("ui-white-pixel", DrawRarity.CACHE[i].getStyle().getAccentColor()));
            bar.add(segment).size(BAR_WIDTH * perRarity[i] / max, BAR_HEIGHT);
        }

        // The denominator is the plain cart size, so an overfull list reads as 12/10.
        countLabel.setText(herbs.size + "/" + FarmManager.getCartMaxItems());

        if (canClaim) {
            claimButton.enable();
        } else {
            claimButton.disable();
        }
    }
}
