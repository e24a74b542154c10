/*
 * A Label that draws its text with premultiplied alpha. It repeats the label draw steps, then
 * scales the RGB channels of the final tint by alpha before tinting the cached glyphs. The
 * background drawable is still drawn with the straight, unscaled color.
 */
package com.badlogic.gdx.scenes.scene2d.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;

public class LabelPMA extends Label {
	public LabelPMA(CharSequence text, Skin skin) {
		super(text, skin);
	}

	public LabelPMA(CharSequence text, Skin skin, String styleName) {
		super(text, skin, styleName);
	}

	public LabelPMA(CharSequence text, Skin skin, String styleName, Color color) {
		super(text, skin, styleName, color);
	}

	public LabelPMA(CharSequence text, Skin skin, String fontName, String colorName) {
		super(text, skin, fontName, colorName);
	}

	public LabelPMA(CharSequence text, LabelStyle style) {
		super(text, style);
	}
	/**
	 * Static scratch color shared by every instance, so its value only holds within one draw call.
	 */
	static private final Color tempColor2 = new Color();

	public void draw (Batch batch, float parentAlpha) {
		// Brings the layout and font cache up to date before they are read.
		validate();

		Color color = tempColor2.set(getColor());
		color.a *= parentAlpha;

		LabelStyle style = super.getStyle();
		BitmapFontCache cache = super.getBitmapFontCache();

		if (style.background != null) {
			batch.setColor(color.r, color.g, color.b, color.a);
			style.background.draw(batch, getX(), getY(), getWidth(), getHeight());
		}

		// The font color is applied first, so its alpha also scales the RGB values below.
		if (style.fontColor != null) color.mul(style.fontColor);
		//HACK to enable pma
		color.r *= color.a;
		color.g *= color.a;
		color.b*=color.a;
		cache.tint(color);
		cache.setPosition(getX(), getY());
		cache.draw(batch);
	}
}
