/*
 * Shows a military gear skin as a pressable tile on a fixed payload background, with two pooled
 * overlays. A tier badge runs along the top edge when the skin's slot has skins, and a skin badge
 * sits at the lower right, with art that depends on whether GameData finds a skin group for the
 * skin. Both overlay classes are nested here; they place their images by hand in layout and take
 * their scale from the container's BackgroundScaleProvider. setData clears the previous overlays
 * before building new ones, and setEmpty returns them to the pool.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.ui.pages.missions.MilitaryGearSkinTier;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.BackgroundScaleProvider;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.IDataContainer;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.ScaleProvider;

public class MilitaryGearSkinContainer extends PressableTable implements IDataContainer<MilitaryGearSkinData> {


    private final BackgroundScaleProvider scaleProvider;
    private final Image icon;
    /**
     * Null unless the current skin's slot has skins; it is exposed so other overlays can be built
     * against it.
     */
    private SkinAddonComponent skinAddonComponent;
    private MilitaryGearSkinComponent skinComponent;

    public SkinAddonComponent getSkinAddonComponent() {
        return this.skinAddonComponent;
    }

    static {
        Pooling.WIDGET_POOL.addPool(MilitaryGearSkinContainer::new, MilitaryGearSkinContainer.class);
    }

    public BackgroundScaleProvider getScaleProvider() {
        return scaleProvider;
    }

    public MilitaryGearSkinContainer() {
        Table backgroundTable = new Table();
        backgroundTable.setFillParent(true);

        backgroundTable.setBackground(Resources.getDrawable("ui-skin-payload"));
        this.addActor(backgroundTable);

        this.scaleProvider = new BackgroundScaleProvider(backgroundTable);

        this.icon = new Image();
        this.icon.setScaling(Scaling.fit);

        this.add(icon).size(Value.percentWidth(0.8f, this), Value.percentHeight(0.8f, this));
    }

    @Override
    public void setData(MilitaryGearSkinData data) {
        this.setEmpty();
        if (data == null) return;

        this.icon.setDrawable(data.getIcon());

        // The tier badge is added only for slots with skins; otherwise skinAddonComponent stays
        // null after setEmpty.
        if (data.getMilitarySlot().hasSkin()) {
            this.skinAddonComponent = Pooling.WIDGET_POOL.obtain(SkinAddonComponent.class);
            this.skinAddonComponent.setData(scaleProvider, data);
            addActor(skinAddonComponent);
        }

        this.skinComponent = Pooling.WIDGET_POOL.obtain(MilitaryGearSkinComponent.class);
        // A non-null group lookup by the skin's name selects the skin-set art for this badge.
        this.skinComponent.setData(scaleProvider,GameData.get().getMilitaryGearSkinGroupBySkin(data.getName()) != null);
        // Added after the tier badge, so it draws above it.
        addActor(skinComponent);
    }

    @Override
    public void setEmpty() {

        // Each overlay is detached, then freed, then nulled, so the field never points at a pooled
        // instance that another tile may own.
        if (skinComponent != null) {
            skinComponent.remove();
            Pooling.WIDGET_POOL.free(skinComponent);
            skinComponent = null;
        }

        if (skinAddonComponent != null) {
            skinAddonComponent.remove();
            Pooling.WIDGET_POOL.free(skinAddonComponent);
            skinAddonComponent = null;
        }

        this.icon.setDrawable(null);
    }

    /**
     * Tier badge overlay that fills its parent and positions a background plate and the tier icon
     * by hand, since children added with addActor get no table cells.
     */
    public static class SkinAddonComponent extends Table {

        static {
            Pooling.WIDGET_POOL.addPool(SkinAddonComponent::new, SkinAddonComponent.class);
        }

        private final Image skinTierIcon;
        private final Image badgeBackground;
        private ScaleProvider scaleProvider;

        public Image getBadgeBackground() {
            return badgeBackground;
        }

        public SkinAddonComponent() {
            this.skinTierIcon = new Image();
            // An Image built from a drawable starts at that drawable's minimum size, which fixes
            // the plate height used in layoutBadge.
            this.badgeBackground = new Image(Resources.getDrawable("ui-skinset-payload-tier-bg"));

            this.setFillParent(true);

            this.addActor(badgeBackground);
            this.addActor(this.skinTierIcon);
        }

        /**
         * The offsets are in unscaled units and are multiplied by the provider's scale in
         * layoutBadge.
         */
        private static final int BACKGROUND_TOP_OFFSET = 9;
        private static final int SKIN_TIER_ICON_BOTTOM_PAD = 0;
        private static final int SKIN_TIER_ICON_HORIZONTAL_PAD = 40;

        @Override
        public void layout() {
            // The table layout runs first, and the badge is then re-placed on every layout pass
            // because it depends on this table's current height.
            super.layout();
            layoutBadge();
        }

        private void layoutBadge() {
            // Nothing is placed until setData has supplied a scale provider and both images have
            // drawables.
            if (scaleProvider == null) return;
            Drawable badgeDrawable = this.badgeBackground.getDrawable();
            if (badgeDrawable == null) return;

            Drawable skinDrawable = skinTierIcon.getDrawable();
            if (skinDrawable == null) return;

            float scale = scaleProvider.getScale();

            // Both images scale around their origin at the bottom-left, so the positions below use
            // scaled sizes.
            skinTierIcon.setScale(scale, scale);
            badgeBackground.setScale(scale, scale);

            // The width is in unscaled units: the plate's minimum width or the tier icon plus 40,
            // whichever is larger. With a 50-wide icon and an 80 minimum, 90 is used.
            float backgroundWidth = Math.max(badgeBackground.getDrawable().getMinWidth(), skinTierIcon.getWidth() + SKIN_TIER_ICON_HORIZONTAL_PAD);
            this.badgeBackground.setWidth(backgroundWidth);

            float skinIconWidth = this.skinTierIcon.getWidth() * scale;
            float skinIconHeight = this.skinTierIcon.getHeight() * scale;

            float backgroundWidthScaled = this.badgeBackground.getWidth() * scale;
            float backgroundHeightScaled = this.badgeBackground.getHeight() * scale;

            // The plate's top sits 9 scaled units above the table's top edge; at scale 1 with a
            // height of 200 and a 40-high plate, y is 169.
            float backgroundY = this.getHeight() - backgroundHeightScaled + BACKGROUND_TOP_OFFSET * scale;

            badgeBackground.setPosition(-1, backgroundY);

            // The icon is centred on the plate both ways; with the 90-wide plate and a 50-wide
            // icon at scale 1, x is 20.
            float skinIconX = (backgroundWidthScaled - skinIconWidth) * 0.5f;
            float skinIconY = backgroundY + (backgroundHeightScaled - skinIconHeight) * 0.5f + SKIN_TIER_ICON_BOTTOM_PAD * scale;

            skinTierIcon.setPosition(skinIconX, skinIconY);
        }

        public void setData(ScaleProvider scaleProvider, MilitaryGearSkinData skin) {
            this.scaleProvider = scaleProvider;

            updateSkinTierIcon(skin.getTier());

            // Placed right away so the badge is correct before the next layout pass.
            layoutBadge();
        }

        private void updateSkinTierIcon(MilitaryGearSkinTier tier) {
            Drawable drawable = tier.getIcon();
            skinTierIcon.setDrawable(drawable);

            // The drawable is set even when null, which clears the old tier; the size then stays
            // as it was, and layoutBadge skips placement.
            if (drawable == null) return;

            skinTierIcon.setSize(drawable.getMinWidth(), drawable.getMinHeight());
        }
    }

    /**
     * Skin badge overlay: a fixed-size plate in the lower-right area with an icon inset on it,
     * both scaled by the provider.
     */
    public static class MilitaryGearSkinComponent extends Table {

        static {
            Pooling.WIDGET_POOL.addPool(MilitaryGearSkinComponent::new, MilitaryGearSkinComponent.class);
        }

        private static final int ICON_PAD_LEFT = 17;
        private static final int ICON_BOTTOM_PAD = 6;
        private static final int BACKGROUND_LEFT_PAD = 8;
        private static final int BACKGROUND_BOTTOM_PAD = 13;

        private final Image icon;
        private final Image badgeBackground;
        private ScaleProvider scaleProvider;

        public MilitaryGearSkinComponent() {
            this.icon = new Image();
            this.icon.setScaling(Scaling.fit);
            // The unscaled sizes are fixed here, 38 by 38 for the icon and 60 by 58 for the plate,
            // and setData never changes them.
            this.icon.setSize(38f, 38f);

            this.badgeBackground = new Image();
            this.badgeBackground.setSize(60f, 58f);

            this.setFillParent(true);

            addActor(badgeBackground);
            addActor(icon);

        }

        @Override
        public void layout() {
            super.layout();
            layoutBadge();
        }

        private void layoutBadge() {
            if (this.scaleProvider == null) return;
            if (this.badgeBackground.getDrawable() == null) return;
            float scale = this.scaleProvider.getScale();

            this.badgeBackground.setScale(scale, scale);

            float badgeBGWidth = this.badgeBackground.getWidth() * scale;

            // Positions are rounded to whole units. At scale 1 in a 200-wide table, the plate
            // lands at x 200 - 60 - 8 = 132 and y 13, and the icon at 149, 19.
            int bgX = Math.round(this.getWidth() - badgeBGWidth - BACKGROUND_LEFT_PAD * scale);
            int bgY = Math.round(BACKGROUND_BOTTOM_PAD * scale);

            int iconX = Math.round(bgX + ICON_PAD_LEFT * scale);
            int iconY = Math.round(bgY + ICON_BOTTOM_PAD * scale);
            icon.setPosition(iconX, iconY);
            icon.setScale(scale, scale);

            this.badgeBackground.setPosition(bgX, bgY);
        }

        public void setData(ScaleProvider scaleProvider, Boolean hasSkinSet) {
            this.scaleProvider = scaleProvider;

            this.icon.setDrawable(getSkinIcon(hasSkinSet));

            Drawable bg = getBackgroundDrawable(hasSkinSet);
            this.badgeBackground.setDrawable(bg);

            layoutBadge();
        }

        private Drawable getBackgroundDrawable(Boolean hasSkinSet) {
            if (hasSkinSet) {
                return Resources.getDrawable("ui-skin-payload-set-icon-bg");
            }
            return Resources.getDrawable("ui-skin-payload-icon-bg");
        }

        private Drawable getSkinIcon(Boolean hasSkinSet) {
            if (hasSkinSet) {
                return Resources.getDrawable("ui-gear-skin-icon-skinset");
            }
            return Resources.getDrawable("ui-gear-skin-icon");
        }
    }

}
