package com.lorbenia.talos.runtime.scene.render;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.lorbenia.talos.runtime.scene.GameObject;
import com.lorbenia.talos.runtime.scene.GameObjectRenderer;
import com.lorbenia.talos.runtime.scene.components.SpriteRendererComponent;
import com.lorbenia.talos.runtime.scene.components.TransformComponent;

/**
 * Stands in for the outside VFX/scene runtime (com.lorbenia.talos): draws a sprite component centred
 * on its object, sized, scaled and turned by the world transform, tinted by its final colour
 * (premultiplied when PMA is on).
 */
public class SpriteComponentRenderer extends ComponentRenderer<SpriteRendererComponent> {
	private boolean pma;
	private final Color tint = new Color();

	public SpriteComponentRenderer (GameObjectRenderer gameObjectRenderer) {
		super(gameObjectRenderer);
	}

	public void setPMA (boolean pma) {
		this.pma = pma;
	}

	@Override
	public void render (Batch targetBatch, Camera camera, GameObject gameObject, SpriteRendererComponent component) {
		TransformComponent transform = gameObject.getTransformComponent();
		if (component.getGameResource() == null || component.getGameResource().isBroken()) {
			GameObjectRenderer.renderBrokenComponent(targetBatch, gameObject, transform);
			return;
		}
		TextureRegion region = component.getGameResource().getResource();
		float previousColor = targetBatch.getPackedColor();
		tint.set(component.finalColor);
		if (pma) tint.premultiplyAlpha();
		targetBatch.setColor(tint);
		float width = component.size.x;
		float height = component.size.y;
		targetBatch.draw(region, transform.worldPosition.x - width / 2f, transform.worldPosition.y - height / 2f + component.fakeOffsetY,
			width / 2f, height / 2f, width, height, transform.worldScale.x, transform.worldScale.y, transform.worldRotation);
		targetBatch.setPackedColor(previousColor);
	}
}
