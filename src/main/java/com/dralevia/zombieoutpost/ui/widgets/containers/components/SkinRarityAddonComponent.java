/*
 * Draws a rarity-coloured badge background with a skin-tier icon centred on it, both scaled by a
 * factor read from a ScaleProvider. setData stores the provider, takes the background from the
 * gear's rarity style and the icon from its skin tier, then positions both. layout() repeats that
 * positioning on every layout pass. setMilitaryGearSkinOverride swaps only the icon. The class
 * registers a factory in the widget pool when it loads.
 */
package com.dralevia.zombieoutpost.ui.widgets.containers.components;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.logic.missions.MilitaryGear;
import com.dralevia.zombieoutpost.ui.pages.missions.MilitaryGearSkinTier;
import com.dralevia.zombieoutpost.ui.pages.missions.RarityStyle;
import com.dralevia.zombieoutpost.ui.widgets.containers.interfaces.ScaleProvider;

public class SkinRarityAddonComponent extends Table {

	/**
	 * Added to the icon's unscaled width to get the background's unscaled width, so the background
	 * is wider than the icon by 50 before scaling.
	 */
	private static final int SKIN_TIER_ICON_HORIZONTAL_PAD = 50;
	private static final int SKIN_TIER_ICON_BOTTOM_PAD = 0;
	/**
	 * Unscaled distance the background's top sits above this table's top edge; it is multiplied by
	 * the current scale.
	 */
	private static final int BACKGROUND_TOP_OFFSET = 9;

	private final Image badgeBackground = new Image();
	private final Image skinTierIcon = new Image();

	private ScaleProvider scaleProvider;

	public SkinRarityAddonComponent()  {
		setFillParent(true);

		addActor(badgeBackground);
		addActor(skinTierIcon);
	}

	@Override
	public void layout() {
		super.layout();
		layoutBadge();
	}

	private void layoutBadge() {
		// layout() can run before setData or while a drawable is null. Each missing piece skips
		// positioning and leaves the actors where they were.
		if (scaleProvider == null) return;

		final Drawable backgroundDr = badgeBackground.getDrawable();
		if (backgroundDr == null) return;

		final Drawable tierIconDrawable = skinTierIcon.getDrawable();
		if (tierIconDrawable == null) return;

		final float scale = scaleProvider.getScale();

		// setScale only affects drawing, and getWidth/getHeight stay unscaled, so the scaled sizes
		// below are computed by hand.
		skinTierIcon.setScale(scale, scale);
		badgeBackground.setScale(scale, scale);

		// The width must be set before the scaled sizes are read. With a 100-wide icon the
		// background is 150 wide, or 75 at scale 0.5.
		badgeBackground.setWidth(skinTierIcon.getWidth() + SKIN_TIER_ICON_HORIZONTAL_PAD);

		final float tierIconWidthScaled = skinTierIcon.getWidth() * scale;
		final float tierIconHeightScaled = skinTierIcon.getHeight() * scale;

		final float badgeBackgroundWidthScaled = badgeBackground.getWidth() * scale;
		final float badgeBackgroundHeightScaled  = badgeBackground.getHeight() * scale;

		// Example: a table 200 high, a background 80 high and scale 0.5 give 200 - 40 + 4.5 =
		// 164.5, so the background's top is at 204.5, 4.5 above the table.
		final float badgeBackgroundY = /* untouched top bound of outer container */ getHeight() -
			badgeBackgroundHeightScaled + /* fix size difference */ (SkinRarityAddonComponent.BACKGROUND_TOP_OFFSET * scale);

		badgeBackground.setPosition(0,badgeBackgroundY);

		// Centres the icon horizontally in the background, which sits at x 0. A 100-wide icon at
		// scale 0.5 gives (75 - 50) / 2 = 12.5.
		final float skinTierIconXRepositioned = (badgeBackgroundWidthScaled - tierIconWidthScaled) * 0.5f;
		// Vertical offset that centres the icon inside the background. It is added to the
		// background's y below.
		final float centerY = (badgeBackgroundHeightScaled - tierIconHeightScaled) * 0.5f;
		final float skinTierIconYRepositioned =  badgeBackgroundY + centerY +
			(SkinRarityAddonComponent.SKIN_TIER_ICON_BOTTOM_PAD * scale);

		skinTierIcon.setPosition(skinTierIconXRepositioned, skinTierIconYRepositioned);
	}

	public void setData(ScaleProvider scaleProvider, MilitaryGear militaryGear) {
		this.scaleProvider = scaleProvider;
		updateBadgeBackground(militaryGear.getRarity().getStyle());
		updateSkinTierIcon(militaryGear.getSkinData().getTier());
		// Positions the badge at once instead of waiting for the next layout pass.
		layoutBadge();
	}

	private void updateBadgeBackground (RarityStyle rarityStyle) {
		final Drawable drawable = rarityStyle.getSkinBackgroundDrawable();
		badgeBackground.setDrawable(drawable);
		if (drawable == null) return;

 		// Only the height comes from the drawable; layoutBadge derives the width from the icon.
 		badgeBackground.setHeight(drawable.getMinHeight());
	}

	private void updateSkinTierIcon(MilitaryGearSkinTier tier) {
		final Drawable drawable = tier.getIcon();
		skinTierIcon.setDrawable(drawable);
		if (drawable == null) return;

		// The icon keeps the drawable's natural size, and layoutBadge applies the scale.
		skinTierIcon.setSize(drawable.getMinWidth(), drawable.getMinHeight());
	}

	public void setMilitaryGearSkinOverride(MilitaryGearSkinData pullOutMilitaryGearSkin) {
		// Only the icon drawable and size change here. layoutBadge is not called, so the icon
		// keeps its old position until the next layout().
		updateSkinTierIcon(pullOutMilitaryGearSkin.getTier());
	}

	static {
		Pooling.WIDGET_POOL.addPool(SkinRarityAddonComponent::new, SkinRarityAddonComponent.class);
	}
}
