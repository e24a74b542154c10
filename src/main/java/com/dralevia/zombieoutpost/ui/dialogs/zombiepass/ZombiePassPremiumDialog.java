/*
 * Configures the premium (elite) pass purchase dialog on top of ZombiePassTypeDialog by supplying
 * its reward type, text keys, colors, ticket and purchase button. The purchase button charges an
 * in-app purchase whose SKU comes from ZombiePassSystem, hands the click to that system, closes
 * the dialog and reloads the pass page when it is on screen. The content background is a table
 * that tiles a tinted star pattern over its squircle background.
 */
package com.dralevia.zombieoutpost.ui.dialogs.zombiepass;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.game.ZombiePassGameData;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.zombiepass.ZombiePassSystem;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.pages.ZombiePassPage;
import com.dralevia.zombieoutpost.ui.widgets.zombiepass.ZombiePassTicket;

public class ZombiePassPremiumDialog extends ZombiePassTypeDialog{

    public ZombiePassPremiumDialog() {
        // Sets the value shown by the inherited banner widget to 10 for the premium tier.
        xValueBannerWidget.setValue(10);
    }

    @Override
    protected void initPurchaseButton() {
        ZombiePassSystem zombiePassSystem = API.get(ZombiePassSystem.class);
        // The cost amount is zero; the purchase is identified by the premium SKU set on the next
        // line.
        final Cost cost = Cost.make(Currency.IAP, 0);
        cost.setSku(zombiePassSystem.getPremiumSku());
        purchaseButton.setCost(cost);
        purchaseButton.setOnClick(() -> {
            zombiePassSystem.onPremiumButtonClicked(cost);
            hide();
            ZombiePassPage page = GameUI.createOrGetPage(ZombiePassPage.class);
            if(page.isShown()) {
                page.loadPage();
            }
        });
    }

    @Override
    protected ZombiePassGameData.RewardType getType() {
        return ZombiePassGameData.RewardType.PREMIUM;
    }

    @Override
    protected String getContentTitleKey() {
        return I18NKeys.GET_ACCESS_TO_ELITE_PASS_REWARDS.getKey();
    }

    @Override
    protected String getPassRewardsKey() {
        return I18NKeys.ELITE_PASS_REWARDS.getKey();
    }

    @Override
    protected Color getContnetTopColor() {
        return Color.valueOf("bf5bff");
    }

    @Override
    protected Table getContentBackground() {
        Table background = new Table() {

            // The star region is looked up once per background instance, and its size is cached
            // for the tiling math below.
            private final TextureRegion starsTexture = API.get(Resources.class).getRegion("ui/zombiepass/ui-reward-section-stars-pattern");
            private final int regionWidth = starsTexture.getRegionWidth();
            private final int regionHeight = starsTexture.getRegionHeight();
            private float startOffsetX, startOffsetY;

            @Override
            public void act(float delta) {
                super.act(delta);

                float SPEED_X = 90;
                float SPEED_Y = 60;
                // Each offset grows by 90 and 60 units per second of delta and resets to 0 once it
                // reaches the tile's width or height, keeping it inside one tile.
                this.startOffsetX += delta * SPEED_X;
                this.startOffsetY += delta * SPEED_Y;
                if (startOffsetX >= regionWidth) {
                    startOffsetX = 0;
                }
                if (startOffsetY >= regionHeight) {
                    startOffsetY = 0;
                }
            }

            @Override
            protected void drawBackground(Batch batch, float parentAlpha, float x, float y) {
                super.drawBackground(batch, parentAlpha, x, y);
                batch.setColor(Color.valueOf("#9b72b8"));
                // Only whole tiles are drawn: with a 500-wide table and a 200-wide region, floor
                // gives 2 tiles per row and the last 100 units stay uncovered. Every tile is
                // shifted by 80 and 10 from its grid cell.
                int regionsInRow = MathUtils.floor(getWidth() / regionWidth);
                int regionsInColumn = MathUtils.floor(getHeight() / regionHeight);
                for (int i = 0; i < regionsInColumn; i++) {
                    float cy = i * regionHeight + y;
                    for (int j = 0; j < regionsInRow; j++) {
                        float cx = j * regionWidth + x;
                        batch.draw(starsTexture, cx + 80, cy + 10);
                    }
                }
                // Restores the batch tint so that actors drawn after this background are not
                // colored by the pattern's tint.
                batch.setColor(Color.WHITE);
            }
        };
        background.setBackground(Resources.getDrawable("ui/ui-white-squircle-bottom-50", ColorLibrary.FRENCH_LILAC.getColor()));
        return background;
    }

    @Override
    protected ZombiePassTicket constructTicket() {
        return ZombiePassTicket.PREMIUM();
    }

    @Override
    protected Drawable getDialogBackground() {
        return Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.FRENCH_LILAC.getColor());
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.ELITE_PASS.getKey();
    }

    @Override
    protected Color getTopPatternColor() {
        return Color.valueOf("#9b72b8");
    }
}
