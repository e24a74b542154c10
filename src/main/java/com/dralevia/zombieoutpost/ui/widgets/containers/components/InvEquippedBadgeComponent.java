/*
 * Overlays its parent with an "equipped" label on a badge background centred along the top edge.
 * Both are free actors rather than table cells, so after the normal table layout, layoutBadge
 * scales the background by the ScaleProvider's factor, centres it horizontally at the top, and
 * fits the label inside it with pads multiplied by the same factor. setData stores the provider,
 * resets the background height and lays out at once; until a provider is set, nothing is placed.
 * The protected pad getters let subclasses change the insets.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.ScaleProvider;

public class InvEquippedBadgeComponent extends Table {

    static {
        Pooling.WIDGET_POOL.addPool(InvEquippedBadgeComponent::new, InvEquippedBadgeComponent.class);
    }

    private static final int BACKGROUND_TOP_PAD = 0;
    private static final int LABEL_LEFT_PAD = 25;
    private static final int LABEL_RIGHT_PAD = 25;
    private static final int LABEL_TOP_PAD = 15;
    private static final int LABEL_BOTTOM_PAD = 10;

    private final ILabel equippedLabel;
    private final Image badgeBackground;

    private ScaleProvider scaleProvider;

    public InvEquippedBadgeComponent() {
        setFillParent(true);

        // Equipped Label
        equippedLabel = Labels.make(GameFont.STROKED_22, Color.valueOf("#8ceb2f"), I18NKeys.EQUIPPED.getKey());
        equippedLabel.setDynamic(true);
        equippedLabel.setAlignment(Align.center);

        // Equipped label background
        Drawable backgroundDrawable = Resources.getDrawable("ui-inventory-item-equipped-bg", Color.valueOf("#00000050"));
        badgeBackground = new Image(backgroundDrawable, Scaling.fit);

        // Add items to component
        addActor(badgeBackground);
        addActor(equippedLabel);
    }

    @Override
    public void layout() {
        super.layout();
        layoutBadge();
    }

    private void layoutBadge() {
        // Without a provider there is no factor to lay out with, and the drawable check keeps an
        // image with nothing to show from being placed.
        if (scaleProvider == null || badgeBackground.getDrawable() == null) {
            return;
        }

        float scale = scaleProvider.getScale();
        badgeBackground.setScale(scale);

        // scaled background size
        float imgW = badgeBackground.getWidth()  * scale;
        float imgH = badgeBackground.getHeight() * scale;

        int bgX = Math.round((getWidth() - imgW) * 0.5f);
        // Anchors the background to the top: a 200-tall table with a 40-tall scaled image and a
        // top pad of 0 gives bgY 160.
        int bgY = Math.round(getHeight() - imgH - (getBackgroundTopPad() * scale));

        badgeBackground.setPosition(bgX, bgY);

        final float leftPaddingAmount = getLabelLeftPad();
        final float rightPaddingAmount = getLabelRightPad();
        final float topPaddingAmount = getLabelTopPad();
        final float bottomPaddingAmount = getLabelBottomPad();

        final int labelX = Math.round(bgX + (leftPaddingAmount * scale));
        final int labelY = Math.round(bgY + (bottomPaddingAmount * scale));
        // The label box is the scaled image minus the scaled side pads, clamped at zero; a
        // 300-wide scaled image at scale 2 gives 300 - 50 * 2 = 200.
        final float labelW = Math.max(0f, imgW - (leftPaddingAmount + rightPaddingAmount) * scale);
        final float labelH = Math.max(0f, imgH - (topPaddingAmount + bottomPaddingAmount) * scale);

        equippedLabel.setPosition(labelX, labelY);
        equippedLabel.setSize(labelW, labelH);
        equippedLabel.setAlignment(Align.center);
    }

    public void setData(ScaleProvider scaleProvider) {
        this.scaleProvider = scaleProvider;
        if (badgeBackground.getDrawable() != null) {
            // Height is reset to the drawable's min height so the scaled height computed in
            // layoutBadge starts from the image's natural size.
            badgeBackground.setHeight(badgeBackground.getDrawable().getMinHeight());
        }
        layoutBadge();
    }

    protected float getBackgroundTopPad() {
        return BACKGROUND_TOP_PAD;
    }

    protected float getLabelLeftPad() {
        return LABEL_LEFT_PAD;
    }

    protected float getLabelRightPad() {
        return LABEL_RIGHT_PAD;
    }

    protected float getLabelTopPad() {
        return LABEL_TOP_PAD;
    }

    protected float getLabelBottomPad() {
        return LABEL_BOTTOM_PAD;
    }

}
