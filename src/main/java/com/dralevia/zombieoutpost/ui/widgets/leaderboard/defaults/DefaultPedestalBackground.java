/*
 * Draws a scaled brick-wall backdrop for a leaderboard pedestal: a background drawable, ten brick
 * images placed in five groups, and a light layer over the lower half. Bricks and the light
 * wrapper are created once in the constructor and only rearranged by reconstruct, which runs on
 * every size change and clears and re-adds all children. Appearance comes from a Style read from
 * XML in initFromXML and applied by setStyle, which swaps drawables without relayout. Styles are
 * cached in a static map keyed by a hash of their attributes, so widgets with equal attributes
 * share one instance.
 */
package com.dralevia.zombieoutpost.ui.widgets.leaderboard.defaults;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.sceneuix.UIXException;
import com.dralevia.engine.sceneuix.UIXScene;
import com.dralevia.zombieoutpost.ui.widgets.leaderboard.APedestalBackground;
import lombok.Data;

import java.util.Objects;

public class DefaultPedestalBackground extends APedestalBackground {

	private Image backgroundLayerBottomLight;
	/**
	 * An empty growing cell sits above the light image's growing cell, so the two rows split the
	 * height and the light covers the bottom half.
	 */
	private Table backgroundLayerBottomLightWrapper;

	/**
	 * reconstruct reads indices 0 to 9 directly, so the count created in initBricks must stay at
	 * least ten.
	 */
	private final Array<Image> bricks = new Array<>();

	public DefaultPedestalBackground () {
		setFillParent(true);
		// Serves until setStyle replaces it; clipping hides bricks that reconstruct places past
		// the left or right edge.
		setBackground(Resources.getDrawable("ui-white-pixel"));
		setClip(true);

		initBackgroundLayerBottomLight();
		initBricks();
	}

	private void initBackgroundLayerBottomLight () {
		backgroundLayerBottomLight = new Image();

		backgroundLayerBottomLightWrapper = new Table();
		backgroundLayerBottomLightWrapper.setFillParent(true);
		backgroundLayerBottomLightWrapper.add().grow();
		backgroundLayerBottomLightWrapper.row();
		backgroundLayerBottomLightWrapper.add(backgroundLayerBottomLight).grow();
	}

	private void initBricks () {
		for (int i = 0; i < 10; i++) {
			Image wallBrick = new Image();
			bricks.add(wallBrick);
		}
	}

	public void setStyle (Style style) {
		// Each brick calls getBrickDrawable separately, so the drawable is looked up once per
		// brick; a null or empty path leaves the bricks blank.
		for (Image wallBrick : bricks) {
			wallBrick.setDrawable(style.getBrickDrawable());
		}

		setBackground(style.getBackgroundDrawable());

		backgroundLayerBottomLight.setDrawable(style.getBackgroundLightDrawable());
	}

	@Override
	protected void reconstruct () {
		// Removes every child, including the light wrapper kept in a field; everything is re-added
		// below, and that addActor order is the draw order.
		clear();

		// layout is laid out for a 1440x810 reference size and scaled to the actual size
		float scaleX = getWidth() / 1440f;
		float scaleY = getHeight() / 810f;

		// Example: at 720x405, both scales are 0.5, so bricks are 80x45 and spacing is 7.5.
		float width  = scaleX * 160f;
		float height = scaleY * 90f;

		float spaceRight = 15f * scaleX;

		Table tempTopLeftBricksWrapper = new Table();
		tempTopLeftBricksWrapper.defaults().space(spaceRight).size(width, height);
		tempTopLeftBricksWrapper.add(bricks.get(0));
		tempTopLeftBricksWrapper.row();
		tempTopLeftBricksWrapper.add(bricks.get(1)).padLeft(scaleX * 150);
		tempTopLeftBricksWrapper.setPosition(0, scaleY * 650);

		Table tempTopMiddleBricksWrapper = new Table();
		tempTopMiddleBricksWrapper.defaults().space(spaceRight).size(width, height);
		// Spanning two columns centres brick 2 over bricks 3 and 4 in the row below.
		tempTopMiddleBricksWrapper.add(bricks.get(2)).colspan(2).padLeft(spaceRight);
		tempTopMiddleBricksWrapper.row();
		tempTopMiddleBricksWrapper.add(bricks.get(3));
		tempTopMiddleBricksWrapper.add(bricks.get(4));
		tempTopMiddleBricksWrapper.setPosition(scaleX * 570, scaleY * 500);

		Table tempTopRightBricksWrapper = new Table();
		tempTopRightBricksWrapper.defaults().space(spaceRight).size(width, height);
		tempTopRightBricksWrapper.add(bricks.get(5));
		tempTopRightBricksWrapper.row();
		tempTopRightBricksWrapper.add(bricks.get(6)).padLeft(scaleX * 150);
		tempTopRightBricksWrapper.setPosition(scaleX * 1200, scaleY * 530);

		Image brick = bricks.get(7);
		brick.setSize(width, height);
		// The negative x pushes this brick partly past the left edge, where clipping cuts it off.
		brick.setPosition(-scaleX * 90, scaleY * 150);

		Table tempLowerRightBricksWrapper = new Table();
		tempLowerRightBricksWrapper.defaults().space(spaceRight).size(width, height);
		tempLowerRightBricksWrapper.add(bricks.get(8)).padLeft(scaleX * 150);
		tempLowerRightBricksWrapper.row();
		tempLowerRightBricksWrapper.add(bricks.get(9));
		tempLowerRightBricksWrapper.setPosition(scaleX * 1340, scaleY * 170);

		addActor(tempTopLeftBricksWrapper);
		addActor(tempTopMiddleBricksWrapper);
		addActor(tempTopRightBricksWrapper);
		addActor(brick);
		addActor(tempLowerRightBricksWrapper);

		// Added last so the light layer draws over all the bricks.
		addActor(backgroundLayerBottomLightWrapper);
	}

