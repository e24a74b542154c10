/*
 * The premium reward column draws a lilac background overlaid with a tiled star pattern. The
 * pattern scrolls diagonally as the table acts each frame. updateWidgets works like the free
 * column's version, but reached levels are shown as claimable only when the save data marks the
 * pass as premium. Without premium, reached rewards are locked, and unreached ones use the
 * two-argument setLocked form. Rewards are tagged as RewardType.PREMIUM.
 */
package com.dralevia.zombieoutpost.ui.widgets.zombiepass;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.api.API;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.ZombiePassSaveData;
import com.dralevia.zombieoutpost.data.game.ZombiePassGameData.RewardType;
import com.dralevia.zombieoutpost.logic.zombiepass.ZombiePassSystem;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

public class ZombiePassPremiumColumn extends ZombiePassTypeColumn {

    public ZombiePassPremiumColumn(float rewardCellSize) {
        super(rewardCellSize);
    }

    @Override
    protected Table constructBackground() {
        Table backgroundTable = new Table() {

            // These scroll offsets, in pixels, are shared between act, which advances them, and
            // drawBackground, which shifts every tile by them.
            private float startOffsetX;
            private float startOffsetY;

            private final TextureRegion starsTexture;
            private final int regionWidth, regionHeight;

            {
                Resources resources = API.get(Resources.class);
                starsTexture = resources.getRegion("ui/zombiepass/ui-reward-section-stars-pattern");
                regionWidth = starsTexture.getRegionWidth();
                regionHeight = starsTexture.getRegionHeight();
            }

            @Override
            public void act(float delta) {
                super.act(delta);

                // The pattern moves 90 pixels per second horizontally and 60 vertically; with a
                // 64-pixel-wide region, the x offset passes 64 after about 0.71 seconds.
                startOffsetX += 90f * delta;
                startOffsetY += 60f * delta;

                // Resetting to zero once a full region has scrolled keeps the offset within one
                // tile, so the tiling below always covers the area.
                if (startOffsetX >= regionWidth) {
                    startOffsetX = 0f;
                }

                if (startOffsetY >= regionHeight) {
                    startOffsetY = 0f;
                }
            }

            @Override
            protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
                // The lilac fill is drawn first so the stars sit on top of it.
                super.drawBackground(batch, parentAlpha, x, y);

                // The tint applies to every star tile drawn in the loop and is reset to white
                // afterward, so later draws on the batch are not tinted.
                batch.setColor(Color.valueOf("#9b72b8"));

                // The ceil plus the inclusive loops draw one extra row and column; for a
                // 300-pixel-wide table and 64-pixel tiles, ceil gives 5 and the loop draws 6
                // tiles, 384 pixels, which still spans 300 pixels after a shift of up to 64.
                int maxWidth = MathUtils.ceil(getWidth() / regionWidth);
                int maxHeight = MathUtils.ceil(getHeight() / regionHeight);

                for (int h = 0; h <= maxHeight; h++) {
                    float offsetY = y + regionHeight * h;

                    for (int w = 0; w <= maxWidth; w++) {
                        float offsetX = x + regionWidth * w;

                        // Subtracting the offsets moves each tile left and down, which makes the
                        // pattern appear to drift in that direction.
                        batch.draw(starsTexture, offsetX - startOffsetX, offsetY - startOffsetY);
                    }
                }

                batch.setColor(Color.WHITE);
            }
        };

        // This white-pixel drawable, drawn in the library color, is the base fill that
        // super.drawBackground paints under the stars.
        Drawable bgDrawable = Resources.getDrawable("ui/ui-white-pixel", ColorLibrary.FRENCH_LILAC.getColor());
        backgroundTable.setBackground(bgDrawable);

        return backgroundTable;
    }

    @Override
    protected RewardType getRewardType() {
        return RewardType.PREMIUM;
    }

    @Override
    public void updateWidgets() {
        ZombiePassSystem zombiePassSystem = API.get(ZombiePassSystem.class);
        ZombiePassSaveData saveData = API.get(SaveData.class).get().getZombiePassSaveData();
        boolean isPremium = saveData.isPremium();
        int currentLevel = saveData.getZombiePassLevel();
        for (int i = 0; i < getWidgets().size; i++) {
            ZombiePassRewardWidget widget = getWidgets().get(i);
            boolean claimed = zombiePassSystem.isPassRewardClaimed(i, RewardType.PREMIUM);
            // Reached levels depend on the premium flag, while unreached levels take the same
            // branch whether or not the pass is premium.
            if (i < currentLevel) {
                if (isPremium) {
                    if (claimed) {
                        widget.setClaimed();
                    } else {
                        widget.setToClaim();
                    }
                    widget.setLocked(false);
                } else {
                    // Without premium, a reached reward is locked even if the claim record says it
                    // was claimed.
                    widget.setLocked(true);
                }
            } else {
                widget.setLocked(false, true);
            }
        }
    }
}
