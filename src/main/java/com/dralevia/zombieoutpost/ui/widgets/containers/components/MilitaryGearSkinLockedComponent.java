/*
 * Covers a skin slot with a translucent locked background, a lock icon in the top-right corner and
 * a second lock layer that tracks the skin addon component's badge background. The icon is a table
 * cell, while the lock layer is a free actor placed by hand in layout. validate compares the
 * badge's current scale with the scale copied during the last layout and invalidates when either
 * axis differs, so the layer follows the badge as it rescales.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.ui.widgets.containers.MilitaryGearSkinContainer;

public class MilitaryGearSkinLockedComponent extends Table {

    /**
     * Badge scale seen by the last layout; both values start at 0.
     */
    private float badgeBackgroundScaleX;
    private float badgeBackgroundScaleY;
    private final MilitaryGearSkinContainer.SkinAddonComponent skinAddonComponent;

    private final Image skinTierLockLayer;

    public MilitaryGearSkinLockedComponent(MilitaryGearSkinContainer.SkinAddonComponent skinAddonComponent) {
        this.skinAddonComponent = skinAddonComponent;

        // Lock badge
        Drawable lockedBadgeDrawable = Resources.getDrawable("ui-gear-locked-icon");
        Image lockedBadgeImage = new Image(lockedBadgeDrawable);
        lockedBadgeImage.setScaling(Scaling.fit);
        lockedBadgeImage.setAlign(Align.topRight);

        // Skin Tier lock layer
        Drawable backgroundLockedLayer = Resources.getDrawable("ui-skin-locked-1", Color.valueOf("#0000007F"));
        Drawable skinTierLockedLayer = Resources.getDrawable("ui-skin-locked-2", Color.valueOf("#0000007F"));

        skinTierLockLayer = new Image(skinTierLockedLayer);

        setBackground(backgroundLockedLayer);
        setFillParent(true);

        addActor(skinTierLockLayer);
        // The icon is a square 40 percent of this table's width; the pad values given without an
        // actor are taken from the icon itself, pushing it 3 percent past the top-right corner.
        add(lockedBadgeImage).expand().top().right()
                .size(Value.percentWidth(0.4f, this))
                .padTop(Value.percentHeight(-0.03f))
                .padRight(Value.percentWidth(-0.03f));
    }

    @Override
    public void layout() {
        super.layout();

        Image skinBadgeBackground = skinAddonComponent.getBadgeBackground();

        badgeBackgroundScaleX = skinBadgeBackground.getScaleX();
        badgeBackgroundScaleY = skinBadgeBackground.getScaleY();

        final float skinTierLockLayerX = skinBadgeBackground.getX();
        // The drop below the badge is 1.1 units times the badge's y scale; the width is copied
        // unscaled, and setScale applies the badge's scale when drawing.
        final float skinTierLockLayerY = skinBadgeBackground.getY() - (1.1f * badgeBackgroundScaleY);

        skinTierLockLayer.setScale(badgeBackgroundScaleX, badgeBackgroundScaleY);
        skinTierLockLayer.setWidth(skinBadgeBackground.getWidth());
        skinTierLockLayer.setPosition(skinTierLockLayerX, skinTierLockLayerY);
    }

    @Override
    public void validate() {
        super.validate();

        Image skinBadgeBackground = skinAddonComponent.getBadgeBackground();

        float scaleX = skinBadgeBackground.getScaleX();
        float scaleY = skinBadgeBackground.getScaleY();

        // Checked after super.validate, so a change only marks the widget for relayout on the next
        // validate.
        if(scaleX != badgeBackgroundScaleX || scaleY != badgeBackgroundScaleY) {
            invalidate();
        }
    }
}
