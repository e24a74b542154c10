/*
 * Draws a selection highlight over a gear skin tile. One image is centred in the tile and scaled
 * by the scale provider, and another frames the badge background of the given skin addon with
 * fixed padding. setData stores the provider and addon and lays out at once, and layout() repeats
 * the placement. validate() compares the provider's current scale with the one last used, so a
 * scale change alone triggers another layout.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers.components;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.ui.widgets.containers.MilitaryGearSkinContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.ScaleProvider;

public class MilitaryGearSkinSelectedComponent extends Table {

    static {
        Pooling.WIDGET_POOL.addPool(MilitaryGearSkinSelectedComponent::new, MilitaryGearSkinSelectedComponent.class);
    }

    /**
     * Frame around the addon's badge background; it is sized from that badge on each layout, not
     * from its own drawable.
     */
    private final Image skinTierGlow;
    private final Image glowBackground;

    private static final int SKIN_GLOW_TOP_PAD = 17;
    private static final int SKIN_GLOW_RIGHT_PAD = 11;
    private static final int SKIN_GLOW_BOTTOM_PAD = 19;
    private static final int SKIN_GLOW_LEFT_PAD = 19;

    private ScaleProvider scaleProvider;

    /**
     * Scale used by the last completed layoutBadge; validate compares against it to spot a change.
     */
    private float oldScale;

    private MilitaryGearSkinContainer.SkinAddonComponent skinAddonComponent;

    public MilitaryGearSkinSelectedComponent() {
        this.setFillParent(true);

        Color glowColor = Color.valueOf("#c1ff67");

        skinTierGlow = new Image(Resources.getDrawable("ui-selected-payload-skin-2", glowColor));
        glowBackground = new Image(Resources.getDrawable("ui-selected-payload-skin-1", glowColor), Scaling.fit);

        this.addActor(skinTierGlow);
        this.addActor(glowBackground);
    }

    @Override
    public void validate() {
        super.validate();

        if (scaleProvider != null) {
            float newScale = scaleProvider.getScale();
            // Invalidating after super.validate only marks the table, so the new scale is applied
            // on the next validate pass, not this one.
            if (oldScale != newScale) {
                this.invalidate();
            }
        }
    }

    @Override
    public void layout() {
        super.layout();
        layoutBadge();
    }

    private void layoutBadge() {
        // Until setData supplies a provider there is nothing to scale by, so layout leaves both
        // images where they are.
        if (scaleProvider == null || glowBackground.getDrawable() == null) {
            return;
        }

        float scale = scaleProvider.getScale();
        this.oldScale = scale;

        glowBackground.setScale(scale, scale);

        // Size is multiplied by hand because setScale changes only drawing, not
        // getWidth/getHeight. Example: tile 200 wide, image 100 wide, scale 1.5 gives 150, and x =
        // (200 - 150) * 0.5 = 25.
        float glowBgWidth = glowBackground.getWidth() * scale;
        float glowBgHeight = glowBackground.getHeight() * scale;

        float glowBgX = (this.getWidth() - glowBgWidth) * 0.5f;
        float glowBgY = (this.getHeight() - glowBgHeight) * 0.5f;

        glowBackground.setPosition(glowBgX, glowBgY);


        Image badgeBackground = skinAddonComponent.getBadgeBackground();
        float badgeBgWidth = badgeBackground.getWidth();
        float badgeBgHeight = badgeBackground.getHeight();

        // The frame is sized in unscaled units and then scaled like the badge. Example: a badge of
        // 80x40 gives 80 + 19 + 11 = 110 by 40 + 17 + 19 = 76; at scale 2 it draws 220x152 and
        // starts 38 left of and 38 below the badge's corner.
        skinTierGlow.setWidth(badgeBgWidth + SKIN_GLOW_LEFT_PAD + SKIN_GLOW_RIGHT_PAD);
        skinTierGlow.setHeight(badgeBgHeight + SKIN_GLOW_TOP_PAD + SKIN_GLOW_BOTTOM_PAD);
        skinTierGlow.setScale(scale, scale);

        float skinTierGlowX = badgeBackground.getX(Align.left) - SKIN_GLOW_LEFT_PAD * scale;
        float skinTierGlowY = badgeBackground.getY(Align.bottom) - SKIN_GLOW_BOTTOM_PAD * scale;
        skinTierGlow.setPosition(skinTierGlowX, skinTierGlowY);
    }

    public void setData(ScaleProvider scaleProvider, MilitaryGearSkinContainer.SkinAddonComponent skinAddonComponent) {
        this.scaleProvider = scaleProvider;
        this.skinAddonComponent = skinAddonComponent;

        if (glowBackground.getDrawable() != null) {
            // Resets the height to the drawable's own height before layout, so the centring works
            // from the unscaled size.
            glowBackground.setHeight(glowBackground.getDrawable().getMinHeight());
        }

        layoutBadge();
    }

}
