/*
 * Shows a level number on a rarity background pinned to the lower right of the tile. setData
 * formats the label, swaps in the rarity's level background, resets its height and lays out.
 * layoutBadge then derives the label height from the scaled background, measures the label and
 * widens the background to fit the text plus padding. previousScale remembers the scale used, so
 * validate can force a fresh layout when the provider's scale changes.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers.components;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.DynamicLabelController;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.ScaleProvider;

public class MilitaryLevelBadgeComponent extends Table {

    static {
        Pooling.WIDGET_POOL.addPool(MilitaryLevelBadgeComponent::new, MilitaryLevelBadgeComponent.class, 200);
    }

    private final ILabel levelLabel;

    private static final int LEVEL_LABEL_PAD_LEFT = 10;
    private static final int LEVEL_LABEL_PAD_RIGHT = 8;
    private static final int LEVEL_LABEL_TOP_PAD = 8;
    private static final int LEVEL_LABEL_BOTTOM_PAD = 13;
    private static final int BACKGROUND_BOTTOM_PAD = 6;

    private static final float EXTRA_BACKGROUND_SCALE_MULTIPLIER = 1.1f;

    private ScaleProvider scaleProvider;

    private final Image badgeBackground;

    private float previousScale;

    public MilitaryLevelBadgeComponent() {
        levelLabel = Labels.make(GameFont.STROKED_20, ColorLibrary.WHITE.getColor(), I18NKeys.LV_N.getKey());
        levelLabel.setDynamic(true);
        levelLabel.setFitMode(DynamicLabelController.FitMode.HEIGHT);

        badgeBackground = new Image();

        this.setFillParent(true);

        this.addActor(badgeBackground);
        this.addActor(levelLabel);
    }

    @Override
    public void layout() {
        super.layout();
        layoutBadge();
    }

    @Override
    public void validate() {
        // Checked before super.validate so the invalidation is picked up by this same validate
        // pass and the badge is laid out with the new scale at once.
        if (scaleProvider != null) {
            float newScale = scaleProvider.getScale();
            if (newScale != previousScale) {
                this.invalidate();
            }
        }

        super.validate();
    }

    private void layoutBadge() {
        if (scaleProvider == null || badgeBackground.getDrawable() == null) {
            return;
        }
        float scale = scaleProvider.getScale();
        previousScale = scale;

        badgeBackground.setScale(scale, scale);

        // Example: a background 30 high at scale 2 gives 30 * 2 * 1.1 = 66; minus (8 + 13) * 2 =
        // 42, the label gets 24.
        float usableBadgeHeight = (badgeBackground.getHeight() * scale) * EXTRA_BACKGROUND_SCALE_MULTIPLIER;
        float labelHeight = usableBadgeHeight - (LEVEL_LABEL_TOP_PAD + LEVEL_LABEL_BOTTOM_PAD) * scale;

        levelLabel.setHeight(labelHeight);
        // Validated here so the content width read next comes after the new height has been
        // applied.
        levelLabel.validate();

        //adapt badge width
        float labelContentWidth = levelLabel.getContentPrefWidth();
        // Divided by scale because the background's width is unscaled: a label 40 wide at scale 2
        // gives 40 / 2 + 10 + 8 = 38, drawn as 76.
        badgeBackground.setWidth((labelContentWidth / scale) + LEVEL_LABEL_PAD_LEFT + LEVEL_LABEL_PAD_RIGHT);

        float usableBadgeWidth = badgeBackground.getWidth() * scale;
        // Right-aligned with a one-unit scaled gap to the right edge; positions are rounded to
        // whole units.
        float backgroundX = Math.round(this.getWidth() - usableBadgeWidth - 1 * scale);
        float backgroundY = Math.round(BACKGROUND_BOTTOM_PAD * scale);

        float labelX = Math.round(backgroundX + LEVEL_LABEL_PAD_LEFT * scale);
        float labelY = Math.round(backgroundY + LEVEL_LABEL_BOTTOM_PAD * scale);

        levelLabel.setPosition(labelX, labelY);
        badgeBackground.setPosition(backgroundX, backgroundY);
    }

    public void setData(ScaleProvider scaleProvider, int level, RarityStyle rarityStyle) {
        this.scaleProvider = scaleProvider;
        // Shows level + 1, so a level of 0 is displayed as 1.
        levelLabel.format(level + 1);

        Drawable backgroundDrawable = rarityStyle.getLevelBackgroundDrawable();

        badgeBackground.setDrawable(backgroundDrawable);

        if (backgroundDrawable != null) {
            // Height goes back to the drawable's own height each time; the width is recomputed
            // from the text in layoutBadge.
            badgeBackground.setHeight(backgroundDrawable.getMinHeight());
        }

        layoutBadge();
    }

}
