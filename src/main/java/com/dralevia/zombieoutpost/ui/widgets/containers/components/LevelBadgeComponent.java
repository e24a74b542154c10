/*
 * Shows a level label on a rarity-styled background anchored near the bottom-right of its parent,
 * with the background stretched sideways to fit the text. setData stores the ScaleProvider,
 * formats the label with level plus one, swaps in the rarity's background and lays out at once.
 * After every table layout, layoutBadge sizes the label's height from the scaled background, lets
 * the label measure its text, widens the background to that text plus pads, then places both.
 * validate forces a relayout whenever the provider's factor differs from the one last used.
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

public class LevelBadgeComponent extends Table {

    static {
        Pooling.WIDGET_POOL.addPool(LevelBadgeComponent::new, LevelBadgeComponent.class, 200);
    }

    private static final int BACKGROUND_BOTTOM_PAD = 6;
    private static final int LEVEL_LABEL_PAD_LEFT = 10;
    private static final int LEVEL_LABEL_PAD_RIGHT = 11;
    private static final int LEVEL_LABEL_BOTTOM_PAD = 13;
    private static final int LEVEL_LABEL_TOP_PAD = 8;
    private static final float EXTRA_BACKGROUND_SCALE_MULTIPLIER = 1.01f;

    private final ILabel levelLabel;
    private final Image badgeBackground;

    private ScaleProvider scaleProvider;
    private float previousScale;

    public LevelBadgeComponent() {
        // level
        levelLabel = Labels.make(GameFont.STROKED_20, ColorLibrary.WHITE.getColor(), I18NKeys.LV_N.getKey());
        levelLabel.setDynamic(true);
        levelLabel.setFitMode(DynamicLabelController.FitMode.HEIGHT);

        // background image
        badgeBackground = new Image();

        // position
        setFillParent(true);
        addActor(badgeBackground);
        addActor(levelLabel);
    }

    @Override
    public void layout() {
        super.layout();
        layoutBadge();
    }

    @Override
    public void validate() {
        if (scaleProvider != null) {
            float scale = scaleProvider.getScale();
            if (scale != previousScale) {
                invalidate();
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
        badgeBackground.setScale(scale);

        // 1. Set label height using the FINAL scaled badge height
        float badgeScaledHeight = badgeBackground.getHeight() * scale * EXTRA_BACKGROUND_SCALE_MULTIPLIER - 21f * scale;
        levelLabel.setHeight(badgeScaledHeight);
        levelLabel.validate(); // forces internal dynamic label resize

        // 2. Get the actual width of the text at that height
        float labelTextWidth = levelLabel.getContentPrefWidth();

        // 3. Resize background image to label width + padding
        float newBadgeWorldWidth = labelTextWidth / scale + LEVEL_LABEL_PAD_LEFT + LEVEL_LABEL_PAD_RIGHT;
        badgeBackground.setWidth(newBadgeWorldWidth);

        // 4. Compute background anchored at bottom-right (pixel grid)
        final float bgScaledW = badgeBackground.getWidth() * scale;

        // The right edge sits one scaled unit in from the table's right side; rounding keeps
        // positions on whole pixels.
        final int bgX = Math.round(getWidth() - bgScaledW - 1f * scale);
        final int bgY = Math.round(BACKGROUND_BOTTOM_PAD * scale);

        // 5. Position label relative to background
        final float lblScaledPadX = LEVEL_LABEL_PAD_LEFT * scale;
        final float lblScaledPadY = LEVEL_LABEL_BOTTOM_PAD * scale;

        // The label starts 10 scaled units in from the background's left edge and 13 up from its
        // bottom.
        final int lblX = Math.round(bgX + lblScaledPadX);
        final int lblY = Math.round(bgY + lblScaledPadY);
        levelLabel.setPosition(lblX, lblY);

        // Position final background
        badgeBackground.setPosition(bgX, bgY);
    }

    public void setData(ScaleProvider scaleProvider, int level, RarityStyle rarityStyle) {
        this.scaleProvider = scaleProvider;

        // level
        this.levelLabel.format(level+1);

        // background
        Drawable levelBackgroundDrawable = rarityStyle.getLevelBackgroundDrawable();
        badgeBackground.setDrawable(levelBackgroundDrawable);

        // Keep background image height fixed (only width changes)
        if (levelBackgroundDrawable != null) {
            // Only the width changes per layout, so height is reset from each new drawable's min
            // height; a null drawable makes layoutBadge return early.
            badgeBackground.setHeight(levelBackgroundDrawable.getMinHeight());
        }

        // Layout immediately with the new data and current scale
        layoutBadge();
    }

}
