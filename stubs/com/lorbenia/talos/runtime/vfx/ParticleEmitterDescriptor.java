package com.lorbenia.talos.runtime.vfx;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonValue;
import com.lorbenia.talos.runtime.assets.GameAsset;
import com.lorbenia.talos.runtime.assets.GameAssetType;
import com.lorbenia.talos.runtime.assets.GdxAssetRepo;
import com.lorbenia.talos.runtime.vfx.values.ColorPoint;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): one emitter of an effect. JSON:
 * {"name", "sprite" (a SPRITE asset the effect depends on; none: nothing drawn), "delay", "duration",
 * "continuous", "rate" (particles per second), "life", "speed", "angle", "spread" (degrees), "size",
 * "endSize", "colors": [{"color": "rrggbbaa", "pos": 0..1}...], "positionOverride": [{"t", "x", "y",
 * "z"}...] (a path over the emitter's duration, read by the game for camera effects)}.
 */
public class ParticleEmitterDescriptor {
	private final String name;
	final TextureRegion region;
	final float delay, duration, rate, life, speed, angle, spread, size, endSize;
	final boolean continuous;
	final Array<ColorPoint> colors = new Array<>();
	final Array<float[]> positionKeys = new Array<>();

	public ParticleEmitterDescriptor (JsonValue value, GdxAssetRepo repo) {
		name = value.getString("name", "");
		delay = value.getFloat("delay", 0);
		duration = value.getFloat("duration", 1);
		continuous = value.getBoolean("continuous", false);
		rate = value.getFloat("rate", 10);
		life = value.getFloat("life", 1);
		speed = value.getFloat("speed", 0);
		angle = value.getFloat("angle", 90);
		spread = value.getFloat("spread", 0);
		size = value.getFloat("size", 1);
		endSize = value.getFloat("endSize", size);

		String sprite = value.getString("sprite", null);
		if (sprite != null) {
			GameAsset<TextureAtlas.AtlasSprite> asset = repo.getAssetForIdentifier(sprite, GameAssetType.SPRITE);
			if (asset == null || asset.isBroken()) throw new GdxRuntimeException("Emitter " + name + " needs sprite " + sprite + ", which is not loaded");
			region = asset.getResource();
		} else {
			region = null;
		}

		JsonValue colorValues = value.get("colors");
		if (colorValues != null) {
			for (JsonValue colorValue : colorValues) {
				colors.add(new ColorPoint(Color.valueOf(colorValue.getString("color")), colorValue.getFloat("pos", 0)));
			}
		}
		if (colors.isEmpty()) colors.add(new ColorPoint(Color.WHITE, 0));

		JsonValue keys = value.get("positionOverride");
		if (keys != null) {
			for (JsonValue key : keys) {
				positionKeys.add(new float[] {key.getFloat("t", 0), key.getFloat("x", 0), key.getFloat("y", 0), key.getFloat("z", 0)});
			}
		}
	}

	public String getName () {
		return name;
	}

	/**
	 * The image each particle shows, or null for an emitter that draws nothing.
	 */
	public TextureRegion getRegion () {
		return region;
	}

	/**
	 * The tint at a point of a particle's life (0 to 1), blended between the two nearest colour
	 * points.
	 */
	void colorAt (float alpha, Color out) {
		ColorPoint previous = colors.first();
		if (alpha <= previous.pos) {
			out.set(previous.color);
			return;
		}
		for (int i = 1; i < colors.size; i++) {
			ColorPoint next = colors.get(i);
			if (alpha <= next.pos) {
				float t = (alpha - previous.pos) / Math.max(next.pos - previous.pos, 0.0001f);
				out.set(previous.color).lerp(next.color, t);
				return;
			}
			previous = next;
		}
		out.set(previous.color);
	}

	/**
	 * The position override at a time of the emitter's run, blended between keys.
	 */
	void positionAt (float time, Vector3 out) {
		if (positionKeys.isEmpty()) {
			out.setZero();
			return;
		}
		float[] previous = positionKeys.first();
		if (time <= previous[0]) {
			out.set(previous[1], previous[2], previous[3]);
			return;
		}
		for (int i = 1; i < positionKeys.size; i++) {
			float[] next = positionKeys.get(i);
			if (time <= next[0]) {
				float t = (time - previous[0]) / Math.max(next[0] - previous[0], 0.0001f);
				out.set(previous[1] + (next[1] - previous[1]) * t, previous[2] + (next[2] - previous[2]) * t, previous[3] + (next[3] - previous[3]) * t);
				return;
			}
			previous = next;
		}
		out.set(previous[1], previous[2], previous[3]);
	}
}