	@Override
	protected void sizeChanged () {
		super.sizeChanged();
		// Every position and size is derived from the current width and height, so the layout is
		// rebuilt on each resize.
		reconstruct();
	}

	@Override
	public void initFromXML (UIXScene scene, XmlReader.Element xml) throws UIXException {
		super.initFromXML(scene, xml);

		Style style = Style.readFrom(xml);
		// The style is applied immediately, after the base class has read its own attributes.
		setStyle(style);
	}

	@Data
	public static class Style {

		/**
		 * Keyed by a hash of the six string attributes and the light setting. Equal attributes
		 * return the same shared instance, so changing a cached Style through its setters affects
		 * every widget that read it.
		 */
		public static final IntMap<Style> styleCache = new IntMap<>();

		private String brickDrawablePath;
		private Color  brickColor           = Color.WHITE;
		private String backgroundDrawablePath;
		private Color  backgroundColor      = Color.WHITE;
		private String backgroundLightDrawablePath;
		private Color  backgroundLightColor = Color.WHITE;
		private boolean enableBackgroundLight = true;

		public static int hash (String brickDrawable, String backgroundDrawable, String backgroundLightDrawable, String brickColor, String backgroundColor, String backgroundLightColor) {
			// Objects.hash accepts nulls, so missing values still produce a key.
			return Objects.hash(brickDrawable, backgroundDrawable, backgroundLightDrawable, brickColor, backgroundColor, backgroundLightColor);
		}

		public static Style readFrom (XmlReader.Element xml) {
			String  brickDrawable = xml.getAttribute("brickDrawable", Squircle.SQUIRCLE_15.getRegionName());
			String  backgroundDrawable = xml.getAttribute("backgroundDrawable", Squircle.SQUIRCLE_50_TOP.getRegionName());
			String  backgroundLightDrawable = xml.getAttribute("backgroundLightDrawable", "ui-rush-leaderboard-bg-gradient");
			String  brickColor = xml.getAttribute("brickColor", "#ffffff");
			String  backgroundColor = xml.getAttribute("backgroundColor", "#ffffff");
			String backgroundLightColor = xml.getAttribute("backgroundLightColor", "#ffffff");

			// The light flag is hashed together with the six-string hash, so styles that differ
			// only in enableBackgroundLight get different keys.
			int hash = Objects.hash(hash(brickDrawable, backgroundDrawable, backgroundLightDrawable, brickColor, backgroundColor, backgroundLightColor),
				xml.getBooleanAttribute("enableBackgroundLight", true));
			if (styleCache.containsKey(hash)) {
				return styleCache.get(hash);
			} else {
				Style style = new Style();

				style.brickDrawablePath = brickDrawable;
				style.backgroundDrawablePath = backgroundDrawable;
				style.backgroundLightDrawablePath = backgroundLightDrawable;

				// Colour strings such as "#ffffff" are parsed once, when the style is first
				// cached.
				style.brickColor = Color.valueOf(brickColor);
				style.backgroundColor = Color.valueOf(backgroundColor);
				style.backgroundLightColor = Color.valueOf(backgroundLightColor);

				style.enableBackgroundLight = xml.getBooleanAttribute("enableBackgroundLight", true);

				styleCache.put(hash, style);
				return style;
			}
		}

		public Drawable getBrickDrawable() {
			// A null or empty path gives a null drawable, which leaves the image drawing nothing.
			if (brickDrawablePath == null || brickDrawablePath.isEmpty()) {
				return null;
			}

			return Resources.getDrawable(this.brickDrawablePath, brickColor);
		}

		public Drawable getBackgroundDrawable() {
			if (backgroundDrawablePath == null || backgroundDrawablePath.isEmpty()) {
				return null;
			}

			return Resources.getDrawable(this.backgroundDrawablePath, backgroundColor);
		}

		public Drawable getBackgroundLightDrawable() {
			// Returns null when the path is null or the light is disabled, which clears the light
			// image's drawable in setStyle.
			if (backgroundLightDrawablePath == null)
				return null;

			if (enableBackgroundLight)
				return Resources.getDrawable(this.backgroundLightDrawablePath, backgroundLightColor);

			return null;
		}
	}
}
