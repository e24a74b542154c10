/*
 * Overlays a skin slot with an "equipped" label on a top-centred header background, plus a lock
 * layer lined up with the skin addon's badge background. All three images are free actors placed
 * in layoutBadge after the table layout: the header is scaled by the ScaleProvider's factor and
 * centred on the top edge, the label is fitted inside it with scaled pads, and the lock layer
 * copies the addon badge's position and width. setData supplies both the provider and the addon
 * component, then lays out at once.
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
import com.dralevia.zombieoutpost.ui.widgets.containers.MilitaryGearSkinContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.ScaleProvider;

public class MilitaryGearSkinEquippedComponent extends Table {

    static {
        Pooling.WIDGET_POOL.addPool(MilitaryGearSkinEquippedComponent::new, MilitaryGearSkinEquippedComponent.class);
    }

    private static final int BACKGROUND_TOP_PAD = 0;
    private static final int LABEL_LEFT_PAD = 25;
    private static final int LABEL_RIGHT_PAD = 25;
    private static final int LABEL_TOP_PAD = 15;
    private static final int LABEL_BOTTOM_PAD = 10;

    private final ILabel equippedLabel;
    private final Image badgeBackground;
    private final Image skinTierLockLayer;

    private float oldScale;
    private ScaleProvider scaleProvider;
    private MilitaryGearSkinContainer.SkinAddonComponent skinAddonComponent;

    public MilitaryGearSkinEquippedComponent() {
        setFillParent(true);

        // Equipped Label
        equippedLabel = Labels.make(GameFont.STROKED_22, Color.valueOf("#8ceb2f"), I18NKeys.EQUIPPED.getKey());
        equippedLabel.setDynamic(true);
        equippedLabel.setAlignment(Align.center);

        // Skin Tier lock layer
        Drawable skinLockedLayer = Resources.getDrawable("ui-skin-locked-2", Color.valueOf("#00000050"));
        skinTierLockLayer = new Image(skinLockedLayer);

        // Equipped label background
        Drawable backgroundDrawable = Resources.getDrawable("ui-eqipped-header-skin-white-1", Color.valueOf("#00000050"));
        badgeBackground = new Image(backgroundDrawable, Scaling.fit);

        // Add items to component
        addActor(skinTierLockLayer);
        addActor(badgeBackground);
        addActor(equippedLabel);
    }

    @Override
    public void validate() {
        // The scale check runs after super.validate, so a changed factor only marks the widget
        // invalid and the relayout happens on the next validate.
        super.validate();
        if(scaleProvider != null) {
            float scale = scaleProvider.getScale();
            if (oldScale != scale) {
                invalidate();
            }
        }
    }

    @Override
    public void layout() {
        super.layout();
        layoutBadge();
    }

    private void layoutBadge() {
        // setData sets the provider and the addon component together, so until it runs this return
        // also keeps skinAddonComponent from being read.
        if (scaleProvider == null || badgeBackground.getDrawable() == null) {
            return;
        }

        float scale = scaleProvider.getScale();
        this.oldScale = scale;
        badgeBackground.setScale(scale);

        // scaled background size
        float imgW = badgeBackground.getWidth()  * scale;
        float imgH = badgeBackground.getHeight() * scale;

        int bgX = Math.round((getWidth() - imgW) * 0.5f);
        // With a top pad of 0 the header touches the top: a 180-tall table and a 30-tall scaled
        // header give bgY 150.
        int bgY = Math.round(getHeight() - imgH - (BACKGROUND_TOP_PAD * scale));

        badgeBackground.setPosition(bgX, bgY);

        final int labelX = Math.round(bgX + (LABEL_LEFT_PAD * scale));
        final int labelY = Math.round(bgY + (LABEL_BOTTOM_PAD * scale));
        // A 250-wide scaled header at scale 1.5 leaves 250 - 50 * 1.5 = 175 for the label, never
        // less than 0.
        final float labelW = Math.max(0f, imgW - (LABEL_LEFT_PAD + LABEL_RIGHT_PAD) * scale);
        final float labelH = Math.max(0f, imgH - (LABEL_TOP_PAD + LABEL_BOTTOM_PAD) * scale);

        equippedLabel.setPosition(labelX, labelY);
        equippedLabel.setSize(labelW, labelH);
        equippedLabel.setAlignment(Align.center);

        Image skinBadgeBackground = skinAddonComponent.getBadgeBackground();

        final float skinTierLockLayerX = skinBadgeBackground.getX();
        // The lock layer copies the badge's x, sits 1.1 scaled units below its y, and takes its
        // unscaled width, with this component's factor applied when drawing.
        final float skinTierLockLayerY = skinBadgeBackground.getY() - (1.1f * scale);

        skinTierLockLayer.setScale(scale);
        skinTierLockLayer.setWidth(skinBadgeBackground.getWidth());
        skinTierLockLayer.setPosition(skinTierLockLayerX, skinTierLockLayerY);
    }

    public void setData(ScaleProvider scaleProvider, MilitaryGearSkinContainer.SkinAddonComponent skinAddonComponent) {
        this.scaleProvider = scaleProvider;
        this.skinAddonComponent = skinAddonComponent;

        if (badgeBackground.getDrawable() != null) {
            badgeBackground.setHeight(badgeBackground.getDrawable().getMinHeight());
        }

        layoutBadge();
    }

}
