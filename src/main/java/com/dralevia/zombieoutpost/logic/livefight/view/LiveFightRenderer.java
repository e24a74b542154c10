/*
 * Draws a fight scene's game objects through a hit-flash shader. An object that maps to a live
 * fighter in the world and has a positive hit-flash alpha is drawn with a custom colour encoding
 * on the batch that carries that alpha. Everything else goes through the normal
 * premultiplied-alpha object renderer.
 */
package com.dralevia.zombieoutpost.logic.livefight.view;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.dralevia.engine.logic.GameObjectViewportActor;
import com.dralevia.engine.render.PolyBatchWithEncodingOverride;
import com.dralevia.engine.render.ShaderFlags;
import com.dralevia.engine.render.ShaderSourceProvider;
import com.dralevia.engine.render.SpriteShaderCompiler;
import com.dralevia.engine.talos.GameObjectRendererPMA;
import com.dralevia.zombieoutpost.logic.livefight.LiveFighter;
import com.dralevia.zombieoutpost.logic.worlds.AFightingWorld;
import com.lorbenia.talos.runtime.scene.GameObject;

public class LiveFightRenderer extends GameObjectViewportActor {

	private static final float HIT_FLASH_ENCODING = 0.41f;

	private final ShaderProgram hitFlashShader;
	public LiveFightRenderer (GameObject gameObject, AFightingWorld world) {
		super (gameObject, new LiveFightGoRenderer(world));
		// The shader is looked up or compiled by name, with its vertex and fragment sources read
		// once at construction.
		hitFlashShader = SpriteShaderCompiler.getOrCreateShader("core/hitflash",
				ShaderSourceProvider.resolveVertex("core/hitflash").readString(),
				ShaderSourceProvider.resolveFragment("core/hitflash").readString(),
				new ShaderFlags());
	}

	/**
	 * Swaps in the hit-flash shader only around drawing this game object, then restores the
	 * batch's previous shader so later drawing is unaffected.
	 */
	@Override
	protected void drawGameObject (Batch batch, GameObject gameObject) {
		ShaderProgram originalShader = batch.getShader();

		batch.setShader(hitFlashShader);
		super.drawGameObject(batch, gameObject);
		batch.setShader(originalShader);
	}

	private static class LiveFightGoRenderer extends GameObjectRendererPMA {
		private final AFightingWorld world;
		public LiveFightGoRenderer (AFightingWorld world) {
			super();

			this.world = world;
		}

		/**
		 * When the alpha is positive, the batch must be a PolyBatchWithEncodingOverride for the
		 * cast to succeed. The encoding override is switched off right after the draw, so it
		 * applies only to this fighter's object.
		 */
		public void renderFighterObject (Batch batch, GameObject gameObject, LiveFighter fighter) {
			float hitFlashAlpha = fighter.getHitFlashAlpha();
			if (hitFlashAlpha <= 0) {
				super.renderObject(batch, gameObject);
				return;
			}

			PolyBatchWithEncodingOverride polyBatch = (PolyBatchWithEncodingOverride) batch;
			polyBatch.setUsingCustomColourEncoding(true);
			polyBatch.setCustomEncodingColour(hitFlashAlpha, 0.99607843f, 0f, 1f);

			super.renderObject(batch, gameObject);
			polyBatch.setUsingCustomColourEncoding(false);
		}

		@Override
		public void renderObject (Batch batch, GameObject gameObject) {
			// Fighters are found by the game object's uuid; objects without a fighter entry render
			// normally.
			LiveFighter fighter = world.getGameObjectUidFighterMap().get(gameObject.uuid);
			if (fighter != null) {
				renderFighterObject(batch, gameObject, fighter);
			} else {
				super.renderObject(batch, gameObject);
			}
		}
	}
}
